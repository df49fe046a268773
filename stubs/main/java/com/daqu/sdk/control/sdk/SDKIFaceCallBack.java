// Stand-in for the publisher's billing SDK (com.daqu.sdk): a channel plug-in's answers.
package com.daqu.sdk.control.sdk;

public interface SDKIFaceCallBack {
    void doSuccess(int sdkId, String payCode);

    void doFail(int sdkId, String payCode, String reason);
}
