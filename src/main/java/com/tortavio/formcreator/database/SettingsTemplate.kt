package com.tortavio.formcreator.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Mirror of Settings; settingsId defaults to 0 and is not generated, so inserts with the default
 * share one row.
 */
@Entity(tableName = "settings_template")
data class SettingsTemplate(
        @PrimaryKey @ColumnInfo(name = "settingsId") val settingsId: Long = 0L,
        @ColumnInfo(name = "templateId") val imageQuality: Int,
        @ColumnInfo(name = "margins") val margins: Int,
        @ColumnInfo(name = "backgroundColor") val backgroundColor: Int
) {
    fun toSettingsTemplateUi(): SettingsTemplateUi =
            SettingsTemplateUi(
                    settingsId = settingsId,
                    imageQuality = imageQuality,
                    margins = margins,
                    backgroundColor = backgroundColor)

    /**
     * Copies every value, including settingsId, back into a Settings.
     */
    fun toSettings(): Settings =
            Settings(
                    settingsId = settingsId,
                    imageQuality = imageQuality,
                    margins = margins,
                    backgroundColor = backgroundColor)
}
