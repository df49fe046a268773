/*
 * Hosts a Cocos2d-x game and bridges it to a payment SDK, an ad SDK, Huawei HMS and native code,
 * keeping all shared state in static fields. onCreate starts a repeating timer that posts message
 * 100 to hide the status bar, then initialises the Huawei SDK and SDKControl. When SDKControl
 * reports its configuration ready, popup entities are read into static switches and arrays and
 * handed to native code through initData, initGiftBagRate and initPriceBGold. Purchases go through
 * payGold, which stores the key and posts it to the handler, where a one-second throttle guards
 * SDKControl.pay. Exits end with finish followed by System.exit.
 */
package org.telmefen.pop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daqu.sdk.ad.core.DqAdCallback;
import com.daqu.sdk.ad.core.DqAdSdkFactory;
import com.daqu.sdk.control.ISDKResultCallBack;
import com.daqu.sdk.control.SDKControl;
import com.daqu.sdk.control.data.PopupEntity;
import com.huawei.android.hms.agent.HMSAgent;
import com.plugin.Channel.HuaWeiSDK;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.tool.JniUtil;

import cn.cmgame.billing.api.GameInterface;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Daemon timer created in onCreate and cancelled in onDestroy.
     */
    Timer timer;
    /**
     * Static, so the one-second pay throttle in isOutTime is shared by every instance and every
     * caller.
     */
    private static long lastPayTime = 0; // 上一次记录的时间
    /**
     * Number of popup ids, 0 to 14, scanned by initPopupData; it also sizes the four per-popup
     * arrays.
     */
    static final int POP_MAX = 15;

    /**
     * Set in onCreate and used by the handler, initSDK and the exit paths, so they must not run
     * before onCreate.
     */
    static Activity context;
    /**
     * Written by payGold before it posts the message; doSuccess reports this value rather than the
     * payCode it receives, so a newer payGold before success changes the key that is reported.
     */
    static int currentPayKey = -1;
    /**
     * Close button type of popup 20, read in initSwitch and passed to initData.
     */
    static int giftBtnCloseIsShow = 1;

    /**
     * Not reassigned in this class; with its value 1, exitGame takes the mgExitGame path.
     */
    static int isKeyBack_Self = 1;        //退出
    static int isButtonForBuy = 0;        //购买方式
    static int isLotteryDraw = 0;        //抽奖
    /**
     * Parsed from the data of popup 21, both in initSwitch and again in initGiftData.
     */
    static int allFlag = 1;

    /**
     * The four arrays are indexed by popup id, filled with defaults by initVal and overwritten per
     * popup by parsePopupData.
     */
    static final int price[] = new int[POP_MAX];
    static final int free_Gift[] = new int[POP_MAX];
    static final int buy1_Gift[] = new int[POP_MAX];
    static final int buy2_Gift[] = new int[POP_MAX];

    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that
     * initialises the class. Message 100 hides the status bar, -1 exits, and any other code is a
     * pay request: payGold(3) pays "3", while code 8 pays "6" instead of the stored key.
     */
    static final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                JniUtil.hideStateBar(context);
            } else if(msg.what == -1) {
                mgExitGame();
            }  else {
                    // Drops a pay request arriving within one second of the last accepted one.
                    if (!isOutTime()) {
                        if (msg.what == 8)
                            SDKControl.pay(String.valueOf(6), "");
                        else
                            SDKControl.pay(String.valueOf(currentPayKey), "");
                    }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first, because hideStateBar and initSDK both read the static context.
        context = this;
        JniUtil.hideStateBar(context);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //需要做的事:发送消息
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
            }
        };
        timer = new Timer(true);
        // First tick after 1 s, then every 4 s; each tick re-hides the status bar on the handler's
        // thread.
        timer.schedule(task, 1000, 4000);
        HuaWeiSDK.init("","","","","","",1);
        this.initSDK();
    }

    /**
     * Reads remote switches from popups 20, 22 and 21 into static fields. Integer.valueOf throws
     * NumberFormatException on non-numeric data, which leaves this method and the rest of
     * doConfigSuccess unfinished.
     */
    private static void initSwitch() {
        // 关闭界面关闭按钮控制
        PopupEntity popEntity = SDKControl.getPopupEntity(20);
        if (popEntity == null) {
            AppLog.d("Don't found the propEntity !");
        } else {
            String data = popEntity.getData();
            if (data == null) {
                AppLog.d("ButtonType data is null !");
            } else {
                isButtonForBuy = Integer.valueOf(data);
                AppLog.d("ButtonType data is "
                        + (isButtonForBuy == 0 ? "" : "\ufffd\ufffd\ufffd\ufffd"));
            }
            // Read whenever popup 20 exists, even if its data is null.
            giftBtnCloseIsShow = popEntity.getCloseButtonType();
            AppLog.d(""
                    + (giftBtnCloseIsShow == 1 ? ""
                    : "") + "");
        }

        popEntity = SDKControl.getPopupEntity(22);
        if (popEntity == null) {
            AppLog.d("Don't found the propEntity !");
        } else {
            String data = popEntity.getData();
            if (data == null) {
                AppLog.d("Lottery data is null !");
            } else {
                isLotteryDraw = Integer.valueOf(data);
                AppLog
                        .d("Lottery data is "
                                + (isLotteryDraw == 0 ? ""
                                : "\ufffd\ufffd\ufffd\ufffd"));
            }
        }

        popEntity = SDKControl.getPopupEntity(21);
        if (popEntity == null) {
            AppLog.d("Don't found the propEntity !");
        } else {
            String data = popEntity.getData();
            if (data == null) {
                AppLog.d("ButtonType data is null !");
            } else {
                allFlag = Integer.valueOf(data);
                AppLog.d("ButtonType data is "
                        + (allFlag == 0 ? "" : ""));
            }
        }
    }

    /**
     * Returns true only when the popup exists and its close button type is 0; a missing popup or
     * any other type gives false.
     */
    public static boolean neeedToHideGiftCloseButton(int giftId) {
        boolean isNeedHide = false;

        PopupEntity popEntity = SDKControl.getPopupEntity(giftId);
        if (popEntity == null) {
            AppLog.d(giftId + "   \ufffd\u02f5\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd \ufffd\ufffd");
        } else {
            int btnType = popEntity.getCloseButtonType();
            if (btnType == 0) {
                isNeedHide = true;
            } else {
                isNeedHide = false;
            }
            AppLog.d(giftId
                    + ""
                    + (isNeedHide ? ""
                    : ""));
        }

        return isNeedHide;
    }

    private void initSDK() {

        SDKControl.debug(false);// 设置日志信息开关

        int sdkId = SDKControl.getDefaultSdkId();
        Log.w("PayUtil", "SDKControl defaultSDKID = " + sdkId);


        // Callbacks can arrive before configuration is ready; payment results are only logged or
        // forwarded, never retried.
        SDKControl.initSDK(context, new ISDKResultCallBack() {
            @Override
            public void doSuccess(String payCode) {
                Log.w("PayUtil", "pay success! ");
                // Reports the stored currentPayKey to native code, not the payCode received.
                payOK(currentPayKey);
            }

            @Override
            public void doFail(String payCode, String reason) {
                Log.w("PayUtil", "pay fail! "
                        + "arg0:" + payCode + ",error:" + reason);
            }

            @Override
            public void doConfigSuccess() {
                // initSwitch must run before initPopupData, because initGiftData passes the
                // switches it sets to native initData.
                initSwitch();
                initPopupData();
                DqAdSdkFactory.init(context, new DqAdCallback() {
                    @Override
                    public void result(int value) {
                    }

                    @Override
                    public void initResult(int value) {
                        Log.w("PayUtil", "come in initResule:" + value);
                    }
                });
            }

            @Override
            public void doCancel(String payCode) {
                Log.w("PayUtil", "pay cancel! " + "arg0:" + payCode
                        + ",currentPayKey:" + currentPayKey);
            }
        });
    }


    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // 去掉alpha通道，提高效率
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JniUtil.hideStateBar(context);
        // The HMS float window is shown on resume and hidden again in onPause.
        HMSAgent.Game.showFloatWindow(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JniUtil.hideStateBar(context);
        HMSAgent.Game.hideFloatWindow(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further status-bar messages after the activity is gone.
        timer.cancel();
    }

    /**
     * Returns true when less than 1000 ms have passed since the last accepted call; otherwise
     * records the current time and returns false. With lastPayTime 10000, a call at 10500 gives c
     * = 500 and true without updating; a call at 11200 gives c = 1200, false, and lastPayTime
     * becomes 11200. A negative gap, from a clock set back, also counts as accepted.
     */
    public static boolean isOutTime() {
        long l = System.currentTimeMillis(); // 获取当前时间
        long c = l - lastPayTime;
        if (0 <= c && c < 1000) {
            return true;
        } else {
            lastPayTime = l;
            return false;
        }
    }


    private void initPopupData() {
        // Defaults go in first, so a missing entity or malformed data keeps price 25 and gift
        // values 100 for that index.
        initVal();
        for (int i = 0; i < POP_MAX; i++) {
            PopupEntity popEntity = SDKControl.getPopupEntity(i);
            if (popEntity == null) {
                AppLog.d("Don't found the propEntity !");
            } else {
                parsePopupData(i, popEntity.getData());
            }
        }
        initGiftData();
    }

    /**
     * Re-reads popup 21 into allFlag, then pushes the switches, the three gift arrays and the
     * price array into native code in that order.
     */
    private static void initGiftData() {
        PopupEntity popEntity;

        popEntity = SDKControl.getPopupEntity(21);
        if (popEntity == null) {
            AppLog.d("Don't found the propEntity !");
        } else {
            String data = popEntity.getData();
            AppLog.d("=============allFlag=  " + data);
            if (data == null) {
                AppLog.d("ButtonType data is null !");
            } else {
                allFlag = Integer.valueOf(data);
                AppLog.d("=============allFlag=  " + allFlag);
            }
        }

        initData(isKeyBack_Self, isButtonForBuy, isLotteryDraw, giftBtnCloseIsShow);
        initGiftBagRate(free_Gift, buy1_Gift, buy2_Gift , allFlag);
        initPriceBGold(price);
    }

    private static void initVal() {
        for (int i = 0; i < POP_MAX; i++) {
            price[i] = 25;
            free_Gift[i] = 100;
            buy1_Gift[i] = 100;
            buy2_Gift[i] = 100;
        }
    }

    /**
     * Expects four dash-separated integers: "50-80-90-30" sets free 50, buy1 80, buy2 90 and price
     * 30 at index. Any other part count leaves the defaults. split drops trailing empty parts, so
     * "1-2-3-" yields three parts and is ignored. A non-numeric part throws after the earlier
     * parts have been written.
     */
    private void parsePopupData(int index, String data) {
        String[] tag = null;
        if (data != null) {
            tag = data.split("-");
            if (tag != null && tag.length == 4) {
                free_Gift[index] = Integer.valueOf(tag[0]);
                buy1_Gift[index] = Integer.valueOf(tag[1]);
                buy2_Gift[index] = Integer.valueOf(tag[2]);
                price[index] = Integer.valueOf(tag[3]);
            }
        }
    }

    private static void IsMusicOn() {
    }

    /**
     * The key must be stored before sending, since the handler reads currentPayKey. Keys 100 and
     * -1 are taken by the handler as status-bar and exit messages, not payments.
     */
    private static void payGold(int key) {
        currentPayKey = key;
        handler.sendEmptyMessage(key);
    }

    /**
     * isKeyBack_Self 0 selects channelExitGame; any other value selects mgExitGame.
     */
    private static void exitGame() {
        AppLog.d("onKeyDown -----> exitGame()");
        if (isKeyBack_Self == 0) {// 由渠道处理退出
            AppLog.d("");
            channelExitGame();
        } else {// 游戏实现退出界面，渠道处理退出逻辑
            AppLog.d("");
            mgExitGame();
        }
    }

    /**
     * When getNetOperator returns 1, shows the GameInterface exit dialog on the UI thread and only
     * quits on confirm. Otherwise it quits after 500 ms without asking.
     */
    private static void mgExitGame() {
        if (SDKControl.getNetOperator(context) == 1) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameInterface.exit(context, new GameInterface.GameExitCallback() {

                        @Override
                        public void onConfirmExit() {
                            // After confirmation, waits 400 ms, then pauses music, finishes the
                            // activity and ends the process.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pauseMusic();
                                    context.finish();
                                    System.exit(0);
                                }
                            }, 400);
                        }

                        @Override
                        public void onCancelExit() {
                        }
                    });
                }
            });
        } else {
            Log.w("", "---------no--jidi()----------------");
            // Music is paused both immediately and again inside the delayed task before the
            // process ends.
            pauseMusic();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pauseMusic();
                    context.finish();
                    System.exit(0);
                }
            }, 500);
        }
    }

    /**
     * Always shows the GameInterface exit dialog, whatever the network operator; cancelling leaves
     * the game running.
     */
    private static void channelExitGame() {
        AppLog.d("Oppo ExitFunction !");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameInterface.exit(context, new GameInterface.GameExitCallback() {

                    @Override
                    public void onConfirmExit() {
                        pauseMusic();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pauseMusic();
                                context.finish();
                                System.exit(0);
                            }
                        }, 400);
                    }

                    @Override
                    public void onCancelExit() {
                    }
                });
            }
        });
    }

    private static void phone() {
    }

    /**
     * Only logs the requested ad type.
     */
    private static void adsAPI(int type) {
        Log.w("PayUtil", "come in adsAPI----->:" + type);
    }

    /**
     * Implemented in native code; payOK receives the stored currentPayKey from doSuccess.
     */
    public static native void pauseMusic();

    public static native void payOK(int payKey);

    public static native void paySuccess(int payKey);

    public native static void initData(int keyBackSelf, int buttonForBuy,
                                       int lotteryDraw, int giftBtnCloseIsShow);


    public native static void initGiftBagRate(int[] freeGift, int[] buy1Gift,
                                              int[] buy2Gift, int allFlag);

    public native static void initPriceBGold(int[] price);



}
