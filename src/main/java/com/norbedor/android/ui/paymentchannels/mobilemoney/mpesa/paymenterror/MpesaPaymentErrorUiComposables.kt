package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.paymenterror

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Preview content for [MpesaPaymentErrorUi]. */
internal object MpesaPaymentErrorUiComposables {

    /**
     * Kept as one shared instance, which preview passes to Surface as its content.
     */
    internal val previewContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Arguments are positional, so they must follow MpesaPaymentErrorUi's parameter order;
            // it takes no Boolean, and the empty callbacks do nothing.
            MpesaPaymentErrorUi(
                "Unable to reach your phone. Please, try again",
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
