/*
 * Hosts the card payment flow in Compose. CardPaymentUi builds one factory from the access data
 * and callbacks, gets the payment view model and collects its state, and CardPaymentFlow maps each
 * state to one screen. Charge results from the screens go to processCardChargeResponse, the
 * redirect screen's result goes to process3dsResponse, and restart actions go to
 * restartCardPayment, so only the payment view model moves the flow to its next state. Screens get
 * their own view models from the same factory, stored in the owner that the payment view model
 * exposes.
 */
package com.norbedor.android.ui.paymentchannels.card

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norbedor.android.core.api.models.AccessCodeData
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.LoadingScreen
import com.norbedor.android.ui.paymentchannels.card.auth.address.AddressForm
import com.norbedor.android.ui.paymentchannels.card.auth.otp.OtpAuthForm
import com.norbedor.android.ui.paymentchannels.card.auth.phone.PhoneNumberAuthForm
import com.norbedor.android.ui.paymentchannels.card.auth.pin.PinForm
import com.norbedor.android.ui.paymentchannels.card.auth.redirect.RedirectAuth
import com.norbedor.android.ui.paymentchannels.card.cardform.views.CardDetails
import com.norbedor.android.ui.paymentchannels.card.dateofbirth.views.DateOfBirthView

/**
 * onComplete and onError are not called here; they go into the factory, which hands them only to
 * the payment view model.
 */
@Composable
fun CardPaymentUi(
    transactionAccessData: AccessCodeData,
    modifier: Modifier = Modifier,
    onComplete: (Result<Unit>) -> Unit,
    onError: (Result<Unit>) -> Unit
) {
    val context = LocalContext.current

    // This factory is rebuilt on every recomposition, but viewModel() uses a factory only when its
    // store has no instance of the class yet, so an existing view model keeps the values it was
    // created with.
    val viewModelsProviderFactory = CardViewModelsProviderFactory(
        context = context,
        transactionAccessData = transactionAccessData,
        onPaymentComplete = onComplete,
        onError = onError
    )

    // This resolves against the owner in scope before the provider below replaces it, so the
    // payment view model is not kept in the card flow store it exposes.
    val viewModel: CardPaymentViewModel = viewModel(factory = viewModelsProviderFactory)
    val state by viewModel.cardPaymentsState.collectAsState()

    // Card flow screens share a view model store owned by the payment view model
    CompositionLocalProvider(LocalViewModelStoreOwner provides viewModel.cardFlowViewModelStoreOwner) {
        // The method references are bound to this view model instance, so results from every
        // screen reach it whichever store holds that screen's own view model.
        CardPaymentFlow(
            viewModelsProviderFactory = viewModelsProviderFactory,
            modifier = modifier,
            state = state, isTestTransaction = transactionAccessData.isTestTransaction,
            onChargeResult = viewModel::processCardChargeResponse,
            process3dsResult = viewModel::process3dsResponse,
            onRestartPayment = viewModel::restartCardPayment
        )
    }
}

@Composable
private fun CardPaymentFlow(
    viewModelsProviderFactory: CardViewModelsProviderFactory,
    state: CardPaymentsState,
    isTestTransaction: Boolean,
    onChargeResult: (Result<CardChargeResponse>) -> Unit,
    process3dsResult: (Result<QueryResponse>) -> Unit,
    onRestartPayment: () -> Unit,
    modifier: Modifier = Modifier
) {
    // During a transition this lambda runs for both the outgoing and the incoming state, so the
    // branches read currentState, not state, to show the data that belongs to each screen.
    AnimatedContent(
        targetState = state,
        label = "CardPaymentHostAnim"
    ) { currentState ->
        when (currentState) {
            is CardPaymentsState.CardDetails -> CardDetails(
                viewModelsProviderFactory = viewModelsProviderFactory,
                modifier = modifier,
                onChargeResponse = {
                    onChargeResult.invoke(it)
                }
            )

            is CardPaymentsState.CardPin -> PinForm(
                viewModelsProviderFactory = viewModelsProviderFactory,
                modifier = modifier,
                onChargeResult = {
                    onChargeResult.invoke(it)
                },
                onRestartPayment = onRestartPayment
            )

            is CardPaymentsState.DateOfBirthAuthentication -> {
                // Unlike the other screens, this one gets its view model here; inside the provider
                // above, viewModel() uses the card flow store.
                DateOfBirthView(
                    modifier = modifier,
                    viewModel = viewModel(factory = viewModelsProviderFactory),
                    onComplete = { response ->
                        onChargeResult.invoke(response)
                    },
                    onCancel = {
                        onRestartPayment()
                    }
                )
            }

            is CardPaymentsState.AddressAuthentication -> {
                AddressForm(
                    viewModelsProviderFactory = viewModelsProviderFactory,
                    countryCode = currentState.countryCode,
                    onChargeResult = { response ->
                        onChargeResult.invoke(response)
                    },
                    onRestartCardPayment = {
                        onRestartPayment()
                    },
                    modifier = modifier
                )
            }

            // This state is matched by equality instead of is, so it carries no data of its own.
            CardPaymentsState.PhoneNumberAuth -> {
                PhoneNumberAuthForm(
                    viewModelsProviderFactory = viewModelsProviderFactory,
                    onChargeResult = { response ->
                        onChargeResult.invoke(response)
                    },
                    modifier = modifier
                )
            }

            is CardPaymentsState.Error -> {
                // The only way forward from this screen is restart; isTestTransaction comes from
                // the access data given to CardPaymentUi, not from the state.
                CardPaymentError(
                    errorMessage = currentState.message,
                    isTestTransaction = isTestTransaction,
                    onRestartCardPayment = onRestartPayment,
                    modifier = modifier
                )
            }

            is CardPaymentsState.OtpAuth -> {
                // A null instruction in the state falls back to the string resource, so the form
                // always gets text.
                OtpAuthForm(
                    instructions = currentState.instruction
                        ?: stringResource(R.string.pstk_otp_instruction),
                    viewModelsProviderFactory = viewModelsProviderFactory,
                    onRestartPayment = onRestartPayment,
                    onChargeResult = { response ->
                        onChargeResult.invoke(response)
                    },
                    modifier = modifier
                )
            }

            is CardPaymentsState.RedirectAuth -> {
                // This is the only screen whose result is a QueryResponse, and it goes to
                // process3dsResult instead of onChargeResult.
                RedirectAuth(
                    viewModelsProviderFactory = viewModelsProviderFactory,
                    authUrl = currentState.authUrl,
                    onProcess3dsData = { queryResponse ->
                        process3dsResult.invoke(queryResponse)
                    },
                    onRestartPayment = onRestartPayment,
                    modifier = modifier
                )

            }

            // This state is also matched by equality and shows a loading message with no
            // callbacks, so the screen changes only when the view model changes state; unlisted
            // states fall to the empty else branch and render nothing.
            CardPaymentsState.Pending -> {
                LoadingScreen(
                    modifier = modifier,
                    message = stringResource(R.string.pstk_checking_transaction_status)
                )
            }

            else -> {

            }
        }
    }
}
