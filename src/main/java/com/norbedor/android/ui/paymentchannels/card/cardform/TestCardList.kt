/*
 * Draws a tappable list of the test cards and reports taps by index; the caller owns the selection
 * and passes it back as selectedTestCardIndex.
 */
package com.norbedor.android.ui.paymentchannels.card.cardform

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbedor.android.ui.paymentchannels.card.cardform.models.CardFormData
import com.norbedor.android.ui.theme.shapes
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * The test cards as rows of scheme logo and number; the selected one has a highlighted border.
 */
@Composable
fun TestCardList(
    testCards: List<CardFormData>,
    selectedTestCardIndex: Int?,
    setSelectedTestCard: (Int) -> Unit,
) {
    val colors = PaystackTheme.colors.primaryColors
    Column(verticalArrangement = Arrangement.spacedBy(PaystackTheme.dimensions.spacing.single)) {
        // Rows are identified by list position, and a null selectedTestCardIndex matches no row,
        // so every border then stays navy05. Because clickable comes before padding in the
        // modifier chain, the padded area can also be tapped.
        testCards.forEachIndexed { index, card ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color = if (index == selectedTestCardIndex) colors.ceruleanBlue else colors.navy05,
                        shape = PaystackTheme.shapes.large
                    )
                    .clickable { setSelectedTestCard(index) }
                    .padding(PaystackTheme.dimensions.spacing.double),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(PaystackTheme.dimensions.spacing.double),
            ) {
                // The logo and its accessible name come from card.cardType, which is worked out
                // from the number's leading digits; a number starting with 4 resolves to
                // CardType.VISA.
                Image(
                    painter = painterResource(card.cardType.logoRes),
                    contentDescription = stringResource(card.cardType.nameRes),
                )
                // Groups the digits in fours for display only, so "5555555555554444" is shown as
                // "5555 5555 5555 4444".
                Text(text = card.cardNumber.chunked(4).joinToString(" "), color = colors.navy01)
            }
        }
    }
}
