/*
 * Tests the WeChat Pay path against a local server given through wxpay.unifiedorder.url, with the
 * WeChat app installed so that Purchase chooses it. It reads the merchant key by reflection, then
 * recomputes the order signature from the posted XML fields and the pay-request signature from the
 * PayReq fields. It checks both signatures, along with the body, the fee (600 where Alipay sends
 * 6.00) and the order number. A stopped server must produce the network toast and result -1 in
 * native code.
 */
package com.lanmerix.wxpay;

import static com.lanmerix.wc4.GameTestSupport.awaitLog;
import static com.lanmerix.wc4.GameTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.lanmerix.standin.StandInServer;
import com.lanmerix.wc4.GameTestSupport;
import com.lanmerix.wc4.WC4Activity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrepareWxPayTest {
    private StandInServer server;
    private String key;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        System.setProperty("wxpay.unifiedorder.url", server.url("/pay/unifiedorder"));
        GameTestSupport.install("com.tencent.mm");
        GameTestSupport.startGame().RequestPurchaseType();
        // MCH_KEY is static, so it is read with a null receiver.
        key = (String) field(PrepareWxPay.class, "MCH_KEY").get(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The code's rule: non-empty values but sign, in key order, then the merchant key; MD5, upper case. */
    private String expectedSign(Map<String, String> params) throws Exception {
        // Example: {a=1, b=, sign=X} becomes "a=1&key=K" before hashing, because empty values and
        // sign are left out.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        // %032X on a non-negative BigInteger gives 32 upper-case hex digits and keeps leading
        // zeros.
        return String.format("%032X", new BigInteger(1, md5));
    }

    @Test
    public void purchasePostsSignedOrderAndSendsSignedPayRequest() throws Exception {
        // The reply supplies the nonce and prepay id that the pay request must carry.
        server.answer("/pay/unifiedorder", "<xml><return_code>SUCCESS</return_code><nonce_str>n0nce</nonce_str>"
                + "<prepay_id>wx20261213</prepay_id><trade_type>APP</trade_type></xml>");
        WC4Activity.Purchase(4, "WX0004");

        // The IWXAPI log line shows the pay request has been handed on, so PayReq can be read
        // afterwards.
        awaitLog("IWXAPI", "appId=");
        Map<String, String> posted = new TreeMap<String, String>();
        // The first match is the outer xml element; its body is then scanned for field elements,
        // with or without CDATA.
        Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</\\1>").matcher(server.requests.get(0));
        m.find();
        m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</\\1>").matcher(m.group(2));
        while (m.find()) {
            posted.put(m.group(1), m.group(2));
        }
        assertEquals("世界征服者4 - 320勳章", posted.get("body"));
        assertEquals("600", posted.get("total_fee"));
        assertEquals("WX0004", posted.get("out_trade_no"));
        assertEquals(expectedSign(posted), posted.get("sign"));

        // req is private in PrepareWxPay, so it is read by reflection from the live instance that
        // WC4Activity holds.
        PayReq req = (PayReq) field(PrepareWxPay.class, "req").get(WC4Activity.mWxPay);
        assertEquals("wx20261213", req.prepayId);
        assertEquals("n0nce", req.nonceStr);
        // These six keys are the ones the pay request's signature must cover.
        Map<String, String> signed = new TreeMap<String, String>();
        signed.put("appid", req.appId);
        signed.put("noncestr", req.nonceStr);
        signed.put("package", req.packageValue);
        signed.put("partnerid", req.partnerId);
        signed.put("prepayid", req.prepayId);
        signed.put("timestamp", req.timeStamp);
        assertEquals(expectedSign(signed), req.sign);
    }

    @Test
    public void networkFailureShowsToastAndReportsMinusOne() throws Exception {
        // Stopping the server first makes the order request fail, which leads to the toast and -1.
        server.stop();
        WC4Activity.Purchase(4, "WX0005");
        awaitLog("ecNativeLib", "nativeResPurchase -1");
        assertEquals("请检查网络是否畅通，再进行支付!", ShadowToast.getTextOfLatestToast());
    }
}
