package com.tortavio.formcreator

import android.os.Looper
import com.google.gson.Gson
import com.tortavio.formcreator.database.FormTemplateUi
import com.tortavio.formcreator.database.FormsDatabase
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.robolectric.Shadows.shadowOf

/**
 * Room refuses blocking calls on the main thread, which is the test's thread under Robolectric.
 */
fun <T : Any> io(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

/** Runs the main looper until the condition holds, as background work posts back to it. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Each test gets a new application and files folder: forget the database of the one before. */
fun forgetDatabase() {
    val field = FormsDatabase::class.java.getDeclaredField("INSTANCE")
    field.isAccessible = true
    (field.get(null) as FormsDatabase?)?.close()
    field.set(null, null)
}

val BUNDLED = listOf("cv_one.json", "cv_two.json", "letter_one.json", "letter_two.json")

/** A new database is seeded in the background; the tests start once the four templates are whole. */
fun seededDatabase(app: android.content.Context): FormsDatabase {
    forgetDatabase()
    val db = FormsDatabase.getInstance(app)
    val expected = BUNDLED.map { name ->
        val ui = Gson().fromJson(app.assets.open(name).reader().readText(), FormTemplateUi::class.java)
        ui.name to ui.pages.flatMap { it.fields }.map { it.parentId != null }
    }.toMap()
    waitFor("the bundled templates") {
        io {
            db.formTemplateDao().getFormsBlocking().associate { form ->
                form.name to db.pageTemplateDao().getPages(form.formId)
                    .flatMap { db.fieldTemplateDao().getFieldTemplates(it.pageId) }
                    .map { it.parentId != null }.sorted()
            }
        } == expected.mapValues { it.value.sorted() }
    }
    return db
}
