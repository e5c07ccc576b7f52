/*
 * Room data access for the formTemplates table. The same queries come in three shapes: LiveData
 * and RxJava Observable streams that emit again when the table changes, and blocking calls that
 * return at once. Unless the database allows main-thread queries, the blocking calls must run off
 * the main thread. Every list query sorts by userDefined first and then by newest date.
 */
package com.tortavio.formcreator.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface FormTemplateDao {

    /**
     * With REPLACE, a template whose formId already exists overwrites that row, and the returned
     * row ids follow the order of the arguments.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFormTemplates(vararg forms: FormTemplate): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSettings(settings: SettingsTemplate): Single<Long>

    /**
     * Like insertFormTemplates, a formId of 0 gets a new id and an existing one is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFormTemplate(form: FormTemplate): Long

    @Query("DELETE FROM formTemplates WHERE formId = :formId")
    fun deleteForm(formId: Long): Completable

    /**
     * Emits the number of rows changed, which is 0 when no template has that formId.
     */
    @Query("UPDATE formTemplates SET date = :date WHERE formId = :formId")
    fun updateTime(formId: Long, date: Long): Single<Int>

    /**
     * Room stores Boolean as 0 or 1, so templates with userDefined false are listed before those
     * with true.
     */
    @Query("SELECT * FROM formTemplates ORDER BY userDefined ASC, date DESC")
    fun getForms(): LiveData<List<FormTemplate>>

    @Query("SELECT * FROM formTemplates WHERE formId = :formId")
    fun getForm(formId: Long): LiveData<FormTemplate>

    @Query("SELECT * FROM formTemplates WHERE formId = :formId")
    fun getFormUi(formId: Long): Observable<FormTemplate>

    @Query("SELECT * FROM formTemplates ORDER BY userDefined ASC, date DESC")
    fun getFormsUi(): Observable<List<FormTemplate>>

    @Query("SELECT * FROM formTemplates WHERE formId = :formId")
    fun getFormTemplateBlocking(formId: Long): FormTemplate

    @Query("SELECT * FROM formTemplates ORDER BY userDefined ASC, date DESC")
    fun getFormsBlocking(): List<FormTemplate>

    @Query("DELETE FROM formTemplates")
    fun deleteAllForms()

    /**
     * Matches the row by its formId and emits how many rows were updated.
     */
    @Update
    fun updateForm(form: FormTemplate): Single<Int>

}
