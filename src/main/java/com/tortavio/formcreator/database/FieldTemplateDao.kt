/*
 * Room DAO for FieldTemplate rows that mirrors FieldDao and uses the same LiveData, Single and
 * blocking styles. None of its queries has an ORDER BY, so rows come back in whatever order SQLite
 * returns them. Callers that need field order must sort by the order column themselves. Parent and
 * child templates share the table and differ only by parentId.
 */
package com.tortavio.formcreator.database

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Single

@Keep
@Dao
interface FieldTemplateDao {

    /**
     * Returns every template of the page, children included; their parentId tells them apart.
     */
    @Query("SELECT * FROM fieldTemplates WHERE fkPageId = :fkPageId")
    fun getFieldTemplatesLiveData(fkPageId: Long): LiveData<List<FieldTemplate>>

    /**
     * A blocking form of the LiveData query above, returning the page's templates with children
     * included.
     */
    @Query("SELECT * FROM fieldTemplates WHERE fkPageId = :fkPageId")
    fun getFieldTemplates(fkPageId: Long): List<FieldTemplate>

    @Query("SELECT * FROM fieldTemplates WHERE fieldId = :fieldId")
    fun getField(fieldId: Long): LiveData<FieldTemplate?>

    /**
     * Runs the same query as getChildFieldTemplates.
     */
    @Query("SELECT * FROM fieldTemplates WHERE parentId = :parentId")
    fun getChildFields(parentId: Long): Single<List<FieldTemplate>>

    @Query("SELECT * FROM fieldTemplates WHERE parentId = :parentId")
    fun getChildFieldTemplates(parentId: Long): Single<List<FieldTemplate>>

    @Query("SELECT data FROM fieldTemplates WHERE fieldId = :fieldId")
    fun getFieldData(fieldId: Long): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFieldTemplate(field: FieldTemplate): Single<Long>

    /**
     * With REPLACE, an insert whose fieldId already exists replaces that row instead of failing. A
     * fieldId of 0 still gets a newly generated key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFieldBlocking(field: FieldTemplate): Long

    @Update
    fun updateField(field: FieldTemplate): Int

    @Query("DELETE FROM fieldTemplates WHERE fieldId = :fieldId")
    fun deleteField(fieldId: Long)

    /**
     * Deletes the child templates of parentId whose intValue matches, following the same
     * sibling-key rule as FieldDao.deleteChildField.
     */
    @Query("DELETE FROM fieldTemplates WHERE parentId = :parentId AND intValue = :intValue")
    fun deleteChildField(parentId: Long, intValue: Int)

    /**
     * Re-parents one template and returns the number of rows changed, which is 0 if
     * fieldTemplateId does not exist.
     */
    @Query("UPDATE fieldTemplates SET parentId = :parentId WHERE fieldId = :fieldTemplateId")
    fun updateParentIdBlocking(fieldTemplateId: Long, parentId: Long): Int

    /**
     * Clears all templates.
     */
    @Query("DELETE FROM fieldTemplates")
    fun deleteAllFields()

}
