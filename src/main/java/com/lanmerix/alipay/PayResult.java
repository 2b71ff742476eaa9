/*
 * Keeps the "resultStatus" value of a result map for later reading; if the key is missing, the
 * status is null.
 */
package com.lanmerix.alipay;

import java.util.Map;

public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
