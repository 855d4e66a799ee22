/*
 * Supplies the M-Pesa view model for the mobile money flow. create accepts only MpesaViewModel and
 * passes through the transaction's access data, the provider key and the completion callback,
 * taking the repository and string provider from the data and utilities components.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.ui.data.dataComponent
import com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.MpesaViewModel
import com.norbedor.android.ui.utilities.utilitiesComponent

/**
 * Builds the view model of one mobile money provider (providerKey) of the transaction.
 */
internal class MobileMoneyViewModelProviderFactory(
    private val context: Context,
    private val transactionAccessData: AccessCodeData,
    private val providerKey: String,
    private val onPaymentComplete: (Result<Unit>) -> Unit,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Asking for any other class throws IllegalArgumentException, and the unchecked cast below
        // holds only because of this check.
        require(modelClass == MpesaViewModel::class.java) { "Unknown ViewModel class" }
        return MpesaViewModel(
            repository = dataComponent().transactionRepository,
            transactionAccessData = transactionAccessData,
            providerKey = providerKey,
            getString = utilitiesComponent(context).stringProvider,
            onPaymentComplete = onPaymentComplete,
        ) as T
    }
}
