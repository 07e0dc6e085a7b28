package com.android.launcher3.addition.net

import android.util.Log
import com.android.launcher3.R
import com.blankj.utilcode.util.Utils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The project's HTTP client, and the backend's API at the URL of R.string.backend_base_url.
 */
object Http {
    @JvmField
    val client = OkHttpClient()

    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(Utils.getApp().getString(R.string.backend_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}

/**
 * Runs one call of the backend's API. It never throws: a failed call gives a response whose isOk
 * is false and whose data is null.
 */
suspend fun <T> httpCall(block: suspend ApiService.(ApiService) -> BaseResp<T>): BaseResp<T> {
    return try {
        Http.api.block(Http.api)
    } catch (e: Exception) {
        Log.e("httpCall", "backend call failed: $e")
        BaseResp()
    }
}
