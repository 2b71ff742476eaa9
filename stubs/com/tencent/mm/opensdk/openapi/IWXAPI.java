package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Stand-in for WeChat's open SDK API, which hands the payment to the WeChat app.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(PayReq req);
}
