package com.tortavio.formcreator.database

/**
 * Holder where every property is nullable and starts as null.
 */
class FullForm {
    var date: Long? = null
    var formId: Long? = null
    var name: String? = null
    var pages: List<Page>? = null
}
