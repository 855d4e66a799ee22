/*
 * Drives the bank redirect (3DS) step from the sheet's side. Pressing the button tells
 * RedirectAuthViewModel to start waiting and opens authUrl through the platform's URI handler.
 * While the view model reports isAuthenticating, a loading screen replaces the whole form, and
 * when its result arrives it is handed to onProcess3dsData.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.redirect

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.LoadingScreen
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.android.ui.components.buttons.StackTextButton
import com.norbedor.android.ui.components.views.text.PaymentTitleText
import com.norbedor.android.ui.paymentchannels.card.CardViewModelsProviderFactory
import com.norbedor.android.ui.paymentchannels.card.QueryResponse
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * Bank (3DS) step: the bank's page opens in the browser while the sheet waits for its outcome.
 */
@Composable
fun RedirectAuth(
    viewModelsProviderFactory: CardViewModelsProviderFactory,
    authUrl: String,
    onProcess3dsData: (Result<QueryResponse>) -> Unit,
    onRestartPayment: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: RedirectAuthViewModel = viewModel(factory = viewModelsProviderFactory),
) {
    // Read here because composition locals are only available inside a composable; the button's
    // click lambda captures it.
    val uriHandler = LocalUriHandler.current
    val isAuthenticating by viewModel.isAuthenticating.collectAsState()
    val result by viewModel.result.collectAsState()

    // Keyed on result, so onProcess3dsData runs once per new outcome, success or failure.
    LaunchedEffect(result) { result?.let(onProcess3dsData) }

    // The early return drops the form while waiting, so the authenticate button cannot be pressed
    // again until the wait ends.
    if (isAuthenticating) {
        LoadingScreen(
            modifier = modifier,
            message = stringResource(R.string.pstk_card_payment_3ds_auth_loading_title)
        )
        return
    }
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(R.drawable.pstk_ic_payment_3ds),
            contentDescription = stringResource(R.string.pstk_card_payment_3ds_content_description)
        )
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.double))
        PaymentTitleText(text = stringResource(R.string.pstk_card_payment_3ds_auth_start_title))
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
        // The wait starts before the browser opens, so the sheet already shows its loading screen
        // when the user comes back.
        PrimaryButton(
            text = stringResource(R.string.pstk_card_payment_3ds_btn_authenticate),
            onClick = {
                viewModel.awaitAuthentication()
                uriHandler.openUri(authUrl)
            },
        )
        // Cancel can only be reached before authentication starts, because the loading screen
        // replaces this column.
        StackTextButton(
            text = stringResource(R.string.pstk_card_payment_cancel_transaction),
            onClick = onRestartPayment,
        )
    }
}
