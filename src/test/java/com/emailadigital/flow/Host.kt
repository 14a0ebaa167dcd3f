package com.emailadigital.flow

import android.app.Service
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import unnamed.CallState
import unnamed.EngineReply

/**
 * Plays the host's part: the Dart side of the channels, and Android starting the services. Each
 * Host is a new run of the app, so what a past run left in static state is cleared.
 */
class Host(intent: Intent? = null) {
    init {
        FlowCallService.instance = null
        CallState.active = false
    }

    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    val services = HashMap<String, ServiceController<out Service>>()

    /** Invokes [method] on [channel] as the Dart side would, and runs what the main looper has due. */
    fun invoke(channel: String, method: String, arguments: Any? = null): EngineReply {
        val reply = activity.flutterEngine.invokeMethod(channel, method, arguments)
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /** Like [invoke], then waits up to ten seconds for the first answer. */
    fun call(channel: String, method: String, arguments: Any? = null): EngineReply {
        val reply = invoke(channel, method, arguments)
        val end = System.currentTimeMillis() + 10_000
        while (reply.answers.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return reply
    }

    /** Starts and stops the services that the app asked for, as Android would. */
    fun runServices() {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = application.nextStartedService ?: break
            val name = intent.component!!.className
            val controller = services.getOrPut(name) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            controller.withIntent(intent).startCommand(0, 1)
        }
        while (true) {
            val intent = application.nextStoppedService ?: break
            services.remove(intent.component!!.className)?.destroy()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
