/*
 * Room entity for the pages table: each row belongs to one form through fkFormId and is deleted
 * along with it by the cascade. It also turns a row into its UI model and into a new page
 * template.
 */
package com.tortavio.formcreator.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "pages",
    indices = [Index(value = ["pageId"], unique = true)],
    foreignKeys = [
        ForeignKey(
            entity = Form::class,
            parentColumns = arrayOf("formId"),
            childColumns = arrayOf("fkFormId"),
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class Page(
    @PrimaryKey(autoGenerate = true) val pageId: Long,
    val name: String,
    val order: Int,
    val fkFormId: Long
) {
    fun toPageUi(): PageUi {
        // The UI page starts with an empty field list; no fields are read here.
        return PageUi(pageId, name, order, fkFormId).apply {
            fields = arrayListOf()
        }
    }

    // The template gets id 0 rather than this page's id, so it does not reuse the page's key;
    // formId stays 0 unless the owning template's id is passed.
    fun toPageTemplate(formId: Long = 0): PageTemplate {
        return PageTemplate(0, this.name, this.order, formId)
    }
}
