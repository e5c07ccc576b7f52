/*
 * Holds one field template as an editable UI-side object: identity, name, type, order, page and
 * hint come in through the constructor, and the type-dependent values, look, margins and parent
 * link are set as body properties afterwards. toFieldTemplate copies all of them into a
 * FieldTemplate. equals, hashCode and toString are written by hand because a data class builds its
 * own versions only from constructor properties and would skip everything declared in the body.
 * stringValue and data must be assigned before any of these methods is called.
 */
package com.tortavio.formcreator.database

data class FieldTemplateUi(
    val fieldId: Long,
    var name: String,
    var type: Int,
    var order: Int,

    val fkPageId: Long,
    var hint: String?
)
{
    /**
     * Being lateinit, reading this before it is assigned throws
     * UninitializedPropertyAccessException, and toFieldTemplate, equals, hashCode and toString all
     * read it.
     */
    lateinit var stringValue: String
    var intValue: Int = 0
    var booleanValue: Boolean = false
    /**
     * Same rule as stringValue: it must be assigned before conversion, comparison, hashing or
     * printing.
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

    // Id of the parent (table) field, if any
    var parentId: Long? = null

    /**
     * The id parameters default to this object's own ids, so the plain call gives a faithful copy,
     * while passing other ids gives a copy tied to another field or page without changing this
     * object.
     */
    fun toFieldTemplate(fieldId:Long = this.fieldId, fkPageId: Long = this.fkPageId) : FieldTemplate {
        return FieldTemplate(
            fieldId,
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
            fkPageId,
            parentId,
            hint
            )
    }

    /**
     * Compares every property, including the ones declared in the body, so two templates are equal
     * only when values, look and margins all match too.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FieldTemplateUi) return false

        if (fieldId != other.fieldId) return false
        if (name != other.name) return false
        if (type != other.type) return false
        if (order != other.order) return false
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
        if (fkPageId != other.fkPageId) return false
        if (parentId != other.parentId) return false
        if (hint != other.hint) return false

        return true
    }

    /**
     * Uses exactly the same properties as equals, so equal objects get equal hashes. A property
     * added to one method must be added to the other. A null parentId or hint adds 0.
     */
    override fun hashCode(): Int {
        var result = fieldId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + type
        result = 31 * result + order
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
        result = 31 * result + fkPageId.hashCode()
        result = 31 * result + (parentId?.hashCode() ?: 0)
        result = 31 * result + (hint?.hashCode() ?: 0)
        return result
    }

    /**
     * Interpolating stringValue and data throws if either is still unassigned.
     */
    override fun toString(): String {
        return "FieldTemplateUi(fieldId=$fieldId, name='$name', type=$type, order=$order, fkPageId=$fkPageId, hint=$hint, stringValue='$stringValue', intValue=$intValue, booleanValue=$booleanValue, data='$data', alignment=$alignment, style=$style, size=$size, color=$color, marginStart=$marginStart, marginEnd=$marginEnd, marginTop=$marginTop, marginBottom=$marginBottom, parentId=$parentId)"
    }
}
