/*
 * Keeps a call going as a phone-call foreground service with an ongoing notification, a proximity
 * wake lock and a lazily made audio route controller. Intents without a known action, null
 * included, go through start, which sets CoroutineUtils.callStarting while goForeground posts the
 * notification and reports READY or FAILED to the ready receiver. UPDATE_PROXIMITY toggles the
 * lock and UPDATE_CALL reposts the notification under the same id. instance points at the service
 * from onCreate until onDestroy.
 */
package com.emailadigital.flow

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.PowerManager
import android.os.ResultReceiver
import unnamed.AudioRouteController
import unnamed.CallReadyReceiver
import unnamed.CoroutineUtils

/** Keeps a call alive in the foreground, with its ongoing notification and audio routing. */
class FlowCallService : Service() {
    /**
     * Created only on first use; onDestroy checks isInitialized so a call that never routed audio
     * does not build a controller just to release it.
     */
    val callControllerLazy: Lazy<AudioRouteController> = lazy { AudioRouteController(this) }
    var proximityLock: PowerManager.WakeLock? = null
    var video = false

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            UPDATE_PROXIMITY -> updateProximity(intent.getBooleanExtra("enabled", false))
            // Reuses NOTIFICATION_ID, so the new title replaces the shown notification, and passes
            // the intent so a tap carries its extras.
            UPDATE_CALL -> getSystemService(NotificationManager::class.java)
                .notify(NOTIFICATION_ID, callNotification(this, intent.getStringExtra("title"), video, intent))
            else -> start(intent)
        }
        return START_NOT_STICKY
    }

    fun start(intent: Intent?) {
        CoroutineUtils.callStarting = true
        video = intent?.getBooleanExtra("video", false) == true
        goForeground(this, intent, NOTIFICATION_ID, intent?.getStringExtra("title"), video, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
        // Cleared even when going foreground fails, since goForeground catches the exception
        // itself.
        CoroutineUtils.callStarting = false
    }

    /** Holds the proximity wake lock, which turns the screen off near the ear, or releases it. */
    fun updateProximity(enabled: Boolean) {
        if (!enabled) {
            proximityLock?.takeIf { it.isHeld }?.release()
        } else if (proximityLock?.isHeld != true) {
            proximityLock = getSystemService(PowerManager::class.java)
                .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "flow:proximity")
                .apply { acquire() }
        }
    }

    override fun onDestroy() {
        if (callControllerLazy.isInitialized()) callControllerLazy.value.release()
        updateProximity(false)
        stopForeground(STOP_FOREGROUND_REMOVE)
        // Only clears the field when no newer instance has replaced this one.
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        const val UPDATE_PROXIMITY = "com.emailadigital.flow.UPDATE_PROXIMITY"
        const val UPDATE_CALL = "com.emailadigital.flow.UPDATE_CALL"
        const val NOTIFICATION_ID = 1
        const val CHANNEL_ID = "calls"

        /** The running call service, or null. */
        @Volatile
        var instance: FlowCallService? = null

        /**
         * Takes [service] to the foreground with a call notification and tells the start intent's
         * "ready" receiver whether that worked; a service that can't go foreground stops.
         */
        fun goForeground(service: Service, intent: Intent?, id: Int, title: String?, video: Boolean, type: Int) {
            // Null when the caller gave no receiver; both sends below then do nothing.
            val ready = intent?.getParcelableExtra("ready", ResultReceiver::class.java)
            try {
                // No call intent here, so the first notification's tap opens MainActivity without
                // call extras until UPDATE_CALL reposts it.
                service.startForeground(id, callNotification(service, title, video, null), type)
                ready?.send(CallReadyReceiver.READY, null)
            } catch (error: Exception) {
                ready?.send(CallReadyReceiver.FAILED, null)
                // Stops the service so it does not stay started without its notification.
                service.stopSelf()
            }
        }

        /** An ongoing notification; a tap opens MainActivity with the call's extras, if any. */
        fun callNotification(context: Context, title: String?, video: Boolean, call: Intent?): Notification {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_LOW)
            )
            val open = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            call?.extras?.let { open.putExtras(it) }
            return Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_outgoing)
                .setContentTitle(title ?: "Call")
                .setContentText(if (video) "Video call in progress" else "Call in progress")
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(
                    context, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                ))
                .build()
        }
    }
}
