package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.paymenterror

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Preview content for [MpesaOfflineErrorUi]. */
internal object MpesaOfflineErrorUiComposables {

    /**
     * Kept as one shared instance, which preview passes to Surface as its content.
     */
    internal val previewContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Arguments are positional, so they must follow MpesaOfflineErrorUi's parameter order;
            // the empty callbacks make every action do nothing.
            MpesaOfflineErrorUi(
                "Your M-PESA balance is insufficient to complete this transaction.",
                true,
                {},
                {},
                {},
            )
        }
    }

    // Wraps the preview content above in a surface.
    internal val preview: @Composable () -> Unit = {
        Surface(
            color = Color.White,
            content = previewContent,
        )
    }
}
