package com.jj.camera.mihac.api

import com.jj.camera.mihac.App
import com.jj.camera.mihac.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Retrofit client of one content API; `type` picks its base url, a string resource of the app.
 */
class MHRetrofitClient(type: Int) {
    val service: MHApiService = Retrofit.Builder()
        .baseUrl(App.instance.getString(baseUrlRes(type)))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(MHApiService::class.java)

    companion object {
        /** A request's parameters as the screens send them: key, column, page index, page size, fresh token. */
        fun params(key: String, id: String, px: Int, ps: Int): MutableMap<String, Any> = hashMapOf(
            "a" to key, "id" to id, "px" to px, "ps" to ps, "tc" to UUID.randomUUID().toString().replace("-", "")
        )

        private val client by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
        }

        private fun baseUrlRes(type: Int): Int = when (type) {
            4 -> R.string.video_api_url
            else -> throw IllegalArgumentException("no base url for type $type")
        }
    }
}
