/*
 * Adapts StackTextField to a plain string label and placeholder, a keyboard type and a length cap.
 */
package com.norbedor.android.ui.components.views.inputs

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.norbedor.android.ui.components.views.inputs.textfield.StackTextField

/**
 * A labelled text field that ignores edits past maxLength.
 */
@Composable
fun PrimaryTextInputField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    modifier: Modifier = Modifier,
    maxLength: Int = Int.MAX_VALUE,
    keyboardType: KeyboardType = KeyboardType.Text,
    isError: Boolean = false,
) {
    // An edit that would make the text longer than maxLength is dropped whole, not truncated. For
    // example, pasting 20 digits into a 16-character field keeps the previous value. The default
    // Int.MAX_VALUE means no cap.
    StackTextField(
        value = value,
        onValueChange = { if (it.length <= maxLength) onValueChange(it) },
        modifier = modifier,
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}
