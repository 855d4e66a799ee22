package com.norbedor.android.core.api.models

/**
 * Card details as typed; they leave the device only encrypted.
 */
data class CardParams(
    val cardNumber: String,
    val cvv: String,
    val expiryMonth: String,
    val expiryYear: String,
)
