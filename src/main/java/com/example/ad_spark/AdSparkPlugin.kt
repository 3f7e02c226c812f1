/*
 * Bridges a Flutter method channel named "ad_spark" to the attribution and conversion SDK calls.
 * onAttachedToEngine must run first: it creates the channel and stores the application context.
 * onMethodCall then sends each call to a helper by method name. The two event helpers turn the
 * Dart parameter map into a JSON event for AppLog, then pass typed fields with defaults to
 * ConvertReportHelper. The init helper builds an InitConfig and starts the SDKs, passing the
 * Activity that the ActivityAware callbacks keep in the shared field whenever one is attached.
 */
package com.example.ad_spark

import android.app.Activity
import android.content.Context

import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.InitConfig
import com.bytedance.applog.attribution.AttributionHelper

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import org.json.JSONObject

/**
 * context is lateinit and only set in onAttachedToEngine, so any SDK call made before engine
 * attachment would fail. activity stays null whenever no Activity is bound.
 */
class AdSparkPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  // 方法通道，用于 Flutter 和原生代码之间的通信
  private lateinit var channel : MethodChannel
  // 应用上下文，用于访问 Android 系统资源和服务
  private lateinit var context: Context
  // 当前活动的引用，用于 Android SDK 初始化
  private var activity: Activity? = null

  /**
   * 当插件附加到 Flutter 引擎时调用
   * 初始化方法通道并设置应用上下文
   */
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name must match the one used on the Dart side, or calls never reach this
    // handler.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ad_spark")
    channel.setMethodCallHandler(this)
    // The application context is stored instead of an Activity, so this reference stays valid for
    // as long as the engine is attached.
    context = flutterPluginBinding.applicationContext
  }

  /**
   * 处理来自 Flutter 的方法调用
   * 根据不同的方法名称执行相应的原生操作
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    // Every branch replies exactly once through result. Names not listed here get notImplemented.
    when (call.method) {
      // 获取平台版本信息
      "getPlatformVersion" -> {
        result.success("Android ${android.os.Build.VERSION.RELEASE}")
      }
      // 记录注册事件
      "logRegister" -> {
        // A missing "params" argument becomes an empty map, so the event is still reported with
        // every field at its default value.
        val params = call.argument<Map<String, Any?>>("params")
        try {
          logRegisterEvent(params ?: emptyMap())
          result.success(null)
        } catch (e: Exception) {
          // The helper logs and rethrows its exception, and it is turned into a LOG_EVENT_ERROR
          // here.
          result.error("LOG_EVENT_ERROR", "Failed to log register event: ${e.message}", null)
        }
      }
      // 记录购买事件
      "logPurchase" -> {
        val params = call.argument<Map<String, Any?>>("params")
        try {
          logPurchaseEvent(params ?: emptyMap())
          result.success(null)
        } catch (e: Exception) {
          result.error("LOG_EVENT_ERROR", "Failed to log purchase event: ${e.message}", null)
        }
      }
      // 初始化归因 SDK
      "initializeAttribution" -> {
        val appId = call.argument<String>("appId")
        // This local shadows the MethodChannel field inside the branch. It holds the promotion
        // channel string.
        val channel = call.argument<String>("channel")
        // An absent flag counts as release, which turns encryption on and SDK logging off.
        val isRelease = call.argument<Boolean>("isRelease") ?: true
        
        // Only appId is required. A null channel is replaced with "default" below.
        if (appId == null) {
          result.error("INVALID_ARGUMENTS", "appId is required", null)
          return
        }
        
        try {
          initializeAttributionSDK(appId, channel ?: "default", isRelease)
          result.success(true)
        } catch (e: Exception) {
          result.error("INITIALIZATION_ERROR", "Failed to initialize attribution SDK: ${e.message}", null)
        }
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  /**
   * 记录注册事件的原生实现
   * @param params 注册事件参数，包含注册渠道和成功状态
   */
  private fun logRegisterEvent(params: Map<String, Any?>) {
    try {
      android.util.Log.d("AdSparkPlugin", "Logging register event (Android native) with params: $params")
      
      // 1. 上报到 AppLog
      val jsonParams = JSONObject()
      // Values of the five listed types are kept as they are. Any other value, including null and
      // Float, is stored as its string. For example, null becomes "null" and 1.5f becomes "1.5".
      for ((key, value) in params) {
        when (value) {
          is String -> jsonParams.put(key, value)
          is Int -> jsonParams.put(key, value)
          is Long -> jsonParams.put(key, value)
          is Double -> jsonParams.put(key, value)
          is Boolean -> jsonParams.put(key, value)
          else -> jsonParams.put(key, value.toString())
        }
      }
      // The whole map is sent without filtering, so fields that are also passed to
      // ConvertReportHelper below appear in both reports.
      AppLog.onEventV3("grown_attribution_event_register", jsonParams)
      
      // 2. 上报到 ConvertReportHelper
      val registerChannel = params["register_channel"] as? String ?: "default"
      val isSuccess = params["is_success"] as? Boolean ?: true
      ConvertReportHelper.onEventRegister(registerChannel, isSuccess)
      
      android.util.Log.d("AdSparkPlugin", "Register event reported via ConvertReportHelper successfully")
    } catch (e: Exception) {
      android.util.Log.e("AdSparkPlugin", "Failed to log register event", e)
      // The exception is rethrown after logging so onMethodCall can report it to Dart.
      throw e
    }
  }

  /**
   * 记录购买事件的原生实现
   * @param params 购买事件参数，包含内容类型、名称、ID、金额、支付渠道、货币类型和成功状态
   */
  private fun logPurchaseEvent(params: Map<String, Any?>) {
    try {
      android.util.Log.d("AdSparkPlugin", "Logging purchase event (Android native) with params: $params")
      
      // 1. 上报到 AppLog
      val jsonParams = JSONObject()
      // The conversion here follows the same rules as in the register helper: the five listed
      // types are kept, and any other value, including null, becomes its string.
      for ((key, value) in params) {
        when (value) {
          is String -> jsonParams.put(key, value)
          is Int -> jsonParams.put(key, value)
          is Long -> jsonParams.put(key, value)
          is Double -> jsonParams.put(key, value)
          is Boolean -> jsonParams.put(key, value)
          else -> jsonParams.put(key, value.toString())
        }
      }
      AppLog.onEventV3("grown_attribution_event_purchase", jsonParams)
      
      // 2. 上报到 ConvertReportHelper
      val contentType = params["content_type"] as? String ?: "unknown"
      val contentName = params["content_name"] as? String ?: "unknown"
      val contentId = params["content_id"] as? String ?: ""
      // Numbers are narrowed to Int. 2.9 becomes 2, and a Long outside Int range wraps. A missing
      // or non-numeric value defaults to 1.
      val contentNumber = when (val num = params["content_number"]) {
        is Int -> num
        is Long -> num.toInt()
        is Double -> num.toInt()
        else -> 1
      }
      val paymentChannel = params["payment_channel"] as? String ?: "unknown"
      // An absent or non-string currency defaults to "CNY".
      val currency = params["currency"] as? String ?: "CNY"
      val isSuccess = params["is_success"] as? Boolean ?: true
      // The amount is truncated rather than rounded, so 9.99 is reported as 9. A missing value
      // reports 0.
      val currencyAmount = when (val amount = params["currency_amount"]) {
        is Int -> amount
        is Long -> amount.toInt()
        is Double -> amount.toInt()
        else -> 0
      }
      
      ConvertReportHelper.onEventPurchase(
        contentType,
        contentName,
        contentId,
        contentNumber,
        paymentChannel,
        currency,
        isSuccess,
        currencyAmount
      )
      
      android.util.Log.d("AdSparkPlugin", "Purchase event reported via ConvertReportHelper successfully")
    } catch (e: Exception) {
      android.util.Log.e("AdSparkPlugin", "Failed to log purchase event", e)
      throw e
    }
  }

  /**
   * 初始化字节跳动 CSJ 归因 SDK
   * @param appId 应用 ID，用于标识应用
   * @param channel 渠道标识，用于区分不同的推广渠道
   * @param isRelease 是否为发布版本，影响加密和日志设置
   */
  private fun initializeAttributionSDK(appId: String, channel: String, isRelease: Boolean) {
    try {
      android.util.Log.d("AdSparkPlugin", "Initializing ByteDance CSJ Attribution SDK")
      android.util.Log.d("AdSparkPlugin", "App ID: $appId, Channel: $channel, IsRelease: $isRelease")
      
      // 创建 SDK 配置对象
      val config = InitConfig(appId, channel)
      
      config.setUriConfig(0)
      
      // 配置是否使用加密算法上报事件详情
      AppLog.setEncryptAndCompress(isRelease)
      
      // 非发布版本开启调试日志
      config.setLogEnable(!isRelease)
      
      // 设置 ID 加载监听器
      AppLog.addDataObserver(object : IDataObserver {
        override fun onIdLoaded(did: String, iid: String, ssid: String) {
          android.util.Log.d("AdSparkPlugin", "ID Loaded - DID: $did, IID: $iid, SSID: $ssid")
        }
        
        override fun onRemoteIdGet(
          changed: Boolean,
          oldDid: String?,
          newDid: String,
          oldIid: String,
          newIid: String,
          oldSsid: String,
          newSsid: String
        ) {
          // Reads the current value from AppLog instead of the newDid parameter.
          val did: String = AppLog.getDid()
          android.util.Log.d("AdSparkPlugin", "Remote ID Get - Changed: $changed, DID: $did")
        }
        
        override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
          android.util.Log.d("AdSparkPlugin", "Remote Config Get - Changed: $changed")
        }
        
        override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
          android.util.Log.i("AdSparkPlugin", "AbConfig: $abConfig")
        }
        
        override fun onAbVidsChange(oldVid: String, newVid: String) {
          android.util.Log.d("AdSparkPlugin", "AB VIDs Changed - Old: $oldVid, New: $newVid")
        }
      })
      
      // 初始化 SDK
      config.setAutoStart(true)
      
      // 不需要统计 Activity page，设置为 false
      config.setAutoTrackEnabled(false)

      // 开启延迟 ALink 跳转
      config.enableDeferredALink()
      
      config.setEnablePlay(true)

      // 有 activity 时先调用 BDConvert.init
      if (activity != null) {
        BDConvert.init(context, activity!!)
      }
      
      // 初始化归因能力
      AttributionHelper.init()
      
      // The order is BDConvert, then AttributionHelper, then AppLog. The AppLog.init overload is
      // chosen by whether an Activity is available.
      if (activity != null) {
        AppLog.init(context, config, activity!!)
      } else {
        AppLog.init(context, config)
      }
      // The header is set only after AppLog.init has returned.
      AppLog.setHeaderInfo("csj_attribution", 1)
      android.util.Log.d("AdSparkPlugin", "ByteDance CSJ Attribution SDK initialized successfully")
    } catch (e: Exception) {
      android.util.Log.e("AdSparkPlugin", "Failed to initialize attribution SDK", e)
      throw e
    }
  }

  /**
   * 当插件从 Flutter 引擎分离时调用
   * 清理方法通道的处理器
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is removed, so calls arriving after detachment go unanswered by this
    // plugin.
    channel.setMethodCallHandler(null)
  }

  /**
   * 当插件附加到活动时调用
   * 保存活动引用用于 SDK 初始化
   */
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // The Activity is kept so a later initializeAttribution call can pass it to BDConvert and
    // AppLog.
    activity = binding.activity
  }

  /**
   * 当插件从配置更改时的活动分离时调用
   * 清空活动引用
   */
  override fun onDetachedFromActivityForConfigChanges() {
    // During a configuration change, initialization takes the context-only path until the Activity
    // is reattached.
    activity = null
  }

  /**
   * 当插件重新附加到配置更改时的活动时调用
   * 更新活动引用
   */
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /**
   * 当插件从活动分离时调用
   * 清空活动引用
   */
  override fun onDetachedFromActivity() {
    // The field is cleared so the plugin holds no reference to an Activity that is no longer bound
    // to it.
    activity = null
  }
}
