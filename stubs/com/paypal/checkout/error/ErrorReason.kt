package com.paypal.checkout.error

/**
 * Stand-in for PayPal checkout's error reasons (the served AAR needs an unserved SDK): the one used.
 */
enum class ErrorReason {
    CLIENT_CONFIG_UPDATE_ERROR
}
