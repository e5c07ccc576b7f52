/*
 * Room DAO for Field rows that offers observable LiveData, RxJava Single and blocking variants.
 * The blocking calls must run off the main thread, because Room rejects main-thread queries by
 * default. Top-level fields and child fields share one table and are told apart only by parentId.
 */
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
interface FieldDao {

    /**
     * Returns only top-level fields (parentId IS NULL) in ascending order. The LiveData re-emits
     * when the table changes, and order is backtick-quoted because it is an SQL keyword.
     */
    @Query("SELECT * FROM field where fkPageId = :fkPageId AND parentId IS NULL ORDER BY `order` ASC")
    fun getFieldsLiveData(fkPageId:Long): LiveData<List<Field>>


    /**
     * Returns every field of the page, children included; their parentId tells them apart.
     */
    @Query("SELECT * FROM field where fkPageId = :fkPageId ORDER BY `order` ASC")
    fun getFields(fkPageId:Long): List<Field>

    @Query("SELECT * FROM field where fieldId = :fieldId")
    fun getField(fieldId: Long): LiveData<Field?>

    @Query("SELECT * FROM field where parentId = :parentId ORDER BY `order` ASC")
    fun getChildFields(parentId: Long): Single<List<Field>>

    @Query("SELECT data FROM Field where fieldId = :fieldId")
    fun getFieldData(fieldId: Long): String?

    @Insert
    fun insertField(field: Field): Single<Long>

    @Insert
    fun insertFieldBlocking(field: Field): Long

    @Insert
    fun insertFieldsBlocking(field: List<Field>):List<Long>

    /**
     * Matches the row by fieldId and returns the number of rows updated, which is 0 when no row
     * has that id.
     */
    @Update
    fun updateField(field: Field):Int

    @Query("DELETE FROM field WHERE fieldId = :fieldId")
    fun deleteField(fieldId: Long)

    /**
     * Deletes the children of parentId whose intValue equals the given value, so intValue works as
     * a key among siblings. When nothing matches, nothing is deleted.
     */
    @Query("DELETE FROM field WHERE parentId = :parentId AND intValue = :intValue")
    fun deleteChildField(parentId: Long, intValue: Int)

    @Query("UPDATE field SET size = :size WHERE fieldId = :fieldId")
    fun updateFieldSize(fieldId: Long, size: Int):Int

    @Query("UPDATE field SET parentId = :parentId WHERE fieldId = :fieldId")
    fun updateParentIdBlocking(fieldId: Long, parentId: Long):Int

    /**
     * WHERE 1 is true for every row, so the whole table is emptied.
     */
    @Query("DELETE FROM field WHERE 1")
    fun deleteAllFields()

}
