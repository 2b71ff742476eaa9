package com.paypal.pyplcheckout.services.callbacks

/**
 * Stand-in for PayPal checkout's client config update callback (the served AAR needs an unserved
 * SDK): failures go to its listener.
 */
class ClientConfigUpdateCallback(private val listener: ClientConfigUpdateCallbackListener) {
    interface ClientConfigUpdateCallbackListener {
        fun onClientUpdateError(exception: Exception)
    }

    fun onFailure(exception: Exception) {
        listener.onClientUpdateError(exception)
    }
}
