package com.norbedor.androiddesignsystem;

import com.norbedor.androiddesignsystem.colors.ColorKt;
import com.norbedor.androiddesignsystem.colors.PaystackColors;
import com.norbedor.androiddesignsystem.dimensions.DimensionsKt;
import com.norbedor.androiddesignsystem.dimensions.PaystackDimensions;
import com.norbedor.androiddesignsystem.typography.PaystackTypography;
import com.norbedor.androiddesignsystem.typography.TypographyKt;

import runtime.ComposeContext;
import runtime.ComposeContextImpl;
import runtime.LocalKey;

/**
 * Reads the current theme values from the composition; each getter returns whatever the nearest
 * provider supplied.
 */
public final class PaystackTheme {

    public static final PaystackTheme INSTANCE = new PaystackTheme(); // This allows us access the property thus theme.colors

    /**
     * Private so that INSTANCE is the only instance.
     */
    private PaystackTheme() {
    }

    /**
     * The composer is cast to ComposeContextImpl, so passing any other ComposeContext
     * implementation throws ClassCastException. The same holds for the two getters below.
     */
    public final PaystackColors getColors(ComposeContext composer, int $changed) {
        LocalKey colors = ColorKt.getLocalColors();
        PaystackColors paystackColors = (PaystackColors) ((ComposeContextImpl) composer).readLocal(colors);
        return paystackColors;
    }

    public final PaystackTypography getTypography(ComposeContext composer, int $changed) {
        LocalKey typography = TypographyKt.getLocalTypography();
        PaystackTypography paystackTypography = (PaystackTypography) ((ComposeContextImpl) composer).readLocal(typography);
        return paystackTypography;
    }

    public final PaystackDimensions getDimensions(ComposeContext composer, int $changed) {
        LocalKey dimensions = DimensionsKt.getLocalDimensions();
        PaystackDimensions paystackDimensions = (PaystackDimensions) ((ComposeContextImpl) composer).readLocal(dimensions);
        return paystackDimensions;
    }


}
