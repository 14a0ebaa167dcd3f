/*
 * Starts MainActivity through a fresh Host and checks that both channels it registers answer. The
 * call channel reports the window state, and the PDF channel rejects empty bytes with
 * invalid_document.
 */
package com.emailadigital.flow

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun mainActivityAnswersOnBothChannels() {
        val host = Host()
        assertEquals("[success({locked=false})]", host.call(MainActivity.CALL_CHANNEL, "callWindowState").answers.toString())
        assertEquals("invalid_document", host.call(MainActivity.PDF_CHANNEL, "pdfPage", mapOf("bytes" to ByteArray(0))).errorCode)
        // An unknown method on the PDF channel must still reply, with notImplemented.
        assertEquals("[notImplemented]", host.call(MainActivity.PDF_CHANNEL, "other").answers.toString())
    }
}
