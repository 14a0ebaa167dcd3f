/*
 * Keeps a call's communication audio route on a suitable device. start registers a device callback
 * and two AudioManager listeners, with the callback posted to the main looper and the listeners on
 * the main executor. Each of them, like start itself, ends in applyCommunicationDevice, which acts
 * only while listening and in MODE_IN_COMMUNICATION. The shared state is two ids: selectedDeviceId
 * is the user's pick and appliedDeviceId is the device this class last routed to, and
 * clearCommunicationDevice is called only while appliedDeviceId is non-null. release unregisters
 * everything, and getDeviceOptions turns the same filtered device list into display maps.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

/**
 * Selects and tracks the communication audio device used during a call.
 */
class AudioRouteController(val context: Context) {
    val audioManager: AudioManager =
        context.getSystemService(AudioManager::class.java)
    /**
     * The user's chosen device id, or null for automatic choice. It is dropped when that device is
     * removed or is no longer in the available list.
     */
    var selectedDeviceId: Int? = null
    /**
     * Set only after setCommunicationDevice returns true, so a route is cleared only when this
     * controller set one.
     */
    var appliedDeviceId: Int? = null
    var userSelected = false
    /**
     * Guards against registering twice and gates applyCommunicationDevice, so nothing is routed
     * before start or after release.
     */
    var listening = false

