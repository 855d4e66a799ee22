/*
 * Shows caller content in a modal bottom sheet driven by the bottomSheetAction of a
 * ModalBottomSheetViewState. Each change of action restarts an effect that calls show or hide on a
 * BottomSheetDelegateImpl, which launches expand or hide on the sheet state. The sheet is composed
 * only while the action is SHOW.
 */
package com.norbedor.android.ui.components.bottomsheet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import com.norbedor.android.ui.theme.getBottomSheetHeight
import com.norbedor.androiddesignsystem.PaystackTheme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChargeServiceBottomSheet(
    uiState: ModalBottomSheetViewState,
    content: @Composable () -> Unit
) {
    // Refusing the hidden value stops gestures such as dragging down from closing the sheet; the
    // sheet's own show must stay allowed.
    val state =
        rememberModalBottomSheetState(confirmValueChange = { it != SheetValue.Hidden }, skipPartiallyExpanded = false)

    // Coroutines launched here are cancelled when this composable leaves composition, which also
    // cancels any pending expand or hide animation.
    val sheetScope = rememberCoroutineScope()
    // A new delegate is built on every recomposition, but it wraps the remembered state and scope,
    // so each instance drives the same sheet.
    val bottomSheetDelegate = BottomSheetDelegateImpl(state, sheetScope)

    // Keyed on the action, so this effect runs again only when the action changes, not on every
    // recomposition.
    LaunchedEffect(uiState.bottomSheetAction) {
        when (uiState.bottomSheetAction) {
            BottomSheetActions.SHOW -> {
                bottomSheetDelegate.show()
            }

            BottomSheetActions.HIDE -> {
                bottomSheetDelegate.hide()
            }

            else -> {/*NoOp*/
            }
        }
    }

    LaunchedEffect(Unit) {
        snapshotFlow {}
    }

    // Any action other than SHOW, including INITIAL and HIDE, removes the sheet from composition.
    if (uiState.bottomSheetAction == BottomSheetActions.SHOW){
        ModalBottomSheet(
            onDismissRequest = {},
            sheetState = state,
            content = {
                Column(
                    modifier = Modifier.fillMaxHeight(
                        getBottomSheetHeight(PaystackTheme.dimensions)
                    )
                ) {
                    // The column fills the fraction of the available height that
                    // getBottomSheetHeight returns for the theme's dimensions.
                    content()
                }
            }
        )
    }

}
