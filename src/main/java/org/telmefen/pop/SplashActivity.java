/*
 * Full-screen splash that shows a layout for about three seconds and then opens AppActivity. A
 * background thread sleeps in 100 ms steps, starts AppActivity only if the splash is not already
 * finishing, and finishes the splash in its finally block whether or not the launch happened.
 */
package org.telmefen.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.pribelio.tgkltxx.huawei.R;

public class SplashActivity extends Activity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the window feature cannot be changed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.xlys_splash);
        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    int cnt = 0;
                    // Thirty sleeps of 100 ms make up the 3000 ms wait.
                    while (cnt < 3000) { // 每次休眠100ms，直到3000ms,如果到时间了就会跳出
                        sleep(100);
                        cnt += 100;
                    }
                    Intent intent = new Intent(SplashActivity.this,
                            AppActivity.class);
                    // If the user left the splash during the wait, isFinishing is true and the
                    // game is not launched.
                    if (!isFinishing()) {
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    // An interrupted sleep ends up here and skips the launch.
                    Log.e("Splash", ex.getMessage());
                } finally {
                    // Finishing in every case keeps the splash out of the back stack.
                    finish();
                }

            }
        };
        timer.start();
    }

}
