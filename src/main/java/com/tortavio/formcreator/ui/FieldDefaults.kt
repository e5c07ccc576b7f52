/*
 * Holds formatting defaults for a field type, starting at black, start alignment, normal style,
 * size 16 and margins of 10 on every side. Only the type is fixed; all formatting values stay
 * mutable, and copy carries only the type, so body properties return to these defaults.
 */
package com.tortavio.formcreator.ui

import android.graphics.Color
import android.graphics.Typeface
import com.tortavio.formcreator.database.Field

data class FieldDefaults(val type: Int) {
    var color = Color.BLACK
    var alignment = Field.ALIGNMENT_START
    var style = Typeface.NORMAL
    var size = 16
    var marginStart = 10
    var marginEnd = 10
    var marginTop = 10
    var marginBottom = 10

    // Equality and hash ignore the type and compare only the formatting values
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FieldDefaults) return false
        if (color != other.color) return false
        if (alignment != other.alignment) return false
        if (style != other.style) return false
        if (size != other.size) return false
        if (marginStart != other.marginStart) return false
        if (marginEnd != other.marginEnd) return false
        if (marginTop != other.marginTop) return false
        return marginBottom == other.marginBottom
    }

    override fun hashCode(): Int {
        // Combines exactly the fields equals compares, each step multiplying by 31, so equal
        // instances hash alike even with different types.
        var result = color
        result = 31 * result + alignment
        result = 31 * result + style
        result = 31 * result + size
        result = 31 * result + marginStart
        result = 31 * result + marginEnd
        result = 31 * result + marginTop
        result = 31 * result + marginBottom
        return result
    }

    override fun toString(): String {
        // Includes type although equals ignores it, so two equal instances can print differently.
        return "FieldDefaults(type=$type, color=$color, alignment=$alignment, style=$style, size=$size, " +
                "marginStart=$marginStart, marginEnd=$marginEnd, marginTop=$marginTop, marginBottom=$marginBottom)"
    }

}
