package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What the payment API knows of a transaction before it is charged. The amount is in the
 * currency's subunit; encryptionKey is the base64 X.509 RSA key that card data and PINs are
 * encrypted with.
 */
@Serializable
data class AccessCodeData(
    @SerialName("access_code") val accessCode: String,
    val amount: Long,
    val currency: String,
    val channels: List<PaymentChannel>,
    @SerialName("channel_options") val channelOptions: ChannelOptions = ChannelOptions(),
    val domain: PaystackDomain,
    @SerialName("encryption_key") val encryptionKey: String,
) {
    val isTestTransaction: Boolean
        get() = domain == PaystackDomain.TEST
}
