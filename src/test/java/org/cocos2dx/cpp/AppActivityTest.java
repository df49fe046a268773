/*
 * Drives the splash and AppActivity through Robolectric, checking window flags, the HMS float
 * window, the config values handed to the game, pay routing and throttling, and the exit path,
 * which depends on the SIM operator. Effects on the game are read from logs under the Game,
 * PayUtil and HMS tags. Timing is mostly controlled by advancing the main looper's clock; where
 * the app's timer or hand-off runs outside it, the test waits real time with Thread.sleep.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.android.hms.agent.HMSAgent;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telmefen.pop.AppActivity;
import org.telmefen.pop.SplashActivity;

public class AppActivityTest extends GameTestBase {

    private static View content(android.app.Activity activity) {
        // The first child of the content frame is the view the activity passed to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static boolean fullScreen(android.app.Activity activity) {
        // Both bits must be set; any other visibility flags are ignored.
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & hidden) == hidden;
    }

    @Test
    public void launchShowsTheSplashFullScreenThenStartsTheGame() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0xFF1E5AA8, ((ColorDrawable) content(splash).getBackground()).getColor());
        // Nothing is started at once; the splash must show first.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Intent next = null;
        // Real sleeps rather than looper time: the splash gets up to 60 × 100 ms = 6 s to start
        // the next activity.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Builds the game from the very intent the splash sent.
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertTrue(content(game) instanceof Cocos2dxGLSurfaceView);
        assertTrue(fullScreen(game));
    }

    @Test
    public void statusBarIsHiddenAgainOnPauseResumeAndByTheTimer() throws Exception {
        ActivityController<AppActivity> game = start();
        View decor = game.get().getWindow().getDecorView();
        // The flags are cleared before each lifecycle step, so a pass shows that step set them
        // again.
        decor.setSystemUiVisibility(0);
        game.pause();
        assertTrue(fullScreen(game.get()));
        decor.setSystemUiVisibility(0);
        game.resume();
        assertTrue(fullScreen(game.get()));
        decor.setSystemUiVisibility(0);
        // Polls up to 50 × 100 ms = 5 s of real time, idling the looper each round, for a timer to
        // restore full screen.
        for (int i = 0; i < 50 && !fullScreen(game.get()); i++) {
            Thread.sleep(100);
            looper.idle();
        }
        assertTrue(fullScreen(game.get()));
    }

    @Test
    public void floatWindowShowsOnResumeAndHidesOnPause() {
        ActivityController<AppActivity> game = start();
        // HMSAgent.Game records show and hide in floatWindowShown; the activity is expected to
        // show it on resume and hide it on pause.
        assertTrue(HMSAgent.Game.floatWindowShown);
        game.pause();
        assertFalse(HMSAgent.Game.floatWindowShown);
        game.resume();
        assertTrue(HMSAgent.Game.floatWindowShown);
    }

    @Test
    public void configHandsSwitchesAndGiftDataToTheGame() {
        start();
        String game = log("Game");
        assertTrue(game, game.contains("initData 1 1 1 0"));
        // Fifteen entries of 100 with the third slot varying: 90, 80 and 70 for the three expected
        // lists.
        String gift = "[100, 100, %d, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100]";
        assertTrue(game, game.contains("initGiftBagRate " + String.format(gift, 90) + " "
                + String.format(gift, 80) + " " + String.format(gift, 70) + " 0"));
        assertTrue(game, game.contains("initPriceBGold [25, 25, 20, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 30, 30]"));
        assertTrue(log("PayUtil").contains("come in initResule:0"));
    }

    @Test
    @Config(qualifiers = "de-rDE") // a German phone's amount still has a decimal point
    public void payGoesToTheChannelWithItsPayCodeAndKey8PaysCode6() throws Exception {
        start();
        pay(3);
        String hms = log("HMS");
        // The amount must be written with a dot and two decimals even under the German locale; the
        // "&" on both sides of productName pins a whole field of the sign string.
        assertTrue(hms, hms.contains("amount=3.00&"));
        assertTrue(hms, hms.contains("&productName=Gold 3&"));
        // Waits 2 s so the next pay is past the one-second drop window.
        looper.idleFor(Duration.ofSeconds(2));
        pay(8);
        // Key 8 is expected to reach doBilling as pay code 6.
        assertTrue(log("PayUtil").contains("come in doBilling,and paycode:6,"));
    }

    @Test
    public void payWithinASecondIsDroppedAndUnknownKeyFails() throws Exception {
        start();
        pay(9);
        assertTrue(log("PayUtil").contains("pay fail! arg0:9,error:no pay code 9"));
        // Trace: a pay at t=1.1 s is billed (1); at 2.0 s, 0.9 s later, it is dropped; at 2.2 s,
        // 1.1 s after the billed one, it is billed (2).
        looper.idleFor(Duration.ofMillis(1100));
        pay(3);
        looper.idleFor(Duration.ofMillis(900));
        pay(3);
        assertEquals(1, count("PayUtil", "come in doBilling"));
        looper.idleFor(Duration.ofMillis(200));
        pay(3);
        assertEquals(2, count("PayUtil", "come in doBilling"));
        looper.idleFor(Duration.ofMillis(1100));
        // After 1.1 s more, the direct call is billed and the pay() in the same instant is
        // dropped, so the count ends at 3.
        Phone.jni("payGold", 3);
        pay(3);
        assertEquals(3, count("PayUtil", "come in doBilling"));
    }

    @Test
    public void giftCloseButtonIsHiddenOnlyForType0() {
        assertTrue(AppActivity.neeedToHideGiftCloseButton(2));
        assertFalse(AppActivity.neeedToHideGiftCloseButton(0));
        assertFalse(AppActivity.neeedToHideGiftCloseButton(15));
    }

    @Test
    public void chinaMobileExitAsksFirst() throws Exception {
        // 46000 makes SDKControl.getNetOperator return 1; that case is expected to ask with a
        // dialog before exiting.
        setSim("46000");
        AppActivity game = start().get();
        Phone.jni("exitGame");
        looper.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel must leave the game running even a second later.
        looper.idleFor(Duration.ofSeconds(1));
        assertFalse(game.isFinishing());

        Phone.jni("exitGame");
        looper.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, pauseMusic and System.exit are expected between 300 and 500 ms later,
        // not sooner.
        looper.idleFor(Duration.ofMillis(300));
        assertFalse(log("Game").contains("pauseMusic"));
        runUntilExit(Duration.ofMillis(200));
        assertTrue(log("Game").contains("pauseMusic"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void otherSimExitsAfterHalfASecond() throws Exception {
        // 46001 is not in getNetOperator's list, so no dialog: music is expected to pause at once
        // and the exit to follow between 400 and 600 ms.
        setSim("46001");
        AppActivity game = start().get();
        Phone.jni("exitGame");
        assertTrue(log("Game").contains("pauseMusic"));
        looper.idleFor(Duration.ofMillis(400));
        assertFalse(game.isFinishing());
        runUntilExit(Duration.ofMillis(200));
        assertTrue(game.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
