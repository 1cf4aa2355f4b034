// The app's start, in place of the host (Android through Robolectric, and the Flutter screen's
// Dart side). It starts the stand-in servers on loopback, boots CloudMobileApplication and
// CloudMainActivity as a launcher would, then plays the Dart side's actions from a file, one a
// line:
//   home|upload <method> <JSON arguments>   call a method channel and print the reply
//   click <view id name>                    click a view of the top dialog, popup or activity
//   back                                    press back on the top activity
//   wait <ms>                               let time pass
// It prints each reply, every call the app makes towards Dart, every toast and every activity
// started or finished. Options before the file: --shortcut-url URL, --data URI (an external
// link). Run: mvn -q test-compile exec:java -Dexec.args="[options] FILE"
package standin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.mellatra.cloud.CloudMainActivity
import com.mellatra.cloud.R
import io.flutter.embedding.engine.dart.DartExecutor
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        var i = 0
        while (i < args.size - 1 && args[i].startsWith("--")) {
            System.setProperty("start." + args[i].removePrefix("--"), args[i + 1])
            i += 2
        }
        require(i < args.size) { "usage: [--shortcut-url URL] [--data URI] FILE" }
        System.setProperty("start.file", File(args[i]).absolutePath)
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        System.setProperty("robolectric.createActivityContexts", "true")
        val result = JUnitCore().run(StartScript::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class StartScript {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val activities = ArrayList<ActivityController<out Activity>>()
    private val pending = ArrayList<Pair<String, DartExecutor.Reply>>()
    private lateinit var dart: DartExecutor
    private var toastsShown = 0
    private var callsShown = 0

    @Test
    fun run() {
        val cloudApi = CloudApiServer.start(0)
        System.setProperty("cloud.backend.url", cloudApi.url())
        System.setProperty("booster.backend.url", cloudApi.url())
        val bos = BosServer.start()
        println("cloud API stand-in: ${cloudApi.url()}")
        println("BOS stand-in endpoint: ${bos.endpoint()}")
        try {
            val launch = Intent(app, CloudMainActivity::class.java)
            System.getProperty("start.data")?.let { launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
                ?: launch.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            System.getProperty("start.shortcut-url")?.let { launch.putExtra("shortcut_url", it) }
            val main = Robolectric.buildActivity(CloudMainActivity::class.java, launch).setup()
            activities.add(main)
            dart = main.get().flutterEngine.dartExecutor
            println("started ${CloudMainActivity::class.java.name}")
            settle(500)
            for (line in File(System.getProperty("start.file")).readLines().map { it.trim() }) {
                if (line.isEmpty() || line.startsWith("#")) continue
                println("> $line")
                act(line)
            }
            pending.forEach { println("${it.first}: no reply") }
        } finally {
            cloudApi.stop()
            bos.stop()
        }
    }

    private fun act(line: String) {
        val words = line.split(Regex("\\s+"), limit = 3)
        when (words[0]) {
            "home", "upload" -> {
                val arguments = if (words.size > 2) toKotlin(JSONObject(words[2])) else emptyMap<String, Any?>()
                pending.add(words[1] to dart.call("com.mellatra.cloud/" + words[0], words[1], arguments))
                settle(3000) { pending.isEmpty() }
            }
            "click" -> {
                val id = app.resources.getIdentifier(words[1], "id", app.packageName)
                val view = listOfNotNull(
                    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView,
                    shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView,
                    top().window.decorView
                ).firstNotNullOfOrNull { it.findViewById<View>(id) }
                if (view == null) println("no view ${words[1]}") else view.performClick()
                settle(500)
            }
            "back" -> {
                top().onBackPressed()
                settle(500)
            }
            "wait" -> settle(words[1].toLong())
            else -> println("unknown action: $line")
        }
    }

    private fun top(): Activity = activities.last().get()

    /** Lets [ms] pass on the main looper and in real time, printing what happens meanwhile. */
    private fun settle(ms: Long, done: () -> Boolean = { false }) {
        var left = ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            report()
            if (left <= 0 || done()) return
            Thread.sleep(20)
            left -= 20
        }
    }

    private fun report() {
        pending.removeAll { (method, reply) ->
            if (reply.isAnswered) {
                when (reply.kind) {
                    "success" -> println("$method: success ${json(reply.value)}")
                    "error" -> println("$method: error ${reply.errorCode} ${reply.errorMessage}")
                    else -> println("$method: notImplemented")
                }
            }
            reply.isAnswered
        }
        val calls = dart.invocations()
        calls.drop(callsShown).forEach { println("to Dart: ${it.channel} ${it.method} ${json(it.arguments)}") }
        callsShown = calls.size
        val toasts = shadowOf(app).shownToasts
        for (toast in toasts.drop(toastsShown)) {
            // A toast shown with a text has no view; it is the latest one, as this runs every 20 ms.
            val text = toast.view?.findViewById<TextView>(R.id.tv_toast)?.text ?: ShadowToast.getTextOfLatestToast()
            println("toast: $text")
        }
        toastsShown = toasts.size
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            activities.add(Robolectric.buildActivity(type, intent).setup())
            println("started ${type.name}")
        }
        activities.filter { it.get().isFinishing }.forEach {
            it.pause().stop().destroy()
            activities.remove(it)
            println("finished ${it.get().javaClass.name}")
        }
    }

    private fun toKotlin(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toKotlin(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toKotlin(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    private fun json(value: Any?): String = when (value) {
        null -> "null"
        is ByteArray -> JSONObject.quote(Base64.encodeToString(value, Base64.NO_WRAP))
        is String -> JSONObject.quote(value)
        else -> JSONObject.wrap(value).toString()
    }
}
