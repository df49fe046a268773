/*
 * Puts an activity into sticky immersive full screen by OR-ing system UI flags onto its window's
 * decor view.
 */
package org.cocos2dx.tool;

import android.app.Activity;
import android.view.View;

public class JniUtil {

    // 隐藏状态栏和导航栏(全屏)
    public static void hideStateBar(Activity activity) {
        // The LAYOUT_* flags lay content out as if the bars were already gone, so hiding or
        // showing them does not resize it.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
