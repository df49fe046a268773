/*
 * Connects a generic SDK interface (SdkIFace) to the Huawei HMS agent for connection, game login
 * and payment. init(Context, ...) stores the activity and callback, loads the persisted
 * pending-order set and connects; a successful connect sets init_id, logs in, checks for updates
 * and rechecks pending orders. doBilling refuses until both the init_id and results flags are 1,
 * then builds a signed PayReq and records its request id with the pay code in SharedPreferences
 * before launching payment on the UI thread. Each pay result either reports success or failure and
 * drops the cached id, or falls back to checkPay, which queries every pending order and grants
 * goods through AppActivity.paySuccess, retrying on timers. The static init overload fills the
 * GlobalParam ids and keys that signing and verification read.
 */
package com.plugin.Channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.daqu.sdk.control.ISDKLoginCallBack;
import com.daqu.sdk.control.data.ConsumeCodeEntity;
import com.daqu.sdk.control.data.SdkEntity;
import com.daqu.sdk.control.sdk.SDKIFaceCallBack;
import com.daqu.sdk.control.sdk.SdkIFace;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.telmefen.pop.AppActivity;

public class HuaWeiSDK implements SdkIFace {
    /**
     * Returned by getSdkId and passed as the first argument of every doSuccess and doFail call in
     * this class.
     */
    final int sdkId = 213;

    /**
     * Set only by init(Context, ...); doBilling and the SharedPreferences helpers dereference it,
     * so that init must run first.
     */
    Activity mActivity;
    String PAY_RSA_PUBLIC = "";
    SDKIFaceCallBack sdkiFaceCallBack;
    SdkEntity sdkEntity;

    // 计费代码标记
    String paycode = "";

    // 初始化标记
    public static int init_id = 0;

    // 登录结果
    // 0 - 失败
    // 1 - 成功
    public int results = 0;

    // 标签
    static final String TAG = "PayUtil";

    // 待发放商品的计费代码
    public static String pay_codeID = "99";

    Handler handler1 = new Handler();

    /**
     * In-memory copy of the pending request ids; it stays null until init(Context, ...) loads it,
     * and checkPay and addRequestIdToCache dereference it.
     */
    Set<String> unCheckPayRequestId = null;

    /**
     * Key for the id set in the "pay_request_ids" preferences; each request id is also stored
     * there as its own key, mapped to its pay code.
     */
    private static final String UNCHECKPAYREQUESTID = "UN_CHECK_PAY_REQUEST_IDS";

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object; it runs
     * the delayed rechecks and grants posted by checkPay.
     */
    Handler handler = new Handler();

    // 2min后再次查询全部待查订单, 只排一次
    final Runnable checkPayAgain = new Runnable() {
        @Override
        public void run() {
            Log.w("TAG", "come in checkPay again,after 2min!!!");
            checkPay();
        }
    };

