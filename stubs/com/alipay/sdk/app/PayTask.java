package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's SDK, which hands the payment to the Alipay app that cannot be here: it
 * logs the order info under the tag "PayTask" and answers unpaid ("6001"), unless a test's own
 * call to setPaid(true) makes it answer paid ("9000").
 */
public class PayTask {
    private static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", orderInfo);
        Map<String, String> result = new HashMap<String, String>();
        // Only resultStatus is set, while Alipay also returns result and memo.
        result.put("resultStatus", paid ? "9000" : "6001");
        return result;
    }
}
