/*
 * Calls JCollectionAuth.setAuth with false once per process start, before any activity exists.
 */
package com.lordetra.pixverse

import android.app.Application
import cn.jiguang.api.utils.JCollectionAuth

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        JCollectionAuth.setAuth(this, false)
        println("onCreate  JCollectionAuth.setAuth false")
    }
}
