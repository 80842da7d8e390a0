/*
 * Checks paging, key refusal and the column tree through the app's own Retrofit client against the
 * stub server.
 */
package com.jj.camera.mihac.api

import com.jj.camera.mihac.App
import com.jj.camera.mihac.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The content rules, through the app's own client against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ContentApiTest {
    /**
     * A new client is built on each access, so no state carries over between calls.
     */
    private val service get() = MHRetrofitClient(4).service

    /**
     * The key defaults to the app's api_key resource; px is the page index and ps the page size of
     * 10.
     */
    private fun params(id: String, px: Int, key: String = App.instance.getString(R.string.api_key)): Map<String, Any> =
        mapOf("a" to key, "id" to id, "px" to px, "ps" to 10, "tc" to "t")

    @Before
    fun start() = StubServer.ensureStarted()

    @Test
    fun pagesAreIndexedFromZeroAndTheLastIsShort() = runBlocking {
        // Pages 0 to 3 of one list are fetched in turn; data is expected on each, even when it is
        // empty.
        val pages = (0..3).map { service.getVideoList(params("318631", it)).data!! }
        // With 10 items per page, 23 items fill pages 0 and 1, leave 3 on page 2, and leave none
        // on page 3.
        assertEquals(listOf(10, 10, 3, 0), pages.map { it.size })
        assertEquals("7011", pages[1][0].id)
        assertEquals("https://cdn.example/video/7021.mp4", pages[2][0].url)
    }

    @Test
    fun aWrongKeyIsRefused() = runBlocking {
        // The same request with a key other than the api_key resource.
        val answer = service.getVideoList(params("318631", 0, key = "wrong"))
        // A refusal comes back as retcode 1001 with no data, not as an HTTP error.
        assertEquals("1001", answer.retcode)
        assertNull(answer.data)
    }

    @Test
    fun columnListHasCardsAndTagColumn() = runBlocking {
        val cols = service.getVideoSub(params("318633", 0)).data!!.cols!!
        // Columns without children are named by name and columns with children by id, so the first
        // two are plain cards and the third holds children.
        assertEquals(listOf("最新", "最热", "318629"), cols.map { if (it.cols == null) it.name else it.id })
        assertEquals("炫酷", cols[2].cols!![0].name)
    }
}
