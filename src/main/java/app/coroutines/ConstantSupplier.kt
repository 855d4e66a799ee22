/*
 * Zero-argument lambda returning a value picked by code: 90 for 0, 200 for 1, otherwise a fresh
 * ResultHolder(0, 0); the companion shares instances for codes 0 and 1.
 */
package app.coroutines

import kotlin.jvm.internal.Lambda

class ConstantSupplier(
    arity: Int,
    @JvmField val code: Int,
) : Lambda<Any?>(arity), () -> Any? {

    override fun invoke(): Any? = when (code) {
        0 -> 90
        1 -> 200
        else -> ResultHolder(0, 0)
    }

    companion object {
        @JvmField
        val SMALL_VALUE = ConstantSupplier(0, 0)

        @JvmField
        val LARGE_VALUE = ConstantSupplier(0, 1)
    }
}
