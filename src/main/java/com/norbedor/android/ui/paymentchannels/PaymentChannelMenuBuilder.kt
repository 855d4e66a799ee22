/*
 * Turns a list of payment channels and their options into a flat list of menu items. build goes
 * through the channels in order and appends whatever createMenuItems returns for each, so output
 * order follows input order and a repeated channel repeats its items.
 */
package com.norbedor.android.ui.paymentchannels

import com.norbedor.android.core.api.models.ChannelOptions
import com.norbedor.android.core.api.models.MobileMoneyChannelOption
import com.norbedor.android.core.api.models.PaymentChannel
import com.norbedor.android.ui.R
import com.norbedor.android.ui.models.PaymentChannelMenuItem
import com.norbedor.android.ui.utilities.StringProvider

class PaymentChannelMenuBuilder(private val stringProvider: StringProvider) {

    companion object {
        const val KEY_MPESA = "MPESA"
        /**
         * Option keys are uppercased before this check, so "mpesa" and "Mpesa" both match "MPESA".
         */
        private val supportedMobileMoneyOptions = listOf(KEY_MPESA)
    }

    private fun createMenuItems(
        channel: PaymentChannel,
        options: ChannelOptions
    ): List<PaymentChannelMenuItem> {

        return when (channel) {
            PaymentChannel.CARD -> {
                listOf(
                    PaymentChannelMenuItem(
                        channel,
                        channel.name,
                        stringProvider.getString(R.string.pstk_card),
                        R.drawable.pstk_ic_channel_card
                    )
                )
            }
            // A null mobileMoney list yields no items. Each option that passes the filter becomes
            // one item carrying that option's own key and value.
            PaymentChannel.MOBILE_MONEY -> {
                (options.mobileMoney ?: listOf<MobileMoneyChannelOption>())
                    .filter { supportedMobileMoneyOptions.contains(it.key.uppercase()) }
                    .map { option ->
                        PaymentChannelMenuItem(
                            channel,
                            option.key,
                            option.value,
                            R.drawable.pstk_ic_channel_mpesa,
                        )
                    }
            }
            // UNKNOWN adds nothing to the menu.
            PaymentChannel.UNKNOWN -> listOf()
        }
    }

    fun build(
        channels: List<PaymentChannel>,
        paymentChannelOptions: ChannelOptions
    ): List<PaymentChannelMenuItem> {
        val menuItems = mutableListOf<PaymentChannelMenuItem>()
        // The same options object is passed for every channel.
        channels.forEach { channel -> menuItems.addAll(createMenuItems(channel, paymentChannelOptions)) }
        return menuItems
    }
}
