// Stand-in for the publisher's billing SDK (com.daqu.sdk): a popup's setting.
package com.daqu.sdk.control.data;

public class PopupEntity {
    private final String data;
    private final int closeButtonType;

    public PopupEntity(String data, int closeButtonType) {
        this.data = data;
        this.closeButtonType = closeButtonType;
    }

    public String getData() {
        return data;
    }

    public int getCloseButtonType() {
        return closeButtonType;
    }
}
