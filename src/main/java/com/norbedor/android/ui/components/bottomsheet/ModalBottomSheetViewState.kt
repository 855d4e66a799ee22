/*
 * Immutable view state for the bottom sheet, holding its content, view type and show or hide
 * action.
 */
package com.norbedor.android.ui.components.bottomsheet

data class ModalBottomSheetViewState(
    val bottomSheetContent: BottomSheetContent = BottomSheetContent.InitialSheetContent,
    val bottomSheetViewType: BottomSheetViewType = BottomSheetViewType.INITIAL,
    val bottomSheetAction: BottomSheetActions = BottomSheetActions.INITIAL,
)
