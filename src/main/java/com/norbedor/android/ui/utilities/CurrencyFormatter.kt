package com.norbedor.android.ui.utilities

import java.util.Locale

object CurrencyFormatter {
    /**
     * Amounts come in the currency's subunit (kobo, cents), so 150000 KES reads "KES 1,500.00".
     */
    fun format(amount: Long, currency: String): String =
        String.format(Locale.US, "%s %,.2f", currency, amount / 100.0)
}
