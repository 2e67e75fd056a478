/*
 * Tests opening documents with the reader, both by the plug-in's openWithPressRead (read) and by
 * APXManager.openWithPressReader with a Recorder listener (open). It covers PDF, article and EPUB
 * items, the usage.json written next to each document, the refusals the Recorder receives and the
 * SDK dropping a second open within a second. Opens go through ReaderSupport's pause, which spaces
 * them by more than a second, except where a test turns this off. Work after an open runs on other
 * threads, so results are polled with waitFor or given time with a sleep.
 */
package com.tornemex.adr

import com.tornemex.adr.core.epub.ADREPubManager
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXMediaOpenMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ReaderTest : ReaderSupport() {

    // The plug-in answers with the document id for each kind; each item is then read.
    @Test
    fun openWithPressReadOpensEachDocumentKind() {
        val uuids = listOf("item-pdf", "item-article", "item-epub")
        ready(*uuids.toTypedArray())
        uuids.forEach { assertEquals(it, read(it)) }
        // The criteria answer is JSON text, and each uuid is looked for as a substring of it.
        waitFor("items marked read") { ok("getItemsWithCriteria", "APXReadCriteria").let { read -> uuids.all { it in read } } }
    }

    // The EPUB's chapters from its file; a move is kept and the book reopens there.
    @Test
    fun anEpubIsReadByItsChaptersAndReopensWhereLeft() {
        ready("item-epub")
        assertEquals("item-epub", read("item-epub"))
        // The EPUB manager is a singleton, so it exposes the book that was just opened.
        val epub = ADREPubManager.Singleton.get()
        assertTrue(epub.isSetup && epub.hasTableOfContent())
        assertEquals(listOf("Chapter One", "Chapter Two"), epub.tableOfContent.map { it.linkToFollow.title })
        assertEquals("OEBPS/chapter1.xhtml", epub.currentChapter.linkToFollow.href)
        epub.presentChapter(epub.tableOfContent[1])
        // Moving to the second chapter is saved to usage.json at once, and the book reopens from
        // this saved position after the close.
        assertTrue(usage(usageOf("item-epub")).getString("last_epub_position").contains("chapter2.xhtml"))
        APXManager.closeDigitalReader()
        // Closing the reader also tears the EPUB manager down.
        assertFalse(epub.isSetup)
        assertEquals("item-epub", read("item-epub"))
        assertEquals("OEBPS/chapter2.xhtml", ADREPubManager.Singleton.get().currentChapter.linkToFollow.href)
    }

    // The usage.json beside the PDF: its kind, the page read, the page count, open and close times.
    @Test
    fun readingActivityIsWrittenBesideTheDocument() {
        ready("item-pdf")
        assertEquals("item-pdf", read("item-pdf"))
        val file = usageOf("item-pdf")
        // The open time is written after the open returns, so the file is polled until it holds a
        // value.
        waitFor("opening time") { usage(file).getLong("open_timestamp") > 0 }
        usage(file).let {
            assertEquals("PAGE_DOCUMENT", it.getString("document_type"))
            // Opening counts the first page as read; the PDF has two pages.
            assertEquals("[1]", it.getJSONArray("read_pages").toString())
            assertEquals(2, it.getInt("page_count"))
        }
        APXManager.closeDigitalReader()
        waitFor("closing time") { usage(file).getLong("close_timestamp") > 0 }
    }

    @Test
    fun aStreamOpenIsRefusedWhileTheSetupOpensDownloads() {
        // With no uuids, nothing is downloaded; the STREAM open is refused by the setup before any
        // download matters.
        ready()
        val reader = open(item("item-pdf"), APXMediaOpenMode.STREAM)
        waitFor("refusal") { reader.events.isNotEmpty() }
        assertEquals(listOf("unknown You needs to enable the stream mode in the setup parameter before use it."), reader.events)
    }

    @Test
    fun anItemWhoseMainMediaIsNotForThisReaderIsRefused() {
        // The PDF media is retyped as audio, so its main media no longer suits the press reader
        // and the refusal names EXTERNAL.
        editCatalog { it.replace("morning-edition.pdf\", \"mime_type\": \"application/pdf\", \"type\": \"pdf", "morning-edition.pdf\", \"mime_type\": \"audio/mpeg\", \"type\": \"audio") }
        ready("item-pdf")
        val reader = open(item("item-pdf"))
        waitFor("refusal") { reader.events.isNotEmpty() }
        assertEquals(listOf("unknown This item can't be opened with pressReader. It should be opened into EXTERNAL"), reader.events)
    }

    @Test
    fun aDocumentTheReaderRefusesIsNotMarkedRead() {
        ready("item-pdf")
        // The downloaded PDF, 0.pdf in the same folder as usage.json, is overwritten with text
        // that is not a valid PDF.
        File(usageOf("item-pdf").parentFile, "0.pdf").writeText("%PDF-1.4 broken")
        val reader = open(item("item-pdf"))
        waitFor("refusal") { reader.events.isNotEmpty() }
        // Exactly one event is expected, and its first word is "document", which means the reader
        // reported a document issue.
        assertEquals("document", reader.events.single().substringBefore(' '))
        // The open's task goes on after telling the listener: it would mark the item read then.
        Thread.sleep(500)
        assertFalse("item-pdf" in ok("getItemsWithCriteria", "APXReadCriteria"))
    }

    @Test
    fun aSecondOpenWithinASecondIsDropped() {
        ready("item-pdf")
        val pdf = item("item-pdf")
        val first = open(pdf)
        // wait = false skips the pause, so this open comes within a second of the first one and is
        // dropped.
        val second = open(pdf, wait = false)
        waitFor("first open") { "pages 2" in first.events }
        // Even after more than a second, the dropped open has told its listener nothing.
        Thread.sleep(1100)
        assertTrue(second.events.isEmpty())
        val third = open(pdf)
        waitFor("open after a second") { third.events == listOf("opened item-pdf", "pages 2") }
    }

    @Test
    fun usageIsWrittenInFullModeAndNotWhenDisabled() {
        ready("item-pdf")
        val file = usageOf("item-pdf")
        val setup = ADRManager.Singleton.get().setupParameter
        // The mode is changed on the shared setup parameter, and the test sets it back to FULL
        // before it ends.
        setup.usageTrackingMode = ADRSetupParameter.UsageTrackingMode.DISABLED
        assertEquals("item-pdf", read("item-pdf"))
        APXManager.closeDigitalReader()
        // This gives any delayed write time to run before the file is checked.
        Thread.sleep(1100)
        assertFalse(file.exists())
        setup.usageTrackingMode = ADRSetupParameter.UsageTrackingMode.FULL
        assertEquals("item-pdf", read("item-pdf"))
        waitFor("usage.json") { usage(file).getString("document_type") == "PAGE_DOCUMENT" }
    }

    @Test
    fun anEpubWithoutTableOfContentsOpensWithoutOne() {
        // Builds a minimal EPUB 2 by hand: the mimetype entry, a container pointing to
        // OEBPS/content.opf, and a manifest and spine with a single XHTML file, with no table of
        // contents.
        val book = File(data, "tiny/book.epub").apply { parentFile.mkdirs() }
        ZipOutputStream(book.outputStream()).use { zip ->
            mapOf(
                "mimetype" to "application/epub+zip",
                "META-INF/container.xml" to "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\"><rootfiles>" +
                    "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
                "OEBPS/content.opf" to "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>" +
                    "<item id=\"c\" href=\"only.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c\"/></spine></package>",
                "OEBPS/only.xhtml" to "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Only</p></body></html>"
            ).forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
        }
        val reader = Recorder()
        // Opened straight through ADRManager, without going through the catalog; the events are
        // checked right away, without waiting.
        ADRManager.Singleton.get().openDocument(app.activity(), book.path, "tiny", reader)
        // This book reports a page count of 0, and its only spine file becomes the current
        // chapter.
        assertEquals(listOf("opened tiny", "pages 0"), reader.events)
        val epub = ADREPubManager.Singleton.get()
        assertFalse(epub.hasTableOfContent())
        assertTrue(epub.tableOfContent.isEmpty())
        assertEquals("OEBPS/only.xhtml", epub.currentChapter.linkToFollow.href)
    }
}
