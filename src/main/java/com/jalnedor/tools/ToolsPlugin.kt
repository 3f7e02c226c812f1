/*
 * Builds one helper per feature from the engine's application context when the plugin attaches. It
 * also opens five named method channels on the engine's binary messenger. Each channel's lambda
 * maps method names to a helper call and passes the Result along, so the helper sends the reply;
 * any other name gets notImplemented. Detaching clears the handlers. Every field is lateinit, so
 * onAttachedToEngine must run before anything touches them.
 */
package com.jalnedor.tools

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ToolsPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  private lateinit var proxyChannel: MethodChannel
  private lateinit var appCheckerChannel: MethodChannel
  private lateinit var billingChannel: MethodChannel
  private lateinit var appGroupKVChannel: MethodChannel
  private lateinit var shareChannel: MethodChannel
  
  private lateinit var context: Context
  private lateinit var proxyDetector: ProxyDetector
  private lateinit var appChecker: AppChecker
  private lateinit var billingHelper: BillingHelper
  private lateinit var appGroupKV: AppGroupKV
  private lateinit var shareHandler: ShareHandler

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The application context is stored rather than an activity, and every helper receives this
    // same context.
    context = flutterPluginBinding.applicationContext
    proxyDetector = ProxyDetector(context)
    appChecker = AppChecker(context)
    billingHelper = BillingHelper(context)
    appGroupKV = AppGroupKV(context)
    shareHandler = ShareHandler(context)
    
    // Channel names must match the Dart side exactly, or Dart calls find no handler and fail with
    // MissingPluginException.
    proxyChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.jalnedor.tools/proxy")
    proxyChannel.setMethodCallHandler { call, result ->
      if (call.method == "getProxyInfo") {
        proxyDetector.getProxyInfo(result)
      } else {
        result.notImplemented()
      }
    }

    appCheckerChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.jalnedor.tools/app_checker")
    appCheckerChannel.setMethodCallHandler { call, result ->
      if (call.method == "isAppInstalled") {
        // The whole call is passed on so the helper can read its arguments; the billing methods
        // below take only the result.
        appChecker.isAppInstalled(call, result)
      } else {
        result.notImplemented()
      }
    }

    billingChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.jalnedor.tools/billing")
    billingChannel.setMethodCallHandler { call, result ->
      if (call.method == "getPlayCountry") {
        billingHelper.fetchPlayCountry(result)
      } else if (call.method == "getGaid") {
        billingHelper.fetchGaid(result)
      } else {
        result.notImplemented()
      }
    }

    appGroupKVChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.jalnedor.tools/app_group_kv")
    // Each method name maps to the AppGroupKV method of the same name, and each gets the call and
    // the result.
    appGroupKVChannel.setMethodCallHandler { call, result ->
      when (call.method) {
        "setItem" -> appGroupKV.setItem(call, result)
        "getItem" -> appGroupKV.getItem(call, result)
        "removeItem" -> appGroupKV.removeItem(call, result)
        "clear" -> appGroupKV.clear(call, result)
        "containsKey" -> appGroupKV.containsKey(call, result)
        "getAllItems" -> appGroupKV.getAllItems(call, result)
        else -> result.notImplemented()
      }
    }

    shareChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.jalnedor.tools/share")
    shareChannel.setMethodCallHandler { call, result ->
      if (call.method == "share_tiktok") {
        shareHandler.shareTikTok(call, result)
      } else {
        result.notImplemented()
      }
    }
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    result.notImplemented()
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handlers stops the engine from delivering further calls to these helpers; this
    // assumes attach ran, since reading an unset lateinit channel throws.
    proxyChannel.setMethodCallHandler(null)
    appCheckerChannel.setMethodCallHandler(null)
    billingChannel.setMethodCallHandler(null)
    appGroupKVChannel.setMethodCallHandler(null)
    shareChannel.setMethodCallHandler(null)
  }
}
