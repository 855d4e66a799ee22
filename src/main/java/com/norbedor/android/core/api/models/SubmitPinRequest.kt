package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized to JSON with accessCode sent as "access_code"; pin keeps its name.
 */
@Serializable
internal data class SubmitPinRequest(
    @SerialName("access_code") val accessCode: String,
    val pin: String,
)
