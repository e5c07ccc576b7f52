/*
 * Editable settings holder; toSettings rebuilds a Settings from the id and three values, in order.
 */
package com.tortavio.formcreator.database

data class SettingsUi(
    val settingsId: Long,
    var imageQuality: Int,
    var margins: Int,
    var backgroundColor: Int
) {
    fun toSettings(): Settings {
        return Settings(settingsId, imageQuality, margins, backgroundColor)
    }
}
