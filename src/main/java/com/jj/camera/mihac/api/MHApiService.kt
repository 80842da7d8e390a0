package com.jj.camera.mihac.api

import com.jj.camera.mihac.ui.callshow.VideoListBean
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * The video API. Every call takes the caller's parameters: a (the app's key), id (column),
 * px (page index), ps (page size) and tc (a fresh token).
 */
interface MHApiService {
    @GET("video/sub")
    suspend fun getVideoSub(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoSubBean

    @GET("video/list")
    suspend fun getVideoList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoListBean
}
