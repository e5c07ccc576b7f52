package com.tortavio.formcreator.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Mirror of Settings; a settingsId of 0 lets Room assign a new id on insert.
 */
@Entity(tableName = "settingsTemplates")
data class SettingsTemplate(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "settingsId") val settingsId: Long = 0L,
        @ColumnInfo(name = "imageQuality") val imageQuality: Int,
        @ColumnInfo(name = "margins") val margins: Int,
        @ColumnInfo(name = "backgroundColor") val backgroundColor: Int
) {
    /**
     * The id is kept so that edits made through the UI copy save back over this same template.
     */
    fun toSettingsTemplateUi(): SettingsTemplateUi =
            SettingsTemplateUi(
                    settingsId = settingsId,
                    imageQuality = imageQuality,
                    margins = margins,
                    backgroundColor = backgroundColor)

    /**
     * The id carries over, so a template with id 5 becomes settings row 5 rather than the default
     * 0.
     */
    fun toSettings(): Settings =
            Settings(
                    settingsId = settingsId,
                    imageQuality = imageQuality,
                    margins = margins,
                    backgroundColor = backgroundColor)
}
