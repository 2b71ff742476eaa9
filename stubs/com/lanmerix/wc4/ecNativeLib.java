package com.lanmerix.wc4;

import android.util.Log;

/**
 * Stand-in for the game's native engine library, which is not rebuilt here: each call logs what
 * the engine was handed under the tag "ecNativeLib".
 */
public class ecNativeLib {
    private static final String TAG = "ecNativeLib";

    public static void nativeDecryptText(String content, String orderNum, int productId) {
        Log.i(TAG, "nativeDecryptText " + content + " " + orderNum + " " + productId);
    }

    /**
     * The Alipay notify address, taken from the system property wc4.notify.url.
     */
    public static String nativeGetNotifyUrl() {
        Log.i(TAG, "nativeGetNotifyUrl");
        return System.getProperty("wc4.notify.url", "");
    }

    public static void nativeResPurchase(int result) {
        Log.i(TAG, "nativeResPurchase " + result);
    }

    public static void nativeGetAppsFlyPurchaseInfo() {
        Log.i(TAG, "nativeGetAppsFlyPurchaseInfo");
    }
}
