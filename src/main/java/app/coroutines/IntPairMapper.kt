/*
 * Holds three shared one-argument functions picked by kind. Each casts its input first, then
 * returns Unit, an a1_2 built from a list, or an empty list.
 */
package app.coroutines

import app.coroutines.a1_2
import app.coroutines.d1_2

class IntPairMapper(private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> { value as n1.m0_2; Unit }
        // The list needs at least two Number elements; fewer throws IndexOutOfBoundsException.
        1 -> { val list = value as List<*>; a1_2((list[0] as Number).toInt(), (list[1] as Number).toInt()) }
        else -> { value as d1_2; emptyList<Any?>() }
    }
    companion object {
        @JvmField
        val SCOPE_NOOP = IntPairMapper(0)
        @JvmField
        val LIST_TO_PAIR = IntPairMapper(1)
        @JvmField
        val EMPTY_LIST = IntPairMapper(2)
    }
}
