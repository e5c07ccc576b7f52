/*
 * Holds one field of a page for the UI, with generic values whose meaning depends on the type,
 * plus look, margins, parent table link and hint. setDefaults and toFieldDefaults move the same
 * eight look and margin properties between a field and a FieldDefaults object, so applying one
 * field's defaults to another copies its appearance. toField copies every property into a Field.
 * The data class copy() passes only the five constructor properties, so a copy gets default look
 * values, a null hint and unassigned lateinit values.
 */
package com.tortavio.formcreator.database

import com.tortavio.formcreator.ui.FieldDefaults

/**
 * UI model of a field
 */
data class FieldUi(
    val fieldId: Long,
    var name: String,
    var type: Int,
    var order: Int,
    val fkPageId: Long
) {
    //Generic property values, whose meaning depends on the field type
    lateinit var stringValue: String
    var intValue: Int = 0
    var booleanValue: Boolean = false
    /**
     * lateinit: toField, equals, hashCode and toString all throw if this is read before it is set.
     */
    lateinit var data: String

    var alignment: Int = 0
    var style: Int = 0
    var size: Int = 0
    var color: Int = 0

    var marginStart = 0
    var marginEnd = 0
    var marginTop = 0
    var marginBottom = 0

    //Id of the parent (table) field, if any
    var parentId: Long? = null

    /**
     * A body property, so it is not set by the constructor and copy() does not carry it over.
     */
    var hint: String? = null

    /**
     * Overwrites only the look and margin properties; type, name, values, parentId and hint stay
     * as they were.
     */
    fun setDefaults(fieldDefaults: FieldDefaults) {
        this.color=fieldDefaults.color
        this.alignment=fieldDefaults.alignment
        this.style=fieldDefaults.style
        this.size=fieldDefaults.size
        this.marginStart=fieldDefaults.marginStart
        this.marginEnd=fieldDefaults.marginEnd
        this.marginTop=fieldDefaults.marginTop
        this.marginBottom=fieldDefaults.marginBottom
    }

    /**
     * Starts from a FieldDefaults built for this field's type, then overwrites the same eight
     * properties that setDefaults reads, keeping the two methods symmetric.
     */
    fun toFieldDefaults() : FieldDefaults {
        val fld  = FieldDefaults(this.type)
        fld.color = color
        fld.alignment = alignment
        fld.style = style
        fld.size = size
        fld.marginStart = marginStart
        fld.marginEnd = marginEnd
        fld.marginTop = marginTop
        fld.marginBottom = marginBottom
        return fld
    }

    /**
     * Throws if stringValue or data has not been assigned yet.
     */
    override fun toString(): String {
        return "FieldUi(fieldId=$fieldId, name='$name', type=$type, order=$order, fkPageId=$fkPageId, stringValue='$stringValue', intValue=$intValue, booleanValue=$booleanValue, data='$data', alignment=$alignment, style=$style, size=$size, color=$color, marginStart=$marginStart, marginEnd=$marginEnd, marginTop=$marginTop, marginBottom=$marginBottom, parentId=$parentId, hint=$hint)"
    }

    /**
     * The arguments are positional, so their order here must follow the order of Field's
     * constructor parameters.
     */
    fun toField(): Field {
        return Field(fieldId,name,type,order,stringValue,intValue,booleanValue,data,alignment,style,size,color,
            marginStart,marginEnd,marginTop, marginBottom, fkPageId,parentId,hint)
    }

    /**
     * Written by hand so that the properties declared in the body also decide equality, not just
     * the five constructor properties.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FieldUi) return false

        if (fieldId != other.fieldId) return false
        if (name != other.name) return false
        if (type != other.type) return false
        if (order != other.order) return false
        if (fkPageId != other.fkPageId) return false
        if (stringValue != other.stringValue) return false
        if (intValue != other.intValue) return false
        if (booleanValue != other.booleanValue) return false
        if (data != other.data) return false
        if (alignment != other.alignment) return false
        if (style != other.style) return false
        if (size != other.size) return false
        if (color != other.color) return false
        if (marginStart != other.marginStart) return false
        if (marginEnd != other.marginEnd) return false
        if (marginTop != other.marginTop) return false
        if (marginBottom != other.marginBottom) return false
        if (parentId != other.parentId) return false
        if (hint != other.hint) return false

        return true
    }

    /**
     * Covers the same properties as equals so that equal fields hash alike; null parentId or hint
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = fieldId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + type
        result = 31 * result + order
        result = 31 * result + fkPageId.hashCode()
        result = 31 * result + stringValue.hashCode()
        result = 31 * result + intValue
        result = 31 * result + booleanValue.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + alignment
        result = 31 * result + style
        result = 31 * result + size
        result = 31 * result + color
        result = 31 * result + marginStart
        result = 31 * result + marginEnd
        result = 31 * result + marginTop
        result = 31 * result + marginBottom
        result = 31 * result + (parentId?.hashCode() ?: 0)
        result = 31 * result + (hint?.hashCode() ?: 0)
        return result
    }

}
