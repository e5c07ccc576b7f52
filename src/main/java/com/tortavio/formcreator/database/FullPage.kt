/*
 * A plain holder for one page's columns together with its list of fields.
 */
package com.tortavio.formcreator.database

class FullPage {
    var name: String? = null
    var fields: List<Field>? = null
    var pageId: Long? = null
    var order: Int? = null
    var fkFormId: Long? = null
}
