/*
 * Provider that provides no key; getCurrent always throws, so callers check provides first, as
 * LocalResolver.resolve does.
 */
package modifier.local

import common.ModifierNodeBase

object EmptyLocalProvider : ModifierNodeBase() {

    override fun getCurrent(key: LocalKey): Any? {
        throw IllegalStateException("")
    }

    override fun provides(key: LocalKey)
            = false

}
