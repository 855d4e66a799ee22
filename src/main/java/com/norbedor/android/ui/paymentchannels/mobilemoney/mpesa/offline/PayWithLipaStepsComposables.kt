/*
 * Provides a preview lambda that shows PayWithLipaSteps inside a full-size Column padded by the
 * theme's double spacing.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.offline

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norbedor.androiddesignsystem.PaystackTheme

object PayWithLipaStepsComposables {

    internal val preview: @Composable () -> Unit = {
        val modifier =
            Modifier.fillMaxSize()
                .padding(PaystackTheme.dimensions.spacing.double)
        Column(modifier = modifier) {
            // The only argument is an empty lambda, so any action routed through it does nothing
            // in the preview.
            PayWithLipaSteps({})
        }
    }
}
