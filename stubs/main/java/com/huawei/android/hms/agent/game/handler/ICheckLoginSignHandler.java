// Stand-in for Huawei HMS: the login sign check answer.
package com.huawei.android.hms.agent.game.handler;

public interface ICheckLoginSignHandler {
    void onCheckResult(String retCode, String resultDesc, boolean checkRst);
}
