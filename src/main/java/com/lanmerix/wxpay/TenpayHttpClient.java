/*
 * Sends a UTF-8 POST body on a new thread with five-second connect and read timeouts, stores the
 * reply text in a field, then calls onSuccess. Callers read the reply through getResContent,
 * typically from inside that callback. Any exception, including the IOException that
 * getInputStream throws for an error status, goes to onFailed instead.
 */
package com.lanmerix.wxpay;

import com.lanmerix.lib.CheckUpdate;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TenpayHttpClient {
    private static final int TIMEOUT = 5 * 1000;
    /**
     * Shared by the worker thread and getResContent; it holds "" until a request succeeds, and
     * each success overwrites it.
     */
    private String resContent = "";

    /**
     * Posts body on a worker thread; the reply is kept for getResContent before onSuccess, and
     * any failure calls onFailed on that thread.
     */
    public void callHttpPost(final String url, final String body, final PostSuccess postSuccess) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    resContent = CheckUpdate.convertStreamToString(conn.getInputStream());
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    postSuccess.onFailed();
                    return;
                }
                // This call sits outside the try, so an exception thrown inside onSuccess is not
                // turned into onFailed.
                postSuccess.onSuccess();
            }
        }).start();
    }

    /**
     * Hands over the last stored reply synchronously, on the caller's thread.
     */
    public void getResContent(PostSuccess.Response response) {
        response.responseSuccess(resContent);
    }
}
