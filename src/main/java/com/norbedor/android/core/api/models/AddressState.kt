package com.norbedor.android.core.api.models

import kotlinx.serialization.Serializable

/**
 * One state of a country, as the address step lists it; code is what is submitted.
 */
@Serializable
data class AddressState(val name: String, val code: String)
