/*
 * Builds each view model of the card flow from one set of inputs: the transaction access data, a
 * context, and the completion and error callbacks. ViewModelProvider calls create only when its
 * store has no instance yet, and create chooses the constructor by exact class match. Each branch
 * gets the transaction repository from dataComponent(). Only the payment view model also gets the
 * callbacks and a string provider built from the context.
 */
package com.norbedor.android.ui.paymentchannels.card

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.ui.data.dataComponent
import com.norbedor.android.ui.paymentchannels.card.auth.address.AddressFormViewModel
import com.norbedor.android.ui.paymentchannels.card.auth.otp.OtpCountdownTimerImpl
import com.norbedor.android.ui.paymentchannels.card.auth.otp.OtpFormViewModel
import com.norbedor.android.ui.paymentchannels.card.auth.phone.PhoneNumberAuthViewModel
import com.norbedor.android.ui.paymentchannels.card.auth.pin.PinFormViewModel
import com.norbedor.android.ui.paymentchannels.card.auth.redirect.RedirectAuthViewModel
import com.norbedor.android.ui.paymentchannels.card.cardform.views.CardDetailsViewModel
import com.norbedor.android.ui.paymentchannels.card.dateofbirth.views.DateOfBirthViewModel
import com.norbedor.android.ui.utilities.utilitiesComponent

class CardViewModelsProviderFactory(
    private val context: Context,
    private val transactionAccessData: AccessCodeData,
    private val onPaymentComplete: (Result<Unit>) -> Unit,
    private val onError: (Result<Unit>) -> Unit
) : ViewModelProvider.Factory {

    /**
     * The unchecked cast to T holds because each branch runs only when modelClass equals the class
     * that branch builds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // Classes are compared with ==, so a subclass or any unlisted class falls through to
            // the else branch.
            modelClass == CardPaymentViewModel::class.java -> {
                // The context is used only to reach utilitiesComponent for the string provider,
                // and the two callbacks are passed to this view model alone.
                CardPaymentViewModel(
                    repository = dataComponent().transactionRepository,
                    transactionAccessData = transactionAccessData,
                    getString = utilitiesComponent(context).stringProvider,
                    onPaymentComplete = onPaymentComplete,
                    onError = onError
                ) as T
            }

            modelClass == CardDetailsViewModel::class.java -> {
                CardDetailsViewModel(
                    transactionAccessData,
                    repository = dataComponent().transactionRepository
                ) as T
            }

            modelClass == PinFormViewModel::class.java -> {
                PinFormViewModel(
                    transactionAccessData,
                    repository = dataComponent().transactionRepository
                ) as T
            }

            // Each creation gets a new OtpCountdownTimerImpl, so a recreated OTP view model does
            // not share a timer with an earlier one.
            modelClass == OtpFormViewModel::class.java -> {
                OtpFormViewModel(
                    transactionAccessData,
                    repository = dataComponent().transactionRepository,
                    timer = OtpCountdownTimerImpl()
                ) as T
            }

            modelClass == PhoneNumberAuthViewModel::class.java -> {
                PhoneNumberAuthViewModel(
                    transactionAccessData,
                    repository = dataComponent().transactionRepository
                ) as T
            }

            modelClass == AddressFormViewModel::class.java -> {
                AddressFormViewModel(
                    transactionAccessData,
                    repository = dataComponent().transactionRepository
                ) as T
            }

            modelClass == RedirectAuthViewModel::class.java -> {
                RedirectAuthViewModel(
                    transactionAccessData,
                    repository = dataComponent().transactionRepository
                ) as T
            }

            modelClass == DateOfBirthViewModel::class.java -> {
                DateOfBirthViewModel(
                    transactionAccessData,
                    repository = dataComponent().transactionRepository
                ) as T
            }

            else -> {
                // Asking for an unlisted view model class fails at creation with this exception;
                // create never returns null.
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
