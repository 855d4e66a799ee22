/*
 * Maps the API's channel strings to PaymentChannel in both directions through a custom serializer,
 * so an unrecognised string decodes to UNKNOWN instead of throwing.
 */
package com.norbedor.android.core.api.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = PaymentChannelSerializer::class)
enum class PaymentChannel(val apiName: String) {
    CARD("card"),
    MOBILE_MONEY("mobile_money"),
    /**
     * UNKNOWN is only a decoding fallback, and serializing it writes "unknown".
     */
    UNKNOWN("unknown"),
}

// A channel the sheet does not know (bank, ussd, qr...) decodes as UNKNOWN, which the menu drops.
internal object PaymentChannelSerializer : KSerializer<PaymentChannel> {
    override val descriptor = PrimitiveSerialDescriptor("PaymentChannel", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: PaymentChannel) = encoder.encodeString(value.apiName)

    override fun deserialize(decoder: Decoder): PaymentChannel {
        val name = decoder.decodeString()
        // The match on apiName is exact and case-sensitive: "card" gives CARD, while "Card" or
        // "bank" give UNKNOWN.
        return PaymentChannel.entries.firstOrNull { it.apiName == name } ?: PaymentChannel.UNKNOWN
    }
}
