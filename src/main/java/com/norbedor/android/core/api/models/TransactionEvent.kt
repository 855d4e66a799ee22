package com.norbedor.android.core.api.models

import kotlinx.serialization.Serializable

/**
 * Pushed when a charge settles.
 */
@Serializable
data class TransactionEvent(val status: TransactionStatus, val message: String? = null)
