package com.paypal.pyplcheckout.instrumentation

import android.util.Log

/**
 * Stand-in for PayPal checkout's event log (the served AAR needs an unserved SDK): each decision
 * is one line under the tag "PLog".
 */
object PLog {
    fun decision(
        transitionName: PEnums.TransitionName,
        outcome: PEnums.Outcome,
        eventCode: PEnums.EventCode,
        stateName: PEnums.StateName,
        errorMessage: String? = null
    ) {
        Log.i("PLog", "$transitionName $outcome $eventCode $stateName $errorMessage")
    }
}
