/*
 * Passes every argument unchanged into BringIntoViewContent and lets the caller-supplied wrapper
 * decide where that content is composed, since the wrapper receives it as a composable lambda.
 */
package app.media.thumbnail

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ComposableWrapper(wrapper: @Composable (@Composable () -> Unit) -> Unit, measurementState: MeasurementState, itemSize: v1.v_2, entryIndex: Int, itemIndex: Int, scrollState: ScrollPosition, anchorOffset: b2.z_2, alignmentSpec: b2.k0_2, autoFocusRing: Modifier, onTabModifier: Modifier, onShiftTabModifier: Modifier, extraModifier: Modifier, bringIntoViewRequester: c0.g_2, content: f0.x_2, isEnabled: Boolean, isInsideThumbnail: Boolean, callback: (Any?) -> Unit, animationSpec: b2.p_2, density: h2.b_2) {
    // If the wrapper never invokes this lambda, BringIntoViewContent is not composed and
    // scrollState.previousSelection is not updated.
    wrapper {
        BringIntoViewContent(measurementState, itemSize, entryIndex, itemIndex, scrollState, anchorOffset, alignmentSpec, autoFocusRing, onTabModifier, onShiftTabModifier, extraModifier, bringIntoViewRequester, content, isEnabled, isInsideThumbnail, callback, animationSpec, density)
    }
}
