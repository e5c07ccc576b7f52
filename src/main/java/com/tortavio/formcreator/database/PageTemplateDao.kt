/*
 * Room data-access interface for page_template rows, mirroring the pages DAO but working on the
 * template table.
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
interface PageTemplateDao {

    /**
     * Unlike the pages query, this query has no ORDER BY, so rows come back in whatever order
     * SQLite returns them; sort by order if the sequence matters.
     */
    @Query("SELECT * FROM page_template WHERE fkParent = :fKFormId")
    fun getPages(fKFormId: Long): List<PageTemplate>

    @Query("SELECT * FROM page_template WHERE pageId = :pageId")
    fun getPage(pageId: Long): LiveData<PageTemplate>

    @Query("SELECT * FROM page_template WHERE pageId = :pageId")
    fun getPageBlocking(pageId: Long): PageTemplate

    @Insert
    fun insertPageTemplate(page: PageTemplate): Single<Long>

    @Insert
    fun insertPageTemplateBlocking(page: PageTemplate): Long

    @Update
    fun updatePage(page: PageTemplate): Completable

    /**
     * The emitted Int is the count of deleted rows, or 0 for an unknown id.
     */
    @Query("DELETE FROM page_template WHERE pageId = :pageId")
    fun deletePage(pageId: Long): Single<Int>

    @Query("DELETE FROM page_template")
    fun deleteAllPages()
}
