package com.norbedor.android.ui.models

import androidx.annotation.DrawableRes
import com.norbedor.android.core.api.models.PaymentChannel

/**
 * One entry of the channel menu; providerKey tells apart the mobile money providers of a channel.
 */
data class PaymentChannelMenuItem(
    val channel: PaymentChannel,
    val providerKey: String,
    val name: String,
    @DrawableRes val iconRes: Int,
)
