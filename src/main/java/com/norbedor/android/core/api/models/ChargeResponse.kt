/*
 * Holds a charge result that kotlinx.serialization decodes from JSON, with snake_case keys mapped
 * by SerialName, and that Parcelize lets Android pass between components as a Parcelable.
 */
package com.norbedor.android.core.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the JSON. A missing fees decodes to 0, but an explicit
 * null stays null. The JSON key url fills authUrl.
 */
@Parcelize
@Serializable
data class ChargeResponse(
    val status: TransactionStatus,
    val amount: Long,
    val currency: String,
    val reference: String,
    val channel: PaymentChannel,
    val domain: PaystackDomain,
    @SerialName("transaction_date") val transactionDate: String,
    @SerialName("gateway_response") val gatewayResponse: String,
    val fees: Long? = 0,
    val metadata: Map<String, String>? = null,
    val customer: Customer? = null,
    @SerialName("message") val message: String? = null,
    @SerialName("display_text") val displayText: String? = null,
    @SerialName("url") val authUrl: String? = null,
    val authorization: ChargeAuthorization? = null
) : Parcelable
