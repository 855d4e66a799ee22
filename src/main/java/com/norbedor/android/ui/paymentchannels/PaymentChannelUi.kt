/*
 * Renders a payment-method picker: a centred title above a grid of bordered, clickable tiles, each
 * showing one channel's icon and name. PaymentChannelUi sets the shared content colour and text
 * style once through composition locals, so every PaymentChannelMenuItem inherits them without
 * taking styling parameters. A tap on a tile hands that tile's item back through onChannelClick,
 * leaving what happens next to the caller.
 */
package com.norbedor.android.ui.paymentchannels

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.norbedor.android.ui.R
import com.norbedor.android.ui.models.PaymentChannelMenuItem
import com.norbedor.android.ui.theme.paymentChannelItemSpacing
import com.norbedor.android.ui.theme.paymentChannelMenuItemWidth
import com.norbedor.android.ui.theme.shapes
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * Raw numbers that become dp at the call site; horizontal padding comes from the theme's spacing
 * instead.
 */
private const val MenuItemVerticalPadding = 12f
private const val MenuItemBorderWidth = 1f

@Composable
internal fun PaymentChannelMenuItem(
    channelOption: PaymentChannelMenuItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The modifier order matters: the border is drawn first, the clip then keeps the click ripple
    // inside the rounded shape, and the padding comes after clickable so the padded area also
    // reacts to taps.
    Column(
        modifier = modifier
            .border(
                width = MenuItemBorderWidth.dp,
                color = PaystackTheme.colors.primaryColors.navy05,
                shape = PaystackTheme.shapes.large
            )
            .clip(PaystackTheme.shapes.large)
            .clickable(
                onClickLabel = stringResource(
                    R.string.pstk_action_pay_with_channel,
                    channelOption.name
                ),
                onClick = onClick
            )
            .padding(
                horizontal = PaystackTheme.dimensions.spacing.double,
                vertical = MenuItemVerticalPadding.dp,
            ),
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            painter = painterResource(channelOption.iconRes),
            contentDescription = null
        )

        Text(
            text = channelOption.name,
        )
    }
}

@Composable
public fun PaymentChannelUi(
    channels: List<PaymentChannelMenuItem>,
    onChannelClick: (PaymentChannelMenuItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = PaystackTheme.dimensions.spacing.double)
    ) {
        Text(
            text = stringResource(R.string.pstk_choose_payment_method_title),
            modifier = Modifier.fillMaxWidth(),
            color = PaystackTheme.colors.primaryColors.stackBlue,
            textAlign = TextAlign.Center,
            style = PaystackTheme.typography.body.body16M
        )
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        // Colour and text style reach Icon and Text in each tile from here, so changing them in
        // one place restyles every tile.
        CompositionLocalProvider(
            LocalContentColor provides PaystackTheme.colors.primaryColors.navy02,
            LocalTextStyle provides PaystackTheme.typography.body.body14M
        ) {
            // Adaptive columns fit as many tiles per row as the minimum item width allows and
            // stretch them to fill the row.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(
                    PaystackTheme.dimensions.paymentChannelMenuItemWidth
                ),
                horizontalArrangement = Arrangement.spacedBy(
                    PaystackTheme.dimensions.paymentChannelItemSpacing
                )
            ) {
                // providerKey must be unique across channels, since the lazy grid rejects
                // duplicate keys at runtime.
                items(channels, key = { it.providerKey }) { item ->
                    PaymentChannelMenuItem(
                        item,
                        onClick = { onChannelClick(item) }
                    )
                }
            }
        }
    }
}
