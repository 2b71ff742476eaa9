/*
 * Tests the event checker against a local server given through wc4.iabevent.url, reading what it
 * passes to native code from the ecNativeLib log. A check with true shows a progress dialog, sends
 * the sn and game parameters, and passes on the reply, order number and product id. It also caches
 * the reply under the app data directory. A later check with false and no server reads that cache
 * and passes product id 0, and with neither cache nor server the engine gets "error". compareTime
 * and the expired dialog are tested directly.
 */
package com.lanmerix.promotion;

import static com.lanmerix.wc4.GameTestSupport.awaitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.lanmerix.standin.StandInServer;
import com.lanmerix.wc4.GameTestSupport;
import com.lanmerix.wc4.WC4Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ecIabEventTest {
    private StandInServer server;
    private WC4Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        System.setProperty("wc4.iabevent.url", server.url("/iab_event/"));
        activity = GameTestSupport.startGame();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void purchaseCheckCachesReplyAndSilentCheckReadsCacheWhenServerIsGone() throws Exception {
        server.answer("/iab_event/", "{\"event\":\"holiday\"}");
        // The order number and product id are set first because both appear in the logged native
        // call.
        WC4Activity.mIabEvent.SetOrderNum("A100");
        WC4Activity.mIabEvent.SetProductId(9);
        WC4Activity.mIabEvent.CheckIabEventFromServer(true);

        awaitLog("ecNativeLib", "nativeDecryptText {\"event\":\"holiday\"} A100 9");
        assertTrue(server.requests.get(0).startsWith("/iab_event/?sn="));
        assertTrue(server.requests.get(0).contains("&game=WC4"));
        // Every shown dialog is searched because the key-hash dialog from startup is also present.
        boolean loadingShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            loadingShown |= dialog instanceof ProgressDialog;
        }
        assertTrue(loadingShown);
        // The cache file is under dataDir/ecPromotion, not under the files directory.
        File cache = new File(activity.getApplicationInfo().dataDir, "ecPromotion/iab_event.cfg");
        assertEquals("{\"event\":\"holiday\"}", new String(Files.readAllBytes(cache.toPath()), "UTF-8"));

        server.stop();
        WC4Activity.mIabEvent.CheckIabEventFromServer(false);
        // The same text now comes from the cache, with the order number kept and the product id
        // shown as 0.
        awaitLog("ecNativeLib", "nativeDecryptText {\"event\":\"holiday\"} A100 0");
    }

    @Test
    public void silentCheckWithoutCacheOrServerHandsError() throws Exception {
        server.stop();
        WC4Activity.mIabEvent.CheckIabEventFromServer(false);
        awaitLog("ecNativeLib", "nativeDecryptText error");
    }

    @Test
    public void expiryRulesForTheEngine() {
        // compareTime gives true only when the first time is strictly later, so equal times give
        // false.
        assertTrue(ecIabEvent.compareTime("2020-01-02 00:00:00", "2020-01-01 23:59:59"));
        assertFalse(ecIabEvent.compareTime("2020-01-01 00:00:00", "2020-01-01 00:00:00"));
        // A date with no time part is reported as false rather than compared.
        assertFalse(ecIabEvent.compareTime("2021-01-01", "2020-01-01 00:00:00"));
        assertTrue(ecIabEvent.getCurrentTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // The main looper is idled before reading so that any dialog posted to it is shown.
        ecIabEvent.ShowExpiredDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"假日特惠\"活动已经结束！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
