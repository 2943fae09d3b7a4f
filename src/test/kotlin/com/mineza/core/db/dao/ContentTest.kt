/*
 * Exercises the content-side DAOs against a new database. The areas covered are entry trees and
 * their filters, entry versions, languages, import and transfer jobs, learning-record statements
 * and deleted items. Each test writes rows through DAO inserts, through _DoorWrapper classes that
 * wrap a _JdbcImpl, or through raw SQL. It then reads the rows back through a query, a paging
 * source or a flow and asserts on the result. library() seeds the shared entry tree that several
 * tests build on, and firstPage() turns a paging source into a plain list.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.data.db.entities.ContentEntryParentChildJoin
import com.mineza.lib.db.entities.ContainerImportJob
import com.mineza.lib.db.entities.ContentEntryVersion
import com.mineza.lib.db.entities.ContentJob
import com.mineza.lib.db.entities.Language
import com.mineza.lib.db.entities.TransferJob
import com.mineza.lib.db.entities.TransferJobItem
import com.mineza.lib.db.entities.XObjectEntity
import com.mineza.model.db.entities.StateContentEntity
import com.mineza.models.db.entities.ContentEntry
import com.mineza.models.db.entities.ContentEntryImportJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ContentTest {

    /**
     * JUnit 5 creates a new ContentTest instance for each test method by default, so every test
     * gets its own database and sees none of the rows another test wrote.
     */
    private val db = tempSqliteDatabase()

    /**
     * Loads one Refresh page with a null key and placeholders off. The cast throws
     * ClassCastException if the source returns an Error or Invalid result. The default size of 20
     * is larger than any row count in these tests, so the page holds the whole result.
     */
    private suspend fun <T : Any> PagingSource<Int, T>.firstPage(size: Int = 20) =
        (load(PagingSource.LoadParams.Refresh(null, size, false)) as PagingSource.LoadResult.Page).data

    /**
     * Seeds a root entry titled Library with three leaf children: Zoology (language 1, category
     * 7), Algebra (language 2, category 7) and Botany (language 1, category 8). It returns the
     * wrapped DAO and the root's uid.
     */
    private suspend fun library(): Pair<ContentEntryDao, Long> {
        val entries = ContentEntryDao_DoorWrapper(db, ContentEntryDao_JdbcImpl(db))
        val root = entries.insertAsync(ContentEntry().apply { title = "Library" })
        val joins = ContentEntryParentChildJoinDao_JdbcImpl(db)
        listOf(Triple("Zoology", 1L, 7L), Triple("Algebra", 2L, 7L), Triple("Botany", 1L, 8L)).forEach { (name, lang, category) ->
            val child = entries.insertAsync(ContentEntry().apply {
                title = name; primaryLanguageUid = lang; contentCategoryUid = category; leaf = true
            })
            // Each child gets an active join row whose parent is the root, and this row is what
            // links it as a child.
            joins.insertAsync(ContentEntryParentChildJoin().apply {
                cepcjParentContentEntryUid = root; cepcjChildContentEntryUid = child; cepcjActive = true
            })
        }
        return entries to root
    }

    @Test
    fun libraryEntriesHaveChildrenAndParents() = runBlocking {
        val (entries, root) = library()
        val children = entries.findChildrenByParentUid(root).firstPage()
        // The children come back in title order, even though Zoology was inserted first.
        assertEquals(listOf("Algebra", "Botany", "Zoology"), children.map { it.title })
        assertEquals(listOf("Library"), entries.findParentsByChildUid(children.first().contentEntryUid).firstPage().map { it.title })
        assertEquals("Library", entries.findTitleByUidAsync(root))
        // A uid with no row gives null rather than an exception.
        assertNull(entries.findByUidAsync(999))
    }

    @Test
    fun childrenAreFilteredByLanguageAndCategoryAndSorted() = runBlocking {
        val (entries, root) = library()
        // Language 1 matches only Zoology and Botany, and sort argument 2 returns them in
        // descending title order.
        val english = entries.getChildrenByParentUidWithCategoryFilterOrderByName(root, 1, 0, 0, 2, false).firstPage()
        assertEquals(listOf("Zoology", "Botany"), english.map { it.title })
        // With 0 in the language slot and 7 as the category, Algebra and Zoology match, and sort
        // argument 1 puts them in ascending order.
        val category = entries.getChildrenByParentUidWithCategoryFilterOrderByName(root, 0, 7, 0, 1, false).firstPage()
        assertEquals(listOf("Algebra", "Zoology"), category.map { it.title })
    }

    @Test
    fun theLatestVersionIsTheEntrysContainer() = runBlocking {
        val (entries, root) = library()
        val versions = ContentEntryVersionDao_JdbcImpl(db)
        versions.insertEntry(ContentEntryVersion().apply { cevContentEntryUid = root; cevUrl = "v1"; cevLct = 100 })
        // v2 carries the larger cevLct (200 against 100).
        versions.insertEntry(ContentEntryVersion().apply { cevContentEntryUid = root; cevUrl = "v2"; cevLct = 200 })
        // The version DAO, the entry's container and the first emission of the live flow all
        // resolve to v2.
        assertEquals("v2", versions.findLatestVersionUidByContentEntryUidEntity(root)?.cevUrl)
        assertEquals("v2", entries.findEntryWithContainerByEntryId(root)?.container?.cevUrl)
        assertEquals("v2", entries.findEntryWithContainerByEntryIdLive(root).first().container?.cevUrl)
    }

    @Test
    fun languagesArePagedByNameAndOrder() = runBlocking {
        val languages = LanguageDao_JdbcImpl(db)
        // Each iso_639_1_standard is the first two letters of the name, for example Fr for French.
        languages.replaceList(listOf("French", "English", "Finnish").map { Language().apply { name = it; iso_639_1_standard = it.take(2) } })
        // The pattern F% excludes English. Order argument 1 sorts names ascending and order
        // argument 2 sorts them descending.
        assertEquals(listOf("Finnish", "French"), languages.findLanguagesAsSource("F%", 1).firstPage().map { it.name })
        assertEquals(listOf("French", "Finnish"), languages.findLanguagesAsSource("F%", 2).firstPage().map { it.name })
    }

    @Test
    fun importAndTransferJobsKeepTheirStatusAndSizes() = runBlocking {
        val import = ContentEntryImportJobDao_JdbcImpl(db)
        // The first upsert has cejUid 0 and returns a new uid. The second upsert reuses that uid,
        // so it replaces the row and sets status 2.
        val importUid = import.upsert(ContentEntryImportJob().apply { cejUri = "file:a"; cejStatus = 1 })
        import.upsert(ContentEntryImportJob().apply { cejUid = importUid; cejUri = "file:a"; cejStatus = 2 })
        assertEquals(2, import.findByUid(importUid).cejStatus)
        // Unlike findByUidAsync on entries, this lookup throws NoSuchElementException when no row
        // exists.
        assertThrows<NoSuchElementException> { import.findByUid(999) }
        // These two inserts only need to run without throwing, because nothing reads them back.
        ContainerImportJobDao_JdbcImpl(db).insertAsync(ContainerImportJob().apply { cijUri = "file:b" })
        ContentJobDao_JdbcImpl(db).insertAsync(ContentJob().apply { toUri = "file:c"; cjTotal = 10 })

        val jobs = TransferJobDao_JdbcImpl(db)
        val items = TransferJobItemDao_JdbcImpl(db)
        // The returned Long is narrowed to Int because tjiTjUid is an Int.
        val jobUid = jobs.insertTransferJob(TransferJob().apply { tjName = "Upload" }).toInt()
        val first = items.insertItem(TransferJobItem().apply { tjiTjUid = jobUid; tjTotalSize = 100 }).toInt()
        items.insertItem(TransferJobItem().apply { tjiTjUid = jobUid; tjTotalSize = 50 })
        items.updateItemTransferred(first, 60)
        items.updateItemStatus(first, 21)
        // The item moved to status 21 no longer counts as pending, which leaves only the 50-byte
        // item.
        assertEquals(1, items.countPendingItems(jobUid))
        // The total adds the two item sizes, 100 + 50 = 150, whatever amount has been transferred.
        assertEquals(150L, jobs.getTransferJobTotalSize(jobUid))
        assertEquals(listOf(1, 1), listOf(jobs.countPendingJobs(jobUid), jobs.countActiveJobs(jobUid)))
        // The items come back in insertion order: the first shows its 60 transferred, and the
        // second is still at the default 0.
        assertEquals(listOf(60L, 0L), items.findItemsByJobUid(jobUid).map { it.tjTransferred })
        jobs.updateTransferJobStatus(jobUid, 4)
        assertEquals(4, jobs.findTransferJobByUid(jobUid)?.tjStatus)
    }

    @Test
    fun transferJobItemsFlowTakesAsManyAsTheLimitAsks() = runBlocking {
        // The job uid stays a Long here and is narrowed to Int only for tjiTjUid.
        val jobUid = TransferJobDao_JdbcImpl(db).insertTransferJob(TransferJob().apply { tjName = "Download" })
        TransferJobItemDao_JdbcImpl(db).insertItemList((1L..3L).map { version ->
            TransferJobItem().apply { tjiTjUid = jobUid.toInt(); tjiEntityUid = version }
        })
        (1L..3L).forEach { ContentEntryVersionDao_JdbcImpl(db).insertEntry(ContentEntryVersion().apply { cevUid = it; cevUrl = "v$it" }) }
        // Three items match, but the limit of 2 caps the result at two versions.
        val versions = TransferJobDao_JdbcImpl(db).findTransferJobItemsAsFlow(jobUid, 2).first()
        assertEquals(2, versions.size)
        // Each returned version's URL matches its own cevUid, which shows the items are joined to
        // versions through tjiEntityUid.
        assertEquals(versions.map { "v${it.cevUid}" }, versions.map { it.cevUrl })
    }

    @Test
    fun learningRecordsInATimeRange() = runBlocking {
        // Inserts statement uids 1 to 3 for person 5 at times 100, 200 and 300 with scores 0, 10
        // and 20. use() closes the connection before the DAO reads.
        db.openConnection().use { con ->
            listOf(100, 200, 300).forEachIndexed { i, time ->
                con.createStatement().execute(
                    "INSERT INTO StatementEntity (statementUid, statementPersonUid, startDate, resultScore) VALUES (${i + 1}, 5, $time, ${i * 10})")
            }
        }
        val statements = StatementDao_JdbcImpl(db, listOf(5L))
        // Only times 200 and 300 fall inside the range 150 to 350.
        assertEquals(listOf(200L, 300L), statements.findStatementsInRange(150, 350, 5, 10, 0).map { it.startDate })
        assertEquals(1, statements.countStatementsSince(0, 350, 2))
        // Every row belongs to person 5, so the count is 3 only if the ? placeholder is bound to
        // 5.
        assertEquals(3, statements.countReportResults("SELECT COUNT(*) FROM StatementEntity WHERE statementPersonUid = ?"))
        // Only the row at time 300 is later than 250, and its score is 2 × 10 = 20.
        assertEquals(listOf(20), statements.findReportResults(
            "SELECT * FROM StatementEntity WHERE statementPersonUid = ? AND startDate > 250").map { it.resultScore })

        val objects = XObjectDao_DoorWrapper(db, XObjectDao_JdbcImpl(db))
        // One object goes in through the suspend insert and one through the blocking insert, and
        // both must end up in the table.
        objects.insertAsync(XObjectEntity().apply { objectId = "a" })
        objects.insert(XObjectEntity().apply { objectId = "b" })
        // Only checks that the wrapped insert of a state entry runs without throwing.
        StateContentDao_DoorWrapper(db, StateContentDao_JdbcImpl(db)).insertAsync(StateContentEntity().apply { stateContentKey = "k" })
        assertEquals(listOf("a", "b"), db.column("SELECT objectId FROM XObjectEntity ORDER BY objectId"))
    }

    @Test
    fun deletedItemsAreShownByStatus() = runBlocking {
        val (entries, root) = library()
        // The smallest cepcjUid belongs to the first join inserted, which is Zoology's. joinUid +
        // 1 is then taken to be Algebra's join.
        val joinUid = db.column("SELECT cepcjUid FROM ContentEntryParentChildJoin ORDER BY cepcjUid").first()!!.toLong()
        val deleted = DeletedItemDao_JdbcImpl(db)
        deleted.markItemsDeleted(joinUid, 1000, 5)
        deleted.markItemsDeleted(joinUid + 1, 2000, 5)
        val items = deleted.findDeletedItemsForUser(5, false).firstPage()
        // Each deleted item carries its child's title as delItemName.
        assertEquals(listOf("Algebra", "Zoology"), items.map { it.delItemName })
        // After the first listed item is moved to status 2, the listing with false drops it, while
        // the listing with true still shows both. User 6 owns no deleted items and gets none.
        deleted.markListDeleted(listOf(items.first().delItemUid), 2, 3000)
        assertEquals(1, deleted.findDeletedItemsForUser(5, false).firstPage().size)
        assertEquals(2, deleted.findDeletedItemsForUser(5, true).firstPage().size)
        assertEquals(0, deleted.findDeletedItemsForUser(6, true).firstPage().size)
    }
}
