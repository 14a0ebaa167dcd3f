/*
 * Drives the call channel through Host as the Dart side would, checking the call service's life,
 * timed-out starts, audio routing, permission prompts and window settings. Host.invoke returns at
 * once, while Host.runServices creates, starts and destroys the services the app asked for. Each
 * check is therefore ordered: invoke, then runServices, then idle the looper, before the reply is
 * read. FlowCallService.instance and CallState.active are static state shared across runs, and
 * each new Host clears them.
 */
package com.emailadigital.flow

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.util.ReflectionHelpers
import unnamed.CallState

@RunWith(RobolectricTestRunner::class)
class CallChannelTest {
    /**
     * Each test gets a new Host, which resets that static state and builds a fresh MainActivity.
     */
    val host = Host()
    val application: Application = RuntimeEnvironment.getApplication()
    val audio: AudioManager = application.getSystemService(AudioManager::class.java)
    /**
     * Ids 1 to 3 come back from getAudioOutputs as the strings "1" to "3", and selectAudioOutput
     * takes them in the same form.
     */
    val earpiece = device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 1)
    val speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2)
    val headset = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, 3)

    /** Robolectric gives every device id 0; each gets its own here. */
    fun device(type: Int, id: Int): AudioDeviceInfo = AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
        // AudioDeviceInfo has no setter for the id, so it is written into the handle inside the
        // device's port. If it were not set, all three devices would share one id and selection by
        // id could not tell them apart.
        ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<Any>(it, "mPort"), "mHandle"), "mId", id)
    }

    /**
     * Waits up to ten seconds for the first answer. Use host.invoke where the answer can only come
     * after services run or the clock moves.
     */
    fun call(method: String, arguments: Map<String, Any?>? = null) = host.call(MainActivity.CALL_CHANNEL, method, arguments)

    /**
     * Uses invoke rather than call, because start answers only once FlowCallService has run.
     * runServices then creates the service, and the reply arrives.
     */
    fun startCall() = host.invoke(MainActivity.CALL_CHANNEL, "start", mapOf("title" to "Ana")).also { host.runServices() }

    /**
     * Moves the main looper's clock five seconds, which is enough for a start or screen share with
     * no running service to time out.
     */
    fun waitFive() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))

    /** Answers the permission prompt through the activity's result, as Android does. */
    fun answerPrompt(vararg grants: Int) {
        // The permission request appears as an activity started for result, and its intent carries
        // the permission names.
        val prompt = shadowOf(host.activity).nextStartedActivityForResult.intent
        val names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        // Feeding the result back runs the activity's permission callback. Grants match the names
        // by position, so answerPrompt(0, PERMISSION_DENIED) grants the first name and denies the
        // second.
        shadowOf(host.activity).receiveResult(prompt, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants))
    }

    fun title(notification: Notification) = notification.extras.getString(Notification.EXTRA_TITLE)

    @Test
    fun startUpdateAndStopRunTheCallService() {
        val started = startCall()
        assertEquals("[success(null)]", started.answers.toString())
        // Starting a call marks it active and lets the activity show over the lock screen and turn
        // the screen on.
        assertTrue(CallState.active && shadowOf(host.activity).showWhenLocked && shadowOf(host.activity).turnScreenOn)
        val service = FlowCallService.instance!!
        assertEquals("Ana", title(shadowOf(service).lastForegroundNotification))

        // update replaces notification id 1 with the new title and keeps call_id, room and
        // channel, which the last check of this test reads back.
        call("update", mapOf("call_id" to "7", "room" to "r", "channel" to "c", "title" to "Ben"))
        host.runServices()
        val updated = shadowOf(application.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals("Ben", title(updated))

        // runServices delivers the request to the service before the wake lock is checked.
        // Enabling holds the latest lock and disabling releases it.
        call("setCallProximity", mapOf("enabled" to true))
        host.runServices()
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        call("setCallProximity", mapOf("enabled" to false))
        host.runServices()
        assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld)

        call("stop")
        host.runServices()
        // After stop and runServices, no service instance remains, no call is active and
        // showWhenLocked is off.
        assertTrue(FlowCallService.instance == null && !CallState.active && !shadowOf(host.activity).showWhenLocked)
        // A start that throws answers the generic error and leaves no call active.
        assertEquals("call_service", call("start", mapOf("title" to 5)).errorCode)
        assertTrue(!CallState.active)
        // A tap opens the app to accept that call.
        val accepted = Host(shadowOf(updated.contentIntent).savedIntent).call(MainActivity.CALL_CHANNEL, "getAcceptedCall")
        // This Host is a new run built from the notification's tap intent, so the accepted call
        // comes from that intent. It carries the fields from update, not from start.
        assertEquals(mapOf("call_id" to "7", "room" to "r", "channel" to "c", "title" to "Ben"), accepted.value)
    }

    @Test
    fun serviceStartsAnswerOnceWhetherReadyOrTimedOut() {
        // No runServices follows this start, so the service never runs and the answer must come
        // from the timeout.
        val late = host.invoke(MainActivity.CALL_CHANNEL, "start")
        waitFive()
        // When the timeout fires, start answers call_service and asks Android to stop the service
        // it requested.
        assertEquals("call_service", late.errorCode)
        assertEquals(FlowCallService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)
        host.runServices()
        // Running the service late must not add a second answer.
        assertEquals(1, late.answers.size)

        val ready = startCall()
        waitFive()
        // With the service already run, the five-second wait adds no timeout error after the
        // success.
        assertEquals("[success(null)]", ready.answers.toString())

        // prepareScreenShare waits for FlowScreenShareService the same way start waits for the
        // call service.
        val share = host.invoke(MainActivity.CALL_CHANNEL, "prepareScreenShare")
        host.runServices()
        waitFive()
        assertEquals("[success(null)]", share.answers.toString())
        assertTrue(host.services.containsKey(FlowScreenShareService::class.java.name))
        call("stopScreenShare")
        host.runServices()
        // stopScreenShare stops that service, so Host destroys its controller and drops it.
        assertTrue(!host.services.containsKey(FlowScreenShareService::class.java.name))

        val lateShare = host.invoke(MainActivity.CALL_CHANNEL, "prepareScreenShare")
        waitFive()
        // Without runServices the share times out with screen_share. The late run below still
        // leaves a single answer.
        assertEquals("screen_share", lateShare.errorCode)
        host.runServices()
        assertEquals(1, lateShare.answers.size)
    }

    @Test
    fun audioRoutesFollowDevicesAndChoices() {
        // Before any call starts, getAudioOutputs answers null and selecting an output answers
        // false.
        assertEquals(listOf(null, false), listOf(call("getAudioOutputs").value, call("selectAudioOutput", mapOf("id" to "2")).value))
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(audio).setAvailableCommunicationDevices(listOf(earpiece, speaker, headset))
        startCall()
        // The test sets the mode itself. configureAudioRoutes then routes automatically to the
        // Bluetooth headset, id 3.
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        call("configureAudioRoutes")
        assertEquals(3, audio.communicationDevice.id)

        assertEquals(true, call("selectAudioOutput", mapOf("id" to "2")).value)
        // An unknown id answers false and leaves the speaker chosen, as the list below shows.
        assertEquals(false, call("selectAudioOutput", mapOf("id" to "9")).value)
        @Suppress("UNCHECKED_CAST")
        val outputs = call("getAudioOutputs").value as List<Map<String, Any?>>
        // The automatic entry comes first, then each device in order. Only the chosen speaker is
        // marked, and the headset's label is the name Robolectric's builder gives it.
        assertEquals(listOf("auto", "1", "2", "3"), outputs.map { it["id"] })
        assertEquals(listOf(false, false, true, false), outputs.map { it["selected"] })
        assertEquals(listOf("Automatic", "Earpiece", "Speaker", "robolectric"), outputs.map { it["label"] })

        // The choice holds until its device goes; then routing is automatic again.
        shadowOf(audio).removeAvailableCommunicationDevice(speaker, true)
        // Idling delivers the device-removed callback. With the chosen speaker gone, routing falls
        // back to the headset.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, audio.communicationDevice.id)
        call("selectAudioOutput", mapOf("id" to "1"))
        // "auto" drops the earpiece choice just made, so routing stays on the headset.
        assertEquals(true, call("selectAudioOutput", mapOf("id" to "auto")).value)
        assertEquals(3, audio.communicationDevice.id)

        shadowOf(application).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        @Suppress("UNCHECKED_CAST")
        val withoutBluetooth = call("getAudioOutputs").value as List<Map<String, Any?>>
        // Without BLUETOOTH_CONNECT the headset is left out and a bluetooth-permission entry
        // follows the remaining earpiece.
        assertEquals(listOf("auto", "1", "bluetooth-permission"), withoutBluetooth.map { it["id"] })
    }

    @Test
    fun permissionRequestsAnswerFromThePrompt() {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With RECORD_AUDIO already granted and no video asked, the request answers true without a
        // prompt.
        assertEquals(true, call("requestMediaPermissions").value)

        val media = host.invoke(MainActivity.CALL_CHANNEL, "requestMediaPermissions", mapOf("video" to true))
        // Asking for video as well opens a prompt under request code 2481.
        assertEquals(2481, shadowOf(host.activity).lastRequestedPermission.requestCode)
        // While that prompt is open, both permission requests answer permissions_busy at once.
        assertEquals("permissions_busy", call("requestBluetoothPermission").errorCode)
        assertEquals("permissions_busy", call("requestMediaPermissions").errorCode)
        // One permission denied makes the whole media request answer false.
        answerPrompt(0, PackageManager.PERMISSION_DENIED)
        assertEquals("[success(false)]", media.answers.toString())

        val bluetooth = host.invoke(MainActivity.CALL_CHANNEL, "requestBluetoothPermission")
        // The Bluetooth prompt uses its own code, 2482, so its result reaches the Bluetooth reply
        // and not the media one.
        assertEquals(2482, shadowOf(host.activity).lastRequestedPermission.requestCode)
        answerPrompt(0)
        assertEquals("[success(true)]", bluetooth.answers.toString())
        // Once answered, the activity no longer holds the pending Bluetooth result.
        assertNull(host.activity.pendingBluetoothResult)
    }

    @Test
    fun windowSettingsSessionAndUnknownMethods() {
        shadowOf(application.getSystemService(android.app.KeyguardManager::class.java)).setKeyguardLocked(true)
        // callWindowState mirrors the keyguard's locked flag.
        assertEquals(mapOf("locked" to true), call("callWindowState").value)
        call("openNotificationSettings")
        val settings = shadowOf(host.activity).nextStartedActivity
        // The platform's app notification settings screen opens for this app's package.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(application.packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))
        // setPushSession, and getAcceptedCall with nothing accepted, both answer success(null).
        // Any unknown method answers notImplemented.
        assertEquals("[success(null)]", call("setPushSession").answers.toString())
        assertEquals("[success(null)]", call("getAcceptedCall").answers.toString())
        assertEquals("[notImplemented]", call("dial").answers.toString())
    }
}
