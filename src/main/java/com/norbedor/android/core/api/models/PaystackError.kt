package com.norbedor.android.core.api.models

/**
 * A failed request, with the API's message when it sent one.
 */
class PaystackError(message: String, cause: Throwable? = null) : Exception(message, cause)
