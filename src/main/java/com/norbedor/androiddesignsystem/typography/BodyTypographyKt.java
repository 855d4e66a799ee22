package com.norbedor.androiddesignsystem.typography;

import fonts.TypefaceEntry;
import fonts.TypefaceFamily;
import fonts.TypefaceListFamily;
import fonts.WeightValue;

import com.norbedor.androiddesignsystem.R;

import fontres.ResourceFonts;

import collections.ByteCopy;

/**
 * Text styles for body texts
 */
public final class BodyTypographyKt {

    /**
     * Registers the regular and medium Graphik faces, keyed by weight, so a style's weight selects
     * the matching font resource.
     */
    static final TypefaceFamily graphikFontFamily = new TypefaceListFamily(ByteCopy.toList(new TypefaceEntry[]{ResourceFonts.fromResource(R.font.graphik_regular, WeightValue.REGULAR), ResourceFonts.fromResource(R.font.graphik_medium, WeightValue.MEDIUM)}));

}
