/*
 * Request body for the address step; CardPaymentsServiceImpl fills accessCode with the charge's
 * reference string.
 */
package com.norbedor.android.core.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SubmitAddressRequest(
    @SerialName("access_code") val accessCode: String,
    val address: String,
    val city: String,
    val state: String,
    @SerialName("zip_code") val zipCode: String,
)
