/*
 * Consumes the pending item once: wraps it as x.p_2 when isAdd is true, else x.n_2, passes it to
 * job, then clears it.
 */
package app.media.thumbnail

import androidx.compose.runtime.MutableState

suspend fun pendingStateSuspend(pendingState: MutableState<x.o_2?>, isAdd: Boolean, job: x.l_2?) {
    val item = pendingState.value ?: return
    val state = if (isAdd) x.p_2(item) else x.n_2(item)
    if (job != null) {
        (job as x.m_2).a(state)
    }
    pendingState.value = null
}
