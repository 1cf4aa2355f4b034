package com.baidu.boosterhttp.network

import java.io.IOException

import okhttp3.Headers

/**
 * Outcome of a Retrofit call made through [NetworkResponseAdapterFactory]: a body, an error from
 * the server, a network failure or anything else that went wrong.
 */
sealed class NetworkResponse<out S, out E> {

    data class Success<S>(val body: S, val headers: Headers?, val code: Int) : NetworkResponse<S, Nothing>()

    data class ServerError<E>(val body: E?, val code: Int, val headers: Headers?) : NetworkResponse<Nothing, E>()

    data class NetworkError(val error: IOException) : NetworkResponse<Nothing, Nothing>()

    data class UnknownError(val error: Throwable, val code: Int? = null, val headers: Headers? = null) :
        NetworkResponse<Nothing, Nothing>()
}

/**
 * The body of a success, else null.
 */
operator fun <S, E> NetworkResponse<S, E>.invoke(): S? {
    return if (this is NetworkResponse.Success) body else null
}
