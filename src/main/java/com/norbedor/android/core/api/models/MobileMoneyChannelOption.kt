package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A mobile money provider the transaction accepts: key identifies it, value is its display name.
 */
@Serializable
data class MobileMoneyChannelOption(
    val key: String,
    val value: String,
    @SerialName("is_default") val isDefault: Boolean = false,
    @SerialName("phone_number_regex") val phoneNumberRegex: String = "",
)
