/*
 * Before each test it puts the shared static state back to a known start, then lets tests start
 * the activity, drive the main looper, read what was logged and stop System.exit. HMSAgent posts
 * every answer to the main looper, so no answer reaches the app until a helper runs that looper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.huawei.android.hms.agent.HMSAgent;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.telmefen.pop.AppActivity;

// Starts AppActivity as the app does and plays the C++ game's JNI calls.
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void unpaidHms() throws Exception {
        // AppActivity's last pay time outlives a test, and each test's clock starts again
        Field lastPay = AppActivity.class.getDeclaredField("lastPayTime");
        lastPay.setAccessible(true);
        // setLong with a null target writes the static field; 0 keeps a test's first pay from
        // counting as within a second of an earlier one.
        lastPay.setLong(null, 0);
        // Restores the values HMSAgent declares, since tests change them and static fields outlive
        // each test.
        HMSAgent.connectCode = 0;
        HMSAgent.Game.loginCode = 0;
        HMSAgent.Pay.payCode = 30000;
        HMSAgent.Pay.payResult = null;
        HMSAgent.Pay.orderCode = 30000;
        HMSAgent.Pay.orderResult = null;
    }

    protected ActivityController<AppActivity> start() {
        // setup() runs create, start, resume and visible; 2 s of looper time then lets the posted
        // connect, login and config answers arrive.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        looper.idleFor(Duration.ofSeconds(2));
        return game;
    }

    protected void setSim(String operator) {
        // Sets what getSimOperator() returns; SDKControl.getNetOperator gives 1 for 46000, 46002
        // and 46007 and 0 otherwise.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimOperator(operator);
    }

    protected void pay(int key) throws Exception {
        Phone.jni("payGold", key);
        looper.idle();
    }

    protected static String log(String tag) {
        // All messages under the tag so far, joined by newlines, so contains() searches across
        // them.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    protected static long count(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(start)).count();
    }

    protected static SharedPreferences payRequests() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pay_request_ids", 0);
    }

    // Runs the looper on until the app's System.exit, which is stopped there.
    protected void runUntilExit(Duration atMost) {
        // checkPermission is left empty so installing and removing this manager is not refused;
        // only checkExit throws, turning System.exit into a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            // If the time passes with no exit, fail() throws an AssertionError, which the catch
            // below does not swallow.
            looper.idleFor(atMost);
            fail("no System.exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
    }
}
