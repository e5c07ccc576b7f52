package com.tortavio.formcreator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tortavio.formcreator.database.FormTemplateUi
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.ui.main.templates.TemplatesFragment
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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

/** Starts the activity the intent names, as Android would, and lets its first work run. */
fun launch(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
}

/** Starts the manifest's launcher activity and each activity that one starts in turn; returns the last. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        activity = launch(shadowOf(activity).nextStartedActivity ?: return activity)
    }
}

/** The rows of the main screen's Templates tab. */
fun templateRows(activity: Activity) = (activity as? AppCompatActivity)?.supportFragmentManager?.fragments
    ?.filterIsInstance<TemplatesFragment>()?.singleOrNull()?.view?.let { (it as RecyclerView).adapter?.itemCount }
