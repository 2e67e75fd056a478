/*
 * Tests catalog refresh and the queries made on the catalog afterwards: all items, single items,
 * the criteria filters and item groups in their callback, listener and Sync forms. Items are
 * compared by uuid, and results are collected into sets so that order does not matter, except for
 * groups, whose order is checked. Some tests rewrite the served catalog with editCatalog, or the
 * server's accounts.json, before a refresh to check what a refresh removes, keeps or refuses. A
 * refresh needs setup and then login, in that order.
 */
package catalog

import com.tornemex.paxsdk.APXCompletionListener
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXItem
import com.tornemex.paxsdk.model.APXItemGroup
import com.zalraren.zalraren.AppTest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import repository.RepositoryPool
import java.io.File

class CatalogTest : AppTest() {

    /**
     * Reads a JSON array of objects and keeps each "uuid"; for example [{"uuid":"a"},{"uuid":"a"}]
     * gives {"a"}. An object without "uuid" makes getString throw JSONException.
     */
    private fun uuids(json: String): Set<String> = JSONArray(json).let { array -> (0 until array.length()).map { array.getJSONObject(it).getString("uuid") }.toSet() }

    /**
     * Asks for the items matching the criterion of this name and returns their uuids.
     */
    private fun criteria(name: String) = uuids(ok("getItemsWithCriteria", name))

    /**
     * The six items of the test catalog; tests subtract from this set the items a criterion is
     * expected to leave out.
     */
    private val all = setOf("item-pdf", "item-epub", "item-article", "item-protected", "item-ad", "item-fail")

    @Test
    fun refreshCatalogNeedsSetupThenLoginAndFetchesTheCatalog() {
        // Without setup the error is SETUP_ERROR; after setup, the missing login is reported next
        // as AUTHENTICATION_ERROR.
        assertEquals("APXError(SETUP_ERROR): Pax must be setted up before performing this action.", error("refreshCatalog"))
        ok("setServer", server.baseUrl())
        ok("setupParameters", "demo-app", "licence-key")
        assertEquals("APXError(AUTHENTICATION_ERROR): User must be logged in before performing this action.", error("refreshCatalog"))
        ok("login", "good-token", "x")
        assertEquals("OK", ok("refreshCatalog"))
        assertEquals(all, uuids(ok("getAllItems")))
    }

    @Test
    fun getItemAnswersTheItemsJson() {
        setUpAndLogin()
        ok("refreshCatalog")
        val item = JSONObject(ok("getItem", "item-epub"))
        assertEquals("Two Chapters", item.getString("title"))
        assertEquals("A small EPUB 3 book with two chapters.", item.getString("itemDescription"))
        assertEquals(1707989400000L, item.getLong("publishedDate"))
        assertEquals(false, item.getBoolean("isRtl"))
        // The reported size must equal the byte length of the EPUB file in the test data.
        assertEquals(File(data, "files/two-chapters.epub").length(), item.getLong("size"))
        assertEquals("NOT_DOWNLOADED", item.getString("downloadState"))
    }

    @Test
    fun eachCriteriaSelectsItsItems() {
        // The EPUB entry is marked slow, and it is expected to still be downloading when the
        // criteria are queried below.
        editCatalog { it.replace("\"file\": \"two-chapters.epub\"", "\"file\": \"two-chapters.epub\", \"slow\": true") }
        setUpAndLogin()
        ok("refreshCatalog")
        ok("download", "item-pdf")
        // Marks the article read straight in the repository for the current key; the !! requires a
        // repository to exist once logged in.
        RepositoryPool.paxModelRepository(RepositoryPool.currentKey())!!.setRead("item-article")
        val epub = await<APXItem?> { APXManager.itemById("item-epub", it) }!!
        // The download is started and not awaited, and its listener ignores every callback, so the
        // EPUB stays in progress.
        APXManager.download(epub, object : com.tornemex.paxsdk.APXDownloadListener {
            override fun onDownloadStart(item: APXItem, docUuid: String) {}
            override fun onDownloadEnd(item: APXItem, docUuid: String, completionType: com.tornemex.paxsdk.APXDownloadListener.CompletionType, error: com.tornemex.paxsdk.APXError?) {}
        })

        assertEquals(setOf("item-pdf"), criteria("APXDownloadedCriteria"))
        assertEquals(setOf("item-epub"), criteria("APXDownloadingCriteria"))
        // Items that are neither downloaded nor downloading fall under not-downloaded: here the
        // four that remain.
        assertEquals(all - "item-pdf" - "item-epub", criteria("APXNotDownloadedCriteria"))
        assertEquals(setOf("item-article"), criteria("APXReadCriteria"))
        assertEquals(all - "item-article", criteria("APXUnreadCriteria"))
        assertEquals(setOf("item-pdf", "item-article", "item-fail"), criteria("APXItemGroupCriteria-News"))
        assertEquals(setOf("item-pdf", "item-epub", "item-protected"), criteria("APXLanguageCriteria-english"))
        // Cancels the EPUB download started above so that it does not go on after the test ends.
        APXManager.cancelDownload(epub)
    }

