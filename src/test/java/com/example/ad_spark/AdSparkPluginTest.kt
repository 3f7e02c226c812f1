/*
 * Drives the ad_spark plug-in through a launched MainActivity's engine as Dart would, using call()
 * from DartSide, and checks both the reply and what gets written to the Robolectric log. Log lines
 * under the tags BDConvert, AttributionHelper, AppLog and ConvertReportHelper record what the
 * plug-in passes on, so each assertion pins that text exactly. Each test has its own activity from
 * the field initializer, and Robolectric clears ShadowLog between tests, so every tag's list
 * starts empty.
 */
package com.example.ad_spark

import android.os.Build
import com.lordetra.pixverse.call
import com.lordetra.pixverse.launchMainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdSparkPluginTest {
    /**
     * Built anew for each test, as JUnit creates one instance per test method.
     */
    private val activity = launchMainActivity()

    /**
     * Messages only, in the order they were logged under that tag.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun platformVersionIsTheRunningRelease() {
        // single fails unless exactly one reply arrived, so a second reply also fails the test.
        assertEquals("Android ${Build.VERSION.RELEASE}", activity.call("ad_spark", "getPlatformVersion").single)
    }

    @Test
    fun initializeWithAppIdStartsTheSdkWithTheActivity() {
        // isRelease false is expected to appear as logEnable=true in the init line below.
        val args = mapOf("appId" to "100001", "channel" to "store", "isRelease" to false)
        assertEquals(true, activity.call("ad_spark", "initializeAttribution", args).single)

        assertEquals(listOf("init with MainActivity"), logs("BDConvert"))
        assertEquals(listOf("init"), logs("AttributionHelper"))
        val appLog = logs("AppLog")
        // Order is pinned: the encryption setting must be the first AppLog line and the header the
        // last, with init somewhere between them.
        assertEquals("setEncryptAndCompress false", appLog.first())
        assert(appLog.any { it.startsWith("init InitConfig{appId=100001, channel=store") && it.contains("logEnable=true") && it.endsWith("with MainActivity") })
        assertEquals("setHeaderInfo csj_attribution=1", appLog.last())
    }

    @Test
    fun initializeWithoutActivityOrAppId() {
        // A bare engine has no activity, so the plug-ins are registered by hand and the plug-in
        // runs without one.
        val engine = FlutterEngine(RuntimeEnvironment.getApplication())
        GeneratedPluginRegistrant.registerWith(engine)

        // Without appId the call fails before anything reaches AppLog.
        assertEquals("error INVALID_ARGUMENTS", engine.call("ad_spark", "initializeAttribution", mapOf("channel" to "x")).single)
        assertEquals(listOf<String>(), logs("AppLog"))

        // appId alone is enough; with no activity nothing is logged under BDConvert, and channel
        // falls back to default.
        assertEquals(true, engine.call("ad_spark", "initializeAttribution", mapOf("appId" to "7")).single)
        assertEquals(listOf<String>(), logs("BDConvert"))
        assert(logs("AppLog").any { it.startsWith("init InitConfig{appId=7, channel=default") && it.endsWith("}") })
    }

    @Test
    fun logRegisterSendsTheEventThenTheReport() {
        // uid is a Long, so the JSON below shows 42 with no decimal point.
        val params = mapOf("register_channel" to "phone", "is_success" to false, "uid" to 42L)
        assertNull(activity.call("ad_spark", "logRegister", mapOf("params" to params)).single)
        // The reply goes unchecked; the empty map is expected to log {} and the defaults
        // channel=default and isSuccess=true.
        activity.call("ad_spark", "logRegister", mapOf("params" to mapOf<String, Any>()))

        assertEquals(listOf(
            "onEventV3 grown_attribution_event_register {\"register_channel\":\"phone\",\"is_success\":false,\"uid\":42}",
            "onEventV3 grown_attribution_event_register {}"), logs("AppLog"))
        assertEquals(listOf("onEventRegister channel=phone isSuccess=false", "onEventRegister channel=default isSuccess=true"),
            logs("ConvertReportHelper"))
    }

    @Test
    fun logRegisterThatThrowsAnswersLogEventError() {
        // org.json refuses NaN as a value, and the test expects the call to answer LOG_EVENT_ERROR
        // with no report logged after it.
        val params = mapOf("score" to Double.NaN)
        assertEquals("error LOG_EVENT_ERROR", activity.call("ad_spark", "logRegister", mapOf("params" to params)).single)
        assertEquals(listOf<String>(), logs("ConvertReportHelper"))
    }

    @Test
    fun logPurchaseConvertsNumbersAndFillsDefaults() {
        // currency_amount 2.9 is expected back as amount=2, so the amount is cut to a whole
        // number, not rounded.
        val full = mapOf("content_type" to "vip", "content_name" to "month", "content_id" to "m1", "content_number" to 3L,
            "payment_channel" to "play", "currency" to "USD", "is_success" to false, "currency_amount" to 2.9)
        assertNull(activity.call("ad_spark", "logPurchase", mapOf("params" to full)).single)
        // Ints 5 and 12 must give the same numbers as Longs would.
        activity.call("ad_spark", "logPurchase", mapOf("params" to mapOf("content_number" to 5, "currency_amount" to 12)))
        // A content_number that is not a number falls back to 1, and a missing amount to 0, per
        // the third expected line.
        activity.call("ad_spark", "logPurchase", mapOf("params" to mapOf("content_number" to "two")))

        assertEquals(listOf(
            "onEventPurchase type=vip name=month id=m1 number=3 paymentChannel=play currency=USD isSuccess=false amount=2",
            "onEventPurchase type=unknown name=unknown id= number=5 paymentChannel=unknown currency=CNY isSuccess=true amount=12",
            "onEventPurchase type=unknown name=unknown id= number=1 paymentChannel=unknown currency=CNY isSuccess=true amount=0"),
            logs("ConvertReportHelper"))
        // Only the event name and its first key are checked.
        assert(logs("AppLog")[0].startsWith("onEventV3 grown_attribution_event_purchase {\"content_type\":\"vip\""))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // logLogin is a method the plug-in doesn't answer.
        assertEquals("notImplemented", activity.call("ad_spark", "logLogin").single)
    }
}
