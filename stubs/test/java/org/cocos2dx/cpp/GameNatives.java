// Stand-in for the C++ game's side of AppActivity's native methods (a Robolectric shadow):
// logs each call and its values under the tag "Game".
package org.cocos2dx.cpp;

import android.util.Log;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.telmefen.pop.AppActivity;

/**
 * Each shadowed method only logs its values and returns, so nothing the C++ game would do on these
 * calls happens here.
 */
@Implements(AppActivity.class)
public class GameNatives extends ShadowActivity {
    static final String TAG = "Game";

    @Implementation
    protected static void pauseMusic() {
        Log.i(TAG, "pauseMusic");
    }

    @Implementation
    protected static void payOK(int payKey) {
        Log.i(TAG, "payOK " + payKey);
    }

    @Implementation
    protected static void paySuccess(int payKey) {
        Log.i(TAG, "paySuccess " + payKey);
    }

    @Implementation
    protected static void initData(int keyBackSelf, int buttonForBuy, int lotteryDraw, int giftBtnCloseIsShow) {
        Log.i(TAG, "initData " + keyBackSelf + " " + buttonForBuy + " " + lotteryDraw + " " + giftBtnCloseIsShow);
    }

    @Implementation
    protected static void initGiftBagRate(int[] freeGift, int[] buy1Gift, int[] buy2Gift, int allFlag) {
        Log.i(TAG, "initGiftBagRate " + Arrays.toString(freeGift) + " " + Arrays.toString(buy1Gift) + " "
                + Arrays.toString(buy2Gift) + " " + allFlag);
    }

    @Implementation
    protected static void initPriceBGold(int[] price) {
        Log.i(TAG, "initPriceBGold " + Arrays.toString(price));
    }
}
