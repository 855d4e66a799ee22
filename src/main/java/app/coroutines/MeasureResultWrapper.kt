/*
 * Wraps a measure result with list-layout details. a, b, d and f forward to measureResult, c
 * returns visibleItems and e returns itemCount. The extra argument is accepted but not stored.
 */
package app.coroutines

import app.coroutines.h0_2
import app.coroutines.m0_2

/** Layout info that forwards its measurement members to [measureResult]. */
class MeasureResultWrapper(
    @JvmField val state: m0_2,
    @JvmField val first: Int,
    @JvmField val scroll: Boolean,
    @JvmField val spacing: Float,
    @JvmField val measureResult: n1.a0_2,
    visibleItems: List<*>,
    @JvmField val itemCount: Int,
    @Suppress("UNUSED_PARAMETER") extra: w.i0_2?,
) : h0_2, n1.a0_2 {
    @JvmField
    val visibleItems: Any = visibleItems

    override fun a(): Int = measureResult.a()

    override fun b(): Int = measureResult.b()

    override fun c(): List<*> = visibleItems as List<*>

    override fun d(): Map<*, *> = measureResult.d()

    override fun e(): Int = itemCount

    override fun f() {
        measureResult.f()
    }
}
