/*
 * Answers the HTTP proxy that Android publishes for the active network through the http.proxyHost
 * and http.proxyPort system properties, as a map {host, port}, or null when none is set.
 */
package com.jalnedor.tools

import android.content.Context
import io.flutter.plugin.common.MethodChannel

class ProxyDetector(private val context: Context) {

    fun getProxyInfo(result: MethodChannel.Result) {
        val host = System.getProperty("http.proxyHost")
        if (host.isNullOrEmpty()) {
            result.success(null)
            return
        }
        val port = System.getProperty("http.proxyPort")?.toIntOrNull()
        result.success(mapOf("host" to host, "port" to port))
    }
}
