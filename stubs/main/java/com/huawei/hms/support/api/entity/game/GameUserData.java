// Stand-in for Huawei HMS: the logged-in player.
package com.huawei.hms.support.api.entity.game;

public class GameUserData {
    private final String displayName;
    private final String playerId;
    private final Integer playerLevel;
    private final Integer isAuth;

    public GameUserData(String displayName, String playerId, Integer playerLevel, Integer isAuth) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.playerLevel = playerLevel;
        this.isAuth = isAuth;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public Integer getPlayerLevel() {
        return playerLevel;
    }

    public Integer getIsAuth() {
        return isAuth;
    }
}
