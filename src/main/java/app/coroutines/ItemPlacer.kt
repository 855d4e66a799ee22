/*
 * Places child placeables in the layout scope passed as receiver, with the method picked by kind.
 * Kind 0 goes through each item and each of its placeables. It takes the item's offset, replaces
 * it with an animated position plus the item's delta when animation data exists, and adds the
 * placement offset k before placing. It may also launch a CoroutineTask kind 0 on the animator's
 * scope. The other kinds place each element of items at zero, and kind 2 reads each offset from a
 * Pair. Every path returns Unit.
 */
package app.coroutines

import app.coroutines.e1_2
import app.coroutines.e_2
import app.coroutines.n0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Places the placeables held in [items]; the placement used depends on [kind]. */
class ItemPlacer(private val kind: Int, private val items: ArrayList<*>) : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? {
        val count = items.size
        when (kind) {
            0 -> {
                val scope = receiver as n1.m0_2
                var index = 0
                while (index < count) {
                    // The index is advanced inside the subscript, so no separate increment line is
                    // needed.
                    val item = items[index++] as n0_2
                    val placementOffset = item.k
                    val offset = item.a
                    val placeables = item.i
                    val placeableCount = placeables.size
                    var placeableIndex = 0
                    while (placeableIndex < placeableCount) {
                        val placeable = placeables[placeableIndex] as n1.n0_2
                        val minOffset = item.g - placeable.f
                        val maxOffset = item.h
                        var position = offset
                        // The animated path runs only when item.a gives non-null for this
                        // placeable and animator.b has an entry under item.c. Any other placeable
                        // keeps the plain offset.
                        if (item.a(placeableIndex) != null) {
                            val animator = item.j
                            val itemInfo = animator.b[item.c] as e_2?
                            if (itemInfo != null) {
                                val placeableInfo = itemInfo.d[placeableIndex] as e1_2
                                val animated = (placeableInfo.b.c() as h2.g_2).a_3
                                val delta = itemInfo.c
                                // The high and low 32-bit halves are unpacked, added separately
                                // and passed to a.a_2.b, so no carry crosses halves. For example,
                                // halves (3, 5) plus (10, 20) give 13 and 25.
                                position = a.a_2.b((animated shr 32).toInt() + (delta shr 32).toInt(),
                                    (animated and 0xffffffffL).toInt() + (delta and 0xffffffffL).toInt())
                                val targetOffset = placeableInfo.c
                                val itemDelta = itemInfo.c
                                val targetPosition = a.a_2.b((targetOffset shr 32).toInt() + (itemDelta shr 32).toInt(),
                                    (targetOffset and 0xffffffffL).toInt() + (itemDelta and 0xffffffffL).toInt())
                                // Jump to the target when both target and current position lie past the same bound.
                                if ((placeableInfo.d.value as Boolean) &&
                                    (animator.b(targetPosition) <= minOffset && animator.b(position) < minOffset ||
                                        animator.b(targetPosition) >= maxOffset && animator.b(position) > maxOffset)
                                ) {
                                    // The unchecked cast works because CoroutineTask ignores its
                                    // receiver, so a CoroutineScope receiver is accepted.
                                    @Suppress("UNCHECKED_CAST")
                                    val snap = CoroutineTask(placeableInfo, 0) as suspend CoroutineScope.() -> Unit
                                    // The launch does not block placement. This frame still places
                                    // at the current animated position, and the task later sets
                                    // placeableInfo.d to false.
                                    animator.a_3.launch(block = snap)
                                }
                            }
                        }
                        h2.g_2.c
                        // The placement offset k is added half by half in the same way as the
                        // animated position.
                        n1.m0_2.i(scope, placeable, a.a_2.b((position shr 32).toInt() + (placementOffset shr 32).toInt(),
                            (position and 0xffffffffL).toInt() + (placementOffset and 0xffffffffL).toInt()))
                        placeableIndex++
                    }
                }
            }
            1 -> { val scope = receiver as n1.m0_2; var index = 0; while (index < count) { n1.m0_2.e(scope, items[index++] as n1.n0_2, 0, 0) } }
            // Each Pair gives a placeable and an h2.g_2 whose a_3 value is passed as the position,
            // with 0f as the last argument.
            2 -> { receiver as n1.m0_2; var index = 0; while (index < count) { val pair = items[index++] as Pair<*, *>; n1.m0_2.c(pair.first as n1.n0_2, (pair.second as h2.g_2).a_3, 0f) } }
            3 -> { receiver as n1.m0_2; var index = 0; while (index < count) { n1.m0_2.b(items[index++] as n1.n0_2, 0, 0, 0.0f) } }
            4 -> { val scope = receiver as n1.m0_2; var index = 0; while (index < count) { n1.m0_2.e(scope, items[index++] as n1.n0_2, 0, 0) } }
            // The bound comes from z0.g_2.c(items) and is inclusive.
            5 -> { val scope = receiver as n1.m0_2; var index = 0; val last = z0.g_2.c(items); while (index <= last) { n1.m0_2.e(scope, items[index++] as n1.n0_2, 0, 0) } }
            6 -> { val scope = receiver as n1.m0_2; var index = 0; while (index < count) { n1.m0_2.f(scope, items[index++] as n1.n0_2, 0, 0) } }
            else -> { receiver as n1.m0_2; var index = 0; while (index < count) { n1.m0_2.b(items[index++] as n1.n0_2, 0, 0, 0.0f) } }
        }
        return Unit
    }
}
