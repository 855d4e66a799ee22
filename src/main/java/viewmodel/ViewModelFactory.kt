/*
 * Builds a view model by running, with the given extras, the initializer registered for exactly
 * the requested class.
 */
package viewmodel

import androidx.lifecycle.s_2
import androidx.lifecycle.w0_2

class ViewModelFactory(vararg val initializers: ViewModelInitializer<*>) : w0_2 {

    override fun <T : s_2> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        var model: s_2? = null
        // Every initializer is checked without stopping, so the last match wins: for A, B and A
        // again, the second A's result is used.
        initializers.forEach {
            if (it.clazz == modelClass) {
                model = it.initializer.invoke(extras) as s_2?
            }
        }
        // No matching initializer, or one that returns null, ends in this exception.
        if (model == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }
        @Suppress("unchecked_cast")
        return model as T
    }

}
