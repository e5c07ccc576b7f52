/*
 * Holds a form's date, id and name, with its pages loaded by Room through fkFormId.
 */
package com.tortavio.formcreator.database

import androidx.room.Relation

class FullForm {
    var date: Long? = null
    var formId: Long? = null
    var name: String? = null
    @Relation(parentColumn = "formId", entityColumn = "fkFormId")
    var pages: List<Page>? = null
}
