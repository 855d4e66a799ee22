/*
 * Draws a centred loading state in a full-width column with vertical quad padding. It shows a
 * spinner sized to the theme's quad spacing, followed by the message in a lighter navy when there
 * is one.
 */
package com.norbedor.android.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.norbedor.android.ui.components.progressbars.LoadingIndicator
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * A spinner with what is being waited for; an empty message shows the spinner alone.
 */
@Composable
fun LoadingScreen(
    modifier: Modifier = Modifier,
    message: String,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = PaystackTheme.dimensions.spacing.quad),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LoadingIndicator(
            modifier = Modifier.size(PaystackTheme.dimensions.spacing.quad),
            color = PaystackTheme.colors.primaryColors.navy04,
        )
        // The spacer is inside this check as well, so an empty message leaves no gap below the
        // spinner.
        if (message.isNotEmpty()) {
            Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
            Text(
                text = message,
                textAlign = TextAlign.Center,
                color = PaystackTheme.colors.primaryColors.navy02,
                style = PaystackTheme.typography.body.body14R,
            )
        }
    }
}
