/*
 * Singleton HTTP client that posts JSON map bodies to a token endpoint and an app-operation
 * endpoint. Its init block builds Retrofit once, with a NetworkResponse call adapter, a Gson
 * converter and an OkHttp client with basic logging. Each request fills a HashMap, awaits the call
 * and replaces a null result or any exception with an empty response object, so callers get a
 * value rather than an error.
 */
package com.mellatra.cloud.http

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

    // The system property cloud.backend.url points the client at another server.
    private const val BACKEND_URL = "https://cloud-api.example"

    /**
     * If setup in init throws, these stay unassigned; accessing configService then throws inside
     * each call's try, which returns an empty response.
     */
    private lateinit var configRetrofit:Retrofit
    private lateinit var configService: ConfigService

    init {
        try {
            val interceptor = HttpLoggingInterceptor()
            // BASIC logs request and response lines without headers or bodies.
            interceptor.level = HttpLoggingInterceptor.Level.BASIC
            configRetrofit = Retrofit.Builder()
                .addCallAdapterFactory(NetworkResponseAdapterFactory())
                .baseUrl(System.getProperty("cloud.backend.url", BACKEND_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(
                    OkHttpClient().newBuilder()
                        .addInterceptor(interceptor).build()
                )
                .build()
            configService = configRetrofit.create(ConfigService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun getServerToken(uuid: String?, instanceCodes: Array<String>?, onlineTime: Long, grantControl: String?): CloudMobileServiceToken {
        return try {
            val map = HashMap<String, Any?>()
            map["uuid"] = uuid
            map["instanceCodes"] = instanceCodes
            map["onlineTime"] = onlineTime
            map["grantControl"] = grantControl
            // A null from invoke() becomes an empty token object whose result is null, which the
            // repository turns into a null token.
            configService.getServerToken(map).invoke() ?: CloudMobileServiceToken()
        } catch (e: Exception) {
            CloudMobileServiceToken()
        }
    }

    suspend fun appOperate(packageName: String?, padCodes: Array<String>?, operateType: String?): CloudOperate {
        return try {
            val map = HashMap<String, Any?>()
            map["packageName"] = packageName
            map["padCodes"] = padCodes
            map["operateType"] = operateType
            configService.appOperate(map).invoke() ?: CloudOperate()
        } catch (e: Exception) {
            CloudOperate()
        }
    }

    interface ConfigService {
        /**
         * Paths starting with a slash resolve from the host root, dropping any path in the base
         * URL.
         */
        @POST("/cloud/auth/getServerToken")
        suspend fun getServerToken(@Body map: HashMap<String, Any?>): NetworkResponse<CloudMobileServiceToken, Unit>

        @POST("/cloud/apps/appOperate")
        suspend fun appOperate(@Body map: HashMap<String, Any?>): NetworkResponse<CloudOperate, Unit>
    }

}
