/*
 * Declares the server endpoints and the single shared OkHttp client that sends them. api() works
 * out the current base URL and reuses the cached ApiService while that URL stays the same. When
 * the URL changes, it builds a new Retrofit on the same client. Every request then passes the
 * interceptor, which rebuilds the URL through SignTool from the bare path and the sorted query
 * parameters.
 */
package com.dorritro.lib.core.http

import com.dorritro.lib.core.bean.response.AppVersionBean
import com.dorritro.lib.core.bean.response.DataResp
import com.dorritro.lib.core.bean.response.PackageDescribe
import com.dorritro.lib.core.bean.response.PackageInfo
import com.dorritro.lib.core.bean.response.PackageRecord
import com.dorritro.lib.core.bean.response.PageData
import com.dorritro.lib.core.bean.response.ResponseReportData
import com.dorritro.lib.core.bean.response.StatementBean
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.http.rxhttp.Url
import com.dorritro.lib.core.http.tool.SignTool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The maker's API calls; every answer is a [DataResp]. */
interface ApiService {
    @GET("app/statement")
    suspend fun statement(@Query("code") code: String): DataResp<StatementBean>

    @GET("app/version")
    suspend fun appVersion(): DataResp<AppVersionBean>

    @FormUrlEncoded
    @POST("app/feedback")
    suspend fun feedback(@Field("content") content: String): DataResp<String>

    /**
     * Form fields travel in the body, so the interceptor, which reads only the URL query, signs
     * this request with an empty parameter map.
     */
    @FormUrlEncoded
    @POST("battery/report/upload")
    suspend fun reportUpload(@Field("deviceSn") deviceSn: String?, @Field("testJson") testJson: String, @Field("time") time: String): DataResp<String>

    @GET("battery/report/query")
    suspend fun reportQuery(@Query("page") page: Int, @Query("pageSize") pageSize: Int): DataResp<PageData<ResponseReportData?>>

    @POST("battery/report/delete")
    suspend fun reportDelete(@Query("id") id: String?): DataResp<String>

    @GET("firmware/package/list")
    suspend fun packageList(@Query("sn") sn: String): DataResp<PageData<PackageRecord>>

    @GET("firmware/package/describe")
    suspend fun packageDescribe(@Query("packageId") packageId: String): DataResp<PackageDescribe>

    @GET("firmware/package/info")
    suspend fun packageInfo(@Query("sn") sn: String, @Query("packageId") packageId: String): DataResp<PackageInfo>
}

/**
 * Retrofit over OkHttp on the base host setting ([SharedManager.getBaseHost], else [Url.baseUrl]).
 * Each request's query is signed by [SignTool.getUrl] and carries the signed-in user's id.
 */
object HttpClient {

    private val okHttp = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        val url = request.url()
        // A sorted map hands the parameters to SignTool in key order, for example page before
        // pageSize. A repeated name keeps only its first value, because queryParameter returns the
        // first one.
        val params = sortedMapOf<String, String>()
        url.queryParameterNames().forEach { params[it] = url.queryParameter(it) ?: "" }
        // The query is removed so that SignTool gets the bare URL and the parameters separately.
        val signed = SignTool.getUrl(url.newBuilder().query(null).build().toString(), params)
        chain.proceed(request.newBuilder().url(signed).header("userId", UserInfoManager.getUserId()).build())
    }.build()

    /**
     * The ApiService paired with the base URL it was built for; the pair is replaced when the base
     * host changes.
     */
    private var api: Pair<String, ApiService>? = null

    /** The client for the current base host. */
    @Synchronized
    fun api(): ApiService {
        // Retrofit requires a base URL ending in "/", so a saved host with no trailing slash or
        // with several ends up with exactly one.
        val base = SharedManager.getBaseHost().ifEmpty { Url.baseUrl }.trimEnd('/') + "/"
        // The cached client is reused only when its base matches; @Synchronized stops two threads
        // from building and storing clients at the same time.
        return api?.takeIf { it.first == base }?.second ?: Retrofit.Builder().baseUrl(base).client(okHttp)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApiService::class.java).also { api = base to it }
    }
}
