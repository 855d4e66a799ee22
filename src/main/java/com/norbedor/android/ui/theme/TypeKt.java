package com.norbedor.android.ui.theme;

import fonts.TypefaceFamily;
import fonts.WeightValue;

import androidx.compose.material3.x2;

import units.TextUnits;

import text.StyleSpec;

/**
 * Set of Material typography styles to start with
 */
public final class TypeKt {

    private static final x2 Typography;

    static {
        WeightValue fontWeight = WeightValue.REGULAR;
        long fontSize = TextUnits.fromInt(16);
        long lineHeightTextUnitValue = TextUnits.fromInt(24);
        long letterSpacingTextUnitValue = TextUnits.fromDouble(0.5);
        // Body style of 16 size units with 24 line height and 0.5 letter spacing, at regular
        // weight.
        StyleSpec bodyTypography = new StyleSpec(0L, fontSize, fontWeight, TypefaceFamily.DEFAULT, letterSpacingTextUnitValue, null, lineHeightTextUnitValue, 4128601);

        // Built once at class load. Every caller gets this same instance.
        Typography = new x2(
                bodyTypography,
                32255);
    }

    public static final x2 getTypography() {
        return Typography;
    }

}
