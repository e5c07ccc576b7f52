/*
 * Room entity for stored form templates. Its helpers copy a template into a new Form or
 * FormTemplateUi with id 0 and the current time as date, converting the embedded settings as well.
 */
package com.tortavio.formcreator.database

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "formTemplates")
data class FormTemplate(
    @PrimaryKey(autoGenerate = true) val formId: Long,
    val name: String,
    val date: Long,
    val type: Int,
    val userDefined: Boolean,
    @Embedded var settings: SettingsTemplate
) {

    fun toForm(formName: String = name) =
        Form(
            0L, formName, Date().time, type, settings.toSettings()
        )

    /**
     * The copy is marked user defined unless the caller passes false, whatever the stored row
     * says.
     */
    fun toFormTemplateUi(
        formName: String = name,
        userDefined: Boolean = true
    ) = FormTemplateUi(
        0L,
        formName,
        Date().time,
        type,
        userDefined,
        settings.toSettingsTemplateUi()
    )

}
