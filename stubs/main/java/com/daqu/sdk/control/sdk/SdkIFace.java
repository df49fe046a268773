// Stand-in for the publisher's billing SDK (com.daqu.sdk): what a channel plug-in implements.
package com.daqu.sdk.control.sdk;

import android.content.Context;

import com.daqu.sdk.control.data.ConsumeCodeEntity;
import com.daqu.sdk.control.data.SdkEntity;

public interface SdkIFace {
    void init(Context context, SdkEntity sdkEntity, SDKIFaceCallBack callBack);

    void doBilling(ConsumeCodeEntity consumeCodeEntity);
}
