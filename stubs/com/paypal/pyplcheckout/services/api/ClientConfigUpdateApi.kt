package com.paypal.pyplcheckout.services.api

import com.paypal.pyplcheckout.services.callbacks.ClientConfigUpdateCallback
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Stand-in for PayPal checkout's client config update call (the served AAR needs an unserved SDK):
 * posts to the address in the system property paypal.clientconfig.url on a worker thread and
 * reports any failure to the callback.
 */
class ClientConfigUpdateApi {
    fun enqueueRequest(callback: ClientConfigUpdateCallback) {
        thread {
            try {
                val connection = URL(System.getProperty("paypal.clientconfig.url")).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.close()
                connection.inputStream.close()
                connection.disconnect()
            } catch (exception: Exception) {
                callback.onFailure(exception)
            }
        }
    }
}
