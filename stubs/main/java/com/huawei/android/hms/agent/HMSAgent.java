// Stand-in for Huawei HMS (sign-in and billing). Each answer comes later on the main looper and
// takes the values of the static fields: by default connected, logged in, not paid.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

public class HMSAgent {
    static final String TAG = "HMS";
    public static int connectCode = 0;

    public static void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        Log.i(TAG, "connect");
        later(() -> handler.onConnect(connectCode));
    }

    public static void checkUpdate(Activity activity) {
        Log.i(TAG, "checkUpdate: no update");
    }

    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static class Game {
        public static int loginCode = 0;
        public static GameUserData player = new GameUserData("Player", "1", 1, 0);
        public static boolean floatWindowShown;
        private static LoginHandler loginHandler;

        public static void login(LoginHandler handler, int authType) {
            Log.i(TAG, "login " + authType);
            loginHandler = handler;
            later(() -> handler.onResult(loginCode, loginCode == 0 ? player : null));
        }

        // The player switches accounts on the phone.
        public static void changeAccount() {
            later(loginHandler::onChange);
        }

        public static void showFloatWindow(Activity activity) {
            floatWindowShown = true;
            Log.i(TAG, "float window shown");
        }

        public static void hideFloatWindow(Activity activity) {
            floatWindowShown = false;
            Log.i(TAG, "float window hidden");
        }
    }

    public static class Pay {
        public static int payCode = 30000; // not paid
        public static PayResultInfo payResult;
        public static int orderCode = 30000; // no paid order
        public static OrderResult orderResult;

        public static void pay(PayReq request, PayHandler handler) {
            Log.i(TAG, "pay " + PaySignUtil.getStringForSign(request));
            later(() -> handler.onResult(payCode, payResult));
        }

        public static void getOrderDetail(OrderRequest request, GetOrderHandler handler) {
            Log.i(TAG, "getOrderDetail " + request.requestId);
            later(() -> handler.onResult(orderCode, orderResult));
        }
    }
}
