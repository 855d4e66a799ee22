package com.norbedor.android.core.api.models

import kotlinx.serialization.Serializable

/**
 * Outcome of the bank's redirect (3DS) page, pushed when the page is done.
 */
@Serializable
data class RedirectAuthResponse(val status: TransactionStatus, val message: String? = null)
