/*
 * UI copy of a Form plus its pages. Its hand-written equals, hashCode and toString include the
 * lateinit pages list, so pages must be set before comparing, hashing or printing. toForm keeps
 * formId and date, unlike FormTemplate.toForm, which starts a fresh form.
 */
package com.tortavio.formcreator.database

import androidx.room.Embedded

data class FormUi(
    val formId: Long,

    var name: String,

    var date: Long,

    var type: Int,

    @Embedded var settings: SettingsUi
) {
    lateinit var pages: MutableList<PageUi>

    fun toForm(): Form {
        return Form(this.formId, this.name, this.date, this.type, this.settings.toSettings())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormUi) return false

        if (formId != other.formId) return false
        if (name != other.name) return false
        if (date != other.date) return false
        if (type != other.type) return false
        if (settings != other.settings) return false
        if (!arePagesEqual(other)) return false

        return true
    }

    /**
     * Equal only when both lists have the same size and equal pages at each index; two empty lists
     * match.
     */
    private fun arePagesEqual(other: FormUi): Boolean {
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
        result = 31 * result + settings.hashCode()
        // The list hash and then each page's hash are mixed in with the usual multiply-by-31 step,
        // in page order.
        result = 31 * result + pages.hashCode()
        if (!pages.isEmpty()) {
            for (pt in pages) {
                result = 31 * result + pt.hashCode()
            }
        }
        return result
    }

    override fun toString(): String {
        val pagesInString = getPagesToString()
        return "FormUi(formId=$formId, name='$name', date=$date, type=$type, settings=$settings, pages=$pagesInString)"
    }

    /**
     * Puts a newline and a space before every page, so pages print one per line.
     */
    private fun getPagesToString(): String {
        val pagesInString = StringBuilder()
        for (p in pages) {
            pagesInString.append("\n ").append(p.toString())
        }
        return pagesInString.toString()
    }

}
