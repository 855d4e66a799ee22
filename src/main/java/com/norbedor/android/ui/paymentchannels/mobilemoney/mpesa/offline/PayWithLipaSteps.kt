/*
 * Renders a static instruction panel: a centered heading, a tinted card that lists every entry of
 * a string-array resource as a bulleted row, and a full-width back button. It holds no state of
 * its own, and the step list is read from resources each time it composes. The only way out is the
 * onBackClick callback, so navigation is left entirely to the caller.
 */
package com.norbedor.android.ui.paymentchannels.mobilemoney.mpesa.offline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.buttons.SecondaryButton
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * Preview passes an empty lambda, so the back button does nothing here.
 */
@Preview(showBackground = true)
@Composable
private fun PayWithLipaPreview() {
    Surface {
        PayWithLipaSteps(onBackClick = {})
    }
}

/**
 * The caller's modifier applies only to the outer Column, and the inner elements start from a
 * fresh Modifier.
 */
@Composable
fun PayWithLipaSteps(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {

    // Step order and count follow the resource array as written, and an empty array leaves the
    // card with only its padding.
    val paymentSteps = stringArrayResource(R.array.pstk_lipa_steps)

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.pstk_how_to_lipa_steps),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PaystackTheme.dimensions.spacing.triple),
            textAlign = TextAlign.Center,
            style = PaystackTheme.typography.body.body16M,
        )

        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = ShapeDefaults.Small,
            color = PaystackTheme.colors.primaryColors.navy06
        ) {
            // Rows get spacing.single from spacedBy plus their own bottom padding of
            // spacing.single, so adjacent steps sit two single spacings apart.
            Column(
                verticalArrangement = Arrangement.spacedBy(PaystackTheme.dimensions.spacing.single),
                modifier = Modifier.padding(PaystackTheme.dimensions.spacing.double)
            ) {
                // Rows are emitted in array order with no numbering, so the sequence is shown only
                // by position.
                paymentSteps.forEach { step ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(bottom = PaystackTheme.dimensions.spacing.single)
                    ) {
                        // Round bullet in front of each step
                        Box(
                            modifier = Modifier
                                .padding(end = PaystackTheme.dimensions.spacing.single)
                                .size(PaystackTheme.dimensions.spacing.half)
                                .background(PaystackTheme.colors.secondaryColors.stackGreen, CircleShape),
                        )

                        // The text takes the rest of the row and wraps under itself, while the
                        // bullet stays vertically centered against the wrapped block.
                        Text(
                            text = step,
                            color = PaystackTheme.colors.primaryColors.stackBlue,
                            style = PaystackTheme.typography.body.body14R,
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))

        // Enabled is fixed to true, so the button can always be pressed and simply forwards the
        // click to onBackClick.
        SecondaryButton(
            text = stringResource(R.string.pstk_from_lipa_steps_back_to_payment),
            onClick = onBackClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = true,
            containerColor = PaystackTheme.colors.neutralColors.silver,
            contentColor = PaystackTheme.colors.primaryColors.navy01,
        )
    }
}
