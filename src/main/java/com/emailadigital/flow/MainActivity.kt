package com.emailadigital.flow

import android.content.pm.PackageManager
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import unnamed.CallServiceHandler
import unnamed.CallState
import unnamed.EngineReply

class MainActivity : FlutterActivity() {
    // The replies waiting on a permission prompt: 2481 answers the first, 2482 the second.
    var pendingPermissionResult: EngineReply? = null
    var pendingBluetoothResult: EngineReply? = null
    var pendingPermissions: Array<String> = emptyArray()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.setMethodCallHandler(PDF_CHANNEL, CallServiceHandler(this, 0))
        flutterEngine.setMethodCallHandler(CALL_CHANNEL, CallServiceHandler(this, 1))
    }

    /** Shows the activity over the lock screen and turns the screen on only while a call is active. */
    fun updateLockScreenFlags() {
        setShowWhenLocked(CallState.active)
        setTurnScreenOn(CallState.active)
    }

    /** The call this activity was opened to accept: the call extras of its intent, or null. */
    fun findAcceptedInvite(): Map<String, String?>? {
        val extras = intent?.extras ?: return null
        if (!extras.containsKey("call_id")) return null
        return listOf("call_id", "room", "channel", "title").associateWith { extras.getString(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            2481 -> {
                pendingPermissionResult?.success(
                    grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                )
                pendingPermissionResult = null
                pendingPermissions = emptyArray()
            }
            2482 -> {
                pendingBluetoothResult?.success(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
                pendingBluetoothResult = null
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        const val PDF_CHANNEL = "flow/pdf"
        const val CALL_CHANNEL = "flow/call"
    }
}
