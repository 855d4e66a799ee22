/*
 * Shows a modal payment prompt with a message and two text actions inside a themed Material 3
 * surface. The dialog holds no visibility state, so the caller shows it by composing it and hides
 * it by no longer composing it, usually in response to the button callbacks.
 */
package com.norbedor.android.ui.components.views.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * The opt-in is needed because this AlertDialog overload, which takes free-form content instead of
 * title and button slots, is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentDialog(
    dialogText: String,
    dismissText: String,
    confirmText: String,
    onDismissOptionSelected: () -> Unit,
    onPositiveOptionSelected: () -> Unit
) {
    AlertDialog(
        onDismissRequest = { }
    ) {
        Surface(
            modifier = Modifier.wrapContentSize(),
            shape = MaterialTheme.shapes.large,
            tonalElevation = AlertDialogDefaults.TonalElevation
        ) {
            Column(
                modifier = Modifier.padding(PaystackTheme.dimensions.spacing.double)
            ) {
                // This padding adds to the column's own padding, so the message is inset by two
                // double spacings from the surface edge.
                Text(
                    text = dialogText,
                    modifier = Modifier.padding(PaystackTheme.dimensions.spacing.double),
                    style = PaystackTheme.typography.body.body14R
                )
                Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
                // Dismiss and confirm actions share one row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End
                ) {
                    // Neither button closes the dialog itself; each only invokes the caller's
                    // callback.
                    TextButton(onClick = onDismissOptionSelected) {
                        Text(
                            text = dismissText,
                            color = PaystackTheme.colors.primaryColors.stackBlue,
                            style = PaystackTheme.typography.body.body14M
                        )
                    }
                    TextButton(onClick = onPositiveOptionSelected) {
                        Text(
                            text = confirmText,
                            color = PaystackTheme.colors.primaryColors.stackBlue,
                            style = PaystackTheme.typography.body.body14M
                        )
                    }
                }
            }
        }
    }
}
