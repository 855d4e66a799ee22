/*
 * Key matched by identity, whose computation supplies the value when no ancestor provides it.
 */
package modifier.local

class LocalKey(val computation: () -> Any?)
