package com.paypal.pyplcheckout.services.api;

import static com.lanmerix.wc4.GameTestSupport.awaitLog;
import static com.lanmerix.wc4.GameTestSupport.logged;
import static org.junit.Assert.assertTrue;

import com.paypal.pyplcheckout.services.callbacks.ClientConfigUpdateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ClientConfigUpdateApiRetryWrapperTest {
    /** Enqueues with the wrapper's own retrying callback, as its default argument does. */
    private static long enqueue(String url) throws Exception {
        System.setProperty("paypal.clientconfig.url", url);
        long start = System.currentTimeMillis();
        ClientConfigUpdateApiRetryWrapper wrapper = new ClientConfigUpdateApiRetryWrapper();
        Field listener = ClientConfigUpdateApiRetryWrapper.class.getDeclaredField("listener");
        listener.setAccessible(true);
        wrapper.enqueueRequest(new ClientConfigUpdateCallback(
                (ClientConfigUpdateCallback.ClientConfigUpdateCallbackListener) listener.get(wrapper)));
        awaitLog("PLog", "CLIENT_CONFIG_UPDATE FAILURE E216 REVIEW Exception: ");
        return System.currentTimeMillis() - start;
    }

    @Test
    public void unknownHostIsRetriedForTenSecondsThenFallsBack() throws Exception {
        assertTrue(enqueue("https://clientconfig.invalid/update") >= 10000);
        assertTrue(logged("PLog", "CLIENT_CONFIG_UPDATE FAILURE E216 REVIEW Exception: java.net.UnknownHostException"));
        assertTrue(logged("PYPLCheckoutUtils", "fallBack ClientConfigUpdateCallback fail protocol CLIENT_CONFIG_ERROR AUTH"));
    }

    @Test
    public void otherFailureFallsBackAtOnce() throws Exception {
        assertTrue(enqueue("http://127.0.0.1:1/update") < 5000);
        assertTrue(logged("PLog", "CLIENT_CONFIG_UPDATE FAILURE E216 REVIEW Exception: java.net.ConnectException"));
        assertTrue(logged("PYPLCheckoutUtils", "fallBack ClientConfigUpdateCallback fail protocol CLIENT_CONFIG_ERROR AUTH"));
    }
}
