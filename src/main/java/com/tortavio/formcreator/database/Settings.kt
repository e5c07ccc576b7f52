/*
 * Room entity for the settings table, storing image quality, margins and background colour as
 * plain ints. It converts to its UI form and to a SettingsTemplate, keeping the same id.
 */
package com.tortavio.formcreator.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class Settings(
        @PrimaryKey @ColumnInfo(name = "settingsId") val settingsId: Long = 0L,
        @ColumnInfo(name = "imageQuality") val imageQuality: Int,
        @ColumnInfo(name = "margins") val margins: Int,
        @ColumnInfo(name = "backgroundColor") val backgroundColor: Int
) {
    fun toSettingsUi(): SettingsUi =
            SettingsUi(
                    settingsId = settingsId,
                    imageQuality = imageQuality,
                    margins = margins,
                    backgroundColor = backgroundColor)

    fun toSettingsTemplate(): SettingsTemplate =
            SettingsTemplate(
                    settingsId = settingsId,
                    imageQuality = imageQuality,
                    margins = margins,
                    backgroundColor = backgroundColor)
}
