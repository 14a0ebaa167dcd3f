/*
 * Renders pages of a two-page PDF, built with PDFBox, through the PDF channel's pdfPage method. It
 * checks the page count and PNG returned on success, and the error codes for bad documents and
 * pages.
 */
package com.emailadigital.flow

import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfPreviewTest {
    val host = Host()

    /** Two 200 x 100 pt pages; the second has a black left half. */
    fun twoPagePdf(): ByteArray = PDDocument().use { document ->
        repeat(2) { index ->
            val page = PDPage(PDRectangle(200f, 100f))
            document.addPage(page)
            PDPageContentStream(document, page).use { if (index == 1) { it.addRect(0f, 0f, 100f, 100f); it.fill() } }
        }
        // save writes the document into the byte stream before use closes the document.
        ByteArrayOutputStream().also { document.save(it) }.toByteArray()
    }

    fun preview(arguments: Map<String, Any?>) = host.call(MainActivity.PDF_CHANNEL, "pdfPage", arguments)

    @Test
    fun pdfPageAnswersThePageAsPng() {
        val second = preview(mapOf("bytes" to twoPagePdf(), "page" to 1)).value as Map<*, *>
        assertEquals(2, second["pageCount"])
        val png = second["png"] as ByteArray
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        // Scaled by two, the page's largest factor; content on white.
        assertEquals(listOf(400, 200), listOf(bitmap.width, bitmap.height))
        // At scale two the black left half covers x 0 to 199, so pixel (100,100) is opaque black
        // and (300,100) is white, which is -1 as an ARGB int.
        assertEquals(listOf(0xFF000000.toInt(), -1), listOf(bitmap.getPixel(100, 100), bitmap.getPixel(300, 100)))

        // With no page argument the blank first page is rendered, so the same pixel is white.
        val first = preview(mapOf("bytes" to twoPagePdf())).value as Map<*, *>
        val firstPng = first["png"] as ByteArray
        assertEquals(-1, BitmapFactory.decodeByteArray(firstPng, 0, firstPng.size).getPixel(100, 100))
    }

    @Test
    fun badDocumentsAndPagesAnswerErrors() {
        // Page 2 is past the end of a two-page document, so rendering fails with preview_failed.
        assertEquals("preview_failed", preview(mapOf("bytes" to twoPagePdf(), "page" to 2)).errorCode)
        // Even when rendering fails, no flow-preview- file is left in the cache directory.
        assertEquals(emptyList<String>(), host.activity.cacheDir.list()!!.filter { it.startsWith("flow-preview-") })
        for (arguments in listOf(
            mapOf("bytes" to ByteArray(0)),
            mapOf("bytes" to ByteArray(25 * 1_048_576 + 1)),
            mapOf("bytes" to twoPagePdf(), "page" to -1),
        )) {
            // Empty bytes, one byte over 25 MiB and a negative page are all refused as
            // invalid_document. Plain invoke is enough because these answer without any wait.
            assertEquals("invalid_document", host.invoke(MainActivity.PDF_CHANNEL, "pdfPage", arguments).errorCode)
        }
    }
}
