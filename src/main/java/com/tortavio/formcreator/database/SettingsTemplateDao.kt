/*
 * Room access to settingsTemplates, with the same shape and Flowable behaviour as the settings
 * DAO.
 */
package com.tortavio.formcreator.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable

@Dao
interface SettingsTemplateDao {

    @Query("SELECT * FROM settingsTemplates")
    fun getSettings(): Flowable<SettingsTemplate>

    @Query("SELECT * FROM settingsTemplates WHERE settingsId = :id")
    fun getSettings(id: Long): Flowable<SettingsTemplate>

    /**
     * With REPLACE, an id of 0 gets a freshly generated id, while an existing id overwrites that
     * template.
     */
    @Insert(onConflict = REPLACE)
    fun insertSettings(settings: SettingsTemplate): Completable

    @Query("DELETE FROM settingsTemplates WHERE settingsId = :id")
    fun deleteSettings(id :Long)

    @Query("DELETE FROM settingsTemplates")
    fun deleteAllSettings()
}
