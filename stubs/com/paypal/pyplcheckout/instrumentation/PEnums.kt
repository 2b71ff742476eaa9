package com.paypal.pyplcheckout.instrumentation

/**
 * Stand-in for PayPal checkout's instrumentation enums (the served AAR needs an unserved SDK):
 * the constants used.
 */
object PEnums {
    enum class TransitionName { CLIENT_CONFIG_UPDATE }
    enum class Outcome { FAILURE }
    enum class EventCode { E216 }
    enum class StateName { REVIEW }
    enum class FallbackReason { CLIENT_CONFIG_ERROR }
    enum class FallbackCategory { AUTH }
}
