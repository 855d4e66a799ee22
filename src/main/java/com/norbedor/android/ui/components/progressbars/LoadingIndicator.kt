/*
 * Wraps Material's circular progress indicator with a thin 2 dp stroke; callers set the colour
 * and, through the modifier, the size.
 */
package com.norbedor.android.ui.components.progressbars

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun LoadingIndicator(
    modifier: Modifier = Modifier,
    color: Color,
) {
    CircularProgressIndicator(modifier = modifier, color = color, strokeWidth = 2.dp)
}
