/*
 * Builds a WeChat Pay in-app order for a catalogue item and hands the signed payment request to
 * the WeChat app. Pay looks up the item's name and fee, fills a key-sorted parameter map and signs
 * it with createSign. getPrepayApp then turns that map into XML with getXml and posts it to the
 * unified-order endpoint through the shared static client. The parsed reply's prepay_id and
 * nonce_str go into a second signed map, whose values fill a PayReq sent through api. HTTP or
 * parse failures report -1 to WC4Activity.ResPurchase instead of calling back, and the constructor
 * must run first because the callback uses the api it registers.
 */
package com.lanmerix.wxpay;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.wc4.WC4Activity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PrepareWxPay {

    /**
     * One HTTP client shared by every instance, so each getPrepayApp call reuses it for both the
     * POST and the later getResContent read.
     */
    private static TenpayHttpClient client = new TenpayHttpClient();
    private static String WX_APPID = "YOUR_WX_APP_ID";
    private static String MCH_KEY = "YOUR_MCH_API_KEY";
    private static String MCH_ID = "YOUR_MCH_ID";
    /**
     * Catalogue rows of {product description, total_fee}, where the fee is in fen as WeChat Pay
     * expects, so "6000" is 60.00 yuan; row i is selected by Pay with ItemIndex i + 1.
     */
    private static String[][] WC4_Items = {
            {"世界征服者4 - 艾森豪威尔", "6000"},
            {"世界征服者4 - 朱可夫", "7200"},
            {"世界征服者4 - 曼施坦因", "8400"},
            {"世界征服者4 - 320勳章", "600"},
            {"世界征服者4 - 2500勳章", "4200"},
            {"世界征服者4 - 8750勳章", "12800"},
            {"世界征服者4 - 25000勳章", "32800"},
            {"世界征服者4 - 首充禮包", "600"},
            {"世界征服者4 - 假日特惠", "5000"},
            {"世界征服者4 - 火炮傳奇", "3000"},
            {"世界征服者4 - 装甲精英", "4200"},
            {"世界征服者4 - 傑出勳章", "6000"},
            {"世界征服者4 - 戰争通行证", "3600"},
            {"世界征服者4 - 特惠將領包", "4800"},
            {"世界征服者4 - 特惠將領包", "3600"},
            {"世界征服者4 - 特惠將領包", "4200"},
            {"世界征服者4 - 特惠將領包", "3600"},
            {"世界征服者4 - 每日禮包1", "600"},
            {"世界征服者4 - 每日禮包2", "1200"},
            {"世界征服者4 - 每日禮包3", "2400"},
            {"世界征服者4 - 特惠禮包", "1800"},
            {"世界征服者4 - 特惠禮包", "1800"},
            {"世界征服者4 - 特惠禮包", "1800"},
            {"世界征服者4 - 特惠禮包", "1800"},
            {"世界征服者4 - 特惠禮包", "3000"},
            {"世界征服者4 - 特惠禮包", "3600"},
            {"世界征服者4 - 特惠禮包", "4200"},
            {"世界征服者4 - 特惠禮包", "3600"},
            {"世界征服者4 - 特惠禮包", "6000"},
            {"世界征服者4 - 特惠禮包", "7200"},
            {"世界征服者4 - 特惠禮包", "9000"},
            {"世界征服者4 - 特惠禮包", "12800"},
            {"世界征服者4 - 特惠禮包", "6000"},
            {"世界征服者4 - 特惠禮包", "19800"},
            {"世界征服者4 - 特惠禮包", "32800"},
            {"世界征服者4 - 特惠勳章包", "2400"},
            {"世界征服者4 - 特惠勳章包", "2400"},
            {"世界征服者4 - 特惠勳章包", "2400"},
            {"世界征服者4 - 特惠勳章包", "3000"},
            {"世界征服者4 - 特惠勳帶包", "2400"},
            {"世界征服者4 - 特惠勳帶包", "2400"},
            {"世界征服者4 - 特惠勳帶包", "2400"},
            {"世界征服者4 - 特惠勳帶包", "3600"},
            {"世界征服者4 - 馬歇爾", "6600"},
            {"世界征服者4 - 卡圖科夫", "1800"},
            {"世界征服者4 - 特惠將領包", "4200"},
            {"世界征服者4 - 特惠將領包", "4200"},
            {"世界征服者4 - 精英部隊包","2400" },
            {"世界征服者4 - 精英部隊包","3000" },
            {"世界征服者4 - 精英部隊包","3000" },
            {"世界征服者4 - 精英部隊包","3600" },
            {"世界征服者4 - 精英部隊包","3600" },
            {"世界征服者4 - 精英部隊包","2400"  },
            {"世界征服者4 - 精英部隊包", "2400"  },
            {"世界征服者4 - 精英部隊包", "2400" },
            {"世界征服者4 - 特惠精英包", "7200" },
            {"世界征服者4 - 特惠精英包", "12800" },
            {"世界征服者4 - 特惠精英包", "12800" },
            {"世界征服者4 - 特惠精英包", "6000" },
            {"世界征服者4 - 特惠精英包", "6000" },
            {"世界征服者4 - 特惠勳帶包", "3600" },
            {"世界征服者4 - 特惠將領包", "4200"},
            {"世界征服者4 - 特惠將領包", "4200"},
            {"世界征服者4 - 精英部隊包", "3000"},
            {"世界征服者4 - 精英部隊包", "3600"},
            {"世界征服者4 - 精英部隊包", "3600"},
            {"世界征服者4 - 精英部隊包", "3600"},
            {"世界征服者4 - 精英部隊包", "3000"},
            {"世界征服者4 - 精英部隊包", "3000"},
            {"世界征服者4 - 特惠精英包", "16800"},
            {"世界征服者4 - 特惠精英包", "16800"},
            {"世界征服者4 - 特惠精英包", "16800"},
            {"世界征服者4 - 特惠精英包", "32800" },
            {"世界征服者4 - 特惠將領包", "4200" },
            {"世界征服者4 - 特惠將領包", "4200" },
            {"世界征服者4 - 特惠將領包", "4200" },
            {"世界征服者4 - 特惠將領包", "4200"},
            {"世界征服者4 - 新手通行证", "600"},
            {"世界征服者4 - 精英部隊包", "2400"},
            {"世界征服者4 - 特惠將領包", "4200"},
            {"世界征服者4 - 特惠將領包", "4200"},
            {"世界征服者4 - 精英部隊包", "2400"},
            {"世界征服者4 - 精英部隊包", "3000"},
            {"世界征服者4 - 精英部隊包", "3600"},
            {"世界征服者4 - 精英部隊包", "3600"},
            {"世界征服者4 - 精英部隊包", "2400"},
            {"世界征服者4 - 精英部隊包", "3600"},
            {"世界征服者4 - 精英部隊包", "3600"},
            {"世界征服者4 - 精英部隊包", "3000"},
            {"世界征服者4 - 特惠將領包", "4200"},
            {"世界征服者4 - 特惠精英包", "8400"},
            {"世界征服者4 - 高级精英戰令", "3600" },
            {"世界征服者4 - 特级精英戰令", "5400" },
            {"世界征服者4 - 特惠將領包", "4200" },
            {"世界征服者4 - 精英部隊包", "3000"},
            {"世界征服者4 - 精英部隊包", "3600"},
            {"世界征服者4 - 精英部隊包", "3000"},
            {"世界征服者4 - 精英部隊包", "3600"},
            {"世界征服者4 - 特惠精英包", "16800"},
            {"世界征服者4 - 特惠精英包", "16800"},
            {"世界征服者4 - 初级将领进修包", "1800"},
            {"世界征服者4 - 高级将领进修包", "4200" },
            {"世界征服者4 - 精英部隊包", "3600" },
            {"世界征服者4 - 精英部隊包", "3000" },
            {"世界征服者4 - 特惠勳章包", "2400" },
            {"世界征服者4 - 特惠將領包", "4200" },
            {"世界征服者4 - 精英部隊包", "3600" },
            {"世界征服者4 - 特惠精英包", "17600" },
            {"世界征服者4 - 特惠将领包", "4200" },
            {"世界征服者4 - 荣耀徽章包", "1800" },
            {"世界征服者4 - 荣耀徽章包", "3000" },
            {"世界征服者4 - 荣耀徽章包", "3000" },
            {"世界征服者4 - 荣耀徽章包", "2400" },
            {"世界征服者4 - 荣耀徽章包", "1800" },
            {"世界征服者4 - 精英部隊包", "3000" },
            {"世界征服者4 - 精英部隊包", "3600" },
            {"世界征服者4 - 精英部隊包", "3600" },
            {"世界征服者4 - 特惠將領包", "4200" },
            {"世界征服者4 - 特惠將領包", "4200" },
            {"世界征服者4 - 精英部隊包", "3000" },
            {"世界征服者4 - 精英部隊包", "3600" },
            {"世界征服者4 - 精英部隊包", "3000" },
            {"世界征服者4 - 精英部隊包", "3600" },
            {"世界征服者4 - 精英部隊包", "3600" },
            {"世界征服者4 - 精英部隊包", "3600" },
            {"世界征服者4 - 特惠將領包", "4200" }
    };
    /**
     * Makes a 15-character order number from the current month, day and time plus a random
     * integer.
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.CHINESE);
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        // The 10 date digits are kept, then the first 5 characters of the random number's decimal
        // text; for example "0315142530" + "-1234567890" gives "0315142530-1234".
        key = key.substring(0, 15);
        Log.d("outTradeNo", "outTradeNo: " + key);
        return key;
    }
    /**
     * WeChat API handle created for WX_APPID; Pay's callback sends the PayReq through it.
     */
    public IWXAPI api;
    /**
     * Holds the most recent PayReq built in the prepay callback.
     */
    private PayReq req;
    public PrepareWxPay(Context mContext) {
        api = WXAPIFactory.createWXAPI(mContext, WX_APPID, false);
        // Registering the app id lets the WeChat app accept the later sendReq from this handle.
        api.registerApp(WX_APPID);
    }

    /**
     * ItemIndex is 1-based into WC4_Items, and id becomes out_trade_no sent to the unified-order
     * call.
     */
    public void Pay(int ItemIndex, String id) {
        // These defaults are used only when ItemIndex is larger than the catalogue size.
        String ProductName = "错误的商品";
        String MoneyNumber = "1000000";
        if (ItemIndex <= WC4_Items.length) {
            ProductName = WC4_Items[ItemIndex - 1][0];
            MoneyNumber = WC4_Items[ItemIndex - 1][1];
            ecLogUtil.ecLogInfo("ProductInfo", "name:" + ProductName + "  money:" + MoneyNumber);
        }
        // A TreeMap keeps the keys in ascending order, which createSign and getXml both rely on to
        // produce the parameter string and the XML element order.
        SortedMap<String, String> parames = new TreeMap<String, String>();
        parames.put("appid", WX_APPID);
        parames.put("body", ProductName);//商品描述
        parames.put("mch_id", MCH_ID);
        parames.put("nonce_str", getNonceStr());
        parames.put("notify_url", "https://pay.example/wxpay/");//微信支付成功后回调通知地址
        parames.put("out_trade_no", id);
        parames.put("spbill_create_ip", "8.8.8.8");
        parames.put("total_fee", MoneyNumber);         // 设定价格
        parames.put("trade_type", "APP");
        // The merchant key rides in the map so createSign can append it last; getXml removes it
        // before the XML is built, so it is never an XML element.
        parames.put("key", MCH_KEY);
        String createSign = createSign(parames);
        // getXml recomputes this same signature, because createSign skips both "sign" and "key"
        // and the other values are unchanged.
        parames.put("sign", createSign);
        /*** 从服务器获取prepayId*/
        getPrepayApp(parames, new PostSuccess.MapResult() {
            @Override
            public void getResultSuccess(Map map) {
                // The app-side payment needs its own signature over the lowercase field names
                // WeChat uses for app launches, so a fresh sorted map is built.
                SortedMap<String, String> signParams = new TreeMap<String, String>();
                signParams.put("key", MCH_KEY);    //密钥
                signParams.put("timestamp", getTimeStamp());
                signParams.put("package", "Sign=WXPay");
                // The nonce and prepay id are taken from the unified-order reply, so this
                // signature matches the order the server created.
                signParams.put("noncestr", (String) map.get("nonce_str"));
                signParams.put("partnerid", MCH_ID);
                signParams.put("appid", WX_APPID);
                signParams.put("prepayid", (String) map.get("prepay_id"));
                String signNew = createSign(signParams);
                signParams.put("sign", signNew);
                req = new PayReq();
                req.appId = signParams.get("appid");
                req.partnerId = signParams.get("partnerid");
                req.prepayId = signParams.get("prepayid");
                req.nonceStr = signParams.get("noncestr");
                req.timeStamp = signParams.get("timestamp");
                req.packageValue = "Sign=WXPay";
                req.sign = signParams.get("sign");
                api.sendReq(req);
            }
        });
    }
    /**
     * The map must contain "key". Entries are joined in ascending key order as k=v&, skipping null
     * or empty values and the "sign" and "key" entries, and key=<merchant key> is appended last.
     * The MD5 of that UTF-8 string is then upper-cased; for example {appid=A, body=B, key=K} is
     * hashed as "appid=A&body=B&key=K".
     */
    private static String createSign(SortedMap<String, String> parameters) {
        StringBuffer sb = new StringBuffer();
        Set es = parameters.entrySet();  //所有参与传参的参数按照accsii排序（升序）
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String k = entry.getKey();
            String v = entry.getValue();
            if (null != v && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + parameters.get("key"));
        String sign = MD5Util.MD5Encode(sb.toString(), "utf-8").toUpperCase();
        return sign;
    }
    /**
     * Callbacks run in order: onSuccess, then getResContent, then XML parsing, and mapResult
     * receives the parsed map only when it is non-null.
     */
    private static void getPrepayApp(SortedMap<String, String> dataMap, PostSuccess.MapResult mapResult) {
        try {
            // The endpoint URL can be overridden with the wxpay.unifiedorder.url system property;
            // otherwise the public WeChat unified-order URL is used.
            client.callHttpPost(System.getProperty("wxpay.unifiedorder.url", "https://api.mch.weixin.qq.com/pay/unifiedorder"), getXml(dataMap), new PostSuccess() {
                @Override
                public void onSuccess() {
                    client.getResContent(new PostSuccess.Response() {
                        @Override
                        public void responseSuccess(String content) {
                            XMLUtil.doXMLParseM(content, new PostSuccess.XMLback() {
                                @Override
                                public void xmlSuccess(Map map) {
                                    if (map != null){
                                        mapResult.getResultSuccess(map);
                                    } else {
                                        WC4Activity.ResPurchase(-1);
                                    }
                                }
                            });
                        }
                    });
                }
                @Override
                public void onFailed() {
                    // Toast.makeText needs a Looper on the calling thread, so one is prepared here
                    // before the toast is shown.
                    Looper.prepare();
                    Toast.makeText(WC4Activity.GetContext(),"请检查网络是否畅通，再进行支付!",Toast.LENGTH_LONG).show();
                    WC4Activity.ResPurchase(-1);
                    // Runs this thread's message loop so the queued toast is processed.
                    Looper.loop();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown while starting the request is reported as a failed purchase
            // (-1), the same as a network or parse failure.
            WC4Activity.ResPurchase(-1);
        }
    }
    private String getTimeStamp() {
        // Milliseconds are divided down to whole Unix seconds, e.g. 1700000000123 becomes
        // "1700000000".
        return String.valueOf(new Date().getTime() / 1000);
    }
    private String getNonceStr() {
        Random random = new Random();
        // Hashes a random number from 0 to 9999, so there are at most 10000 distinct nonces.
        return MD5Util.MD5Encode(String.valueOf(random.nextInt(10000)), "GBK");
    }
    /**
     * Changes the caller's map: the "key" entry is removed and "sign" is set, so the map
     * afterwards holds exactly the fields written to the XML.
     */
    private static String getXml(SortedMap<String, String> parames) {  //获取支付xml
        String XML = "<xml>";
        String sign = createSign(parames);  //创建签名
        parames.remove("key");
        parames.put("sign", sign);
        Set es = parames.entrySet();  //所有参与传参的参数按照accsii排序（升序）
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String k = entry.getKey();
            String v = entry.getValue();
            // Only attach, body and sign are wrapped in CDATA, so free text such as a product
            // description cannot break the XML markup; the other values are written raw.
            if ("attach".equalsIgnoreCase(k) || "body".equalsIgnoreCase(k)
                    || "sign".equalsIgnoreCase(k)) {
                XML += "<" + k + ">" + "<![CDATA[" + v + "]]></" + k + ">";
            } else {
                XML += "<" + k + ">" + v + "</" + k + ">";
            }
        }
        // The result is a flat <xml> element with one child per remaining parameter, in ascending
        // key order.
        XML += "</xml>";
        return XML;
    }
}
