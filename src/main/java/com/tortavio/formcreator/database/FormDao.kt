/*
 * Room DAO for the forms table. It offers the same reads as LiveData, RxJava Observable or plain
 * blocking calls. Every multi-row query returns forms newest first by date. The write methods
 * return Single or Completable results that run only when subscribed, apart from deleteAllForms,
 * which runs directly on the calling thread.
 */
package com.tortavio.formcreator.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

@Dao
interface FormDao {

    @Query("SELECT * from forms order by date desc")
    fun getForms(): LiveData<List<Form>>

    /**
     * The Observable emits again each time the forms table changes.
     */
    @Query("SELECT * from forms order by date desc")
    fun getFormsUi(): Observable<List<Form>>

    /**
     * Runs at once on the calling thread, which Room by default rejects on the main thread.
     */
    @Query("SELECT * from forms order by date desc")
    fun getFormsBlocking(): List<Form>

    @Transaction
    @Query("SELECT * from forms WHERE formId = :formId ORDER BY date desc")
    fun getForm(formId: Long): LiveData<Form>

    @Transaction
    @Query("SELECT * from forms order by date desc")
    fun getFullForms(): LiveData<List<FullForm>>

    @Transaction
    @Query("SELECT * from forms WHERE formId = :formId ORDER BY date desc")
    fun getFullForm(formId: Long): LiveData<FullForm>

    @Transaction
    @Query("SELECT * from forms WHERE formId = :formId order by date desc")
    fun getFormUi(formId: Long): Observable<Form>

    @Transaction
    @Query("SELECT * from forms WHERE formId = :formId order by date desc")
    fun getFormBlocking(formId: Long): Form

    /**
     * With IGNORE, a conflicting row is not inserted and the emitted id is -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertSettings(settings: Settings): Single<Long>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertFormBlocking(form: Form): Long

    /**
     * With ABORT, a constraint conflict makes the Single emit an error instead of an id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insertForm(form: Form): Single<Long>

    /**
     * Emits the number of rows changed, which is 0 when no form has this id.
     */
    @Query("UPDATE forms set date = :date WHERE formId = :formId")
    fun updateTime(formId: Long, date: Long): Single<Int>

    /**
     * Rows are matched by formId, and the Single emits how many were updated.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateForm(form: Form): Single<Int>


    @Query("DELETE FROM forms WHERE formId = :formId")
    fun deleteForm(formId: Long) : Completable


    /**
     * Has no Rx wrapper, so it runs synchronously on the calling thread.
     */
    @Query("DELETE FROM forms")
    fun deleteAllForms()
}
