// Stand-in for the publisher's ad SDK: serves no ads, answers its init once.
package com.daqu.sdk.ad.core;

import android.content.Context;

public class DqAdSdkFactory {
    public static void init(Context context, DqAdCallback callback) {
        callback.initResult(0);
    }
}
