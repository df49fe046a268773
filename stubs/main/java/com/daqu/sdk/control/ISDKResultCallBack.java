// Stand-in for the publisher's billing SDK (com.daqu.sdk): the game's result callback.
package com.daqu.sdk.control;

public interface ISDKResultCallBack {
    void doSuccess(String payCode);

    void doFail(String payCode, String reason);

    void doConfigSuccess();

    void doCancel(String payCode);
}
