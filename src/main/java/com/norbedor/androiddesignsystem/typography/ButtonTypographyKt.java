package com.norbedor.androiddesignsystem.typography;

import fonts.TypefaceEntry;
import fonts.TypefaceFamily;
import fonts.TypefaceListFamily;
import fonts.WeightValue;

import com.norbedor.androiddesignsystem.R;

import fontres.ResourceFonts;

import collections.ByteCopy;

public final class ButtonTypographyKt {

    /**
     * Holds only the medium Graphik face, so button text is declared with medium weight.
     */
    static final TypefaceFamily graphikFontFamily = new TypefaceListFamily(ByteCopy.toList(new TypefaceEntry[]{ResourceFonts.fromResource(R.font.graphik_medium, WeightValue.MEDIUM)}));

}
