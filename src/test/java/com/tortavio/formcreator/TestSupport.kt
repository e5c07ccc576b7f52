package com.tortavio.formcreator

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.tortavio.formcreator.database.FormTemplateUi
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.ui.main.templates.TemplatesFragment
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/**
 * Room refuses blocking calls on the main thread, which is the test's thread under Robolectric.
 */
fun <T : Any> io(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

/** Runs the main looper until the condition holds, as background work posts back to it. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Runs the block; returns the errors no subscriber took, each of which ends the app on a device. */
fun undelivered(block: () -> Unit): List<Throwable> {
    val lost = mutableListOf<Throwable>()
    RxJavaPlugins.setErrorHandler { lost += it }
    try {
        block()
    } finally {
        RxJavaPlugins.reset()
    }
    return lost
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

/** The views of the given type in the tree under the view, in drawing order. */
inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).tree() } } ?: emptyList())

/** The row of a list whose name reads so. */
fun RecyclerView.row(name: String): View = all<View>().first { it.parent == this && it.findViewById<TextView>(R.id.name).text == name }

/** The names of a list's rows, top to bottom. */
fun RecyclerView.names() = all<View>().filter { it.parent == this }.map { it.findViewById<TextView>(R.id.name).text.toString() }

/** Presses a button of the dialog (the one on top by default), as a user would. */
fun answer(which: Int, dialog: Dialog? = null) {
    shadowOf(Looper.getMainLooper()).idle()
    when (val shown = dialog ?: ShadowDialog.getLatestDialog()) {
        is android.app.AlertDialog -> shown.getButton(which).performClick()
        is androidx.appcompat.app.AlertDialog -> shown.getButton(which).performClick()
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Types a name into the name dialog on top and presses OK. */
fun enterName(name: String) {
    shadowOf(Looper.getMainLooper()).idle()
    ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.editText).setText(name)
    answer(DialogInterface.BUTTON_POSITIVE)
}

/** Picks an item of the popup menu shown last (a row's menu). */
fun pickFromMenu(itemId: Int) {
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    if (popup != null && shadowOf(popup).isShowing) {
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    } else {
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.all<ListView>().first()
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }
        list.performItemClick(null, position, 0)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
