package com.tortavio.formcreator.database

import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Single

@Keep
@Dao
interface FieldTemplateDao {

    /**
     * Returns only top-level templates; children are loaded by parentId.
     */
    @Query("SELECT * FROM fieldtemplate where fkPageId = :fkPageId AND parentId IS NULL ORDER BY `order` ASC")
    fun getFieldTemplatesLiveData(fkPageId: Long): LiveData<List<FieldTemplate>>

    @Query("SELECT * FROM fieldtemplate where fkPageId = :fkPageId AND parentId IS NULL ORDER BY `order` ASC")
    fun getFieldTemplates(fkPageId: Long): List<FieldTemplate>

    @Query("SELECT * FROM fieldtemplate where fieldId = :fieldId")
    fun getField(fieldId: Long): LiveData<FieldTemplate?>

    /**
     * Runs the same query as getChildFieldTemplates; both return children sorted by `order`.
     */
    @Query("SELECT * FROM fieldtemplate where parentId = :parentId ORDER BY `order` ASC")
    fun getChildFields(parentId: Long): Single<List<FieldTemplate>>

    @Query("SELECT * FROM fieldtemplate where parentId = :parentId ORDER BY `order` ASC")
    fun getChildFieldTemplates(parentId: Long): Single<List<FieldTemplate>>

    @Query("SELECT data, fieldId FROM fieldtemplate where fieldId = :fieldId")
    fun getFieldData(fieldId: Long): String?

    @Insert
    fun insertFieldTemplate(field: FieldTemplate): Single<Long>

    @Insert
    fun insertFieldBlocking(field: FieldTemplate): Long

    @Update
    fun updateField(field: FieldTemplate): Int

    /**
     * Child templates are removed with it through the CASCADE key on parentId.
     */
    @Query("DELETE FROM fieldtemplate WHERE fieldId = :fieldId")
    fun deleteField(fieldId: Long)

    @Query("DELETE FROM fieldtemplate WHERE parentId = :parentId AND intValue = :intValue")
    fun deleteChildField(parentId: Long, intValue: Int)

    /**
     * Returns the number of rows changed, which is 0 when no template has fieldTemplateId.
     */
    @Query("UPDATE fieldtemplate SET parentId = :parentId WHERE fieldId = :fieldTemplateId")
    fun updateParentIdBlocking(fieldTemplateId: Long, parentId: Long): Int

    /**
     * WHERE 1 matches every row, so this clears all templates.
     */
    @Query("DELETE FROM fieldtemplate WHERE 1")
    fun deleteAllFields()

}