    // 发起计费
    public void doBilling(ConsumeCodeEntity consumeCodeEntity) {
        // The pay callback below reads this field rather than a local copy, so it reports whatever
        // code the most recent doBilling stored.
        paycode = consumeCodeEntity.getKey();
        Log.w(TAG, "come in doBilling,and paycode:" + paycode + ",init_id:" + init_id + ",results:" + results);

        // Not connected yet: start the connection again and fail at once, so the caller has to
        // bill again after onConnect succeeds.
        if (init_id == 0) {
            init(mActivity);
            sdkiFaceCallBack.doFail(sdkId, paycode, "init huawei fail!");
        } else if (results == 0) {
            // Connected but not logged in: start a login and fail this attempt the same way.
            login(1, mActivity);
            sdkiFaceCallBack.doFail(sdkId, paycode, "login huawei fail!");
        } else {

            final PayReq payReq = new PayReq();
            // Locale.US keeps the dot as the decimal separator whatever the device locale is, so
            // the amount is always formatted like "6.00".
            DecimalFormat decimalFormat = new DecimalFormat("0.00",
                    DecimalFormatSymbols.getInstance(Locale.US));
            // The pattern uses hh, a 12-hour clock, and includes milliseconds, so the request id
            // is a timestamp such as 2-digit hour, minute, second and three-digit millis.
            DateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd-hh-mm-ss-SSS", Locale.US);

            // requestID实现逻辑,需要保存到本地
            final String requestId = format.format(new Date());

            // The fee is in cents and is divided by 100; for example, a fee of 600 becomes "6.00"
            // and a fee of 1 becomes "0.01".
            final String price = decimalFormat.format(consumeCodeEntity
                    .getFeeNum() / 100.0F);
            Log.w(TAG, "price:" + price);

            final String productName = consumeCodeEntity.getName();
            final String productDesc = consumeCodeEntity.getName();

            payReq.productName = productName;
            payReq.productDesc = productDesc;
            payReq.merchantId = GlobalParam.PAY_ID;
            payReq.applicationID = GlobalParam.APP_ID;
            payReq.amount = price;
            payReq.requestId = requestId;
            payReq.country = "CN";
            payReq.currency = "CNY";
            payReq.sdkChannel = 1;
            payReq.urlVer = "2";
            payReq.merchantName = "示例商户";// 商户名称
            payReq.serviceCatalog = "X6";// 支付类型
            // extReserved carries the product name as well, because productDesc was taken from
            // getName.
            payReq.extReserved = productDesc;

            // The signature covers the fields set above, so any change to a field must happen
            // before this line or the signature will not match.
            payReq.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(payReq),
                    GlobalParam.PAY_RSA_PRIVATE);
            Log.w(TAG, "=====>payReq:" + payReq.toString());
            Log.w(TAG, "=====>payReq.getRequestId():" + payReq.getRequestId() + ",paycode" + paycode);

            // The id is persisted before the pay UI starts, so if the process dies before the
            // result arrives, checkPay on the next connect still finds it.
            addRequestIdToCache(payReq.getRequestId(), paycode);
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HMSAgent.Pay.pay(payReq, new PayHandler() {
                        @Override
                        public void onResult(int retCode, PayResultInfo payInfo) {

                            Log.w(TAG, "=====>paycode:" + paycode + ",retCode:" + retCode);

                            // A zero code with a result is not trusted alone; goods are reported
                            // only when the signature verifies, and otherwise the order is
                            // queried.
                            if (retCode == 0
                                    && payInfo != null) {
                                boolean checkRst = PaySignUtil.checkSign(payInfo,
                                        GlobalParam.PAY_RSA_PUBLIC);
                                Log.w(TAG, "game pay:s onResult: pay success and checksign=" + checkRst);

                                if (checkRst) {
                                    sdkiFaceCallBack.doSuccess(sdkId, paycode);

                                    removeCacheRequestId(payReq.getRequestId(), paycode);
                                } else {
                                    checkPay();
                                }
                            } else if (retCode != -1005
                                    && retCode != 30002 && retCode != 30005) {
                                Log.w(TAG, "game pay: onResult: pay fail=" + retCode);
                                sdkiFaceCallBack.doFail(sdkId, paycode, "other error!");

                                removeCacheRequestId(payReq.getRequestId(), paycode);
                            } else {
                                // 结果未确定，查询订单状态
                                checkPay();
                            }
                        }
                    });
                }
            });
        }
    }

    // 缓存未成功的requestId
    @SuppressLint("NewApi")
    private void addRequestIdToCache(String requestId, String paycode) {
        // Writes the whole id set and the requestId to pay-code mapping together, and commit()
        // writes synchronously, so both are on disk before payment starts.
        Log.w(TAG, "come in addRequestIdToCache and requestId:" + requestId + ",paycode" + paycode);
        unCheckPayRequestId.add(requestId);
        SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(UNCHECKPAYREQUESTID, unCheckPayRequestId);
        editor.putString(requestId, paycode);
        Log.w(TAG, "======>and unCheckPayRequestId" + unCheckPayRequestId);
        editor.commit();
    }

    // 移除requestId
    @SuppressLint("NewApi")
    private void removeCacheRequestId(String reqId, String paycode) {
        // Drops the id from the set, removes its mapping, and also removes any entry keyed by the
        // pay code itself.
        Log.w(TAG, "come in removeCacheRequestId and reqId:" + reqId + ",paycode" + paycode);
        unCheckPayRequestId.remove(reqId);
        SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(UNCHECKPAYREQUESTID, unCheckPayRequestId);
        editor.remove(reqId);
        editor.remove(paycode);
        editor.commit();
    }

    private String getPayCodeFromCache(String requestId) {
        // Returns "0" when no mapping exists; checkPay treats "0" and "" as nothing to grant and
        // skips that id.
        SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids",
                Context.MODE_PRIVATE);
        return sp.getString(requestId, "0");
    }

    public void doExit() {

    }

    public void doMore() {

    }

    public void doPause() {

    }

    public void doResume() {

    }

    public boolean doMute() {
        return false;
    }

    public int getSdkId() {
        return sdkId;
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    @SuppressLint("NewApi")
    public void init(Context context, SdkEntity sdkEntity,
                     SDKIFaceCallBack sdkIFaceCallBack) {

        mActivity = (Activity) context;
        this.sdkEntity = sdkEntity;
        this.sdkiFaceCallBack = sdkIFaceCallBack;

        init(mActivity);

        SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids",
                Context.MODE_PRIVATE);
        // Copied into a new HashSet because the set returned by getStringSet must not be modified,
        // while add and remove change this one.
        unCheckPayRequestId = new HashSet<String>(sp.getStringSet(UNCHECKPAYREQUESTID, new HashSet<String>()));
        Log.w(TAG, "======>coem in init and unCheckPayRequestId:" + unCheckPayRequestId);
    }

    // 华为SDK初始化
    public void init(final Activity activity) {
        // init_id is static, so its connected state is shared by every instance of this class.
        Log.w(TAG, "come in init");
        HMSAgent.connect(activity, new ConnectHandler() {

            @Override
            public void onConnect(int rst) {
                Log.w(TAG, "come in HMSAgent connect,arg0:" + rst);
                // A result of 0 means connected; the order is login, update check, then a recheck
                // of orders left pending from earlier runs.
                if (rst == 0) {
                    init_id = 1;
                    login(1, activity);
                    HMSAgent.checkUpdate(activity);
                    checkPay();
                } else {
                    init_id = 0;
                }
            }
        });
    }

    // 华为游戏登录
    public void login(int authType, final Activity activity) {
        // authType is passed straight to HMSAgent.Game.login; every call in this class passes 1.
        Log.w(TAG, "come in authType:" + authType);

        HMSAgent.Game.login(new LoginHandler() {

            @Override
            public void onResult(int retCode, GameUserData userdata) {
                // A zero code with user data sets results to 1 right away; for authenticated
                // players (isAuth == 1), the asynchronous signature check later overwrites it with
                // its own outcome.
                if (retCode == 0 && userdata != null) {
                    Log.w(TAG, "game login: onResult: retCode=" + retCode
                            + "  ,user=" + userdata.getDisplayName() + "|"
                            + userdata.getPlayerId() + "|"
                            + userdata.getIsAuth() + "|"
                            + userdata.getPlayerLevel());

                    if (userdata.getIsAuth() == 1) {
                        GameLoginSignUtil.checkLoginSign(GlobalParam.APP_ID,
                                GlobalParam.PAY_ID, GlobalParam.GAME_PRIVATE_KEY,
                                GlobalParam.GAME_PUBLIC_KEY, userdata,
                                new ICheckLoginSignHandler() {

                                    @Override
                                    public void onCheckResult(String retCode,
                                                              String resultDesc, boolean checkRst) {
                                        if (checkRst) {
                                            results = 1;
                                        } else {
                                            results = 0;
                                        }
                                    }
                                });
                    }
                    // Player has logged and has not switched its account
                    results = 1;

                } else {
                    results = 0;

                    Log.w(TAG, "game login: onResult: retCode=" + retCode);
                }
            }

            @Override
            public void onChange() {
                Log.w(TAG, "game login: login changed!");
                // When the account changes, a fresh login runs and its result replaces results.
                login(1, activity);
            }
        }, authType);
    }

    public void sdkLogin(ISDKLoginCallBack loginCallBack) {
    }

    // 初始化sdk部分配置参数
    public static void init(String APP_ID, String PAY_ID,
                            String GAME_PRIVATE_KEY, String GAME_PUBLIC_KEY,
                            String PAY_RSA_PRIVATE, String PAY_RSA_PUBLIC, int PAY_ORI) {
        // Copies the app id, merchant id and keys into GlobalParam; doBilling, checkPay and the
        // login signature check read them from there, so call this before billing.
        GlobalParam.APP_ID = APP_ID;
        GlobalParam.PAY_ID = PAY_ID;
        GlobalParam.GAME_PRIVATE_KEY = GAME_PRIVATE_KEY;
        GlobalParam.GAME_PUBLIC_KEY = GAME_PUBLIC_KEY;
        GlobalParam.PAY_RSA_PRIVATE = PAY_RSA_PRIVATE;
        GlobalParam.PAY_RSA_PUBLIC = PAY_RSA_PUBLIC;
        GlobalParam.PAY_ORI = PAY_ORI;
    }

    // 查询支付结果，用于防止支付掉单情况
    private void checkPay() {
        // Sends one signed order query for each cached id that has a pay code; each result is
        // handled on its own in the callback, so grants and retries happen per order.
        Log.w(TAG, "coem in checkPay!!!!");

        if (unCheckPayRequestId.isEmpty()) {
            Log.w(TAG, "game checkPay: no pay to check");
            return;
        }

        for (final String reqId : unCheckPayRequestId) {
            OrderRequest or = new OrderRequest();
            Log.w(TAG, "======>game checkPay: reqId=" + reqId);
            final String payIndex = getPayCodeFromCache(reqId);
            // Ids without a mapping, such as one whose mapping was removed, are skipped and stay
            // in the set.
            if (!payIndex.equals("0") && !payIndex.equals("")) {
                or.setRequestId(reqId);
                // The query carries the current time in milliseconds and key type "1"; the
                // signature below covers these fields.
                or.setTime(String.valueOf(System.currentTimeMillis()));
                or.setKeyType("1");
                or.setMerchantId(GlobalParam.PAY_ID);
                or.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(or),
                        GlobalParam.PAY_RSA_PRIVATE);

                HMSAgent.Pay.getOrderDetail(or, new GetOrderHandler() {

                    @Override
                    public void onResult(int retCode, OrderResult info) {
                        Log.w(TAG, "coem in getOrderDetail onResult and retCode:" + retCode);
                        // First path: the status says success and the signature verifies. The
                        // goods are granted after a 3000 ms delay, and the return skips the
                        // retCode branches below.
                        if (info != null) {
                            String retMSG = info.getStatus().getStatusMessage();
                            boolean result = info.getStatus().isSuccess()
                                    && PaySignUtil.checkSign(info, GlobalParam.PAY_RSA_PUBLIC);
                            int orderStatus = info.getStatus().getStatusCode();
                            Log.w(TAG, "retCode:" + retCode + "statusCode:" + orderStatus
                                    + " statusMessage:" + retMSG + " isSuccess: " + result);
                            if (result) {
                                Log.w(TAG, "发放对应商品: " + payIndex);
                                removeCacheRequestId(reqId, payIndex);
                                pay_codeID = payIndex;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.w(TAG, "现在发放对应商品-------------》: " + payIndex);
                                        // parseInt requires a numeric pay code; a non-numeric code
                                        // throws NumberFormatException inside this runnable.
                                        AppActivity.paySuccess(Integer.parseInt(payIndex));
                                    }
                                }, 3000);
                                return;
                            }
                        }

                        // Second path: code 0 with a verified signature grants the goods at once,
                        // without the 3 s delay.
                        if (retCode == 0
                                && info != null) {
                            boolean rst = PaySignUtil.checkSign(info,
                                    GlobalParam.PAY_RSA_PUBLIC);
                            Log.w(TAG, "game checkPay: requId=" + info.getRequestId()
                                    + "   onResult: checkPay success and checksign=" + rst);

                            // 发放对应商品
                            if (rst) {
                                removeCacheRequestId(info.getRequestId(), payIndex);
                                pay_codeID = payIndex;
                                AppActivity.paySuccess(Integer.parseInt(pay_codeID));
                                Log.w(TAG, "发放对应商品,pay_codeID:" + pay_codeID);
                            }

                        } else if (retCode == 30012
                                || retCode == 30013) {
                            // 2min后重试
                            handler.removeCallbacks(checkPayAgain);
                            // The removeCallbacks just before this keeps only one recheck queued;
                            // 2 * 60 * 1000 is 120000 ms, after which every pending id is queried
                            // again.
                            handler.postDelayed(checkPayAgain, 2 * 60 * 1000);

                            // 10min后没结果则取消流程
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 600000 ms (10 minutes) after a 30012 or 30013 result.
                                    // It drops the id and resets pay_codeID to "0" whatever the
                                    // recheck found, and it is never cancelled.
                                    Log.w("TAG", "come in pay fail again,after 10min!!!");
                                    pay_codeID = "0";
                                    removeCacheRequestId(reqId, payIndex);
                                }
                            }, 10 * 60 * 1000);
                            Log.w(TAG, "game checkPay: requId=" + reqId
                                    + " 支付查询结果：订单还未处理完，过段时间再次查询。如30分钟后再次查询");
                        } else if (retCode == 30002) {
                            // 30002 grants the goods only if the order info is present and its
                            // signature verifies; otherwise the id stays cached for a later check.
                            if (info != null
                                    && PaySignUtil.checkSign(info, GlobalParam.PAY_RSA_PUBLIC)) {
                                removeCacheRequestId(reqId, payIndex);
                                pay_codeID = payIndex;
                                AppActivity.paySuccess(Integer.parseInt(pay_codeID));
                                Log.w(TAG, "======>30002发放对应商品,pay_codeID:" + pay_codeID);
                            } else {
                                Log.w(TAG, "game checkPay: requId=" + reqId + "  checksign=false");
                            }
                        } else if (retCode == 30005) {
                            Log.w(TAG, "game checkPay: requId=" + reqId
                                    + " 支付查询结果：网络问题导致失败，请查询前确保网络是连接的");

                            // 30005 keeps the id and re-queues the single recheck after 2 minutes,
                            // with no 10-minute cutoff.
                            handler.removeCallbacks(checkPayAgain);
                            handler.postDelayed(checkPayAgain, 2 * 60 * 1000);
                        } else {
                            // Pay failed
                            Log.w(TAG, "game checkPay: requId=" + reqId + "  fail=" + retCode);

                            // Any other code is a definite failure: the id and its mapping are
                            // removed and nothing is granted.
                            removeCacheRequestId(reqId, payIndex);
                        }
                    }
                });
            } else {
                Log.w(TAG, "game checkPay: payIndex is :" + payIndex);
                continue;
            }
        }
    }

}
