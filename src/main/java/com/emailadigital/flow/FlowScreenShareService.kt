package com.emailadigital.flow

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.ResultReceiver
import unnamed.CallReadyReceiver

/** The foreground service that Android requires while the screen is captured. */
class FlowScreenShareService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val ready = intent?.getParcelableExtra("ready", ResultReceiver::class.java)
        try {
            startForeground(
                NOTIFICATION_ID,
                FlowCallService.callNotification(this, "Sharing your screen", false, null),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
            )
            ready?.send(CallReadyReceiver.READY, null)
        } catch (error: Exception) {
            ready?.send(CallReadyReceiver.FAILED, null)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        const val NOTIFICATION_ID = 2
    }
}
