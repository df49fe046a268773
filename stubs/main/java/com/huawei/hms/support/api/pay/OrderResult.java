// Stand-in for Huawei HMS: an order query's result with its status, signed by the merchant's key.
package com.huawei.hms.support.api.pay;

public class OrderResult {
    public String requestId;
    public String amount;
    public String sign;
    private final Status status;

    public OrderResult(int statusCode, String statusMessage) {
        status = new Status(statusCode, statusMessage);
    }

    public Status getStatus() {
        return status;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Status {
        private final int statusCode;
        private final String statusMessage;

        Status(int statusCode, String statusMessage) {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public boolean isSuccess() {
            return statusCode == 0;
        }
    }
}
