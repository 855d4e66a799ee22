/*
 * Wraps Material 3's OutlinedTextField in the theme's look: body14R text, the text field shape,
 * and border colours for focused, unfocused and error states. It forces a single line and passes
 * every other argument straight through. Validation, length limits and formatting are therefore
 * left to callers such as PrimaryTextInputField. A 16 dp close icon is provided alongside for the
 * trailing slot.
 */
package com.norbedor.android.ui.components.views.inputs.textfield

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.norbedor.android.ui.R
import com.norbedor.android.ui.theme.shapes
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * The sheet's single-line text field.
 */
@Composable
fun StackTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    readOnly: Boolean = false,
    label: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    val colors = PaystackTheme.colors
    // Only the border colours are overridden; label, text and cursor colours keep Material's
    // defaults. isError switches the border to error02.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = readOnly,
        textStyle = PaystackTheme.typography.body.body14R,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        singleLine = true,
        shape = PaystackTheme.shapes.textField,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = colors.primaryColors.ceruleanBlue,
            unfocusedBorderColor = colors.primaryColors.navy04,
            errorBorderColor = colors.feedbackColors.error02,
        ),
    )
}

@Composable
fun StackTextFieldTrailingCrossIcon() {
    // A null contentDescription makes the icon decorative. Color.Unspecified draws the drawable in
    // its own colours instead of tinting it with the local content colour.
    Icon(
        painter = painterResource(R.drawable.pstk_ic_close),
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = Color.Unspecified,
    )
}
