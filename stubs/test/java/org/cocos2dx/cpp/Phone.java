// Stand-in for the phone and the C++ game (the start command): runs the app under Robolectric from
// its launcher activity, prints its log, and turns typed lines into the game's JNI calls and the
// player's taps. -Dsim=MCCMNC sets the SIM operator.
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.telmefen.pop.AppActivity;
import org.telmefen.pop.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // Calls one of AppActivity's static methods as the game does through JNI.
    public static Object jni(String name, Object... args) throws Exception {
        for (Method m : AppActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private long then = System.nanoTime();

    // Runs the main looper on, its clock following real time.
    private void tick() {
        long now = System.nanoTime();
        // The looper's clock only moves when tick() runs, about every 100 ms here, so delayed
        // posts can run up to that late, unlike on a phone.
        looper.idleFor(Duration.ofNanos(now - then));
        then = now;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(System.getProperty("sim", ""));
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null) {
            Thread.sleep(100);
            tick();
        }
        System.out.println("> start " + next.getComponent().getClassName());
        // Only the first activity SplashActivity starts is built; activities AppActivity starts
        // later are not launched, unlike on a phone.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line.trim());
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("> type: pay N, gift N, exit, yes, no, pause, resume, quit");
        for (String line = ""; !line.equals("quit"); ) {
            line = lines.poll(100, TimeUnit.MILLISECONDS);
            tick();
            if (line == null) {
                line = "";
                continue;
            }
            String[] word = line.split("\\s+");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            try {
                switch (word[0]) {
                    case "pay" -> jni("payGold", Integer.parseInt(word[1]));
                    case "gift" -> System.out.println("> " + jni("neeedToHideGiftCloseButton", Integer.parseInt(word[1])));
                    case "exit" -> jni("exitGame");
                    case "yes", "no" -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.getButton(word[0].equals("yes") ? DialogInterface.BUTTON_POSITIVE
                                    : DialogInterface.BUTTON_NEGATIVE).performClick();
                        } else {
                            System.out.println("> no dialog shown");
                        }
                    }
                    // ActivityController.pause() only takes the activity to paused, while a phone
                    // sending the app to the background would also stop it.
                    case "pause" -> game.pause();
                    case "resume" -> game.resume();
                    case "quit", "" -> { }
                    default -> System.out.println("> unknown: " + line);
                }
            } catch (Exception e) {
                System.out.println("> " + e);
            }
            looper.idle();
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            if (shown != null && shown != dialog && shown.isShowing()) {
                System.out.println("> dialog: " + shadowOf(shown).getMessage() + " (yes / no)");
            }
        }
    }
}
