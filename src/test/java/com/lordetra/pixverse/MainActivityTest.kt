/*
 * Checks the channels MainActivity sets up on its own engine besides the plug-ins: the app's
 * channel name, the package check on app.check.install, and that destroying the activity detaches
 * every handler. Calls go through DartSide's call(), as the Dart side would send them.
 */
package com.lordetra.pixverse

import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = launchMainActivity()

    @Test
    fun appChannelAnswersTheManifestChannel() {
        assertEquals("official", activity.call("com.app_channel_info", "getChannel").single)
        // getChannel is the only method this channel answers; any other is notImplemented.
        assertEquals("notImplemented", activity.call("com.app_channel_info", "getVersion").single)
    }

    @Test
    fun checkInstallTellsInstalledUnknownAndInvalid() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.chat" })

        assertEquals(true, activity.call("app.check.install", "isAppInstalled", mapOf("packageName" to "com.example.chat")).single)
        assertEquals(false, activity.call("app.check.install", "isAppInstalled", mapOf("packageName" to "com.example.none")).single)
        // A single space counts as blank, and so does a call with no arguments, whose packageName
        // is null.
        assertEquals("error INVALID_PACKAGE", activity.call("app.check.install", "isAppInstalled", mapOf("packageName" to " ")).single)
        assertEquals("error INVALID_PACKAGE", activity.call("app.check.install", "isAppInstalled").single)
    }

    @Test
    fun channelAssetIsDefaultWhenAbsent() {
        // With no channel asset present, getChannel falls back to "default".
        assertEquals("default", activity.getChannel(activity))
    }

    @Test
    fun destroyedActivityDetachesItsChannels() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val engine = controller.get().flutterEngine
        // The engine outlives the destroyed activity, so its messenger still takes calls, but with
        // the handlers gone each answers notImplemented.
        controller.destroy()
        assertEquals("notImplemented", engine.call("ad_spark", "getPlatformVersion").single)
        assertEquals("notImplemented", engine.call("com.jalnedor.tools/proxy", "getProxyInfo").single)
    }
}
