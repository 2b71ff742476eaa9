package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Stand-in for WeChat's open SDK, which hands the payment to the WeChat app (com.tencent.mm):
 * sendReq logs the request's fields under the tag "IWXAPI" and fails when WeChat is missing.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendReq(PayReq req) {
                Log.i("IWXAPI", "appId=" + req.appId + " partnerId=" + req.partnerId + " prepayId=" + req.prepayId
                        + " nonceStr=" + req.nonceStr + " timeStamp=" + req.timeStamp
                        + " packageValue=" + req.packageValue + " sign=" + req.sign);
                // Fields go unchecked here, while the open SDK returns false when checkArgs fails.
                return isWXAppInstalled();
            }
        };
    }
}
