/*
 * The login-page library's example: what a caller's login-page set-up does with it inside the
 * one-tap login screen (LoginAuthActivity). It prints the views that were added and what each
 * listener received. Where an asset is missing, the library logs and carries on without the
 * picture or video.
 */
package fl.aliyun.number.auth

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.mobile.auth.gatewayauth.LoginAuthActivity
import org.robolectric.Robolectric

object LoginPageExample {

    fun run() {
        // setup() drives the login activity through create, start and resume, so the views added
        // below join a live window.
        val controller = Robolectric.buildActivity(LoginAuthActivity::class.java).setup()
        val activity = controller.get()
        // A bare FrameLayout becomes the content view, so child indexes below count only the views
        // added here.
        val container = FrameLayout(activity)
        activity.setContentView(container)

        // Width and height are in dp, as LoginPageTest shows 30 becoming 90 px at xxhdpi; the
        // scale type travels as the enum's ordinal.
        val navUi = mapOf<String, Any>(
            "navReturnImgPath" to "assets/images/nav_back.png",
            "navReturnImgWidth" to 96,
            "navReturnImgHeight" to 96,
            "navReturnImgScaleType" to ImageView.ScaleType.FIT_CENTER.ordinal
        )
        // The listener prints instead of closing the screen, so the run carries on after the back
        // tap.
        NativeBackgroundAdapter(activity, "flutter_assets/assets/videos/login_bg.mp4", navUi) {
            println("back button clicked")
        }.solveView(container, "video")

        // Each path gets its own cell, the empty middle one included, as LoginPageTest's
        // three-cell row shows.
        val thirdLogin = mapOf(
            "viewItemPath" to listOf("assets/images/wechat.png", "", "assets/images/apple.png"),
            "viewItemName" to listOf("微信", "", "Apple"),
            "itemWidth" to 120,
            "itemHeight" to 120,
            "color" to "#333333",
            "size" to 12,
            "top" to 40,
            "space" to 30
        )
        // The third value the listener gets is the tapped cell's index, so tapping the last cell
        // here reports 2.
        val row = ThirdLoginView(thirdLogin) { id, name, platform ->
            println("third login clicked: $id $name $platform")
        }.createCustomThirdView(activity)
        // Added after the background, so the row is child 3 of the container.
        container.addView(row)

        for (i in 0 until container.childCount) {
            println("view $i: " + describe(container.getChildAt(i)))
        }
        for (i in 0 until row.childCount) {
            println("  row item $i: " + describe(row.getChildAt(i)))
        }

        // Child 2 is the back button, after the video surface at 0 and the gradient at 1, so this
        // click fires the back listener.
        container.getChildAt(2).performClick()
        ((row.getChildAt(row.childCount - 1) as LinearLayout).getChildAt(0)).performClick()

        // Tears the screen down in lifecycle order; the count printed next shows what it left in
        // the container.
        controller.pause().stop().destroy()
        println("after the login screen is destroyed: ${container.childCount} views")
    }

    private fun describe(view: View): String {
        val params = view.layoutParams
        // Only params that carry margins get the margins part, so plain LayoutParams print just
        // their size.
        val margins = (params as? ViewGroup.MarginLayoutParams)
            ?.let { " margins(left=${it.leftMargin}, top=${it.topMargin})" } ?: ""
        return "${view.javaClass.simpleName} ${params.width}x${params.height}$margins"
    }
}
