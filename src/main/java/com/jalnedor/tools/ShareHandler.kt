/*
 * Hands a local image or video file to TikTok's app through Android's share intent. The file goes
 * as a FileProvider content URI with read permission granted, so TikTok can open it.
 */
package com.jalnedor.tools

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

class ShareHandler(private val context: Context) {
    private val tiktokPackage = "com.zhiliaoapp.musically"

    fun shareTikTok(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("path")
        val file = path?.let(::File)
        if (file == null || !file.isFile) {
            result.error("INVALID_ARGUMENTS", "path names no file: $path", null)
            return
        }
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_SEND).apply {
            setPackage(tiktokPackage)
            setType(type)
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (intent.resolveActivity(context.packageManager) == null) {
            result.success(false)
            return
        }
        context.startActivity(intent)
        result.success(true)
    }
}
