/*
 * Room data-access interface for the pages table. It mixes blocking calls, which run on the
 * caller's thread, with LiveData and RxJava return types that defer the work until they are
 * observed or subscribed.
 */
package com.tortavio.formcreator.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface PageDao {

    /**
     * Blocking; Room rejects main-thread calls by default. Pages come in their `order`.
     */
    @Query("SELECT * FROM pages WHERE fkFormId = :fKFormId ORDER BY `order` ASC")
    fun getPages(fKFormId: Long): List<Page>

    /**
     * The LiveData re-emits whenever the pages table changes, so observers also see edits made
     * through updatePage or deletePage.
     */
    @Query("SELECT * FROM pages WHERE pageId = :pageId")
    fun getPage(pageId: Long): LiveData<Page>

    @Query("SELECT * FROM pages WHERE pageId = :pageId")
    fun getPageBlocking(pageId: Long): Page

    @Insert
    fun insertPageBlocking(page: Page): Long

    @Insert
    fun insertPagesBlocking(pages: List<Page>): List<Long>

    @Insert
    fun insertPage(page: Page): Single<Long>

    /**
     * Room matches the row to update by its primary key, pageId.
     */
    @Update
    fun updatePage(page:Page):Completable

    /**
     * The emitted Int is the number of rows removed, or 0 when no page has that id.
     */
    @Query("DELETE FROM pages WHERE pageId = :pageId")
    fun deletePage(pageId: Long): Single<Int>

    @Query("DELETE FROM pages")
    fun deleteAllPages()
}
