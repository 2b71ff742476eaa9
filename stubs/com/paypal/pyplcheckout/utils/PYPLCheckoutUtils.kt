package com.paypal.pyplcheckout.utils

import android.util.Log
import com.paypal.checkout.error.ErrorReason
import com.paypal.pyplcheckout.instrumentation.PEnums

/**
 * Stand-in for PayPal checkout's utilities (the served AAR needs an unserved SDK): the fallback
 * is logged under the tag "PYPLCheckoutUtils".
 */
class PYPLCheckoutUtils private constructor() {
    companion object {
        private val instance = PYPLCheckoutUtils()

        fun getInstance(): PYPLCheckoutUtils = instance
    }

    fun fallBack(
        cause: String,
        reason: PEnums.FallbackReason,
        category: PEnums.FallbackCategory,
        fallBackMessage: String,
        reasonDescription: ErrorReason
    ) {
        Log.i("PYPLCheckoutUtils", "fallBack $cause $reason $category $fallBackMessage $reasonDescription")
    }
}
