package com.emailadigital.flow

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host's part, as an example: starts MainActivity and calls both channels as the Dart side
 * would, printing each reply. Not part of the test run; the README says how to run it.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val host = Host()
        for ((channel, method, arguments) in listOf(
            Triple(MainActivity.CALL_CHANNEL, "getAudioOutputs", null),
            Triple(MainActivity.CALL_CHANNEL, "callWindowState", null),
            Triple(MainActivity.PDF_CHANNEL, "pdfPage", mapOf("bytes" to ByteArray(0))),
        )) {
            println("$channel $method -> ${host.call(channel, method, arguments)}")
        }
    }
}
