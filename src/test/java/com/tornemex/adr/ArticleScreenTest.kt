/*
 * Tests the article screen the reader starts when an article document is opened. Robolectric does
 * not launch an activity that another activity starts, so articleScreen polls the intents recorded
 * on the app's activity and builds ADRArticleActivity from the matching one. shown then polls the
 * current fragment's WebView until the HTML it was given holds the wanted text. Robolectric's
 * WebView does not load pages or scroll, so the tests call the page-finished, JavaScript and
 * scroll callbacks by hand.
 */
package com.tornemex.adr

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tornemex.adr.view.article.ADRArticleActivity
import com.tornemex.adr.view.article.ADRNextArticleView
import com.tornemex.adr.view.article.CustomWebView
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXReaderType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ArticleScreenTest : ReaderSupport() {

    /** The screen the reader started for the open article document, made under Robolectric. */
    private fun articleScreen(): ADRArticleActivity {
        var started: Intent? = null
        waitFor("article screen started") {
            // nextStartedActivity takes the intent off the recorded queue, so a later poll
            // returning null must not wipe out an intent found earlier.
            started = shadowOf(app.activity()).nextStartedActivity ?: started
            started?.component?.className == ADRArticleActivity::class.java.name
        }
        // setup() runs the activity through create, start and resume with the captured intent.
        return Robolectric.buildActivity(ADRArticleActivity::class.java, started).setup().get()
    }

    /** The current article's WebView once it was given HTML holding text. */
    private fun shown(screen: ADRArticleActivity, text: String): CustomWebView {
        // The view is looked up again on each call because moving to the next article puts a new
        // fragment last.
        fun web() = screen.supportFragmentManager.fragments.last().requireView().requireViewById<CustomWebView>(R.id.article_webview)
        waitFor("\"$text\" in the WebView") { shadowOf(web()).lastLoadDataWithBaseURL.data.contains(text) }
        return web()
    }

    // The first article's text, shown once restyled; the panel's click moves to the next one.
    @Test
    fun theArticleScreenShowsTheArticleAndMovesToTheNext() {
        ready("item-article")
        assertEquals("item-article", read("item-article"))
        val screen = articleScreen()
        val web = shown(screen, "The harbour reopened on Monday.")
        // Finishing the page and then answering the evaluated script with "null" are the steps
        // expected before the WebView turns visible; idling the main looper for 250 ms lets any
        // delayed work after them run.
        shadowOf(web).webViewClient.onPageFinished(web, null)
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertEquals(View.VISIBLE, web.visibility)
        screen.requireViewById<View>(R.id.article_next_article).performClick()
        shown(screen, "The local team won the final.")
        // Both article ids are expected in read_articles, in the order they were read.
        waitFor("both articles read") { usage(usageOf("item-article")).getJSONArray("read_articles").toString() == "[\"art-1\",\"art-2\"]" }
    }

    @Test
    fun theNextArticlePanelShowsAtTheBottomAndHidesOnScroll() {
        ready("item-article")
        assertEquals("item-article", read("item-article"))
        val screen = articleScreen()
        // Robolectric's WebView never scrolls: its scroll listener is told, as the WebView would.
        val web = shown(screen, "The harbour reopened on Monday.")
        val panel = screen.requireViewById<ADRNextArticleView>(R.id.article_next_article)
        // A scroll hides the panel and reaching the bottom shows it again, with the "Next article"
        // label and the next article's title.
        web.scrollListener.didScroll()
        assertEquals(View.GONE, panel.visibility)
        web.scrollListener.onWebViewBottomReached()
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(listOf("Next article", "Local team wins"), (0..1).map { (panel.getChildAt(it) as TextView).text.toString() })
        shadowOf(Looper.getMainLooper()).idle()
        // Once laid out, the panel's bottom edge matches its parent's height, which places it at
        // the bottom of the screen.
        assertEquals((panel.parent as View).height, panel.bottom)
        // The last article has no next one to show.
        panel.performClick()
        shown(screen, "The local team won the final.").scrollListener.onWebViewBottomReached()
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.article_next_article).visibility)
    }

    // Closing the reader closes the open document and its screen.
    @Test
    fun closeDigitalReaderClosesTheDocumentAndItsScreen() {
        ready("item-article")
        // Only the press reader is present; no EXTERNAL reader is registered.
        assertTrue(APXManager.hasReader(APXReaderType.PRESS_READER))
        assertFalse(APXManager.hasReader(APXReaderType.EXTERNAL))
        val reader = open(item("item-article"))
        val screen = articleScreen()
        // Opening an article reports its uuid and then a page count of 2.
        assertEquals(listOf("opened item-article", "pages 2"), reader.events)
        APXManager.closeDigitalReader()
        // Idling the main looper lets the close reach the listener and the screen before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("closed", reader.events.last())
        assertNull(ADRManager.getArticleDocument())
        assertTrue(screen.isFinishing)
    }
}
