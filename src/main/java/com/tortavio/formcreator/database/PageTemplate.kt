/*
 * Room entity for a page inside a form template. Deleting or re-keying the parent template
 * cascades here, and the class converts a row to an editable UI copy or to a Page for a concrete
 * form.
 */
package com.tortavio.formcreator.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting or re-keying a FormTemplate cascades here via fkParent.
 */
@Entity(tableName = "page_template",
        foreignKeys = [
            ForeignKey(entity = FormTemplate::class,
                    parentColumns = ["formId"],
                    childColumns = arrayOf("fkParent"),
                    onDelete = ForeignKey.CASCADE,
                    onUpdate = ForeignKey.CASCADE)
        ],
        indices = [
            Index("pageId"),
            Index("fkParent")
        ])
data class PageTemplate(
        @PrimaryKey(autoGenerate = true) val pageId: Long,
        @ColumnInfo(name = "name") val name: String,
        @ColumnInfo(name = "order") val order: Int,
        @ColumnInfo(name = "fkParent") val fkFormId: Long
) {
    // The lateinit fields list is set to an empty list here, so reading it right after conversion
    // does not throw.
    fun toPageTemplateUi(): PageTemplateUi {
        return PageTemplateUi(pageId,name, order,  fkFormId).apply {
            fields = mutableListOf<FieldTemplateUi>()
        }
    }

    // The template's pageId is dropped and 0 is passed in its place. The copy is attached to
    // formId, which defaults to 0, instead of the template's own fkFormId.
    fun toPage(formId: Long = 0): Page {
        return Page( 0, name, order, formId)
    }
}
