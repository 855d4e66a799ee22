/*
 * Per-channel settings of a transaction; mobileMoney stays null when the API omits it.
 */
package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChannelOptions(
    @SerialName("mobile_money") val mobileMoney: List<MobileMoneyChannelOption>? = null,
)
