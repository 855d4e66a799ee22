/*
 * Copies the entries of initialExtras into map at construction; a missing key reads as null.
 */
package viewmodel

class MutableExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {

    init {
        map.putAll(initialExtras.map)
    }

    override fun <T> get(key: Key<T>): T? {
        @Suppress("unchecked_cast")
        return map.get(key) as T
    }

}
