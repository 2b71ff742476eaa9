/*
 * Drives the Alipay purchase path under Robolectric, using a test PayTask that logs its calls and
 * whose paid flag decides the outcome. The first test signs with a freshly generated RSA key given
 * through alipay.rsa.private, checks the order string's fields and verifies its signature. It then
 * sees an unpaid order report 1, and a paid one report 0 followed by purchase info. The second
 * test runs without Alipay installed and checks that the install dialog reports 1 only once its
 * button is pressed.
 */
package com.lanmerix.wc4;

import static com.lanmerix.wc4.GameTestSupport.awaitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class AlipayPurchaseTest {
    @Test
    public void signedOrderUnpaidThenPaid() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        System.setProperty("alipay.rsa.private", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
        System.setProperty("wc4.notify.url", "https://notify.example/alipay");
        GameTestSupport.install("com.eg.android.AlipayGphone");
        // No WeChat app is installed here, so RequestPurchaseType leaves Purchase on the Alipay
        // path.
        GameTestSupport.startGame().RequestPurchaseType();

        WC4Activity.Purchase(4, "ALI0004");
        awaitLog("ecNativeLib", "nativeResPurchase 1");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Reads back from PayTask's log the full order string it received.
        String payInfo = awaitLog("PayTask", "partner=");
        assertTrue(payInfo.contains("&out_trade_no=\"ALI0004\"&subject=\"世界征服者4 - 320勳章\""));
        assertTrue(payInfo.contains("&total_fee=\"6.00\"&notify_url=\"https://notify.example/alipay\"&"));
        // Everything before "&sign=" is the signed content; adding 7 skips the seven characters of
        // &sign=" to reach the quoted value.
        int at = payInfo.indexOf("&sign=\"");
        // The value inside the quotes is URL-encoded, so it is decoded before the Base64 step.
        String sign = URLDecoder.decode(payInfo.substring(at + 7, payInfo.indexOf('"', at + 7)), "UTF-8");
        // Verification with SHA1withRSA passing shows the order was signed with SHA-1 rather than
        // SHA-256.
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(payInfo.substring(0, at).getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));

        PayTask.setPaid(true);
        try {
            WC4Activity.Purchase(4, "ALI0005");
            awaitLog("ecNativeLib", "nativeGetAppsFlyPurchaseInfo");
        } finally {
            // Reset in finally so a failed assert can't leave later purchases marked as paid.
            PayTask.setPaid(false);
        }
        assertTrue(GameTestSupport.logged("ecNativeLib", "nativeResPurchase 0"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayMissingShowsInstallDialogThatEndsThePurchaseAsFailed() throws Exception {
        GameTestSupport.startGame().RequestPurchaseType();
        WC4Activity.Purchase(4, "ALI0006");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先安装支付宝，再进行支付！", shadowOf(dialog).getMessage().toString());
        // Nothing reaches native code until the dialog's button is pressed.
        assertFalse(GameTestSupport.logged("ecNativeLib", "nativeResPurchase"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitLog("ecNativeLib", "nativeResPurchase 1");
    }
}
