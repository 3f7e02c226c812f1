/*
 * Checks LauncherActivity's start flow under Robolectric: the privacy popup that appears after a
 * delay, agreeing or declining it, and the direct hand-off to MainActivity on later runs, on deep
 * links and when the launch only brings the task to the front. State is shared with the Dart side
 * through the FlutterSharedPreferences file, where flutter.isFirstInstall decides whether the
 * popup shows. Popup timing is measured on the main looper's clock, which each test advances by
 * hand.
 */
package com.lordetra.pixverse

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.jiguang.api.utils.JCollectionAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Permission
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The flutter. key prefix lets the Dart side read the same flag.
     */
    private val prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    private fun launch(intent: Intent = Intent()) =
        Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()

    /**
     * Advances the looper by millis and returns the newest popup's view, or null if none has
     * shown; successive calls add up, so 400 then 200 reach 600 ms.
     */
    private fun popupAfter(millis: Long): View? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        return shadowOf(app).latestPopupWindow?.contentView
    }

    @Test
    fun appStartTurnsDataCollectionOff() {
        // Starting the application alone turns collection off; no activity is launched here.
        assertFalse(JCollectionAuth.getAuth(app))
    }

    @Test
    fun firstRunShowsPopupAndAgreeOpensMainActivity() {
        val activity = launch()
        // Nothing at 400 ms but a popup by 600 ms, so the delay lies between the two.
        assertNull(popupAfter(400))
        val popup = popupAfter(200)!!
        assertTrue(popup.findViewById<TextView>(R.id.tvContent).text.contains("《隐私政策》"))

        popup.findViewById<View>(R.id.btnRight).performClick()

        // Agreeing writes false, so the next launch skips the popup.
        assertFalse(prefs.getBoolean("flutter.isFirstInstall", true))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun declineExitsAndLeavesTheFlagUnset() {
        launch()
        val exits = mutableListOf<Int>()
        // The expected exit(0) reaches checkExit, which records the status and throws, so the test
        // JVM keeps running.
        System.setSecurityManager(object : SecurityManager() {
            // Allows every other check, the reset to null in finally included.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits += status
                throw SecurityException("exit $status")
            }
        })
        try {
            popupAfter(600)!!.findViewById<View>(R.id.btnLeft).performClick()
        } catch (expected: SecurityException) {
        } finally {
            // Removed in finally, so later tests run without it.
            System.setSecurityManager(null)
        }
        assertEquals(listOf(0), exits)
        // contains, not getBoolean: the flag must be absent, not merely true.
        assertFalse(prefs.contains("flutter.isFirstInstall"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun laterRunGoesStraightToMainActivity() {
        // commit writes synchronously, before the activity reads the flag.
        prefs.edit().putBoolean("flutter.isFirstInstall", false).commit()
        val activity = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // Even after 600 ms no popup shows on this path.
        assertNull(popupAfter(600))
    }

    @Test
    fun deepLinkIsHandedToMainActivityWhole() {
        // Action, data and extras, one of them not a string, must all reach MainActivity
        // unchanged.
        val intent = Intent("com.example.OPEN", Uri.parse("app://open/1"))
            .putExtra("KEY_FLUWX_EXTRA", "wx").putExtra("other", 7)
        val activity = launch(intent)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("com.example.OPEN", started.action)
        assertEquals(Uri.parse("app://open/1"), started.data)
        assertEquals("wx", started.getStringExtra("KEY_FLUWX_EXTRA"))
        assertEquals(7, started.getIntExtra("other", 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launchBroughtToFrontJustFinishes() {
        // BROUGHT_TO_FRONT means the task is already running; the activity only finishes, starting
        // nothing and showing no popup.
        val activity = launch(Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT))
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(popupAfter(600))
    }
}
