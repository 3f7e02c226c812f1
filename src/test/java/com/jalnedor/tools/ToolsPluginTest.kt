/*
 * Calls each channel of the tools plug-in through MainActivity's engine as Dart would, and checks
 * the replies against state prepared in Robolectric's shadows: system properties, installed
 * packages, the stored preferences file, a resolvable share activity and the main looper's clock.
 * Proxy properties are process-wide, so clearProxy resets them after every test.
 */
package com.jalnedor.tools

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import com.lordetra.pixverse.call
import com.lordetra.pixverse.launchMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToolsPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh MainActivity per test, whose engine carries the channels under test.
     */
    private val activity = launchMainActivity()

    @After
    fun clearProxy() {
        // System properties outlive a test in the same JVM, so a host left set would make the
        // first proxy assertion non-null.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    @Test
    fun proxyInfoIsTheSystemProxyOrNull() {
        // Nothing is set yet, so the reply is null, not an empty map.
        assertNull(activity.call("com.jalnedor.tools/proxy", "getProxyInfo").single)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "8888")
        // The port string "8888" comes back as the Int 8888.
        assertEquals(mapOf("host" to "127.0.0.1", "port" to 8888), activity.call("com.jalnedor.tools/proxy", "getProxyInfo").single)
    }

    @Test
    fun appCheckerTellsInstalledUnknownAndInvalid() {
        // Robolectric's package manager knows only what is installed here, so com.example.none is
        // unknown.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.chat" })
        val channel = "com.jalnedor.tools/app_checker"
        assertEquals(true, activity.call(channel, "isAppInstalled", mapOf("packageName" to "com.example.chat")).single)
        assertEquals(false, activity.call(channel, "isAppInstalled", mapOf("packageName" to "com.example.none")).single)
        // An empty name is rejected before the package manager is asked.
        assertEquals("error INVALID_PACKAGE", activity.call(channel, "isAppInstalled", mapOf("packageName" to "")).single)
    }

    @Test
    fun keyValueStoreKeepsItemsAcrossPluginInstances() {
        val channel = "com.jalnedor.tools/app_group_kv"
        assertEquals(true, activity.call(channel, "setItem", mapOf("key" to "token", "value" to "abc")).single)
        activity.call(channel, "setItem", mapOf("key" to "user", "value" to "u1"))

        // A second activity builds new plug-in instances; the values come back because both read
        // the same preferences file.
        val again = launchMainActivity()
        assertEquals("abc", again.call(channel, "getItem", mapOf("key" to "token")).single)
        assertEquals(true, again.call(channel, "containsKey", mapOf("key" to "user")).single)
        assertEquals(mapOf("token" to "abc", "user" to "u1"), again.call(channel, "getAllItems").single)

        assertEquals(true, again.call(channel, "removeItem", mapOf("key" to "token")).single)
        assertNull(again.call(channel, "getItem", mapOf("key" to "token")).single)
        assertEquals(true, again.call(channel, "clear").single)
        assertEquals(false, again.call(channel, "containsKey", mapOf("key" to "user")).single)
        // A missing key fails even though a value is given.
        assertEquals("error INVALID_ARGUMENTS", again.call(channel, "setItem", mapOf("value" to "v")).single)
    }

    @Test
    fun shareHandsTheFileToTikTok() {
        // Eight bytes, so the file exists and isFile holds; the .mp4 extension gives the type
        // video/mp4.
        val file = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(8)) }
        val channel = "com.jalnedor.tools/share"
        // No activity resolves the intent yet, so the reply is false rather than an error.
        assertEquals(false, activity.call(channel, "share_tiktok", mapOf("path" to file.path)).single)

        val tiktok = ComponentName("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(tiktok)
        shadowOf(app.packageManager).addIntentFilterForActivity(tiktok,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("video/*") })
        assertEquals(true, activity.call(channel, "share_tiktok", mapOf("path" to file.path)).single)

        val sent = shadowOf(app).nextStartedActivity
        assertEquals("com.zhiliaoapp.musically", sent.`package`)
        assertEquals("video/mp4", sent.type)
        // The authority is the app package plus .fileprovider, and the path is the file's
        // canonical path under a root segment.
        assertEquals(Uri.parse("content://com.lordetra.pixverse.fileprovider/root${file.canonicalPath}"),
            sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // Masked, since NEW_TASK is set on the intent too.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // A path naming no file is an argument error, checked before any intent is built.
        assertEquals("error INVALID_ARGUMENTS", activity.call(channel, "share_tiktok", mapOf("path" to "/none.mp4")).single)
    }

    @Test
    fun playCountryRepliesOnceThenTheTimeoutAddsNone() {
        val replies = activity.call("com.jalnedor.tools/billing", "getPlayCountry")
        // Three seconds of looper time run past the 2 s timeout; all still holds a single null, so
        // the timeout adds no second reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(null), replies.all)
    }

    @Test
    fun gaidIsNullWithoutPlayServices() {
        // Comparing all rather than single shows any extra reply in the failure message.
        assertEquals(listOf(null), activity.call("com.jalnedor.tools/billing", "getGaid").all)
    }
}
