/*
 * Editable copy of a SettingsTemplate whose three values may change while settingsId stays fixed,
 * so saving replaces the original row.
 */
package com.tortavio.formcreator.database

data class SettingsTemplateUi(
        val settingsId: Long,
        var imageQuality: Int,
        var margins: Int,
        var backgroundColor: Int
) {
    fun toSettingsTemplate(): SettingsTemplate =
            SettingsTemplate(
                    settingsId = settingsId,
                    imageQuality = imageQuality,
                    margins = margins,
                    backgroundColor = backgroundColor)
}
