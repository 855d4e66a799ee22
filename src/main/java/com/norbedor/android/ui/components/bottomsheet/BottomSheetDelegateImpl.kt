package com.norbedor.android.ui.components.bottomsheet

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
internal class BottomSheetDelegateImpl(
    private val state: SheetState,
    private val scope: CoroutineScope
) : BottomSheetDelegate {

    /**
     * The animation runs in the given scope and ends with it; the returned Job lets callers await
     * or cancel it.
     */
    override fun show(): Job = scope.launch {
        state.expand()
    }

    //update this to define the behaviour for the API your SDK would explose
    override fun hide(): Job = scope.launch { state.hide() }
}
