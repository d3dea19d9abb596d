package com.obvera.commonutils.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lannozo.skip.sdk.BzlService

/**
 * Binds the skipping-rope service (BzlService) to the application. The binding is made on the first
 * call and answers later, so that call returns null; later calls return the bound service.
 */
object SkipManager {
    private var bzlService: BzlService? = null
    private var isBinding = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            bzlService = (service as? BzlService.LocalBinder)?.service
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            bzlService = null
            isBinding = false
        }
    }

    fun getBzlService(context: Context?): BzlService? {
        if (bzlService == null && !isBinding && context != null) {
            val appContext = context.applicationContext
            isBinding = appContext.bindService(Intent(appContext, BzlService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
        return bzlService
    }
}
