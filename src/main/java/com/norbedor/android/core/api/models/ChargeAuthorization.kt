/*
 * Holds card authorization fields read from JSON, renaming snake_case keys to camelCase
 * properties; every field is nullable, so a JSON null decodes.
 */
package com.norbedor.android.core.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Parcelize builds Parcel reading and writing from the constructor properties, so new properties
 * join both formats.
 */
@Serializable
@Parcelize
data class ChargeAuthorization(
    @SerialName("authorization_code")
    val code: String?,

    val bin: String?,

    val last4: String?,

    @SerialName("exp_month")
    val expiryMonth: String?,

    @SerialName("exp_year")
    val expiryYear: String?,

    @SerialName("card_type")
    val cardType: String?,

    @SerialName("country_code")
    val countryCode: String?,

    val bank: String?,

    val brand: String?,

    val reusable: Boolean?,

    val signature: String?
) : Parcelable
