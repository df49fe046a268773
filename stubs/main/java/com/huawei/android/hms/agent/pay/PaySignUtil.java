// Stand-in for Huawei HMS's pay signing helper: SHA256withRSA with base64 keys (PKCS#8 private,
// X.509 public) over an object's public fields, sorted, as key=value joined by &, sign left out.
package com.huawei.android.hms.agent.pay;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class PaySignUtil {
    public static String getStringForSign(Object request) {
        Map<String, Object> fields = new TreeMap<>();
        try {
            for (Field f : request.getClass().getFields()) {
                Object value = f.get(request);
                if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("sign") && value != null) {
                    fields.put(f.getName(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        StringJoiner joined = new StringJoiner("&");
        fields.forEach((name, value) -> joined.add(name + "=" + value));
        return joined.toString();
    }

    // null when the key can't sign
    public static String rsaSign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkSign(Object result, String publicKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            signature.update(getStringForSign(result).getBytes(StandardCharsets.UTF_8));
            String sign = (String) result.getClass().getField("sign").get(result);
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }
}
