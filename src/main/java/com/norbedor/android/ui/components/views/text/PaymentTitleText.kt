/*
 * Renders a payment heading as centred stack-blue body16M text. fillMaxWidth gives the text the
 * full row, which the centre alignment needs in order to take effect.
 */
package com.norbedor.android.ui.components.views.text

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.norbedor.androiddesignsystem.PaystackTheme

@Composable
fun PaymentTitleText(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
        color = PaystackTheme.colors.primaryColors.stackBlue,
        style = PaystackTheme.typography.body.body16M,
    )
}
