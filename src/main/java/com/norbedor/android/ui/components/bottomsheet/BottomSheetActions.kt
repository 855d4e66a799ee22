/*
 * Two enums: the sheet actions INITIAL, SHOW and HIDE, and one view type, INITIAL.
 */
package com.norbedor.android.ui.components.bottomsheet

enum class BottomSheetActions { INITIAL, SHOW, HIDE }

enum class BottomSheetViewType { INITIAL }
