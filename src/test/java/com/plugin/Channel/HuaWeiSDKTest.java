/*
 * Tests the Huawei channel's connect, login and pay paths by setting HMSAgent's static answer
 * codes and results, calling the game's JNI pay entry, then running the main looper and checking
 * the logs and the pay request prefs. A pay under way is kept in those prefs as its request id in
 * the UN_CHECK_PAY_REQUEST_IDS set plus one entry mapping that id to the pay key. The tests expect
 * both to be removed once a pay or an order check ends. Results are signed with keys from
 * merchantKeys, so a valid sign verifies against GlobalParam.
 */
package com.plugin.Channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;

import org.cocos2dx.cpp.GameTestBase;
import org.junit.Test;

public class HuaWeiSDKTest extends GameTestBase {

    // The merchant's key pair, as HuaWeiSDK.init(...) would set it; the app's onCreate sets blank keys.
    private static KeyPair merchantKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024-bit keys keep generation quick; getEncoded gives PKCS#8 for the private key and
        // X.509 for the public one, the forms PaySignUtil decodes.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        GlobalParam.PAY_RSA_PRIVATE = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        GlobalParam.PAY_RSA_PUBLIC = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        return keys;
    }

    private static PayResultInfo payResult(String privateKey) {
        PayResultInfo result = new PayResultInfo();
        result.requestId = "r1";
        result.amount = "3.00";
        // Signs the same sorted public fields that PaySignUtil.checkSign rebuilds, so the matching
        // public key verifies it; a key that can't sign leaves sign null.
        result.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(result), privateKey);
        return result;
    }

    private static OrderResult paidOrder() {
        OrderResult order = new OrderResult(0, "paid");
        order.requestId = "r1";
        order.amount = "3.00";
        // Signs with the key merchantKeys stored, so merchantKeys must run first; with a blank or
        // null key rsaSign returns null.
        order.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(order), GlobalParam.PAY_RSA_PRIVATE);
        return order;
    }

    @Test
    public void connectsLogsInAndLogsInAgainOnAccountChange() {
        start();
        assertTrue(log("PayUtil").contains("come in HMSAgent connect,arg0:0"));
        assertEquals(1, count("PayUtil", "game login: onResult: retCode=0"));
        // changeAccount posts the saved login handler's onChange; the test expects that to start a
        // second login, logged once the looper runs.
        HMSAgent.Game.changeAccount();
        looper.idle();
        assertEquals(2, count("PayUtil", "game login: onResult: retCode=0"));
    }

    @Test
    public void unpaidPayFailsAndDropsItsRequestId() throws Exception {
        start();
        org.cocos2dx.cpp.Phone.jni("payGold", 3);
        // Runs tasks one at a time until HMSAgent logs the pay request, stopping before its posted
        // answer runs, so the prefs can be read mid-pay.
        while (count("HMS", "pay ") == 0) {
            looper.runOneTask();
        }
        assertTrue(payRequests().getAll().containsValue("3"));
        assertEquals(1, payRequests().getStringSet("UN_CHECK_PAY_REQUEST_IDS", null).size());
        // Running the posted answer delivers payCode 30000 from unpaidHms, which the test expects
        // to end as "other error" and to clear both pref entries.
        looper.idle();
        assertTrue(log("PayUtil").contains("pay fail! arg0:3,error:other error!"));
        assertFalse(payRequests().getAll().containsValue("3"));
        assertEquals(Collections.emptySet(), payRequests().getStringSet("UN_CHECK_PAY_REQUEST_IDS", null));
    }

    @Test
    public void paidSignedPayReachesTheGame() throws Exception {
        start();
        merchantKeys();
        HMSAgent.Pay.payCode = 0;
        // A result signed with the merchant key is expected to pass the sign check and reach the
        // game with no order query.
        HMSAgent.Pay.payResult = payResult(GlobalParam.PAY_RSA_PRIVATE);
        pay(3);
        assertTrue(log("Game").contains("payOK 3"));
        assertFalse(payRequests().getAll().containsValue("3"));
    }

    @Test
    public void badSignatureGoesToTheOrderCheck() throws Exception {
        start();
        merchantKeys();
        HMSAgent.Pay.payCode = 0;
        // Signed by a fresh, unrelated key, so the sign does not verify; the test expects no payOK
        // and one order query instead.
        HMSAgent.Pay.payResult = payResult(Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded()));
        pay(3);
        assertFalse(log("Game").contains("payOK"));
        assertEquals(1, count("HMS", "getOrderDetail"));
    }

    @Test
    public void uncertainPayIsRecoveredByTheOrderCheck3sLater() throws Exception {
        start();
        merchantKeys();
        // The test expects this code to leave the pay undecided until an order check 3 seconds
        // later reads orderResult and grants it.
        HMSAgent.Pay.payCode = -1005;
        HMSAgent.Pay.orderCode = 0;
        HMSAgent.Pay.orderResult = paidOrder();
        pay(3);
        assertFalse(log("Game").contains("paySuccess"));
        // idleFor advances the looper clock by 3 s, which runs the delayed order check.
        looper.idleFor(Duration.ofSeconds(3));
        assertTrue(log("Game").contains("paySuccess 3"));
        assertFalse(payRequests().getAll().containsValue("3"));
    }

    @Test
    public void payBeforeConnectConnectsAgainAndFails() throws Exception {
        // A nonzero connect answer; a later pay is expected to connect again (two connect logs)
        // and then fail.
        HMSAgent.connectCode = 1;
        start();
        pay(3);
        assertTrue(log("PayUtil").contains("pay fail! arg0:3,error:init huawei fail!"));
        assertEquals(2, count("HMS", "connect"));
    }

    @Test
    public void payBeforeLoginLogsInAgainAndFails() throws Exception {
        // A nonzero login answer; a later pay is expected to log in again (two login logs) and
        // then fail.
        HMSAgent.Game.loginCode = 1;
        start();
        pay(3);
        assertTrue(log("PayUtil").contains("pay fail! arg0:3,error:login huawei fail!"));
        assertEquals(2, count("HMS", "login"));
    }

    @Test
    public void pendingOrderIsAskedAgainIn2MinutesAndDroppedIn10() {
        // Seeds one pending request as if left from an earlier run: id r1 in the set, key 3 stored
        // under r1.
        payRequests().edit().putStringSet("UN_CHECK_PAY_REQUEST_IDS", Collections.singleton("r1"))
                .putString("r1", "3").commit();
        // The test expects this order code to keep r1 pending: asked at start, asked again 2
        // minutes later, and dropped by 10 minutes.
        HMSAgent.Pay.orderCode = 30012;
        start();
        assertEquals(1, count("HMS", "getOrderDetail r1"));
        looper.idleFor(Duration.ofMinutes(2));
        assertEquals(2, count("HMS", "getOrderDetail r1"));
        assertTrue(payRequests().contains("r1"));
        looper.idleFor(Duration.ofMinutes(8));
        assertFalse(payRequests().contains("r1"));
    }

    @Test
    public void failedOrderIsDroppedAtConnect() {
        // orderCode stays 30000 from unpaidHms, which the check made at connect is expected to
        // treat as failed and drop r1 at once.
        payRequests().edit().putStringSet("UN_CHECK_PAY_REQUEST_IDS", Collections.singleton("r1"))
                .putString("r1", "3").commit();
        start();
        assertEquals(1, count("HMS", "getOrderDetail r1"));
        assertFalse(payRequests().contains("r1"));
    }

    @Test
    public void offlineOrderCheckIsAskedAgainIn2Minutes() throws Exception {
        start();
        HMSAgent.Pay.payCode = -1005;
        // This order code after an undecided pay is expected to schedule another order check 2
        // minutes later.
        HMSAgent.Pay.orderCode = 30005;
        org.cocos2dx.cpp.Phone.jni("payGold", 3);
        // Bounded to 20 tasks so the loop ends even if the looper never goes idle.
        for (int task = 0; task < 20 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertEquals(1, count("HMS", "getOrderDetail"));
        looper.idleFor(Duration.ofMinutes(2));
        assertEquals(2, count("HMS", "getOrderDetail"));
    }

    @Test
    public void pendingOrdersPaidLaterAreEachGrantedOnceAfterOneWithoutPayCode() throws Exception {
        // r0 has no stored pay key, r1 and r2 have keys 3 and 5; the test expects r0 not to block
        // the others and each of them granted exactly once.
        payRequests().edit().putStringSet("UN_CHECK_PAY_REQUEST_IDS", new HashSet<>(Arrays.asList("r0", "r1", "r2")))
                .putString("r1", "3").putString("r2", "5").commit();
        HMSAgent.Pay.orderCode = 30012;
        start();
        merchantKeys();
        // The orders stay pending at start; switching to a paid answer afterwards means the
        // 2-minute recheck, inside the 3 minutes idled, finds them paid.
        HMSAgent.Pay.orderCode = 0;
        HMSAgent.Pay.orderResult = paidOrder();
        looper.idleFor(Duration.ofMinutes(3));
        assertEquals(1, count("Game", "paySuccess 3"));
        assertEquals(1, count("Game", "paySuccess 5"));
    }
}
