package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized to JSON with accessCode sent as "access_code"; phone keeps its name.
 */
@Serializable
internal data class SubmitPhoneRequest(
    val phone: String,
    @SerialName("access_code") val accessCode: String,
)
