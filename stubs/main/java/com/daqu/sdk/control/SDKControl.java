// Stand-in for the publisher's billing SDK (com.daqu.sdk): loads the channel plug-in named in
// daqu_sdk.properties (shipped with the app) and routes pay codes and popup settings.
package com.daqu.sdk.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daqu.sdk.control.data.ConsumeCodeEntity;
import com.daqu.sdk.control.data.PopupEntity;
import com.daqu.sdk.control.data.SdkEntity;
import com.daqu.sdk.control.sdk.SDKIFaceCallBack;
import com.daqu.sdk.control.sdk.SdkIFace;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public class SDKControl {
    private static final String TAG = "SDKControl";
    private static final Properties CONFIG = new Properties();
    private static boolean debug;
    private static SdkIFace channel;
    private static ISDKResultCallBack resultCallBack;

    static {
        try (InputStream in = SDKControl.class.getResourceAsStream("/daqu_sdk.properties")) {
            CONFIG.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void debug(boolean on) {
        debug = on;
    }

    public static int getDefaultSdkId() {
        return Integer.parseInt(CONFIG.getProperty("sdk"));
    }

    public static void initSDK(Activity activity, ISDKResultCallBack callBack) {
        resultCallBack = callBack;
        String className = CONFIG.getProperty("sdk." + getDefaultSdkId());
        try {
            channel = (SdkIFace) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("channel " + className, e);
        }
        channel.init(activity, new SdkEntity(), new SDKIFaceCallBack() {
            public void doSuccess(int sdkId, String payCode) {
                resultCallBack.doSuccess(payCode);
            }

            public void doFail(int sdkId, String payCode, String reason) {
                resultCallBack.doFail(payCode, reason);
            }
        });
        new Handler(Looper.getMainLooper()).post(callBack::doConfigSuccess);
    }

    public static PopupEntity getPopupEntity(int id) {
        String[] f = fields("popup." + id);
        return f == null ? null : new PopupEntity(f[0], Integer.parseInt(f[1]));
    }

    public static void pay(String key, String extra) {
        String[] f = fields("pay." + key);
        if (debug) {
            Log.d(TAG, "pay " + key + " -> " + Arrays.toString(f));
        }
        if (f == null) {
            resultCallBack.doFail(key, "no pay code " + key);
        } else {
            channel.doBilling(new ConsumeCodeEntity(key, f[0], Integer.parseInt(f[1])));
        }
    }

    // 1: China Mobile SIM, 0: other
    public static int getNetOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return Arrays.asList("46000", "46002", "46007").contains(tm.getSimOperator()) ? 1 : 0;
    }

    private static String[] fields(String name) {
        String value = CONFIG.getProperty(name);
        return value == null ? null : value.split("\\|");
    }
}
