/*
 * Starts a client-config-update request and retries it when the error is an UnknownHostException,
 * for up to 10 seconds from when the wrapper was created. Any other error, or running out of time,
 * goes to the fail protocol, which logs a failed decision and starts the checkout fallback.
 * Retrying works only because the default callback reports errors through this wrapper's own
 * listener.
 */
package com.paypal.pyplcheckout.services.api

import com.paypal.checkout.error.ErrorReason
import com.paypal.pyplcheckout.instrumentation.PEnums
import com.paypal.pyplcheckout.instrumentation.PLog
import com.paypal.pyplcheckout.services.callbacks.ClientConfigUpdateCallback
import com.paypal.pyplcheckout.utils.PYPLCheckoutUtils
import java.net.UnknownHostException
import java.util.Calendar

internal class ClientConfigUpdateApiRetryWrapper(
    private val api: ClientConfigUpdateApi = ClientConfigUpdateApi()
) {
    companion object {
        const val MAX_TIMEOUT = 10000L // 10 seconds
    }

    /**
     * Taken once, when the wrapper is built, so the 10-second window counts from creation and each
     * retry does not reset it.
     */
    private val currentTime: Long = Calendar.getInstance().timeInMillis
    private val listener = object : ClientConfigUpdateCallback.ClientConfigUpdateCallbackListener {
        override fun onClientUpdateError(exception: Exception) {
            handleApiError(exception)
        }
    }

    /**
     * A caller-supplied callback that does not use this wrapper's listener skips the retry and
     * fail logic entirely.
     */
    fun enqueueRequest(
        callback: ClientConfigUpdateCallback = ClientConfigUpdateCallback(listener = listener)
    ) {
        api.enqueueRequest(callback)
    }

    private fun handleApiError(exception: Exception) {
        if (exception is UnknownHostException) {
            // For a wrapper built at t=0, an error at 9,999 ms retries and an error at 10,000 ms
            // fails.
            if (Calendar.getInstance().timeInMillis - currentTime < MAX_TIMEOUT) {
                // Retry API
                enqueueRequest()
            } else {
                // Timeout max time reached, do fail protocol.
                clientConfigUpdateFailProtocol(exception)
            }
        } else {
            clientConfigUpdateFailProtocol(exception)
        }
    }

    fun clientConfigUpdateFailProtocol(exception: Exception) {
        val errorMessage = "Exception: $exception message: ${exception.message}"
        PLog.decision(
            PEnums.TransitionName.CLIENT_CONFIG_UPDATE,
            PEnums.Outcome.FAILURE,
            PEnums.EventCode.E216,
            PEnums.StateName.REVIEW,
            errorMessage = errorMessage
        )

        PYPLCheckoutUtils.getInstance().fallBack(
            cause = "ClientConfigUpdateCallback fail protocol",
            reason = PEnums.FallbackReason.CLIENT_CONFIG_ERROR,
            category = PEnums.FallbackCategory.AUTH,
            fallBackMessage = errorMessage,
            reasonDescription = ErrorReason.CLIENT_CONFIG_UPDATE_ERROR
        )
    }
}
