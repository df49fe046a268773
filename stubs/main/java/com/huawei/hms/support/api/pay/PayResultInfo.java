// Stand-in for Huawei HMS: a pay result, signed by the merchant's key.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    public String requestId;
    public String amount;
    public String sign;
}
