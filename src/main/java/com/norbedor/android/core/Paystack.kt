package com.norbedor.android.core

// Placeholder until the payment sheet lands (issue 3): holds the configuration the bridge builds.
object Paystack {
    @Volatile
    var publicKey: String? = null
        private set

    @JvmStatic
    fun builder() = Builder()

    class Builder {
        private var publicKey: String? = null

        fun setPublicKey(publicKey: String) = apply { this.publicKey = publicKey }

        fun setLoggingEnabled(enabled: Boolean) = this

        fun build() {
            Paystack.publicKey = publicKey
        }
    }
}
