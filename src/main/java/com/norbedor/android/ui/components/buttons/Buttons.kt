/*
 * Defines the sheet's three button styles on top of Material 3. The primary and secondary buttons
 * share a 48 dp height and the text field shape. They also share one rule: isLoading both disables
 * the button and swaps its label for a 20 dp spinner. Callers therefore pass the loading flag
 * instead of also turning enabled off. The primary button fills the width unless told not to. The
 * secondary button takes its width from the caller's modifier and lets the caller choose its
 * colours. The text button is a plain cerulean label with no enabled or loading state.
 */
package com.norbedor.android.ui.components.buttons

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.norbedor.android.ui.components.progressbars.LoadingIndicator
import com.norbedor.android.ui.theme.shapes
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * Shared by both filled buttons, so a primary and a secondary button placed together have the same
 * height.
 */
private val ButtonHeight = 48.dp
/**
 * Spinner size inside a loading button, well under the 48 dp button height.
 */
private val ButtonLoaderSize = 20.dp

/**
 * The sheet's main action. While loading it shows a spinner in place of its text and takes no
 * taps.
 */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    shouldFillMaxWidth: Boolean = true,
) {
    val colors = PaystackTheme.colors
    // enabled && !isLoading means isLoading = true blocks taps even when enabled is true, so an
    // in-flight submission cannot be sent again. When shouldFillMaxWidth is false, the button
    // wraps its content.
    Button(
        onClick = onClick,
        modifier = (if (shouldFillMaxWidth) modifier.fillMaxWidth() else modifier).height(ButtonHeight),
        enabled = enabled && !isLoading,
        shape = PaystackTheme.shapes.textField,
        colors = ButtonDefaults.buttonColors(
            containerColor = colors.secondaryColors.stackGreen,
            contentColor = colors.neutralColors.white,
            disabledContainerColor = colors.neutralColors.gray02,
            disabledContentColor = colors.neutralColors.charcoal,
        ),
    ) {
        if (isLoading) {
            // Loading also disables the button, so this spinner sits on the gray02 disabled
            // container, not the green one. Its colour is set explicitly, so disabledContentColor
            // does not apply to it.
            LoadingIndicator(Modifier.size(ButtonLoaderSize), color = colors.neutralColors.white)
        } else {
            Text(text = text, style = PaystackTheme.typography.button.buttonPrimary)
        }
    }
}

/**
 * The disabled container keeps the same colour as the enabled one, so when disabled or loading
 * only the text changes, to gray01.
 */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    containerColor: Color = Color.Transparent,
    contentColor: Color = PaystackTheme.colors.primaryColors.navy01,
) {
    Button(
        onClick = onClick,
        modifier = modifier.height(ButtonHeight),
        enabled = enabled && !isLoading,
        shape = PaystackTheme.shapes.textField,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = containerColor,
            disabledContentColor = PaystackTheme.colors.neutralColors.gray01,
        ),
    ) {
        if (isLoading) {
            // Uses contentColor, so the spinner keeps the enabled text colour even though the
            // button is disabled while it shows.
            LoadingIndicator(Modifier.size(ButtonLoaderSize), color = contentColor)
        } else {
            Text(text = text, style = PaystackTheme.typography.button.buttonPrimary)
        }
    }
}

@Composable
fun StackTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TextButton(onClick = onClick, modifier = modifier) {
        Text(
            text = text,
            color = PaystackTheme.colors.primaryColors.ceruleanBlue,
            style = PaystackTheme.typography.body.body14M,
        )
    }
}
