/*
 * Runs one suspend body picked by kind; invoke ignores its receiver and switches on kind. Kinds 0
 * and 6 suspend on a call given the continuation, then set a boolean state to false. Kinds 1 and 7
 * move a position holder to index, reset an optional animator and call an optional remeasurement
 * hook. Kind 3 waits 16 ms and calls a frame callback with System.nanoTime(). Kind 4 polls a
 * reference, kind 5 reads a flow's first value, and any other kind collects a flow to its end.
 */
package app.coroutines

import app.coroutines.a1_2
import app.coroutines.e1_2
import app.coroutines.m_2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.firstOrNull

/** Suspend block selected by [kind]; kinds 1 and 7 also scroll to [index]. */
class CoroutineTask(private val target: Any, private val kind: Int) : suspend (Any?) -> Any? {
    /**
     * Stays 0 unless the secondary constructor sets it, so kinds 1 and 7 built with the primary
     * constructor scroll to index 0.
     */
    private var index = 0

    constructor(state: w.y0_2, index: Int, kind: Int) : this(state, kind) {
        this.index = index
    }

    override suspend fun invoke(receiver: Any?): Any? {
        return when (kind) {
            0 -> {
                val placeableInfo = target as e1_2
                // If the block returns the suspended marker, execution resumes here only once the
                // continuation is resumed; any other return value counts as the result at once.
                // Either way the flag below is cleared only afterwards.
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    placeableInfo.b.d(continuation, h2.g_2(placeableInfo.c))
                }
                placeableInfo.d.value = false
                Unit
            }
            1 -> {
                val state = target as a1_2
                val position = state.a
                position.e(index, 0)
                position.e = null
                // A null animator skips the reset; otherwise its map is emptied, c becomes an
                // empty map and d becomes -1.
                val animator = state.q.value as m_2?
                if (animator != null) {
                    animator.b.clear()
                    animator.c = emptyMap()
                    animator.d = -1
                }
                val remeasurement = state.m.value as n1.q0_2?
                remeasurement?.a()
                Unit
            }
            2 -> {
                val task = target as a2.d_2
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation -> task.b(continuation) }
                Unit
            }
            3 -> {
                delay(16L)
                @Suppress("UNCHECKED_CAST")
                val onFrame = target as (Long) -> Any?
                onFrame(System.nanoTime())
            }
            4 -> {
                // Polls until the reference has been filled in.
                while ((target as Ref.ObjectRef<*>).element == null) {
                    // The delay is cancellable, so cancelling the coroutine ends the loop.
                    // Otherwise it only ends once element is non-null.
                    delay(10L)
                }
                Unit
            }
            5 -> {
                val data = ((target as y8.b_2).c.f as c4.f_2).data
                // firstOrNull suspends until the flow emits once or completes. A flow that ends
                // empty, or a null first value, gives an empty map.
                val preferences = data.firstOrNull() as g4.b_2?
                if (preferences != null) preferences.a() else emptyMap<Any?, Any?>()
            }
            6 -> {
                val placeableInfo = target as z.i0_2
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    placeableInfo.b.d(continuation, h2.g_2(placeableInfo.c))
                }
                placeableInfo.d.value = false
                Unit
            }
            7 -> {
                val state = target as z.g0
                val position = state.a
                position.d(index, 0)
                position.e = null
                val animator = state.n.value as z.n_2?
                if (animator != null) {
                    animator.b.clear()
                    animator.c = emptyMap()
                    animator.d = -1
                }
                val remeasurement = state.k.value as n1.q0_2?
                remeasurement?.a()
                Unit
            }
            else -> {
                (target as Flow<*>).collect()
                Unit
            }
        }
    }
}
