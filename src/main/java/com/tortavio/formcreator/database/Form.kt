/*
 * Room entity for the forms table. Each row carries a name, a timestamp, a type and the Settings
 * columns, which are stored inline in the same row through @Embedded. toFormTemplate turns a form
 * into a new, not yet stored FormTemplate.
 */
package com.tortavio.formcreator.database

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "forms")
data class Form(

    @PrimaryKey(autoGenerate = true)
    val formId: Long,
    val name: String,

    val date: Long,
    val type: Int,

    @Embedded var settings: Settings
) {
    /**
     * The template gets id 0 and the current time, not this form's date. userDefined has no
     * default, so a caller keeping the default name must pass it by name.
     */
    fun toFormTemplate(templateName: String = name, userDefined: Boolean) : FormTemplate{
        return FormTemplate(0,templateName,Date().time,type,userDefined,settings.toSettingsTemplate())
    }



    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Form) return false

        if (formId != other.formId) return false
        if (name != other.name) return false
        if (date != other.date) return false
        if (type != other.type) return false
        if (settings != other.settings) return false

        return true
    }

    /**
     * Hashes the same five properties that equals compares.
     */
    override fun hashCode(): Int {
        var result = formId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + settings.hashCode()
        return result
    }


    override fun toString(): String {
        return "Form(formId=$formId, name=$name, date=$date, type=$type, settings=$settings)"
    }

    companion object {
        /**
         * Values stored in the type column.
         */
        const val FORM_TYPE_FORM = 0
        const val FORM_TYPE_DOCUMENT = 1
    }
}
