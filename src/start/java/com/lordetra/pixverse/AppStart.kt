/*
 * The app's start under Robolectric, as a phone runs it: the launcher activity that the manifest
 * names, its privacy popup and 同意, then MainActivity. Then, as the Dart side, each call of the
 * calls file (-Dcalls=FILE: one call a line, "channel method [JSON arguments]") goes through
 * MainActivity's engine and its reply is printed. Last comes the login-page library's example.
 */
package com.lordetra.pixverse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import fl.aliyun.number.auth.LoginPageExample
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        println("== launching $launcher")
        launch.setClassName(app, launcher)
        Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity::class.java), launch).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        val popup = shadowOf(app).latestPopupWindow.contentView
        println("== privacy popup: " + popup.findViewById<TextView>(R.id.tvContent).text)
        println("== tapping " + popup.findViewById<TextView>(R.id.btnRight).text)
        popup.findViewById<View>(R.id.btnRight).performClick()

        val next = shadowOf(app).nextStartedActivity
        val main = Robolectric.buildActivity(
            Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        println("== ${main.javaClass.simpleName} running")

        val messenger = (main as FlutterFragmentActivity).flutterEngine.dartExecutor.binaryMessenger
        File(System.getProperty("calls")).readLines()
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { call(messenger, it) }

        println("== login-page library example")
        LoginPageExample.run()
    }

    private fun call(messenger: BinaryMessenger, line: String) {
        val parts = line.split(Regex("\\s+"), 3)
        val arguments = parts.getOrNull(2)?.let { decode(JSONTokener(it).nextValue()) }
        println("-> ${parts[0]} ${parts[1]} ${arguments ?: ""}")
        var reply: String? = null
        messenger.send(parts[0], MethodCall(parts[1], arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = "success: $result"
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error: $errorCode $errorMessage"
            }

            override fun notImplemented() {
                reply = "notImplemented"
            }
        })
        // Billing answers within 2 s of the main looper's clock; the advertising id comes from
        // another thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (reply == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        println("<- ${reply ?: "no reply"}")
    }

    /** JSON objects and arrays arrive as Map and List, as Flutter's standard codec delivers them. */
    private fun decode(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { decode(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { decode(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
