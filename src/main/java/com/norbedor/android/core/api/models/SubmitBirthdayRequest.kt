package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized to JSON with accessCode sent as "access_code"; birthday keeps its name.
 */
@Serializable
internal data class SubmitBirthdayRequest(
    @SerialName("access_code") val accessCode: String,
    val birthday: String,
)
