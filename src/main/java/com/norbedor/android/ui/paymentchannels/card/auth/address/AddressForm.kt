/*
 * Shows the address step of card payment as a Compose form driven by AddressFormViewModel: the
 * view model's state and result flows are collected so each new emission recomposes the screen.
 * Each field shows a value from the view model's state and sends every edit back through a
 * matching setter, and the submit button calls submit. While state.isSubmitting is true, the
 * fields give way to a loading indicator. Any non-null result is passed to the caller through
 * onChargeResult.
 */
package com.norbedor.android.ui.paymentchannels.card.auth.address

import androidx.compose.animation.Crossfade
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norbedor.android.core.api.models.AddressState
import com.norbedor.android.ui.R
import com.norbedor.android.ui.components.buttons.PrimaryButton
import com.norbedor.android.ui.components.buttons.StackTextButton
import com.norbedor.android.ui.components.progressbars.LoadingIndicator
import com.norbedor.android.ui.components.views.inputs.PrimaryDropDownMenu
import com.norbedor.android.ui.components.views.inputs.PrimaryTextInputField
import com.norbedor.android.ui.components.views.text.PaymentTitleText
import com.norbedor.android.ui.paymentchannels.card.CardChargeResponse
import com.norbedor.android.ui.paymentchannels.card.CardViewModelsProviderFactory
import com.norbedor.androiddesignsystem.PaystackTheme

/**
 * Maximum zip code length, passed to the zip field as maxLength; for example, a 12-digit paste is
 * held to the limit of 10 by whatever rule PrimaryTextInputField applies to maxLength.
 * KeyboardType.Number on that field only chooses which keyboard opens, so the limit here is on
 * length alone, and any check on content is left to the view model's setZipCode and isFormValid.
 */
private const val ZIP_CODE_CHARACTER_LIMIT = 10

/**
 * Address step of card authentication. The state list is loaded for countryCode and loaded again
 * whenever countryCode changes, because countryCode is the effect key. onRestartCardPayment is
 * used only by the cancel button. The view model comes from the given factory unless one is passed in.
 */
@Composable
fun AddressForm(
    viewModelsProviderFactory: CardViewModelsProviderFactory,
    countryCode: String,
    onChargeResult: (Result<CardChargeResponse>) -> Unit,
    onRestartCardPayment: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AddressFormViewModel =
        viewModel(
            factory = viewModelsProviderFactory,
        ),
) {
    // Define state
    val state by viewModel.state.collectAsState()

    // Listen to submission result
    val result by viewModel.result.collectAsState()

    // Load the state list
    LaunchedEffect(countryCode) { viewModel.loadStateList(countryCode) }

    // Once a result is available, call onChargeResult to notify the caller
    LaunchedEffect(result) {
        // A null result means nothing has been submitted yet, so the caller is not notified. The
        // effect restarts only when result changes, so an equal result emitted again does not call
        // onChargeResult a second time.
        result?.let(onChargeResult)
    }

    // Build view
    Column(modifier) {
        // Title
        PaymentTitleText(
            text = stringResource(R.string.pstk_card_payment_address_title),
            modifier =
                Modifier.padding(
                    horizontal = PaystackTheme.dimensions.spacing.triple,
                ),
        )

        // Space above form
        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))

        // Switch between the loading indicator and the form
        Crossfade(
            targetState = state.isSubmitting,
            label = "DateOfBirthAnim",
        ) { isSubmitting ->
            Column {
                // Crossfade passes each target value of state.isSubmitting into this lambda, and
                // during a switch both the outgoing and incoming branches are composed at once
                // while one fades out and the other fades in. The else branch therefore covers
                // false, and for a moment it can be drawn next to the loading branch.
                when (isSubmitting) {
                    // While submitting, the input fields leave composition, but their values live
                    // in the view model's state, not in the composables. If isSubmitting goes back
                    // to false, for example after a failed submission, the form comes back with
                    // the same street, zip, state and city.
                    true -> {
                        // Indeterminate progress bar
                        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))
                        // The indicator is sized to four spacing units and colored navy. It is
                        // drawn below a spacer, so it sits about where the first field would be,
                        // not centered in the column.
                        LoadingIndicator(
                            modifier =
                                Modifier
                                    .size(PaystackTheme.dimensions.spacing.quad),
                            color = PaystackTheme.colors.primaryColors.navy04,
                        )
                    }
                    else -> {
                        // Street address
                        PrimaryTextInputField(
                            value = state.streetAddress,
                            onValueChange = viewModel::setStreetAddress,
                            label = stringResource(R.string.pstk_card_payment_address_street_label),
                            placeholder = stringResource(R.string.pstk_card_payment_address_street_placeholder),
                            modifier = Modifier.fillMaxWidth(),
                        )

                        // Each field is controlled: it shows the stored state value, not its own
                        // copy of the text. If a setter changes or rejects input, the field shows
                        // what the view model kept. The same triple spacing separates every pair
                        // of rows in the form.
                        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))

                        // Zip code
                        PrimaryTextInputField(
                            value = state.zipCode,
                            onValueChange = viewModel::setZipCode,
                            label = stringResource(R.string.pstk_card_payment_address_zipcode_label),
                            placeholder = stringResource(R.string.pstk_card_payment_address_zipcode_placeholder),
                            maxLength = ZIP_CODE_CHARACTER_LIMIT,
                            keyboardType = KeyboardType.Number,
                            modifier = Modifier.fillMaxWidth(),
                        )

                        // In the next row, state and city each get weight 1f, so they split the
                        // width evenly after the double-spacing gap. The drop-down lists the names
                        // of state.stateList in list order and reports the tapped position as an
                        // index, so the index given to setSelectedState and the selectedStateIndex
                        // read back are positions in that same list. Further down, the submit
                        // button is enabled only while state.isFormValid() is true. Its isLoading
                        // reads the live state.isSubmitting, not the Crossfade parameter, so while
                        // the form fades out after a tap, the button already shows its loading
                        // look.
                        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))

                        // State and City form
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(PaystackTheme.dimensions.spacing.double),
                            verticalAlignment = Alignment.Top,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // State drop down picker
                            PrimaryDropDownMenu(
                                onItemSelected = { selectedStateIndex ->
                                    viewModel.setSelectedState(selectedStateIndex)
                                },
                                menuItems = state.stateList.map(AddressState::name),
                                selectedItemIndex = state.selectedStateIndex,
                                modifier = Modifier.weight(1f),
                                label = stringResource(R.string.pstk_card_payment_address_state_label),
                            )

                            // City form
                            PrimaryTextInputField(
                                value = state.city,
                                onValueChange = viewModel::setCity,
                                label = stringResource(R.string.pstk_card_payment_address_city_label),
                                placeholder = stringResource(R.string.pstk_card_payment_address_city_placeholder),
                                modifier = Modifier.weight(1f),
                            )
                        }

                        // Space above button
                        Spacer(modifier = Modifier.height(PaystackTheme.dimensions.spacing.triple))

                        // Submit button
                        PrimaryButton(
                            text = stringResource(R.string.pstk_component_pay_button_complete_payment),
                            onClick = viewModel::submit,
                            enabled = state.isFormValid(),
                            isLoading = state.isSubmitting,
                        )

                        // Cancel button
                        StackTextButton(
                            text = stringResource(R.string.pstk_card_payment_cancel_transaction),
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(PaystackTheme.dimensions.spacing.double),
                            onClick = onRestartCardPayment,
                        )
                    }
                }
            }
        }
    }
}
