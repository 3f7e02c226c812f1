/*
 * Answers whether the package manager knows a package. A missing or blank name is an
 * INVALID_PACKAGE error, as on the app's own app.check.install channel.
 */
package com.jalnedor.tools

import android.content.Context
import android.content.pm.PackageManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AppChecker(private val context: Context) {

    fun isAppInstalled(call: MethodCall, result: MethodChannel.Result) {
        val packageName = call.argument<String?>("packageName")
        if (packageName.isNullOrBlank()) {
            result.error("INVALID_PACKAGE", "Package name is null or empty", null)
            return
        }
        val isInstalled = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        result.success(isInstalled)
    }
}
