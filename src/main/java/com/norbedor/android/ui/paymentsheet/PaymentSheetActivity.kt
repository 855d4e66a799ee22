/*
 * Runs the payment sheet for the access code in its launching intent and returns the outcome. The
 * view model is built from that intent extra, and the sheet content is drawn from the view model's
 * state. A coroutine waits for the first non-null result, puts it in the result intent with
 * RESULT_OK and finishes the activity.
 */
package com.norbedor.android.ui.paymentsheet

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.norbedor.android.ui.components.bottomsheet.BottomSheetActions
import com.norbedor.android.ui.components.bottomsheet.ChargeServiceBottomSheet
import com.norbedor.android.ui.components.bottomsheet.ModalBottomSheetViewState
import com.norbedor.android.ui.data.dataComponent
import com.norbedor.android.ui.utilities.utilitiesComponent
import com.norbedor.androiddesignsystem.PaystackTheme
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Hosts the sheet for one access code and finishes with its PaymentSheetResult.
 */
class PaymentSheetActivity : ComponentActivity() {

    private val viewModel: PaymentSheetViewModel by viewModels {
        viewModelFactory {
            initializer {
                // A missing access code becomes an empty string, which is passed on to
                // verification as it is.
                PaymentSheetViewModel(
                    intent.getStringExtra(EXTRA_ACCESS_CODE).orEmpty(),
                    dataComponent().transactionRepository,
                    utilitiesComponent(this@PaymentSheetActivity).stringProvider
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PaystackTheme {
                ChargeServiceBottomSheet(ModalBottomSheetViewState(bottomSheetAction = BottomSheetActions.SHOW)) {
                    PaymentSheetScreen(viewModel)
                }
            }
        }
        // The job ends with the lifecycle. After recreation, onCreate runs again against the same
        // view model, and a result already set is read at once because the state flow replays its
        // value.
        lifecycleScope.launch {
            // Takes only the first outcome, since the activity then finishes. Every outcome,
            // Cancelled included, is returned with RESULT_OK and the result extra.
            val result = viewModel.result.filterNotNull().first()
            setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, result))
            finish()
        }
    }

    companion object {
        const val EXTRA_ACCESS_CODE = "com.norbedor.android.ui.paymentsheet.ACCESS_CODE"
        const val EXTRA_RESULT = "com.norbedor.android.ui.paymentsheet.RESULT"
    }
}
