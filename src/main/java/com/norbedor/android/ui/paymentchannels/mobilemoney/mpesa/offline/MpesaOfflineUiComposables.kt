/*
 * Holds Compose lambdas for the offline M-Pesa screen: two copy-icon slots and a preview of
 * MpesaOfflineUi. Because they are stored as values, callers can pass them where a composable slot
 * is expected. Each icon resolves its drawable and string only when it is invoked inside
 * composition.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.offline

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.norbedor.android.ui.R
import com.norbedor.androiddesignsystem.PaystackTheme

object MpesaOfflineUiComposables {

    /**
     * paybillNumberCopyIcon and accountNumberCopyIcon draw the same copy icon, with a localized
     * content description from the string resource.
     */
    internal val paybillNumberCopyIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.pstk_ic_copy),
            stringResource(R.string.pstk_icon_copy)
        )
    }

    /**
     * Kept as a separate value from paybillNumberCopyIcon, so changing one leaves the other as it
     * is.
     */
    internal val accountNumberCopyIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.pstk_ic_copy),
            stringResource(R.string.pstk_icon_copy)
        )
    }

    // Offline M-Pesa screen filled with sample values and no-op callbacks
    internal val preview: @Composable () -> Unit = {
        val modifier =
            Modifier.fillMaxSize()
                .padding(PaystackTheme.dimensions.spacing.double)
        Column(modifier = modifier) {
            // The arguments are positional, so their meaning follows MpesaOfflineUi's parameter
            // order; reordering those parameters would silently shift these values, including the
            // two false flags and the five empty lambdas.
            MpesaOfflineUi(
                "KES 3",
                "880100",
                "4666360017",
                false,
                false,
                {},
                {},
                {},
                {},
                {}
            )
        }
    }
}
