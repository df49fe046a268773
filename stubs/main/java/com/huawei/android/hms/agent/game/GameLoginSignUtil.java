// Stand-in for Huawei HMS: the login sign is checked by Huawei's server, which is not here,
// so the check always answers (later) that it did not pass.
package com.huawei.android.hms.agent.game;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

public class GameLoginSignUtil {
    public static void checkLoginSign(String appId, String cpId, String privateKey, String publicKey,
                                      GameUserData userData, ICheckLoginSignHandler handler) {
        HMSAgent.later(() -> handler.onCheckResult("-1", "no sign server", false));
    }
}
