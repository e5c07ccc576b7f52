/*
 * Mutable, in-memory page template used for editing, holding its field templates in a lateinit
 * list. toString, equals and hashCode all read that list, so it must be assigned first. Equality
 * compares pageId, name, order and the fields in sequence, and ignores fkFormId.
 */
package com.tortavio.formcreator.database

data class PageTemplateUi(
        val pageId: Long,
        var name: String,
        var order: Int,
        val fkFormId: Long) {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var fields: MutableList<FieldTemplateUi>

    /**
     * Both ids default to the current values. Passing pageId 0 yields an entity that Room gives a
     * fresh id on insert, because the key is autoGenerate.
     */
    fun toPageTemplate(pageId: Long = this.pageId, fkFormId: Long = this.fkFormId): PageTemplate {
        return PageTemplate(pageId, name, order, fkFormId)
    }

    override fun toString(): String {
        return "PageTemplateUi(pageId=$pageId, name='$name', order=$order, fkFormId=$fkFormId, fields=$fields)"
    }

    private fun getFieldsToString(): String {
        val stringBuilder = StringBuilder()
        fields.forEach {
            stringBuilder.append("\n ").append(it.toString())
        }
        return  stringBuilder.toString()
    }

    /**
     * Because fkFormId is not compared, two pages with the same id, name, order and fields but
     * different parent forms count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageTemplateUi) return false

        if (pageId != other.pageId) return false
        if (name != other.name) return false
        if (order != other.order) return false
        if (!areFieldsEqual(other)) return false

        return true
    }

    /**
     * The comparison is positional, so the same fields in a different order make the pages
     * unequal.
     */
    private fun areFieldsEqual(other: PageTemplateUi): Boolean {
        if (fields.size != other.fields.size) return false
        if (fields.isEmpty()) return true
        for (i in 0 until fields.size) {
            if (fields[i] != other.fields[i]) return false
        }
        return true
    }

    /**
     * The fields contribute twice, once through the list's hashCode and again one element at a
     * time. Equal objects still hash alike because both parts depend only on the fields' contents.
     */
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
