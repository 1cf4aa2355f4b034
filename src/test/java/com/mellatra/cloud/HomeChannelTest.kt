package com.mellatra.cloud

import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeChannelTest {

    private val activity = Robolectric.buildActivity(CloudMainActivity::class.java).setup().get()
    private val dart: DartExecutor = activity.flutterEngine.dartExecutor

    private fun call(method: String, args: Map<String, Any?> = emptyMap()): DartExecutor.Reply {
        val reply = dart.call(HOME, method, args)
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    @Test
    fun getChannelRepliesTheTrimmedAsset() {
        assertEquals(CloudMobileApplication::class.java, RuntimeEnvironment.getApplication().javaClass)
        val reply = call("getChannel")
        assertEquals("success", reply.kind)
        assertEquals("official", reply.value)
    }

    companion object {
        const val HOME = "com.mellatra.cloud/home"
    }
}
