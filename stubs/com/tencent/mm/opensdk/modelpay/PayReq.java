package com.tencent.mm.opensdk.modelpay;

/**
 * Stand-in for WeChat's open SDK pay request: the fields the game sets.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
