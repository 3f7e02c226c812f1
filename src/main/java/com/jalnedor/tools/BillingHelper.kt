/*
 * Answers two Flutter method-channel requests from the application context, and each request gets
 * exactly one reply. The Play Billing request races a two-second main-looper timeout against the
 * connection callbacks. A shared one-shot flag lets whichever finishes first reply and close the
 * client. The advertising-ID request runs its blocking lookup on a new single-thread executor and
 * posts the outcome back to the main looper.
 */
package com.jalnedor.tools

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executors

class BillingHelper(private val context: Context) {

    fun fetchPlayCountry(result: MethodChannel.Result) {
        val billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener { _, _ -> }
            .build()

        // The timeout and both connection callbacks share this flag, so only the first of them
        // reaches result.success; Flutter rejects a second reply on the same Result.
        var hasReturned = false
        val handler = Handler(Looper.getMainLooper())

        // Replies at most once, then closes the billing connection
        fun safeReturn(value: String?) {
            if (!hasReturned) {
                hasReturned = true
                result.success(value)
                billingClient.endConnection()
            }
        }

        // If no callback arrives within 2000 ms, this replies null; if a callback wins first, the
        // runnable still fires later but finds the flag set and does nothing.
        handler.postDelayed({
            safeReturn(null)
        }, 2000L)

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (!hasReturned) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        safeReturn(null)
                    } else {
                        safeReturn(null)
                    }
                }
            }

            // A disconnect after a reply is ignored; one before it ends the request with null.
            override fun onBillingServiceDisconnected() {
                if (!hasReturned) {
                    safeReturn(null)
                }
            }
        })
    }

    fun fetchGaid(result: MethodChannel.Result) {
        // getAdvertisingIdInfo blocks, so it must not run on the main thread; each call creates
        // its own executor, which is shut down once its one task has run.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val gaid = info.id
                // Only a non-blank ID with limit-ad-tracking off is returned; a null or blank ID,
                // or limited tracking, gives null.
                if (gaid != null && gaid.isNotBlank()) {
                    if (info.isLimitAdTrackingEnabled) {
                        Handler(Looper.getMainLooper()).post {
                            result.success(null)
                        }
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            result.success(gaid)
                        }
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        result.success(null)
                    }
                }
            } catch (e: Exception) {
                Handler(Looper.getMainLooper()).post {
                    result.success(null)
                }
            }
        }
        executor.shutdown()
    }
}
