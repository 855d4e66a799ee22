/*
 * Supplies the composable slot lambdas for the M-Pesa phone number field: a Kenyan placeholder
 * text and a leading flag icon. Both are plain values, so callers can pass them straight into
 * slots that take a @Composable () -> Unit.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.numberform

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.norbedor.android.ui.R
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * Kept as a lambda value rather than a function so it can be handed as-is to a slot parameter.
 */
internal val phoneNumberPlaceholder: @Composable () -> Unit = {
    Text(stringResource(R.string.pstk_phone_number_placeholder_ke))
}

// Kenyan flag shown in front of the phone number, spaced from the input text.
internal val kenyanFlagLeadingIcon: @Composable () -> Unit = {
    Box(
        modifier = Modifier.padding(end = PaystackTheme.dimensions.spacing.single),
        contentAlignment = Alignment.Center,
    ) {
        // Color.Unspecified keeps the flag drawable's own colours instead of tinting it with the
        // current content colour.
        Icon(
            painter = painterResource(R.drawable.pstk_ic_flag_ke_24dp),
            contentDescription = stringResource(R.string.pstk_kenyan_flag_description),
            tint = Color.Unspecified,
        )
    }
}
