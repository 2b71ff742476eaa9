/*
 * Tests ClientConfigUpdateApiRetryWrapper under Robolectric against two unreachable addresses,
 * checking the exception it logs and how long it takes to log it. Each run points the stub
 * ClientConfigUpdateApi at a URL through a system property. It then enqueues with a callback bound
 * to the wrapper's own listener and waits for the E216 line and then the fallback line.
 */
package com.paypal.pyplcheckout.services.api;

import static com.lanmerix.wc4.GameTestSupport.awaitLog;
import static com.lanmerix.wc4.GameTestSupport.field;
import static org.junit.Assert.assertTrue;

import com.paypal.pyplcheckout.services.callbacks.ClientConfigUpdateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientConfigUpdateApiRetryWrapperTest {
    /**
     * Set by enqueue when the E216 line appears, so it covers any retries but not the wait for the
     * fallback line.
     */
    private long elapsed;

    /** Enqueues with the wrapper's own retrying callback, as its default argument does; returns the E216 line. */
    private String enqueue(String url) throws Exception {
        System.setProperty("paypal.clientconfig.url", url);
        long start = System.currentTimeMillis();
        ClientConfigUpdateApiRetryWrapper wrapper = new ClientConfigUpdateApiRetryWrapper();
        wrapper.enqueueRequest(new ClientConfigUpdateCallback((ClientConfigUpdateCallback.ClientConfigUpdateCallbackListener)
                field(ClientConfigUpdateApiRetryWrapper.class, "listener").get(wrapper)));
        String line = awaitLog("PLog", "CLIENT_CONFIG_UPDATE FAILURE E216 REVIEW Exception: ");
        elapsed = System.currentTimeMillis() - start;
        awaitLog("PYPLCheckoutUtils", "fallBack ClientConfigUpdateCallback fail protocol CLIENT_CONFIG_ERROR AUTH");
        return line;
    }

    @Test
    public void unknownHostIsRetriedForTenSecondsThenFallsBack() throws Exception {
        // Hosts under .invalid never resolve, so each attempt fails with UnknownHostException; the
        // test expects these to be retried for at least ten seconds.
        String line = enqueue("https://clientconfig.invalid/update");
        assertTrue(line, line.contains("Exception: java.net.UnknownHostException"));
        assertTrue(elapsed >= 10000);
    }

    @Test
    public void otherFailureFallsBackAtOnce() throws Exception {
        String line = enqueue("http://127.0.0.1:1/update");
        assertTrue(line, line.contains("Exception: java.net.ConnectException"));
        assertTrue(elapsed < 5000);
    }
}
