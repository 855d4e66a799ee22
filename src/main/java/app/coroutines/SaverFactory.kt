/*
 * Holds two shared two-argument functions picked by kind. Kind 0 casts its inputs and returns
 * c_2(1). Any other kind passes an array of the position's a() and c() results to z0.g_2.e.
 */
package app.coroutines

import app.coroutines.a1_2
import app.coroutines.c_2
import app.coroutines.z_2

class SaverFactory(private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(receiver: Any?, value: Any?): Any? = when (kind) {
        0 -> { receiver as z_2; (value as Number).toInt(); c_2(1) }
        else -> {
            receiver as s0.a_2
            val state = value as a1_2
            val position = state.a
            z0.g_2.e(arrayOf(position.a(), position.c()))
        }
    }
    companion object {
        @JvmField
        val INITIAL_STATE = SaverFactory(0)
        @JvmField
        val LIST_SAVER = SaverFactory(1)
    }
}
