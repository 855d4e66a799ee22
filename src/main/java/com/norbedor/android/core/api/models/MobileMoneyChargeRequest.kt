package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A null phone asks for the provider's offline (paybill) details instead of a prompt on the phone.
 */
@Serializable
data class MobileMoneyChargeRequest(
    @SerialName("access_code") val accessCode: String,
    val provider: String,
    val phone: String?,
)
