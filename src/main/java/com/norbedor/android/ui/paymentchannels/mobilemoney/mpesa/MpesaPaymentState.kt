/*
 * Models the M-Pesa payment flow's states as a sealed hierarchy, so an exhaustive when must cover
 * every case, from number entry and loading through prompting, verification, errors and offline
 * paybill details.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa

internal sealed class MpesaPaymentState {
    object EnterNumber : MpesaPaymentState()

    data class Loading(val message: String? = null) : MpesaPaymentState()

    /**
     * Both durations are in milliseconds, and nothing here ties them to each other.
     */
    data class InProgress(
        val instruction: String,
        val phoneNumber: String,
        val requeryDelayMs: Int,
        val timeLeftMs: Int
    ) : MpesaPaymentState()

    object VerifyingPayment : MpesaPaymentState()

    data class Error(val message: String) : MpesaPaymentState()

    data class ShowOfflineDetails(
        val amount: String,
        val paybillNumber: String,
        val accountNumber: String
    ) : MpesaPaymentState()

    object ShowPayWithLipaSteps : MpesaPaymentState()

    data class OfflineError(val message: String, val isStatusRequery: Boolean = false) :
        MpesaPaymentState()
}
