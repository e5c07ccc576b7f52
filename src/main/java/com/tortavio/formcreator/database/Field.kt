/*
 * Room entity for one element of a form page: each row belongs to a Page through fkPageId and may
 * sit under another Field through parentId, which is null for top-level fields. Both foreign keys
 * cascade, so deleting a page or a parent field also deletes the fields under it. toFieldUi copies
 * every column into a FieldUi. toFieldTemplate makes an unsaved FieldTemplate with fieldId 0, so
 * Room generates a new key on insert. It keeps stringValue only for TYPE_LABEL and always leaves
 * data empty, so user-entered values are not carried into templates.
 */
package com.tortavio.formcreator.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Keep
@Entity(
    tableName = "Field",
    foreignKeys = [
        ForeignKey(entity = Page::class, parentColumns = ["pageId"], childColumns = ["fkPageId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = Field::class, parentColumns = ["fieldId"], childColumns = ["parentId"], onDelete = ForeignKey.CASCADE),
    ],
    indices = [Index("fkPageId"), Index("parentId"),]
)
/**
 * The data, alignment, style and size columns declare SQL defaults ("" or 0), which the other
 * columns lack.
 */
data class Field(

    @PrimaryKey(autoGenerate = true) val fieldId: Long,
    val name: String,
    val type: Int,
    val order: Int,
    val stringValue: String,
    val intValue: Int,
    val booleanValue: Boolean,
    @ColumnInfo(defaultValue = "") val data: String,
    @ColumnInfo(defaultValue = "0") val alignment: Int,
    @ColumnInfo(defaultValue = "0") val style: Int,
    @ColumnInfo(defaultValue = "0") val size: Int,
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
     * The FieldUi constructor takes only id, name, type, order and page, and the other values are
     * set one by one in also. A column added to Field must be copied here too, or the UI object
     * keeps FieldUi's own default for it.
     */
    fun toFieldUi() = FieldUi(
        fieldId,
        name,
        type,
        order,
        fkPageId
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
     * Converts the given Field into a FieldTemplate
     * @param pageId - the id of the page the field template will be saved to
     * @param parentId - the id of the parent field
     */
    fun toFieldTemplate(pageId: Long, parentId: Long? = null) = FieldTemplate(
        0,
        name,
        type,
        order,
        if (type == TYPE_LABEL) stringValue else "",
        intValue,
        booleanValue,
        "",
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

    /**
     * These are the codes stored in the Int columns type, alignment and style.
     */
    companion object {
        const val TYPE_LABEL = 0
        const val TYPE_TEXT = 1
        const val TYPE_IMAGE = 2
        const val TYPE_PHOTO = 3
        const val TYPE_SIGNATURE = 4
        const val TYPE_DIVIDER = 5
        const val TYPE_HORIZONTAL = 6
        const val TYPE_RICH_TEXT = 7

        const val ALIGNMENT_START = 0
        const val ALIGNMENT_CENTER = 1
        const val ALIGNMENT_END = 2

        const val STYLE_NORMAL = 0
        const val STYLE_BOLD = 1
        const val STYLE_ITALIC = 2

    }
}
