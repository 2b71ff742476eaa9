/*
 * Declares success and failure callbacks, plus three one-method callbacks that receive a Map or a
 * String.
 */
package com.lanmerix.wxpay;

import java.util.Map;

public interface PostSuccess {
    void onSuccess();

    void onFailed();

    interface MapResult {
        void getResultSuccess(Map map);
    }

    interface Response {
        void responseSuccess(String content);
    }

    interface XMLback {
        void xmlSuccess(Map map);
    }
}
