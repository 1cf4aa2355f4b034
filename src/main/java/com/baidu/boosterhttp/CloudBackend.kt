/*
 * Builds one Retrofit client when the object is first used and exposes a single POST that fetches
 * server tokens for instance codes. getServerToken packs its arguments into a map sent as the JSON
 * body. It unwraps the NetworkResponse through invoke, and turns a null result or any exception
 * into an empty response object.
 */
package com.baidu.boosterhttp

import com.mellatra.cloud.utils.LogUtils
import com.baidu.boosterhttp.network.NetworkResponse
import com.baidu.boosterhttp.network.NetworkResponseAdapterFactory
import com.baidu.boosterhttp.network.invoke
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

object CloudBackend {

    // The system property booster.backend.url points the client at another server.
    private const val BACKEND_URL = "https://apitest.example"

    private lateinit var configService: ConfigService

    private lateinit var configRetrofit: Retrofit

    /**
     * A failure in this block leaves configService uninitialized. The later access then throws,
     * and the catch in getServerToken returns an empty response.
     */
    init {
        try {
            val loggingInterceptor =  HttpLoggingInterceptor()
            // LogUtils.debug is read only once, here, so changing it later does not alter this
            // client's logging.
            if (LogUtils.debug) {
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            } else {
                loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            }
            configRetrofit = Retrofit.Builder()
                .addCallAdapterFactory(NetworkResponseAdapterFactory())
                .baseUrl(System.getProperty("booster.backend.url", BACKEND_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClient().newBuilder().addInterceptor(loggingInterceptor).build())
                .build()

            configService = configRetrofit.create(ConfigService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 鉴权接口，失败时返回空的响应对象
     * */
    suspend fun getServerToken(uuid: String?, instanceCodes: Array<String>?, onlineTime: Long, grantControl: String?): CloudMobileServiceTokenResponse {

        return try {
            // The map keys become the JSON field names that the endpoint reads.
            val hashMap: HashMap<String, Any?> = HashMap()
            hashMap["uuid"] = uuid
            hashMap["instanceCodes"] = instanceCodes
            hashMap["onlineTime"] = onlineTime
            hashMap["grantControl"] = grantControl

            configService.getServerToken(hashMap).invoke() ?: CloudMobileServiceTokenResponse()
        } catch (cause: Exception) {
            CloudMobileServiceTokenResponse()
        }
    }

    interface ConfigService {

        /**
         * The leading slash makes Retrofit resolve this path against the host root, ignoring any
         * path segment in the base URL.
         */
        @POST("/v1/cloud/getServerToken")
        suspend fun getServerToken(@Body hashMap: HashMap<String, Any?>): NetworkResponse<CloudMobileServiceTokenResponse, Unit>
    }
}
