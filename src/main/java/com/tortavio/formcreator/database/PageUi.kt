/*
 * Mutable in-memory page of a filled-in form, parallel to PageUi's template counterpart but
 * holding FieldUi items. It converts back to a Page with its ids unchanged. toString, equals and
 * hashCode read the lateinit fields list, so that list must be assigned first.
 */
package com.tortavio.formcreator.database

data class PageUi (
        val pageId: Long,
        var name: String,
        var order: Int,
        val fkFormId: Long
) {

    /**
     * Throws UninitializedPropertyAccessException if read before assignment.
     */
    lateinit var fields: MutableList<FieldUi>

    fun toPage(): Page {
        return Page(pageId,name, order,  fkFormId)
    }

    override fun toString(): String {
        // Unlike its template counterpart, this toString omits fkFormId and prints each field on
        // its own line.
        return "PageUi(pageId=$pageId, name='$name', order=$order, fields=${getFieldsToString()})"
    }

    private fun getFieldsToString(): String {
        val stringBuilder = StringBuilder()
        fields.forEach {
            stringBuilder.append("\n ").append(it.toString())
        }
        return  stringBuilder.toString()
    }

    /**
     * fkFormId is left out of equality, so the same page attached to two forms compares equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageUi) return false

        if (pageId != other.pageId) return false
        if (name != other.name) return false
        if (order != other.order) return false
        if (!areFieldsEqual(other)) return false

        return true
    }

    /**
     * Fields are compared index by index, so reordering them breaks equality.
     */
    private fun areFieldsEqual(other: PageUi): Boolean {
        if (fields.size != other.fields.size) return false
        if (fields.isEmpty()) return true
        for (i in 0 until fields.size) {
            if (fields[i] != other.fields[i]) return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = pageId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + order
        result = 31 * result + fields.hashCode()
        if (fields.isNotEmpty()) {
            fields.forEach {
                result = 31 * result + it.hashCode()
            }
        }
        return result
    }
}
