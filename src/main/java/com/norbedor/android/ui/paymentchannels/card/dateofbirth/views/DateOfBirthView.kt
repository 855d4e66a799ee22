/*
 * Shows a date-of-birth form that authorizes a card charge, driven entirely by a view model. The
 * view collects the view model's flows as Compose state: the month list, the selected month, the
 * day and year text, the button-enabled flag, the submitting flag and the result. User edits go
 * back through the view model's setters, and the authorize button calls submitData. While the
 * submitting flag is true, a crossfade swaps the form for a loading indicator. A non-null result
 * is handed to onComplete, while cancel skips the view model and calls onCancel directly.
 */
package com.norbedor.android.ui.paymentchannels.card.dateofbirth.views

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.android.ui.components.buttons.StackTextButton
import com.norbedor.android.ui.components.progressbars.LoadingIndicator
import com.norbedor.android.ui.components.views.inputs.PrimaryDropDownMenu
import com.norbedor.android.ui.components.views.inputs.PrimaryTextInputField
import com.norbedor.android.ui.components.views.text.PaymentTitleText
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * Passed as maxLength to the day field; two characters are enough for any day number, such as 31.
 */
private const val DAY_CHARACTER_LIMIT = 2
/**
 * Passed as maxLength to the year field; four characters hold a full year such as 1990.
 */
private const val YEAR_CHARACTER_LIMIT = 4

/**
 * The default viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so typed
 * values outlive recomposition; callers may inject their own instance instead.
 */
@Composable
fun DateOfBirthView(
    modifier: Modifier = Modifier,
    viewModel: DateOfBirthViewModel = viewModel(),
    onComplete: (Result<CardChargeResponse>) -> Unit,
    onCancel: () -> Unit
) {

    // Each collectAsState subscription recomposes this function when its flow emits, and the by
    // delegate reads the latest value.
    val monthsList by viewModel.monthList.collectAsState()
    val selectedMonthIndex by viewModel.selectedMonthIndex.collectAsState()
    val birthDay by viewModel.dayText.collectAsState()
    val birthYear by viewModel.yearText.collectAsState()
    // The view only forwards this flag; whether the entered date is complete enough to submit is
    // decided in the view model.
    val isAuthorizationEnabled by viewModel.isAuthorizationButtonEnabled.collectAsState()
    val isSubmitting by viewModel.isSubmitting.collectAsState()
    // Stays null until the view model publishes an outcome, which is why the effect below guards
    // with a safe call.
    val result by viewModel.result.collectAsState()

    // Keyed on result, so onComplete runs when a new result arrives, not on every recomposition
    // while it stays the same.
    LaunchedEffect(result) {
        // The safe call skips null, so onComplete only ever receives a real Result, either success
        // or failure.
        result?.let(onComplete)
    }

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        PaymentTitleText(
            modifier = Modifier.padding(horizontal = PaystackTheme.dimensions.spacing.double),
            text = stringResource(R.string.pstk_date_of_birth_title)
        )

        // When isSubmitting is true, the inputs leave composition and cannot be edited or tapped.
        // Their values live in the view model, so the form shows the same text when the flag turns
        // false again.
        Crossfade(targetState = isSubmitting, label = "DateOfBirthAnim") { state ->
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // Branches on the crossfade's own state argument, not on isSubmitting, so the
                // outgoing content keeps its layout while it fades.
                when (state) {
                    true -> {
                        Spacer(Modifier.height(PaystackTheme.dimensions.spacing.triple))
                        LoadingIndicator(
                            modifier = Modifier.size(PaystackTheme.dimensions.spacing.quad),
                            color = PaystackTheme.colors.primaryColors.navy04
                        )
                    }

                    else -> {
                        Image(
                            painter = painterResource(id = R.drawable.pstk_dob_auth_logo),
                            contentDescription = stringResource(R.string.pstk_date_of_birth_auth_logo),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(PaystackTheme.dimensions.spacing.double),
                            alignment = Alignment.BottomStart
                        )

                        // The dropdown reports a position index, and its shown selection comes
                        // back through selectedMonthIndex, so the view model's value is what
                        // appears.
                        PrimaryDropDownMenu(
                            menuItems = monthsList,
                            onItemSelected = { position -> viewModel.setSelectedMonthIndex(position) },
                            modifier = Modifier.fillMaxWidth(),
                            selectedItemIndex = selectedMonthIndex,
                            label = stringResource(R.string.pstk_date_of_birth_month_label),
                        )

                        Spacer(Modifier.height(PaystackTheme.dimensions.spacing.double))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(PaystackTheme.dimensions.spacing.double)
                        ) {
                            // Controlled field: the text shown is dayText, and a keystroke appears
                            // only after setDay leads the flow to emit the new value.
                            PrimaryTextInputField(
                                value = birthDay,
                                onValueChange = viewModel::setDay,
                                label = stringResource(R.string.pstk_date_of_birth_day_label),
                                placeholder = stringResource(R.string.pstk_date_of_birth_day_placeholder),
                                modifier = Modifier.weight(1f),
                                maxLength = DAY_CHARACTER_LIMIT,
                                keyboardType = KeyboardType.Number
                            )

                            // Same controlled pattern for the year, routed through setBirthYear
                            // into yearText.
                            PrimaryTextInputField(
                                value = birthYear,
                                onValueChange = viewModel::setBirthYear,
                                label = stringResource(R.string.pstk_date_of_birth_year_label),
                                placeholder = stringResource(R.string.pstk_date_of_birth_year_placeholder),
                                modifier = Modifier.weight(1f),
                                maxLength = YEAR_CHARACTER_LIMIT,
                                keyboardType = KeyboardType.Number
                            )
                        }

                        Spacer(Modifier.height(PaystackTheme.dimensions.spacing.double))

                        // Stays disabled until isAuthorizationButtonEnabled emits true; a tap
                        // calls submitData on the view model.
                        PrimaryButton(
                            text = stringResource(R.string.pstk_card_payment_authorize_payment),
                            onClick = viewModel::submitData,
                            enabled = isAuthorizationEnabled
                        )

                        // Calls onCancel without notifying the view model, so nothing in this view
                        // stops a submission already in progress.
                        StackTextButton(
                            text = stringResource(R.string.pstk_card_payment_cancel_transaction),
                            onClick = onCancel,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(PaystackTheme.dimensions.spacing.double)
                        )
                    }
                }
            }
        }
    }
}
