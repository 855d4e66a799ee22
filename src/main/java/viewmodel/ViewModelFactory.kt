package viewmodel

import androidx.lifecycle.s_2
import androidx.lifecycle.w0_2

class ViewModelFactory(vararg val initializers: ViewModelInitializer<*>) : w0_2 {

    /**
     * Any initializer whose clazz equals modelClass produces a model. With no match, create throws
     * IllegalArgumentException naming the class.
     */
    override fun <T : s_2> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        var model1: s_2? = null
        initializers.forEach {
            if (it.clazz == modelClass) {
                model1 = it.initializer.invoke(extras) as s_2?
            }
        }
        if (model1 == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }
        @Suppress("unchecked_cast")
        return model1 as T
    }

}
