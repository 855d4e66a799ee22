package com.norbedor.android.core.api

import android.util.Log
import com.norbedor.android.core.Paystack
import com.norbedor.android.core.api.services.transactions.TransactionApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

internal val apiJson = Json { ignoreUnknownKeys = true }

/**
 * Retrofit over OkHttp against the configured API. The key and the logging switch are read per
 * request, so a rebuilt configuration applies to the next call.
 */
internal fun createTransactionApi(): TransactionApi {
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val config = Paystack.current
            val request = chain.request().newBuilder()
                .header("Authorization", "Bearer ${config.publicKey}")
                .build()
            chain.proceed(request).also { response ->
                if (config.loggingEnabled) Log.d("Paystack", "${request.method} ${request.url} -> ${response.code}")
            }
        }
        .build()
    return Retrofit.Builder()
        .baseUrl(Paystack.current.apiUrl)
        .client(client)
        .addConverterFactory(apiJson.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(TransactionApi::class.java)
}
