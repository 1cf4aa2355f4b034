package com.mellatra.cloud

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import standin.CloudApiServer
import io.flutter.embedding.engine.dart.DartExecutor
import java.net.InetSocketAddress
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.widget.TextView

const val HOME = "com.mellatra.cloud/home"
const val UPLOAD = "com.mellatra.cloud/upload"

/** Runs the main looper until [done] holds, letting background threads reply meanwhile. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

fun DartExecutor.callAndWait(channel: String, method: String, args: Map<String, Any?> = emptyMap()): DartExecutor.Reply {
    val reply = call(channel, method, args)
    idleUntil { reply.isAnswered }
    return reply
}

/** A loopback HTTP server answering every path with [body]. */
fun serve(body: ByteArray, status: Int = 200): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

fun HttpServer.url(path: String = "/") = "http://127.0.0.1:${address.port}$path"

/** The cloud API stand-in that both CloudBackends of this class loader are pointed at. */
object CloudApi {
    val server: CloudApiServer = CloudApiServer.start(0).also {
        System.setProperty("cloud.backend.url", it.url())
        System.setProperty("booster.backend.url", it.url())
    }
}

/** The text of the latest toast, whether shown with a text or with ToastHelper's view. */
fun latestToast(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    return toast.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
}
