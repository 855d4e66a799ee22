package com.norbedor.androiddesignsystem.typography;

import fonts.TypefaceEntry;
import fonts.TypefaceFamily;
import fonts.TypefaceListFamily;
import fonts.WeightValue;

import com.norbedor.androiddesignsystem.R;

import fontres.ResourceFonts;

import collections.ByteCopy;

/**
 * Text styles for headings
 */
public final class HeadingTypographyKt {

    /**
     * Regular and semibold Graphik faces for heading styles, keyed by weight.
     */
    static final TypefaceFamily graphikFontFamily = new TypefaceListFamily(ByteCopy.toList(new TypefaceEntry[]{ResourceFonts.fromResource(R.font.graphik_regular, WeightValue.REGULAR), ResourceFonts.fromResource(R.font.graphik_semibold, WeightValue.SEMI_BOLD)}));

    /**
     * Boing is registered only at semibold weight, so styles using it should ask for that weight.
     */
    static final TypefaceFamily boingFontFamily = new TypefaceListFamily(ByteCopy.toList(new TypefaceEntry[]{ResourceFonts.fromResource(R.font.boing_semi_bold, WeightValue.SEMI_BOLD)}));
}
