/*
 * Builds the login-page library's views inside LoginAuthActivity at xxhdpi and checks their sizes,
 * order and listeners: the background's video, gradient and back button, the third-party login
 * row, and the video helper following the activity's lifecycle. A fresh FrameLayout is each test's
 * content view, so child indexes count only what the code under test adds. MediaPlayer and the
 * surface holder are Robolectric shadows, so the video test fires the surface callbacks by hand.
 */
package fl.aliyun.number.auth

import android.media.MediaPlayer
import android.os.Looper
import android.view.Gravity
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mobile.auth.gatewayauth.LoginAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class LoginPageTest {
    /**
     * setup leaves the activity resumed, so the pause and resume calls below are real transitions.
     */
    private val controller = Robolectric.buildActivity(LoginAuthActivity::class.java).setup()
    private val activity = controller.get()
    private val container = FrameLayout(activity).also { activity.setContentView(it) }

    @Test
    fun backgroundHasVideoGradientAndBackButton() {
        val clicks = mutableListOf<Any>()
        val navUi = mapOf<String, Any>("navReturnImgPath" to "back.png", "navReturnImgWidth" to 30,
            "navReturnImgHeight" to 20, "navReturnImgScaleType" to ImageView.ScaleType.CENTER.ordinal)
        NativeBackgroundAdapter(activity, "login_video.mp4", navUi) { clicks += it }.solveView(container, "video")

        assertTrue(container.getChildAt(0) is SurfaceView)
        val gradient = container.getChildAt(1).layoutParams as FrameLayout.LayoutParams
        // The gradient spans the lower half: its height is half the screen and its gravity is
        // BOTTOM.
        assertEquals(activity.resources.displayMetrics.heightPixels / 2, gradient.height)
        assertEquals(Gravity.BOTTOM, gradient.gravity)
        val back = container.getChildAt(2) as ImageView
        val params = back.layoutParams as FrameLayout.LayoutParams
        // 30 by 20 dp and 24 dp of status bar at xxhdpi
        assertEquals(listOf(90, 60, 40, 72), listOf(params.width, params.height, params.leftMargin, params.topMargin))
        // The scale type sent as an ordinal comes back as the same enum value.
        assertEquals(ImageView.ScaleType.CENTER, back.scaleType)
        back.performClick()
        // The listener receives the clicked back view itself.
        assertEquals(listOf<Any>(back), clicks)

        val bare = FrameLayout(activity)
        // With no nav settings and no listener, only two views are added and there is no back
        // button.
        NativeBackgroundAdapter(activity, "login_video.mp4", null, null).solveView(bare, "video")
        assertEquals(2, bare.childCount)
    }

    @Test
    fun thirdLoginRowHasAnIconPerPathAndReportsItsIndex() {
        val taps = mutableListOf<Int>()
        // Three paths but one name: cells follow the paths, and a name list shorter than them
        // leaves later cells unlabelled.
        val map = mapOf("viewItemPath" to listOf("a.png", "", "c.png"), "viewItemName" to listOf("A"), "color" to "#FF0000")
        val row = ThirdLoginView(map) { id, name, index ->
            assertEquals("700001" to "点击第三方登录按钮", id to name)
            taps += index
        }.createCustomThirdView(activity)

        val first = row.getChildAt(0) as LinearLayout
        // With no itemWidth or itemHeight given, each icon comes out 60 by 60 px.
        assertEquals(listOf(60, 60), first.getChildAt(0).layoutParams.let { listOf(it.width, it.height) })
        assertEquals("A", (first.getChildAt(1) as TextView).text)
        // "#FF0000" is parsed to opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), (first.getChildAt(1) as TextView).currentTextColor)
        val last = row.getChildAt(2) as LinearLayout
        assertEquals(3, row.childCount)
        // The third cell holds only its icon, as no third name was given.
        assertEquals(1, last.childCount)
        last.getChildAt(0).performClick()
        first.getChildAt(0).performClick()
        // Taps are recorded in click order, last cell first, giving 2 then 0.
        assertEquals(listOf(2, 0), taps)
    }

    @Test
    fun videoFollowsTheLoginScreen() {
        // An empty MediaInfo for every source lets the shadow player accept any path instead of
        // failing on it.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo() }
        val helper = VideoPlayerHelper(activity)
        helper.playVideo(container, "login_video.mp4")
        val surface = container.getChildAt(0) as SurfaceView
        val holder = shadowOf(surface).fakeSurfaceHolder
        // Fires surfaceCreated as Android would once the view is on screen; idle then runs what
        // playback posted.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(helper.isPlaying)

        // The first player is kept through reflection to check that it was released once the
        // surface is rebuilt.
        val first = VideoPlayerHelper::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(helper)
        holder.callbacks.forEach { it.surfaceDestroyed(holder); it.surfaceCreated(holder) }
        shadowOf(Looper.getMainLooper()).idle()
        // END means the first player was released, while a new one plays on the new surface.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first as MediaPlayer).state)
        assertTrue(helper.isPlaying)

        // Pausing the activity stops the video and resuming it starts it again.
        controller.pause()
        assertFalse(helper.isPlaying)
        controller.resume()
        assertTrue(helper.isPlaying)

        // After the helper is paused by hand, a later activity resume leaves the video stopped.
        helper.pause()
        controller.pause().resume()
        assertFalse(helper.isPlaying)

        // Destroying the activity stops playback and removes the surface view, leaving the
        // container empty.
        controller.pause().stop().destroy()
        assertFalse(helper.isPlaying)
        assertEquals(0, container.childCount)
    }
}
