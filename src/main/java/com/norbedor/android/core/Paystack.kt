package com.norbedor.android.core

/**
 * The SDK's configuration. build() installs it for every later request, and may be called again
 * when the merchant's key changes.
 */
class Paystack private constructor(
    val publicKey: String,
    val loggingEnabled: Boolean,
) {
    // The payment API and the Pusher app that carries its transaction events.
    val apiUrl: String = "https://api.norbedor.com/"
    val pusherKey: String = "norbedor-events"

    class Builder {
        private var publicKey: String? = null
        private var loggingEnabled = false

        fun setPublicKey(publicKey: String) = apply { this.publicKey = publicKey }

        fun setLoggingEnabled(enabled: Boolean) = apply { loggingEnabled = enabled }

        fun build(): Paystack {
            val key = requireNotNull(publicKey) { "A public key is required" }
            return Paystack(key, loggingEnabled).also { config = it }
        }
    }

    companion object {
        @Volatile
        private var config: Paystack? = null

        @JvmStatic
        fun builder() = Builder()

        @JvmStatic
        val current: Paystack
            get() = checkNotNull(config) { "Paystack is not configured: call Paystack.builder()...build()" }
    }
}
