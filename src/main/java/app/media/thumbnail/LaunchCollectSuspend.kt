/*
 * Runs y6.b_2.h on the shared value with a handler built from targetMap: mode 0 uses one
 * TargetGestureBlock, and every other mode combines four target callbacks through w.p_2.
 */
package app.media.thumbnail

suspend fun launchCollectSuspend(mode: Int, shared: k1.a0_2, targetMap: GestureTarget) {
    when (mode) {
        0 -> y6.b_2.h(shared, TargetGestureBlock(targetMap, null))
        else -> y6.b_2.h(
            shared,
            w.p_2(
                TargetCallback(targetMap, 1),
                TargetOffsetCallback(targetMap, 1),
                TargetEventCallback(targetMap, 3),
                TargetEventCallback(targetMap, 2),
                null
            )
        )
    }
}
