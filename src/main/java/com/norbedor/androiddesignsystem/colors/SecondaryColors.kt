/*
 * Holds six colors as Compose snapshot state, with defaults supplied by lightSecondaryColors. The
 * setters are private, so an existing instance changes only through updateColorsFrom, while copy
 * builds a separate instance. Composables that read these properties recompose when
 * updateColorsFrom writes a value that is not equal to the current one.
 */
package com.norbedor.androiddesignsystem.colors

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.graphics.Color

class SecondaryColors(
    stackGreen: Color,
    green01: Color,
    green02: Color,
    green03: Color,
    green04: Color,
    green05: Color
) {
    // Each color is backed by snapshot state so that updates trigger recomposition
    var stackGreen by mutableStateOf(stackGreen, structuralEqualityPolicy())
        private set
    var green01 by mutableStateOf(green01, structuralEqualityPolicy())
        private set
    var green02 by mutableStateOf(green02, structuralEqualityPolicy())
        private set
    var green03 by mutableStateOf(green03, structuralEqualityPolicy())
        private set
    var green04 by mutableStateOf(green04, structuralEqualityPolicy())
        private set
    var green05 by mutableStateOf(green05, structuralEqualityPolicy())
        private set

    /**
     * Returns a new instance and leaves this one untouched; any argument left out keeps its
     * current value, so copy(green01 = x) differs only in green01.
     */
    fun copy(
        stackGreen: Color = this.stackGreen,
        green01: Color = this.green01,
        green02: Color = this.green02,
        green03: Color = this.green03,
        green04: Color = this.green04,
        green05: Color = this.green05
    ): SecondaryColors = SecondaryColors(
        stackGreen,
        green01,
        green02,
        green03,
        green04,
        green05
    )

    /**
     * Assigns all six values in place, so readers holding this same object see the update; under
     * structural equality, assigning an equal color is not a change.
     */
    fun updateColorsFrom(other: SecondaryColors) {
        stackGreen = other.stackGreen
        green01 = other.green01
        green02 = other.green02
        green03 = other.green03
        green04 = other.green04
        green05 = other.green05
    }
}

/**
 * These are private, so other files can reach them only as the lightSecondaryColors defaults.
 */
private val stackGreenDefault = Color(0xFF3BB75E)
private val Green01 = Color(0xFF005017)
private val Green02 = Color(0xFF1D853A)
private val Green03 = Color(0xFF89D49E)
private val Green04 = Color(0xFFCDF4D7)
private val Green05 = Color(0xFFF3FBF4)

fun lightSecondaryColors(
    stackGreen: Color = stackGreenDefault,
    green01: Color = Green01,
    green02: Color = Green02,
    green03: Color = Green03,
    green04: Color = Green04,
    green05: Color = Green05
): SecondaryColors = SecondaryColors(
    stackGreen = stackGreen,
    green01 = green01,
    green02 = green02,
    green03 = green03,
    green04 = green04,
    green05 = green05
)
