/*
 * Keeps the media-projection foreground service up while the screen is captured; each start
 * command calls FlowCallService.goForeground, which also reports the outcome to the intent's ready
 * receiver.
 */
package com.emailadigital.flow

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder

/** The foreground service that Android requires while the screen is captured. */
class FlowScreenShareService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FlowCallService.goForeground(
            this, intent, NOTIFICATION_ID, "Sharing your screen", false, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        )
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        /**
         * Differs from the call service's id 1, so both notifications can show together.
         */
        const val NOTIFICATION_ID = 2
    }
}
