/*
 * Provides one value for one key, matched by identity; provider must be set first, and any other
 * key makes getCurrent throw.
 */
package modifier.local

import common.ModifierNodeBase

class LocalProviderNode : ModifierNodeBase() {

    lateinit var provider: ProvidedValue

    override fun getCurrent(key: LocalKey): Any? {
        check(key === provider.key)
        return provider.value
    }

    override fun provides(key: LocalKey)
            = key === provider.key

}
