package cover

import android.graphics.Bitmap
import android.net.Uri
import com.tornemex.paxsdk.APXError
import com.tornemex.paxsdk.APXErrorKind
import com.tornemex.paxsdk.APXManager
import com.tornemex.paxsdk.model.APXVisual
import com.tornemex.paxsdk.model.items.APXAdvertisementItem
import com.zalraren.zalraren.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

class CoversAndAdvertisementsTest : AppTest() {

    private fun fetch(start: ((Bitmap?, APXVisual) -> Unit, (APXError, APXVisual?) -> Unit) -> Unit): Pair<Any?, APXVisual?> =
        await { done -> start({ bitmap, visual -> done(Pair(bitmap, visual)) }, { error, visual -> done(Pair(error, visual)) }) }

    private fun byHeight(height: Int) = fetch { success, failure -> APXManager.fetchCoverForItemUsingMinimumHeight("item-pdf", height, {}, success, failure) }

    private fun byWidth(width: Int) = fetch { success, failure -> APXManager.fetchCoverForItemUsingMinimumWidth("item-pdf", width, {}, success, failure) }

    @Test
    fun fetchCoverForItemAnswersTheCoversUrl() {
        setUpAndLogin()
        ok("refreshCatalog")
        assertEquals(server.baseUrl() + "content/covers/morning-edition-60x80.png", ok("fetchCoverForItem", "item-pdf"))
        assertTrue(error("fetchCoverForItem", "no-such-uuid").startsWith("APXError(INTERNAL_ERROR)"))
        val (bitmap, _) = fetch { success, failure -> APXManager.fetchCoverForItem("item-pdf", {}, success, failure) }
        assertEquals(60 to 80, (bitmap as Bitmap).width to bitmap.height)
    }

    @Test
    fun theCoverChosenForAHeightOrAWidthAndTheCacheFlushed() {
        setUpAndLogin()
        ok("refreshCatalog")
        assertEquals(80, byHeight(50).second!!.height)
        assertEquals(160, byHeight(100).second!!.height)
        assertEquals(160, byHeight(500).second!!.height)
        assertEquals(120, byWidth(61).second!!.width)
        assertEquals(60, byWidth(1).second!!.width)

        val cache = File(RuntimeEnvironment.getApplication().applicationInfo.dataDir, "AdaptivePax/Temp/covers")
        assertEquals(2, cache.list()!!.size)
        APXManager.flushCovers()
        assertEquals(0, cache.list()!!.size)
    }

    @Test
    fun aCoverTheServerCannotGiveFails() {
        setUpAndLogin()
        ok("refreshCatalog")
        File(data, "covers/morning-edition-120x160.png").delete()
        val (error, visual) = byHeight(100)
        assertEquals("Download request failed with http code 404", (error as APXError).message)
        assertEquals(160, visual!!.height)
    }

    @Test
    fun advertisementsAreSynchronizedListedAndResolved() {
        val beforeSetup = await<Pair<Int, APXError?>> { done -> APXManager.synchronizeAdvertisementItems(emptyList()) { total, error -> done(total to error) } }
        assertEquals(0, beforeSetup.first)
        assertEquals(APXErrorKind.INTERNAL_ERROR, beforeSetup.second!!.kind)

        setUpAndLogin()
        ok("refreshCatalog")
        val ad = await<List<APXAdvertisementItem>> { APXManager.advertisementItemsWithCriteria(null, it) }.single()
        assertEquals("item-ad", ad.uuid)
        // Not downloaded yet: no local media.
        assertNull(await<Uri?> { APXManager.advertisementURL(ad, it) })

        assertEquals(1 to null, await<Pair<Int, APXError?>> { done -> APXManager.synchronizeAdvertisementItemsWithCriteria(null) { total, error -> done(total to error) } })
        assertEquals(File(data, "files/offer.pdf").readBytes().toList(), File(await<Uri?> { APXManager.advertisementURL(ad, it) }!!.path!!).readBytes().toList())
        assertEquals(APXAdvertisementItem.APXAdvertisementAction("url", "https://example.org/offer"), await { APXManager.advertisementAction(ad, it) })
        // Already downloaded: nothing left to synchronize with the default criteria.
        assertEquals(0 to null, await<Pair<Int, APXError?>> { done -> APXManager.synchronizeAdvertisementItemsWithCriteria(null) { total, error -> done(total to error) } })
        assertEquals(1 to null, await<Pair<Int, APXError?>> { done -> APXManager.synchronizeAdvertisementItems(listOf(ad)) { total, error -> done(total to error) } })
    }
}
