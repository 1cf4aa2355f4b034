/*
 * Adapts Retrofit methods declared as Call<NetworkResponse<S, E>>, the form a suspend function
 * returning NetworkResponse<S, E> takes, so that each outcome arrives as a value. get checks the
 * declared type, pulls out S and E, and asks Retrofit for a converter for E. The adapter then has
 * Retrofit parse bodies as S and wraps each Call<S> in NetworkResponseCall. That wrapper hands
 * every response, with S and the converter, to ResponseHandler.handle and turns thrown errors into
 * NetworkError or UnknownError, while cancellation, request and timeout come from the wrapped
 * call.
 */
package com.baidu.boosterhttp.network

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets a suspend function return NetworkResponse<S, E>: each response goes to [ResponseHandler],
 * and a failure becomes a NetworkError (I/O) or an UnknownError instead of an exception.
 */
class NetworkResponseAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory, so any other return type,
        // or a raw Call, is left alone.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) {
            return null
        }
        val responseType = getParameterUpperBound(0, returnType)
        if (getRawType(responseType) != NetworkResponse::class.java || responseType !is ParameterizedType) {
            return null
        }
        val successBodyType = getParameterUpperBound(0, responseType)
        val errorBodyType = getParameterUpperBound(1, responseType)
        // Passing null as the factory to skip asks for the first registered converter that can
        // read E from an error body; it is resolved once here, not once per call.
        val errorConverter = retrofit.nextResponseBodyConverter<Any>(null, errorBodyType, annotations)
        return NetworkResponseAdapter<Any, Any>(successBodyType, errorConverter)
    }

    private class NetworkResponseAdapter<S, E>(
        private val successBodyType: Type,
        private val errorConverter: Converter<ResponseBody, E>,
    ) : CallAdapter<S, Call<NetworkResponse<S, E>>> {

        /**
         * Retrofit builds the wrapped Call<S> with this type, so its body converter parses S, not
         * NetworkResponse.
         */
        override fun responseType(): Type = successBodyType

        override fun adapt(call: Call<S>): Call<NetworkResponse<S, E>> =
            NetworkResponseCall(call, successBodyType, errorConverter)
    }

    private class NetworkResponseCall<S, E>(
        private val delegate: Call<S>,
        private val successBodyType: Type,
        private val errorConverter: Converter<ResponseBody, E>,
    ) : Call<NetworkResponse<S, E>> {

        override fun enqueue(callback: Callback<NetworkResponse<S, E>>) {
            // Both outcomes of the delegate go to callback.onResponse wrapped in Response.success,
            // so callers never see onFailure and an awaiting suspend function gets a value instead
            // of an exception.
            delegate.enqueue(object : Callback<S> {
                override fun onResponse(call: Call<S>, response: Response<S>) {
                    callback.onResponse(
                        this@NetworkResponseCall,
                        Response.success(ResponseHandler.handle(response, successBodyType, errorConverter))
                    )
                }

                override fun onFailure(call: Call<S>, t: Throwable) {
                    callback.onResponse(this@NetworkResponseCall, Response.success(failure(t)))
                }
            })
        }

        override fun execute(): Response<NetworkResponse<S, E>> {
            val result = try {
                // The catch also covers anything thrown by handle itself, not only by the
                // delegate's execute.
                ResponseHandler.handle(delegate.execute(), successBodyType, errorConverter)
            } catch (t: Throwable) {
                failure(t)
            }
            return Response.success(result)
        }

        /**
         * An IOException becomes NetworkError; any other throwable becomes UnknownError with no
         * code or headers.
         */
        private fun failure(t: Throwable): NetworkResponse<S, E> =
            if (t is IOException) NetworkResponse.NetworkError(t) else NetworkResponse.UnknownError(t)

        /**
         * A Retrofit call runs only once, so a clone wraps a fresh clone of the delegate with the
         * same type and converter.
         */
        override fun clone(): Call<NetworkResponse<S, E>> =
            NetworkResponseCall(delegate.clone(), successBodyType, errorConverter)

        override fun isExecuted(): Boolean = delegate.isExecuted

        override fun cancel() = delegate.cancel()

        override fun isCanceled(): Boolean = delegate.isCanceled

        override fun request(): Request = delegate.request()

        override fun timeout(): Timeout = delegate.timeout()
    }
}
