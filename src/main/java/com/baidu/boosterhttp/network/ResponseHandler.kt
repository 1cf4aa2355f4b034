/*
 * Maps a Retrofit response onto a NetworkResponse and carries the headers and HTTP code into every
 * result. For a failed response, the error body goes through the given converter into ServerError.
 * If the converter throws, the result is UnknownError, and a missing error body gives
 * ServerError(null).
 */
package com.baidu.boosterhttp.network

import java.lang.reflect.Type

import okhttp3.Headers
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Response

object ResponseHandler {
    @Suppress("UNCHECKED_CAST")
    fun <S, E> handle(
        response: Response<S>,
        successBodyType: Type, // 成功的时候，body的类型
        errorConverter: Converter<ResponseBody, E>,
    ): NetworkResponse<S, E> {
        val body = response.body()
        val headers: Headers = response.headers()
        val code = response.code()
        val errorBody = response.errorBody()
        if (response.isSuccessful) {
            return if (body != null) {
                NetworkResponse.Success(body, headers, code)
            } else {
                // An empty body counts as success only when the body type is Unit, so a 204 on a
                // Unit call gives Success(Unit). The cast is unchecked because S is erased at
                // runtime.
                if (successBodyType == Unit::class.java) {
                    NetworkResponse.Success(Unit as S, headers, code)
                } else {
                    NetworkResponse.ServerError(null, code, headers)
                }
            }
        } else {
            return try {
                //把错误的流数据，通过err的Convert转换为错误的对象
                val error = errorBody?.let { errorConverter.convert(it) }
                NetworkResponse.ServerError(error, code, headers)
            } catch (e: Exception) {
                NetworkResponse.UnknownError(e, code, headers)
            }
        }
    }
}
