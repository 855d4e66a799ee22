/*
 * Wraps a Retrofit Call as an ApiRequest: execute enqueues it and turns each outcome into
 * onSuccess or onError.
 */
package com.norbedor.android.core.api

import com.norbedor.android.core.api.models.PaystackError
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs a Retrofit call. A refusal reaches onError with the message of the API's JSON body.
 */
internal class ApiRequestImpl<T>(private val call: Call<T>) : ApiRequest<T> {

    override fun execute(callback: ApiRequestCallback<T>) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // A successful status with a null body still goes to onError.
                if (response.isSuccessful && body != null) callback.onSuccess(body)
                else callback.onError(PaystackError(errorMessage(response)))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // A throwable with no message falls back to its toString, and the throwable stays
                // attached as the cause.
                callback.onError(PaystackError(t.message ?: t.toString(), t))
            }
        })
    }

    /**
     * Any missing or non-JSON error body or missing message key is caught, giving for example
     * "HTTP 502".
     */
    private fun errorMessage(response: Response<T>): String = runCatching {
        apiJson.parseToJsonElement(response.errorBody()!!.string()).jsonObject["message"]!!.jsonPrimitive.content
    }.getOrDefault("HTTP ${response.code()}")
}
