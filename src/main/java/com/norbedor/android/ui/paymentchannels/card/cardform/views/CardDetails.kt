/*
 * Builds the card payment screen in Compose by reading state and result flows from
 * CardDetailsViewModel. It shows an instruction, then either the test card list or the card entry
 * form, then a pay button and, in test mode, a toggle. Edits and taps go back to the view model as
 * method calls, and each state change recomposes the screen. The title, body and toggle each
 * animate on showTestCards, so one flag switches all three together, and each charge result is
 * passed out through onChargeResponse.
 */
package com.norbedor.android.ui.paymentchannels.card.cardform.views

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.android.ui.components.buttons.StackTextButton
import com.norbedor.android.ui.components.views.inputs.CVVInputField
import com.norbedor.android.ui.components.views.inputs.CardExpiryInputField
import com.norbedor.android.ui.components.views.inputs.CardNumberInputField
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import com.norbedor.android.ui.paymentchannels.card.CardViewModelsProviderFactory
import com.norbedor.android.ui.paymentchannels.card.cardform.TestCardList
import com.norbedor.android.ui.paymentchannels.card.cardform.models.CardFormData
import com.norbedor.android.ui.utilities.CurrencyFormatter
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * These labels name the three AnimatedContent transitions so that Compose tooling can tell them
 * apart.
 */
private const val ContentAnimLabel = "CardScreenContentAnim"
private const val TestCardsToggleAnimLabel = "TestCardsToggleAnim"
private const val TitleAnimLabel = "CardScreenTitleAnim"

/**
 * CardDetailsComposables.instruction receives the showTestCards value for each animated state, so
 * the old and new titles can both be drawn while they cross-fade.
 */
@Composable
private fun CardDetailInstruction(showTestCards: Boolean) {
    AnimatedContent(
        targetState = showTestCards,
        label = TitleAnimLabel,
        content = CardDetailsComposables.instruction,
    )
}

/**
 * By default the view model comes from viewModel() with the given factory. It is scoped to the
 * nearest ViewModelStoreOwner, so recomposition reuses the same instance. Tests or callers can
 * pass their own.
 */
@Composable
fun CardDetails(
    viewModelsProviderFactory: CardViewModelsProviderFactory,
    modifier: Modifier = Modifier,
    viewModel: CardDetailsViewModel =
        viewModel(
            factory = viewModelsProviderFactory,
        ),
    onChargeResponse: (Result<CardChargeResponse>) -> Unit,
) {
    // collectAsState recomposes the screen on each emission. The lambdas below read state.value
    // directly, so they always see the latest state.
    val state = viewModel.state.collectAsState()

    val result = viewModel.result.collectAsState()

    // Forward each new result to the caller
    LaunchedEffect(result.value) {
        // The effect is keyed on the result value, so it runs only when that value changes. An
        // equal result emitted again does not reach onChargeResponse, and null is never forwarded.
        result.value?.let { onChargeResponse(it) }
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CardDetailInstruction(state.value.showTestCards)

        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))

        // Each branch is chosen by the lambda's own showTestCards argument, not by state. During a
        // transition the outgoing and incoming content each keep their own branch while both are
        // on screen.
        AnimatedContent(
            targetState = state.value.showTestCards,
            label = ContentAnimLabel,
        ) { showTestCards ->
            if (showTestCards) {
                // Tapping a test card sends its index to the view model. The highlight only moves
                // once selectedTestCardIndex changes in state.
                TestCardList(
                    testCards = state.value.testCards,
                    selectedTestCardIndex = state.value.selectedTestCardIndex,
                    setSelectedTestCard = viewModel::setSelectedTestCard,
                )
            } else {
                // The fields are controlled by cardData. A keystroke changes the shown text only
                // after the view model writes it back into state.
                CardForm(
                    cardFormData = state.value.cardData,
                    onCardNumberChanged = viewModel::setCardNumber,
                    onCardExpiryChanged = viewModel::setCardExpiry,
                    onCvvChanged = viewModel::setCardCVV,
                )
            }
        }

        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))

        // The label combines the pay-amount string with the amount formatted for its currency.
        // Whether the button is enabled and whether it shows loading both come from view model
        // state.
        PrimaryButton(
            text =
                stringResource(
                    R.string.pstk_component_pay_button_pay_amount,
                    CurrencyFormatter.format(
                        amount = state.value.amount,
                        currency = state.value.currency,
                    ),
                ),
            onClick = viewModel::submitCardDetails,
            modifier = Modifier,
            enabled = state.value.payButtonEnabled,
            isLoading = state.value.isSubmitting,
        )

        // The toggle is composed only for test transactions, so a live payment offers no way to
        // switch to the test card list.
        if (state.value.isTestTransaction) {
            Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
            TestCardsToggle(
                showTestCards = state.value.showTestCards,
                onClick = {
                    viewModel.toggleShowTestCards()
                },
            )
        }
    }
}

/**
 * Holds no state of its own. Values come in through cardFormData and edits go out through the
 * three callbacks.
 */
@Composable
private fun CardForm(
    cardFormData: CardFormData,
    onCardNumberChanged: (String) -> Unit,
    onCardExpiryChanged: (String) -> Unit,
    onCvvChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps one requester across recompositions. Showing test cards removes this form
    // from composition, so coming back creates a new requester, and the one-time effect below
    // focuses the card number field again.
    val focusRequester = remember { FocusRequester() }

    // Focus the card number field when the form first appears
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The input cap comes from the current cardType, so it can change when the card type
        // changes.
        CardNumberInputField(
            cardNumber = cardFormData.cardNumber,
            maxCharacters = cardFormData.cardType.maxPanLength,
            onCardNumberChanged = onCardNumberChanged,
            isCardNumberValid = cardFormData.isCardNumberValid,
            modifier = Modifier.focusRequester(focusRequester),
        )

        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        // Equal weights split the row evenly between expiry and CVV, with double spacing between
        // them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PaystackTheme.dimensions.spacing.double),
        ) {
            CardExpiryInputField(
                modifier = Modifier.weight(1f),
                cardExpiry = cardFormData.cardExpiry,
                isExpiryDateValid = cardFormData.isExpiryDateValid,
                onCardExpiryChanged = onCardExpiryChanged,
            )
            CVVInputField(
                modifier = Modifier.weight(1f),
                cardCVV = cardFormData.cardCVV,
                maxCharacters = cardFormData.cardType.maxCvvLength,
                onCvvChanged = onCvvChanged,
            )
        }
    }
}

/**
 * Animates between two labels: "use another card" while test cards are shown, and "use a test
 * card" otherwise. Either way, a tap calls the same onClick.
 */
@Composable
private fun TestCardsToggle(
    showTestCards: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedContent(
        targetState = showTestCards,
        label = TestCardsToggleAnimLabel,
    ) { showCards ->
        StackTextButton(
            text =
                stringResource(
                    if (showCards) R.string.pstk_use_another_card else R.string.pstk_use_a_test_card,
                ),
            onClick = onClick,
            modifier = modifier,
        )
    }
}
