/*
 * Editable UI copy of a FormTemplate that also holds its pages, which the entity does not store.
 * toFormTemplate converts it back, including the settings. equals, hashCode and toString are
 * written by hand so that pages count, because the data class versions use only constructor
 * properties. All three read pages, so pages must be assigned before any of them runs.
 */
package com.tortavio.formcreator.database

data class FormTemplateUi(
    val formId: Long,
    var name: String,
    var date: Long,
    var type: Int,
    val userDefine: Boolean,
    var settings: SettingsTemplateUi
) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var pages: MutableList<PageTemplateUi>

    /**
     * Passing another formId saves the same content under a different row, for example 0 to have
     * Room generate a new id on insert.
     */
    fun toFormTemplate(formId: Long = this.formId): FormTemplate {
        return FormTemplate(
            formId,
            this.name,
            this.date,
            this.type,
            this.userDefine,
            this.settings.toSettingsTemplate()
        )
    }

    /**
     * For a call with no arguments, Kotlin picks this overload, since a candidate that needs no
     * default values wins; either way the current formId is kept.
     */
    fun toFormTemplate() = FormTemplate(
        this.formId,
        this.name,
        this.date,
        this.type,
        this.userDefine,
        this.settings.toSettingsTemplate()
    )

    private fun getPagesToString(): String {
        val pagesInString = StringBuilder()
        for (p in pages) {
            // Each page goes on its own line after a space, so an empty list yields an empty
            // string.
            pagesInString.append("\n ").append(p.toString())
        }
        return pagesInString.toString()
    }

    override fun toString(): String {
        val pagesInString = getPagesToString()
        return "FormTemplateUi(formId=$formId, name='$name', date=$date, type=$type, userDefine=$userDefine, settings=$settings, pages=$pagesInString)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormTemplateUi) return false

        if (formId != other.formId) return false
        if (name != other.name) return false
        if (date != other.date) return false
        if (type != other.type) return false
        if (userDefine != other.userDefine) return false
        if (settings != other.settings) return false
        if (!arePagesEqual(other)) return false
        return true
    }

    /**
     * Pages must match one by one in the same order.
     */
    private fun arePagesEqual(other: FormTemplateUi): Boolean {
        if (pages.size != other.pages.size) return false
        if (pages.isEmpty()) return true
        for (i in pages.indices) {
            if (pages[i] != other.pages[i]) return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = formId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + userDefine.hashCode()
        result = 31 * result + settings.hashCode()
        // Both the list hash and each page's hash are folded in, which stays consistent with
        // equals, since it also compares the pages in order.
        result = 31 * result + pages.hashCode()
        if (!pages.isEmpty()) {
            for (pt in pages) {
                result = 31 * result + pt.hashCode()
            }
        }
        return result
    }
}