    @Test
    fun itemGroupsInEveryForm() {
        setUpAndLogin()
        ok("refreshCatalog")
        // Maps groups to their names, keeping their order, so the list comparisons below check
        // that News comes before English.
        val names = { groups: List<APXItemGroup> -> groups.map { it.name } }
        assertEquals(listOf("News", "English"), names(await { APXManager.allItemGroups(it) }))
        assertEquals(listOf("News", "English"), names(await<List<APXItemGroup>> { done -> APXManager.allItemGroups(APXCompletionListener { done(it) }) }))
        assertEquals(listOf("News", "English"), names(APXManager.allItemGroupsSync()))
        assertEquals(mapOf("section" to listOf("News"), "language" to listOf("English")),
            await<Map<String, List<APXItemGroup>>> { APXManager.itemGroupsMapByCategory(it) }.mapValues { names(it.value) })
        assertEquals(listOf("English"), names(await { APXManager.itemGroupsForCategory("language", it) }))
        assertEquals(listOf("News"), names(await<List<APXItemGroup>> { done -> APXManager.itemGroupsForCategory("section", APXCompletionListener { done(it) }) }))
        assertEquals(listOf("News"), names(APXManager.itemGroupsForCategorySync("section")))
    }

    @Test
    fun itemByIdAndAllItems() {
        setUpAndLogin()
        ok("refreshCatalog")
        assertEquals("Morning Edition", await<APXItem?> { APXManager.itemById("item-pdf", it) }!!.title)
        assertNull(await<APXItem?> { APXManager.itemById("no-such-uuid", it) })
        assertEquals(all, await<List<APXItem>> { APXManager.allItems(it) }.map { it.uuid }.toSet())
    }

    @Test
    fun aDroppedItemOrMediaIsRemovedAndAnUnchangedCatalogEndsAfterItsStep() {
        setUpAndLogin()
        ok("refreshCatalog")
        ok("download", "item-pdf")
        val mediaFolder = File(RuntimeEnvironment.getApplication().applicationInfo.dataDir, "AdaptivePax/Data/item-pdf/media-pdf")
        assertTrue(mediaFolder.isDirectory)
        // The lazy, multi-line regex cuts item-fail's object out of the items array, from its
        // leading comma to the first closing brace indented by eight spaces. Renaming media-pdf
        // makes the downloaded media unknown to the catalog, so the refresh deletes its folder.
        editCatalog { it.replace(Regex(""",\s*\{\s*"uuid": "item-fail".*?\n {8}\}""", RegexOption.DOT_MATCHES_ALL), "").replace("media-pdf", "media-pdf-2") }
        ok("refreshCatalog")
        assertEquals(all - "item-fail", uuids(ok("getAllItems")))
        assertFalse(mediaFolder.exists())

        // Only a group changes: no item changed, so the groups step is not reached.
        editCatalog { it.replace("\"name\": \"News\"", "\"name\": \"Headlines\"") }
        ok("refreshCatalog")
        assertEquals(listOf("News", "English"), APXManager.allItemGroupsSync().map { it.name })
    }

    @Test
    fun aCatalogUuidPicksItsCatalogAndAnUnknownOneFallsBackToTheFirst() {
        // An empty catalog cat-other is put first in the catalogs array, so it is the one an
        // unknown uuid falls back to.
        editCatalog { it.replaceFirst("\"catalogs\": [", "\"catalogs\": [{\"uuid\": \"cat-other\", \"name\": \"Other\", \"items\": [], \"groups\": []},") }
        setUpAndLogin()
        // Resolves to null when the refresh succeeds and to the error when it fails.
        val refresh = { uuid: String -> await<Any?> { done -> APXManager.refreshCatalog(uuid, { done(null) }, { done(it) }) } }
        assertNull(refresh("cat-main"))
        assertEquals("cat-main", APXManager.instance.apxContext.catalogId)
        assertNull(refresh("no-such-catalog"))
        assertEquals("cat-other", APXManager.instance.apxContext.catalogId)
    }

    @Test
    fun aFailedStepReportsItsErrorAndStopsTheChain() {
        setUpAndLogin()
        ok("refreshCatalog")
        // The server now holds a new title, so a refresh that succeeded would show it.
        editCatalog { it.replace("\"title\": \"Morning Edition\"", "\"title\": \"Evening Edition\"") }
        // A new secret at the server: the catalog step is refused.
        val accounts = File(data, "accounts.json")
        accounts.writeText(accounts.readText().replace("stub-content-server-secret", "another-secret"))
        // The refused step is reported as INVALID_TOKEN_ERROR, and the old title stays, so the
        // failed refresh leaves the stored catalog unchanged.
        assertEquals("APXError(INVALID_TOKEN_ERROR): User session expired.", error("refreshCatalog"))
        assertEquals("Morning Edition", JSONObject(ok("getItem", "item-pdf")).getString("title"))
    }
}
