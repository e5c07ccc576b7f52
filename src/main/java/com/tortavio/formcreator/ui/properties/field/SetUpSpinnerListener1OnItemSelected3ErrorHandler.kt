/*
 * Singleton (Throwable) -> Unit callback whose invoke discards every error passed in.
 */
package com.tortavio.formcreator.ui.properties.field

internal object SetUpSpinnerListener1OnItemSelected3ErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // Errors are ignored.
    }
}
