/*
 * Maps each card scheme to the longest card number it accepts, its security code length, a
 * display-name string resource and a logo drawable resource. Every getter switches over all nine
 * constants and returns inside a case, so the trailing throw in each is reached only when a
 * constant has no case in that getter.
 */
package com.norbedor.android.ui.components.views.inputs.validators;

import kotlin.NoWhenBranchMatchedException;

import com.norbedor.android.ui.R;

/**
 * Card schemes supported by the SDK.
 */
public enum CardType {

    VISA,
    MASTERCARD,
    MAESTRO,
    AMEX,
    JCB,
    DINERS_CLUB,
    DISCOVER,
    VERVE,
    UNKNOWN;

    /**
     * Lengths range from 14 for DINERS_CLUB to 19 for MAESTRO, JCB and VERVE; UNKNOWN returns 20,
     * the largest value here.
     */
    public final int getMaxPanLength() {
        switch (this) {
            case VISA:
                return 16;
            case MASTERCARD:
                return 16;
            case MAESTRO:
                return 19;
            case JCB:
                return 19;
            case VERVE:
                return 19;
            case AMEX:
                return 15;
            case DINERS_CLUB:
                return 14;
            case DISCOVER:
                return 16;
            case UNKNOWN:
                return 20;
        }
        // Throws Kotlin's NoWhenBranchMatchedException instead of returning a default, so a
        // constant added without a case here fails at call time.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * AMEX alone yields 4; every other constant, UNKNOWN included, yields 3.
     */
    public final int getMaxCvvLength() {
        switch (this) {
            case AMEX:
                return 4;
            case VISA:
            case MAESTRO:
            case DINERS_CLUB:
            case DISCOVER:
            case JCB:
            case MASTERCARD:
            case VERVE:
            case UNKNOWN:
                return 3;
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * UNKNOWN maps to the general pstk_unknown string, not a card-scheme string.
     */
    public final int getNameRes() {
        switch (this) {
            case VISA:
                return R.string.pstk_card_scheme_visa;
            case MASTERCARD:
                return R.string.pstk_card_scheme_mastercard;
            case MAESTRO:
                return R.string.pstk_card_scheme_maestro;
            case AMEX:
                return R.string.pstk_card_scheme_amex;
            case JCB:
                return R.string.pstk_card_scheme_jcb;
            case DINERS_CLUB:
                return R.string.pstk_card_scheme_diners;
            case DISCOVER:
                return R.string.pstk_card_scheme_discover;
            case VERVE:
                return R.string.pstk_card_scheme_verve;
            case UNKNOWN:
                return R.string.pstk_unknown;
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Each constant, UNKNOWN included, has its own pstk_ drawable.
     */
    public final int getLogoRes() {
        switch (this) {
            case VISA:
                return R.drawable.pstk_visa;
            case MASTERCARD:
                return R.drawable.pstk_mastercard;
            case MAESTRO:
                return R.drawable.pstk_maestro;
            case AMEX:
                return R.drawable.pstk_amex;
            case JCB:
                return R.drawable.pstk_jcb;
            case DINERS_CLUB:
                return R.drawable.pstk_diners;
            case DISCOVER:
                return R.drawable.pstk_discover;
            case VERVE:
                return R.drawable.pstk_verve;
            case UNKNOWN:
                return R.drawable.pstk_unknown;
        }
        throw new NoWhenBranchMatchedException();
    }

}
