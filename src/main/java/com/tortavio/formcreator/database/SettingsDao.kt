/*
 * Room access to the settings table, whose reads return Flowable streams that emit again whenever
 * the table changes.
 */
package com.tortavio.formcreator.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable

@Dao
interface SettingsDao {

    /**
     * Only the first row SQLite returns is mapped. On an empty table, Room's Flowable emits
     * nothing.
     */
    @Query("SELECT * FROM settings")
    fun getSettings(): Flowable<Settings>

    @Query("SELECT * FROM settings WHERE settingsId = :id")
    fun getSettings(id: Long): Flowable<Settings>

    /**
     * REPLACE deletes any row with the same settingsId, then inserts the new one.
     */
    @Insert(onConflict = REPLACE)
    fun insertSettings(settings: Settings): Completable

    @Query("DELETE FROM settings WHERE settingsId = :id")
    fun deleteSettings(id :Long)

    @Query("DELETE FROM settings")
    fun deleteAllSettings()
}
