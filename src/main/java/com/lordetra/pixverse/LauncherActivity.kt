/*
 * Acts as the launch gate that decides whether the user must accept the privacy terms first.
 * onCreate drops a copy brought to the front and forwards any intent carrying the wxDeepLinkKey
 * extra straight to MainActivity. Otherwise it reads isFirstInstallKey from
 * FlutterSharedPreferences. A false flag opens MainActivity at once. A true flag keeps the splash
 * up and shows PopupPrivacy after a short delay, where accepting stores false and declining ends
 * the process.
 */
package com.lordetra.pixverse

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow

class LauncherActivity : Activity() {

    private lateinit var mSplashContainer: FrameLayout
    private var mSharedPreferences: SharedPreferences? = null
    private var isFirstInstall: Boolean = true
    /**
     * Extra key whose presence makes onCreate forward the intent to MainActivity without the
     * consent check.
     */
    private val wxDeepLinkKey = "KEY_FLUWX_EXTRA"

    private val sp_flutter_name = "FlutterSharedPreferences"
    private val isFirstInstallKey = "flutter.isFirstInstall"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This flag is set when the launch reused an existing task instead of creating this
        // activity fresh. Finishing here avoids a second splash on top of the running app.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }

        val extras: Bundle? = intent.extras
        if (extras != null && extras.containsKey(wxDeepLinkKey)) {
            startMainActivityWithIntent(intent)
            finish()
            return
        }

        mSharedPreferences = getSharedPreferences(sp_flutter_name, MODE_PRIVATE)
        setContentView(R.layout.activity_splash)
        mSplashContainer = findViewById(R.id.splash_container)
        // A missing key and missing preferences both count as a first install, so the popup shows.
        isFirstInstall = mSharedPreferences?.getBoolean(isFirstInstallKey, true) ?: true
        if (!isFirstInstall) {
            startMainActivity()
            finish()
        } else {
            showPrivacyDialog()
        }
    }

    private fun showPrivacyDialog() {
        showPrivacy()
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Copies only the action, data and extras onto an explicit MainActivity intent. The original
     * flags are not carried over.
     */
    private fun startMainActivityWithIntent(intent: Intent) {
        val mainIntent = Intent(this, MainActivity::class.java).apply {
            action = intent.action
            data = intent.data
            intent.extras?.let { putExtras(it) }
        }
        startActivity(mainIntent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    private fun showPrivacy() {
        val popupPrivacy = PopupPrivacy(this, object : PopupPrivacy.OnBtnClickListener {
            override fun onClick(v: View, popupWindow: PopupWindow) {
                when (v.id) {
                    R.id.btnLeft -> {
                        System.exit(0)
                        popupWindow.dismiss()
                    }
                    R.id.btnRight -> {
                        // The flag is written before MainActivity starts, so the next launch takes
                        // the direct path in onCreate.
                        mSharedPreferences?.edit()?.putBoolean(isFirstInstallKey, false)?.apply()
                        startMainActivity()
                        popupWindow.dismiss()
                        finish()
                    }
                }
            }
        })

        val runnable = Runnable {
            popupPrivacy.showAtLocation(findViewById<View>(R.id.llRoot), Gravity.CENTER, 0, 0)
        }
        // The 500 ms post defers showAtLocation until llRoot is attached, since a PopupWindow
        // needs its anchor's window token.
        findViewById<LinearLayout>(R.id.llRoot).postDelayed(runnable, 500)
    }
}
