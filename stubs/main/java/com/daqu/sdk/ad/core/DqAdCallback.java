// Stand-in for the publisher's ad SDK callback.
package com.daqu.sdk.ad.core;

public interface DqAdCallback {
    void result(int value);

    void initResult(int value);
}
