/*
 * Routes Flutter method-channel calls to one of two groups, chosen by kind. Kind 0 accepts only
 * "pdfPage": it checks the bytes and the page, then queues a PdfPreviewTask on
 * CoroutineUtils.executor. Every other kind drives the call and screen-share foreground services,
 * audio routing, lock-screen flags and runtime permission requests. When a permission must be
 * asked for, the permission branches keep the result on the activity's pending fields instead of
 * answering at once. Any exception in the non-PDF group is answered with a "call_service" error,
 * and a failing "start" also sets CallState.active back to false.
 */
package unnamed

import android.Manifest
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.emailadigital.flow.FlowCallService
import com.emailadigital.flow.FlowScreenShareService
import com.emailadigital.flow.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

// Kind 0 serves PDF page requests; any other kind serves the call channel.
class CallServiceHandler(
    val activity: MainActivity,
    val kind: Int
) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, response: MethodChannel.Result) {
        // The cast happens before the try below, so a failing cast is never turned into a
        // "call_service" error.
        val result = response as EngineReply
        when (kind) {
            0 -> {
                when (call.method) {
                    "pdfPage" -> {
                        val bytes = call.argument<ByteArray>("bytes")
                        // A missing "page" argument becomes page 0.
                        val page = call.argument<Int>("page") ?: 0
                        // The size cap is 25 * 1,048,576 = 26,214,400 bytes. An array of
                        // 26,214,401 bytes, a null or empty array, or page -1 all get
                        // "invalid_document" and queue no work.
                        if (bytes == null || bytes.isEmpty() || bytes.size > 25 * 1_048_576 || page < 0) {
                            result.error("invalid_document","Choose a PDF up to 25 MB.",null)
                        } else CoroutineUtils.executor.execute(
                            PdfPreviewTask(activity, bytes, page, result, 0)
                        )
                    }
                    else -> result.notImplemented()
                }
                return
            }
            else -> {
        try { when(call.method) {
            "configureAudioRoutes" -> {
                // If there is no service instance, nothing starts, yet the caller still gets
                // success(null).
                FlowCallService.instance
                    ?.callControllerLazy
                        ?.value
                    ?.start()
                result.success(null)
            }
            "setCallProximity" -> { if(CallState.active) activity.startService(
                Intent(activity,FlowCallService::class.java)
                    .setAction("com.emailadigital.flow.UPDATE_PROXIMITY")
                    .putExtra("enabled",
                        call.argument<Boolean>("enabled") == true)
            ); result.success(null) }
            "requestBluetoothPermission" -> {
                // BLUETOOTH_CONNECT is a runtime permission only from API 31 (S). Below that, or
                // when it is already granted, the call answers true without asking.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                ) result.success(true)
                else if (activity.pendingPermissionResult != null || activity.pendingBluetoothResult != null) result.error(
                    "permissions_busy", "Finish the current permission request first.", null
                ) else {
                    // The result is stored before the request. If requestPermissions throws, the
                    // field is cleared so later calls are not refused as busy, and the rethrow
                    // reaches the outer catch.
                    activity.pendingBluetoothResult = result
                    try { activity.requestPermissions(
                        arrayOf(Manifest.permission.BLUETOOTH_CONNECT), 2482
                    ) } catch (error: Exception) { activity.pendingBluetoothResult = null; throw error }
                }
            }
            "requestMediaPermissions" -> {
                // Either pending result blocks this request. The return leaves onMethodCall from
                // inside the try, so the outer catch does not run.
                if (activity.pendingPermissionResult != null || activity.pendingBluetoothResult != null) {
                    result.error("permissions_busy",
                        "Finish the current permission request before calling.", null
                    ); return
                }
                // RECORD_AUDIO is always asked for. CAMERA is added only when "video" is exactly
                // true, so video=true gives two permissions and a null or false video gives one.
                val permissions = buildList {
                    add(Manifest.permission.RECORD_AUDIO)
                    if (call.argument<Boolean>("video") == true) add(Manifest.permission.CAMERA)
                }.toTypedArray()
                // pendingPermissions is set before the grant check. It is emptied again when
                // everything is already granted, and kept while a request is outstanding.
                activity.pendingPermissions = permissions
                // One missing permission is enough to request the whole array again, including
                // entries that are already granted.
                val denied = permissions.any {
                    activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
                }
                if (!denied) {
                    result.success(true)
                    activity.pendingPermissions = emptyArray()
                } else {
                    activity.pendingPermissionResult = result
                    activity.requestPermissions(
                        activity.pendingPermissions, 2481
                    )
                }
            }
            "callWindowState" -> { activity.updateLockScreenFlags()
                // The lock state is read after updateLockScreenFlags has run.
                result.success(
                    mapOf("locked" to activity.getSystemService(KeyguardManager::class.java).isKeyguardLocked)
                ) }
            "openNotificationSettings" -> { activity.startActivity(Intent(
                "android.settings.APP_NOTIFICATION_SETTINGS"
            ).putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)); result.success(null) }
            "prepareScreenShare" -> { val done = Ref.BooleanRef()
                // The done flag is shared by the ready receiver and the timeout task, and both
                // post their work to the main looper.
                val handler = Handler(Looper.getMainLooper())
                val ready = ScreenShareReadyReceiver(
                    handler, done, result
                )
                // The receiver travels to FlowScreenShareService as the "ready" extra.
                activity.startForegroundService(
                Intent(activity, FlowScreenShareService::class.java)
                    .putExtra("ready", ready)
            )
                // The timeout fires 5000 ms later with last argument 1, while the call start path
                // passes 0.
                handler.postDelayed(StartTimeoutTask(done, activity, result, 1), 5000L) }
            "stopScreenShare" -> { activity.stopService(
                Intent(activity, FlowScreenShareService::class.java)
            ); result.success(null) }
            "setPushSession" -> { result.success(null) }
            "getAcceptedCall" -> result.success(activity.findAcceptedInvite())
            "start" -> { CallState.active = true
                // This runs after CallState.active becomes true, and the catch resets that flag if
                // anything below throws.
                activity.updateLockScreenFlags()
                val attached = Ref.BooleanRef()
                val handler = Handler(Looper.getMainLooper())
                val ready = CallReadyReceiver(
                    handler, attached, result
                )
                // "title" may be null, and "video" is true only when the argument is exactly true.
                activity.startForegroundService(
                Intent(activity, FlowCallService::class.java)
                    .putExtra("video", call.argument<Boolean>("video") == true)
                    .putExtra("title", call.argument<String>("title"))
                    .putExtra("ready", ready)
            )
                // The attached flag is what links the ready receiver to this 5-second timeout
                // task.
                handler.postDelayed(StartTimeoutTask(attached, activity, result, 0), 5000L) }
            "update" -> { if(CallState.active) activity.startService(
                Intent(activity,FlowCallService::class.java).setAction("com.emailadigital.flow.UPDATE_CALL")
                    .putExtra("call_id",
                        call.argument<String>("call_id").orEmpty()
                    ).putExtra("room", call.argument<String>("room").orEmpty())
                    .putExtra("channel",
                        call.argument<String>("channel").orEmpty()
                    ).putExtra("title", call.argument<String>("title").orEmpty())
            ); result.success(null) }
            "stop" -> { CallState.active = false
                // CallState.active is cleared before the service stops, and the lock-screen flags
                // are updated after it.
                activity.stopService(Intent(activity, FlowCallService::class.java))
                activity.updateLockScreenFlags()
                result.success(null) }
            "selectAudioOutput" -> { val id = call.argument<String>("id").orEmpty()
                // This answers false when there is no service instance or when selectDevice does
                // not return true.
                result.success(
                    (FlowCallService.instance
                        ?.callControllerLazy
                        ?.value)
                        ?.selectDevice(id) == true
                ) }
            "getAudioOutputs" -> result.success(
                FlowCallService.instance
                    ?.callControllerLazy
                    ?.value
                    ?.getDeviceOptions()
            )
            else -> result.notImplemented() } }
        catch (e: Exception) { if(call.method == "start")CallState.active = false; result.error(
            "call_service", "Call could not stay active in the background.", null) }
            }
        }
    }
}
