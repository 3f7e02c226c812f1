package com.lordetra.pixverse

import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Every reply that one call received: a success value, "error CODE", or "notImplemented". */
class Replies : MethodChannel.Result {
    val all = mutableListOf<Any?>()
    val single: Any? get() = all.single()

    override fun success(result: Any?) {
        all += result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        all += "error $errorCode"
    }

    override fun notImplemented() {
        all += "notImplemented"
    }
}

fun launchMainActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Delivers a call as the Dart side does, and idles the main looper until it is answered. */
fun FlutterEngine.call(channel: String, method: String, arguments: Any? = null): Replies {
    val replies = Replies()
    dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments), replies)
    val deadline = System.currentTimeMillis() + 5_000
    while (replies.all.isEmpty() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    return replies
}

fun MainActivity.call(channel: String, method: String, arguments: Any? = null) =
    flutterEngine.call(channel, method, arguments)
