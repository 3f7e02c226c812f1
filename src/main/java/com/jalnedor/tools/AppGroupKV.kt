/*
 * A string key-value store kept in a SharedPreferences file of its own, so values outlive the
 * process. Every method replies once; one that needs "key" and lacks it answers INVALID_ARGUMENTS.
 */
package com.jalnedor.tools

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * SharedPreferences is read from whatever Context is passed in, so every instance in one app
 * shares the same stored items.
 */
class AppGroupKV(context: Context) {
    /**
     * Any AppGroupKV opens this same named file, which is why a second MainActivity finds items
     * the first stored.
     */
    private val prefs = context.getSharedPreferences("app_group_kv", Context.MODE_PRIVATE)

    fun setItem(call: MethodCall, result: MethodChannel.Result) {
        // A null here means requireKey has already replied with the error, so returning keeps each
        // call to one reply.
        val key = requireKey(call, result) ?: return
        // A missing "value" puts null, which SharedPreferences treats as removing the key; apply
        // writes in the background, and true is sent without waiting.
        prefs.edit().putString(key, call.argument<String>("value")).apply()
        result.success(true)
    }

    fun getItem(call: MethodCall, result: MethodChannel.Result) {
        val key = requireKey(call, result) ?: return
        // An absent key answers null, the default passed here.
        result.success(prefs.getString(key, null))
    }

    fun removeItem(call: MethodCall, result: MethodChannel.Result) {
        val key = requireKey(call, result) ?: return
        prefs.edit().remove(key).apply()
        result.success(true)
    }

    fun clear(call: MethodCall, result: MethodChannel.Result) {
        // Takes no key, so clear never answers an error.
        prefs.edit().clear().apply()
        result.success(true)
    }

    fun containsKey(call: MethodCall, result: MethodChannel.Result) {
        val key = requireKey(call, result) ?: return
        result.success(prefs.contains(key))
    }

    fun getAllItems(call: MethodCall, result: MethodChannel.Result) {
        // Copied into a new HashMap, so the reply is not the map SharedPreferences handed out.
        result.success(HashMap(prefs.all))
    }

    private fun requireKey(call: MethodCall, result: MethodChannel.Result): String? {
        val key = call.argument<String>("key")
        // The error is sent here, but null is still returned, so callers must stop on null and not
        // reply again.
        if (key == null) {
            result.error("INVALID_ARGUMENTS", "key is required", null)
        }
        return key
    }
}
