/*
 * Hosts the Flutter engine and answers two method channels from Dart. On CHANNEL, getChannel
 * returns a channel string taken from the app's manifest meta-data. On CHANNEL_CHECK_INSTALL, the
 * handler validates the packageName argument and asks isAppInstalled whether that package is
 * present. Any other method name gets notImplemented. getChannel(Context) is a separate reader
 * that takes the channel from an asset file instead.
 */
package com.lordetra.pixverse

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.IOException

class MainActivity : FlutterFragmentActivity() {
    private val CHANNEL = "com.app_channel_info"
    private val CHANNEL_CHECK_INSTALL = "app.check.install"
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result ->
                if (call.method == "getChannel") {
                    try {
                        // Meta-data is only filled when GET_META_DATA is passed. A null bundle or
                        // an absent key yields "unknown", and any lookup exception becomes an
                        // ERROR result rather than a crash.
                        val ai = applicationContext.packageManager.getApplicationInfo(
                            packageName,
                            PackageManager.GET_META_DATA
                        )
                        val bundle = ai.metaData
                        val channel = bundle?.getString("UMENG_CHANNEL") ?: "unknown"
                        result.success(channel)
                    } catch (e: Exception) {
                        result.error("ERROR", "读取渠道失败", null)
                    }
                } else {
                    result.notImplemented()
                }
            }
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL_CHECK_INSTALL)
            .setMethodCallHandler { call, result ->
                if (call.method == "isAppInstalled") {
                    val packageName = call.argument<String?>("packageName")

                    // Null, empty or whitespace-only names are rejected with INVALID_PACKAGE
                    // before any lookup, so isAppInstalled receives only a non-null name here.
                    if (packageName.isNullOrBlank()) {
                        result.error("INVALID_PACKAGE", "Package name is null or empty", null)
                        return@setMethodCallHandler
                    }

                    val isInstalled = isAppInstalled(this@MainActivity, packageName)
                    result.success(isInstalled)
                } else {
                    result.notImplemented()
                }
            }
    }

    /**
     * Counts a package as installed when getPackageInfo finds it. On NameNotFoundException it
     * falls back to whether a launch intent resolves, and any other exception returns false. For
     * example, a name with no package info but a resolvable launch intent still returns true.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        // Guards direct callers, which skip the channel handler's blank check.
        if (packageName.isBlank()) return false

        return try {
            // API 33 and above use the PackageInfoFlags overload, and older versions take the
            // int-flag form; both pass no extra flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                context.packageManager.getPackageInfo(packageName, 0)
            }
            true
        } catch (e: PackageManager.NameNotFoundException) {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            launchIntent != null
        } catch (e: Exception) {
            false
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d("MainActivity", "onStart JCollectionAuth.setAuth false")
    }

    /**
     * Reads the whole channel asset as text without trimming, so a trailing newline stays in the
     * result. A missing or unreadable asset prints the IOException and returns "default".
     */
    fun getChannel(context: Context): String {
        var channel: String? = null
        try {
            context.assets.open("channel").use { inputStream ->
                channel = inputStream.bufferedReader().use { reader -> reader.readText() }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return channel ?: "default"
    }
}
