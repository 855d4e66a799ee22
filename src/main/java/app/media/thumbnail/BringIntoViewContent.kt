/*
 * Builds the full modifier for one item and composes FieldLayoutContent inside it. A height-based
 * base modifier gets LinesModifierFactory attached, an alignment offset is taken from the packed
 * selection, and that offset drives a vertical or horizontal scroll layout chosen by the scroll
 * state's orientation. The scroll state's previousSelection carries over between passes and is
 * read before it is overwritten.
 */
package app.media.thumbnail

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun BringIntoViewContent(
    measurementState: MeasurementState,
    itemSize: v1.v_2,
    entryIndex: Int,
    itemIndex: Int,
    scrollState: ScrollPosition,
    anchorOffset: b2.z_2,
    alignmentSpec: b2.k0_2,
    autoFocusRing: Modifier,
    onTabModifier: Modifier,
    onShiftTabModifier: Modifier,
    extraModifier: Modifier,
    bringIntoViewRequester: c0.g_2,
    content: f0.x_2,
    isEnabled: Boolean,
    isInsideThumbnail: Boolean,
    callback: (Any?) -> Unit,
    animationSpec: b2.p_2,
    density: h2.b_2
) {
    val viewportSize = (measurementState.minHeight.value as h2.d_2).e
    val alignmentModifier = y.q0_2.h(Modifier, viewportSize, 0.0f, 2)
    val selectableThumbnail = t8.b_2.m(alignmentModifier, LinesModifierFactory(entryIndex, itemIndex, itemSize))
    val layoutContext = a0.v_2(10, measurementState)
    val orientation = scrollState.orientation.value as w.i0_2

    // Follow the selection edge that moved since the last pass, else the lower one
    val selection = anchorOffset.b
    val previousSelection = scrollState.previousSelection
    // Example: a current high half of 5 and low half of 9, against a previous 5 and 7, gives 9; if
    // both halves equal the previous ones, v1.u_2.d(selection) decides.
    var alignOffsetPx = (selection shr 32).toInt()
    if (alignOffsetPx == (previousSelection shr 32).toInt()) {
        alignOffsetPx = (selection and 0xffffffffL).toInt()
        if (alignOffsetPx == (previousSelection and 0xffffffffL).toInt()) {
            alignOffsetPx = v1.u_2.d(selection)
        }
    }
    // Written only after both comparisons, so the next pass compares against this selection.
    scrollState.previousSelection = selection

    val transformed = applyTransformation(alignmentSpec, anchorOffset.a)
    // Any ordinal other than 0 or 1 throws androidx.fragment.app.z_2.
    val bringIntoViewModifier: Modifier = when (orientation.ordinal) {
        0 -> VerticalScrollLayout(scrollState, alignOffsetPx, transformed, layoutContext)
        1 -> HorizontalScrollLayout(scrollState, alignOffsetPx, transformed, layoutContext)
        else -> throw androidx.fragment.app.z_2()
    }
    val finalModifier = t8.b_2.m(
        xc.d_2.g(selectableThumbnail)
            .then(bringIntoViewModifier)
            .then(autoFocusRing)
            .then(onTabModifier),
        c0.h_2(3, itemSize)
    )
        .then(onShiftTabModifier)
        .then(extraModifier)
    val requesterModifier = t8.b_2.m(finalModifier, c0.h_2(0, bringIntoViewRequester))

    ob.a_2.e(requesterModifier) {
        FieldLayoutContent(content, measurementState, isEnabled, isInsideThumbnail, callback, anchorOffset, animationSpec, density, itemIndex)
    }
}
