/*
 * Customer contact details, both optional, serializable for the API and parcelable between Android
 * components.
 */
package com.norbedor.android.core.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class Customer(val email: String? = null, val phone: String? = null) : Parcelable