    val deviceCallback: AudioDeviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
            // Only Bluetooth-type arrivals re-run the choice from here; other added types are
            // picked up only through the other listeners.
            if (addedDevices.any { isBluetoothType(it.type) }) applyCommunicationDevice()
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
            // Stale ids are dropped before re-choosing, so the choice does not look for a gone
            // device and no clear is issued for it.
            if (selectedDeviceId != null && removedDevices.any { it.id == selectedDeviceId }) {
                selectedDeviceId = null
            }
            if (appliedDeviceId != null && removedDevices.any { it.id == appliedDeviceId }) {
                appliedDeviceId = null
            }
            applyCommunicationDevice()
        }
    }

    val modeListener = AudioManager.OnModeChangedListener { applyCommunicationDevice() }
    /**
     * After this controller's own setCommunicationDevice, a re-entry finds the desired device
     * already current and routes nothing again.
     */
    val deviceListener = AudioManager.OnCommunicationDeviceChangedListener {
        applyCommunicationDevice()
    }

    fun start() {
        if (!listening) {
            audioManager.registerAudioDeviceCallback(
                deviceCallback,
                Handler(Looper.getMainLooper())
            )
            audioManager.addOnModeChangedListener(context.mainExecutor, modeListener)
            audioManager.addOnCommunicationDeviceChangedListener(
                context.mainExecutor,
                deviceListener
            )
            listening = true
        }
        // Runs even when already listening, so a repeated start re-applies the choice.
        markAndApply()
    }

    fun release() {
        if (listening) {
            // Cleared first so that applyCommunicationDevice returns early from here on.
            listening = false
            audioManager.unregisterAudioDeviceCallback(deviceCallback)
            audioManager.removeOnModeChangedListener(modeListener)
            audioManager.removeOnCommunicationDeviceChangedListener(deviceListener)
        }
        if (appliedDeviceId != null) {
            appliedDeviceId = null
            try {
                audioManager.clearCommunicationDevice()
            } catch (ignored: SecurityException) {
            }
        }
    }

    fun applyCommunicationDevice() {
        if (!listening) return
        // Outside a communication-mode call nothing changes, but selectedDeviceId is kept for when
        // the mode switches in.
        if (audioManager.mode != AudioManager.MODE_IN_COMMUNICATION) return
        try {
            val devices = getAvailableDevices()
            val current = audioManager.communicationDevice
            // The choice falls through three steps. If the selected id 7 is listed, 7 wins. If it
            // is not listed, the selection and any applied route are cleared, then the current
            // device is kept unless it is the earpiece or speaker. Otherwise the first device of
            // any other type is used. With only the earpiece and speaker listed, desired is null
            // and the route is left alone.
            val desired = devices.firstOrNull { selectedDeviceId != null && it.id == selectedDeviceId }
                ?: run {
                    if (selectedDeviceId != null) {
                        selectedDeviceId = null
                        if (appliedDeviceId != null) {
                            appliedDeviceId = null
                            try {
                                audioManager.clearCommunicationDevice()
                            } catch (ignored: SecurityException) {
                            }
                        }
                    }
                    devices.firstOrNull { current != null && it.id == current.id && it.type != AudioDeviceInfo.TYPE_BUILTIN_EARPIECE && it.type != AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                }
                ?: devices.firstOrNull { it.type != AudioDeviceInfo.TYPE_BUILTIN_EARPIECE && it.type != AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            // Routes only on a real change, and records appliedDeviceId only when the system
            // accepts it.
            if (desired != null && (current == null || desired.id != current.id)) {
                if (audioManager.setCommunicationDevice(desired)) appliedDeviceId = desired.id
            }
        } catch (ignored: SecurityException) {
        }

    }

    fun getAvailableDevices(): ArrayList<AudioDeviceInfo> {
        // Unless BLUETOOTH_CONNECT is granted, Bluetooth-type devices are left out of the list.
        val canUseBluetooth = context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        return audioManager.getAvailableCommunicationDevices().filterTo(ArrayList()) {
            canUseBluetooth || !isBluetoothType(it.type)
        }
    }

    fun getDeviceOptions(): List<Map<String, Any?>> {
        val available = getAvailableDevices()
        val active = audioManager.communicationDevice
        // A selection whose device is no longer listed counts as none, so "Automatic" is then
        // marked selected.
        val selected = selectedDeviceId?.takeIf { id -> available.any { it.id == id } }

        val result = mutableListOf<Map<String, Any?>>()
        result.add(mapOf("id" to "auto", "label" to "Automatic", "selected" to (selected == null)))

        available.forEach { device ->
            val fallbackLabel = when (device.type) {
                AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "Earpiece"
                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "Speaker"
                else -> device.productName?.toString()?.trim().orEmpty().ifBlank {
                    if (isBluetoothType(device.type)) "Bluetooth headset" else "Connected audio device"
                }
            }
            result.add(
                mapOf(
                    "id" to device.id.toString(),
                    "label" to fallbackLabel,
                    "selected" to (selected == device.id),
                    "active" to (active?.id == device.id)
                )
            )
        }

        // Added last when the permission is missing. Unlike the device rows, this entry has no
        // "active" key.
        if (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            result.add(
                mapOf(
                    "id" to "bluetooth-permission",
                    "label" to "Enable Bluetooth audio",
                    "selected" to false
                )
            )
        }

        return result
    }

    /**
     * "auto" clears the user's choice and any applied route, then re-runs automatic choice. Any
     * other id routes at once, without checking listening or the mode.
     */
    fun selectDevice(deviceId: String?): Boolean {
        if (deviceId == "auto") {
            if (appliedDeviceId != null) {
                appliedDeviceId = null
                try {
                    audioManager.clearCommunicationDevice()
                } catch (ignored: SecurityException) {
                }
            }
            selectedDeviceId = null
            markAndApply()
            return true
        }

        // Matches on the id's string form, so "12" selects device 12. A null id or one that
        // matches no listed device returns false, as does a refused route.
        val target = getAvailableDevices().firstOrNull { it.id.toString() == deviceId }
            ?: return false

        val routed = audioManager.setCommunicationDevice(target)
        if (routed) {
            selectedDeviceId = target.id
            appliedDeviceId = target.id
            userSelected = true
            return true

        }
        return false
    }

    fun markAndApply() {
        userSelected = true
        applyCommunicationDevice()

    }

    companion object {
        /**
         * Only these four types count as Bluetooth here, so any other type, A2DP included, is
         * treated as non-Bluetooth.
         */
        @JvmStatic
        fun isBluetoothType(type: Int): Boolean = type in setOf(
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLE_HEADSET,
            AudioDeviceInfo.TYPE_BLE_SPEAKER,
            AudioDeviceInfo.TYPE_HEARING_AID
        )
    }
}
