package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where a charge stands: settled, waiting, or waiting for the customer to answer a challenge.
 */
@Serializable
enum class TransactionStatus {
    @SerialName("success") SUCCESS,
    @SerialName("failed") FAILED,
    @SerialName("timeout") TIMEOUT,
    @SerialName("pending") PENDING,
    @SerialName("send_pin") SEND_PIN,
    @SerialName("send_otp") SEND_OTP,
    @SerialName("send_phone") SEND_PHONE,
    @SerialName("send_birthday") SEND_BIRTHDAY,
    @SerialName("send_address") SEND_ADDRESS,
    @SerialName("open_url") OPEN_URL,
}
