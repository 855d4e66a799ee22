package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PaymentChannel {
    @SerialName("card") CARD,
    @SerialName("mobile_money") MOBILE_MONEY,
    @SerialName("unknown") UNKNOWN,
}
