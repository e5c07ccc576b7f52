/*
 * Room entity holding a reusable copy of a form field, tied to a PageTemplate and optionally
 * nested under a parent template. Cascading foreign keys remove child templates when their page or
 * parent is deleted. toField turns a template back into an unsaved Field with fieldId 0, for a
 * real page and parent. Unlike Field.toFieldTemplate, toField copies stringValue and data
 * unchanged.
 */
package com.tortavio.formcreator.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "fieldTemplates",
    foreignKeys = [
        ForeignKey(entity = PageTemplate::class, parentColumns = ["pageId"], childColumns = ["fkPageId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = FieldTemplate::class, parentColumns = ["fieldId"], childColumns = ["parentId"], onDelete = ForeignKey.CASCADE),
    ],
    indices = [Index("fkPageId"), Index("parentId")]
)
/**
 * Unlike Field, no column here declares an SQL default, so every value must be supplied on insert.
 */
data class FieldTemplate(
    @PrimaryKey(autoGenerate = true) val fieldId: Long,
    val name: String,
    val type: Int,
    val order: Int,
    val stringValue: String,
    val intValue: Int,
    val booleanValue: Boolean,
    val data: String,
    val alignment: Int,
    val style: Int,
    val size: Int,
    val color: Int,
    val marginStart: Int,
    val marginEnd: Int,
    val marginTop: Int,
    val marginBottom: Int,
    val fkPageId: Long,
    val parentId: Long?,
    val hint: String?,
) {

    /**
     * The FieldTemplateUi constructor already takes hint, and the also block assigns it again
     * along with the other columns. A new column must be added to this copy as well.
     */
    fun toFieldTemplateUi() = FieldTemplateUi(
        fieldId,
        name,
        type,
        order,
        fkPageId,
        hint
    ).also {
        it.stringValue = stringValue
        it.intValue = intValue
        it.booleanValue = booleanValue
        it.data = data
        it.alignment = alignment
        it.style = style
        it.size = size
        it.color = color
        it.marginStart = marginStart
        it.marginEnd = marginEnd
        it.marginTop = marginTop
        it.marginBottom = marginBottom
        it.parentId = parentId
        it.hint = hint
    }

    /**
     * Converts the given FieldTemplate into a Field
     * @param pageId - the id of the page the field will be saved to
     * @param parentId - the id of the parent field
     */

    fun toField(pageId: Long, parentId: Long? = null) = Field(
        0,
        name,
        type,
        order,
        stringValue,
        intValue,
        booleanValue,
        data,
        alignment,
        style,
        size,
        color,
        marginStart,
        marginEnd,
        marginTop,
        marginBottom,
        pageId,
        parentId,
        hint
    )
}
