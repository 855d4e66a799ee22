/*
 * Carries an access code and an optional encrypted card string, serialized under the access_code
 * and card keys.
 */
package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChargeRequest(
    @SerialName("access_code")
    val accessCode: String,

    @SerialName("card")
    val encryptedCardData: String?
)
