/*
 * Tests the HTTP layer against two kinds of local server. One is the shared CloudApi server, which
 * issues a token for each pad code and records operations. The others are throwaway loopback
 * servers from serve, which answer every path with one fixed status and body. CloudEngine and the
 * BoosterBackend alias are called inside runBlocking, and the probe test checks which
 * NetworkResponse subtype each status and body become.
 */
package com.mellatra.cloud.http

import com.baidu.boosterhttp.network.NetworkResponse
import com.baidu.boosterhttp.network.NetworkResponseAdapterFactory
import com.mellatra.cloud.CloudApi
import com.mellatra.cloud.serve
import com.mellatra.cloud.url
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import com.baidu.boosterhttp.CloudBackend as BoosterBackend

class CloudApiTest {

    /**
     * Reading CloudApi.server starts the shared server on first use and sets the backend URL
     * properties before any test here calls out.
     */
    private val server = CloudApi.server

    @Test
    fun getServerTokenGivesTheFirstToken() = runBlocking {
        val token = CloudEngine.getServerToken("uuid", arrayOf("pad-1", "pad-2"), 0, null)
        assertEquals(CloudApi.server.tokenOf("pad-1"), token)
        assertNull(CloudEngine.getServerToken("uuid", emptyArray(), 0, null))
    }

    @Test
    fun getServerTokenIsNullWhenTheServerFails() = runBlocking {
        // The finally block puts failStatus back to 0 even when the assertion throws, because
        // every other test uses this same server object.
        server.failStatus = 500
        try {
            assertNull(CloudEngine.getServerToken("uuid", arrayOf("pad-1"), 0, null))
        } finally {
            server.failStatus = 0
        }
    }

    @Test
    fun appOperateIsTrueOnceTheServerRecordsIt() = runBlocking {
        assertTrue(CloudEngine.appOperate("com.game", arrayOf("pad-9"), "install"))
        val operation = CloudApi.server.operations().last()
        assertEquals(listOf("pad-9", "com.game", "install"), listOf(operation.padCode, operation.packageName, operation.operateType))
        assertFalse(CloudEngine.appOperate("com.game", null, "install"))
    }

    @Test
    fun boosterBackendGetServerToken() = runBlocking {
        val response = BoosterBackend.getServerToken("uuid", arrayOf("pad-3"), 60, "1")
        assertTrue(response.success)
        assertEquals(CloudApi.server.tokenOf("pad-3"), response.cusData!!.cusSuccessList!!.single().cusServerToken)
    }

    class Body(val value: String? = null)
    class Problem(val reason: String? = null)

    interface Probe {
        @GET("/probe")
        suspend fun probe(): NetworkResponse<Body, Problem>
    }

    /**
     * Starts a server answering every path with this status and body, makes one request, and stops
     * it in finally so its port is freed even if the request throws.
     */
    private fun probe(status: Int, body: String): NetworkResponse<Body, Problem> {
        val stub = serve(body.toByteArray(), status)
        try {
            return probeAt(stub.url())
        } finally {
            stub.stop(0)
        }
    }

    private fun probeAt(url: String) = runBlocking {
        Retrofit.Builder().baseUrl(url)
            .addCallAdapterFactory(NetworkResponseAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(Probe::class.java).probe()
    }

    @Test
    fun adapterSortsEachResponse() {
        assertEquals("ok", (probe(200, """{"value":"ok"}""") as NetworkResponse.Success).body.value)
        // An empty 204 reply has no body to convert, so it is a ServerError with a null body;
        // copy(headers = null) drops the headers so equals compares only the other two fields.
        assertEquals(NetworkResponse.ServerError(null, 204, null), (probe(204, "") as NetworkResponse.ServerError).copy(headers = null))
        val error = probe(400, """{"reason":"bad"}""") as NetworkResponse.ServerError
        assertEquals(400 to "bad", error.code to error.body!!.reason)
        // A 500 whose body is not JSON cannot be read into Problem, so it becomes UnknownError and
        // still carries the code.
        assertEquals(500, (probe(500, "not json") as NetworkResponse.UnknownError).code)
        // A server started and stopped at once leaves nothing listening, so the request fails
        // before any HTTP reply and must come back as NetworkError.
        val closed = serve(ByteArray(0)).also { it.stop(0) }
        assertTrue(probeAt(closed.url()) is NetworkResponse.NetworkError)
    }
}
