/*
 * Sets up the single Room database that stores forms with their pages and fields, plus a matching
 * set of template tables. getInstance builds one shared instance the first time it is needed. When
 * the database file is first created, a callback reads four bundled JSON assets and stores each
 * one as a template through saveFullTemplate. saveFullTemplate inserts the form template first,
 * then each page under the returned form id, then each page's fields, and finally links each field
 * to its parent using the newly assigned ids. A database at version 1 is brought to version 2 by
 * adding a type column.
 */
package com.tortavio.formcreator.database

import android.content.Context
import android.util.Log
import android.util.LongSparseArray
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.gson.Gson
import io.reactivex.Single
import java.util.concurrent.Executors

/**
 * Eight entities: the form, page, field and settings tables and their template counterparts; no
 * schema file is exported.
 */
@Database(
    entities = [Form::class, Page::class, Field::class, Settings::class,
        FormTemplate::class, PageTemplate::class, FieldTemplate::class, SettingsTemplate::class
    ], version = 2, exportSchema = false
)
@TypeConverters(DateConverter::class)
abstract class FormsDatabase : RoomDatabase() {

    abstract fun formDao(): FormDao
    abstract fun pageDao(): PageDao
    abstract fun fieldDao(): FieldDao

    abstract fun formTemplateDao(): FormTemplateDao
    abstract fun pageTemplateDao(): PageTemplateDao
    abstract fun fieldTemplateDao(): FieldTemplateDao

    companion object {

        /**
         * Volatile, so a thread that reads without taking the lock still sees an instance that
         * another thread has fully published.
         */
        @Volatile
        private var INSTANCE: FormsDatabase? = null

        fun getInstance(context: Context): FormsDatabase {
            // Double-checked locking: the unlocked read handles the common case, and the second
            // check under the lock stops two threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        /**
         * Uses the application context, so the database never holds a reference to an activity.
         */
        private fun buildDatabase(context: Context): FormsDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                FormsDatabase::class.java,
                "Forms.db"
            )
                .addCallback(object : RoomDatabase.Callback() {
                    // Runs only when the database file is first created, not on later opens and
                    // not after a migration.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)

                        // Seed the bundled templates on first creation
                        Executors.newSingleThreadScheduledExecutor().execute {
                            val jsonString = context.applicationContext.assets.open("cv_one.json")
                                .bufferedReader().use { it.readText() }

                            val formTemplate: FormTemplateUi = Gson().fromJson(jsonString, FormTemplateUi::class.java)

                            // The save goes through the shared instance's DAOs rather than through
                            // raw SQL on db; a failed save is only logged.
                            saveFullTemplate(getInstance(context), formTemplate)
                                .subscribe({ }, { Log.e("buildDatabase", "buildDatabase", it) })
                        }

                        Executors.newSingleThreadScheduledExecutor().execute {
                            val jsonString = context.applicationContext.assets.open("cv_two.json")
                                .bufferedReader().use { it.readText() }

                            val formTemplate: FormTemplateUi = Gson().fromJson(jsonString, FormTemplateUi::class.java)

                            saveFullTemplate(getInstance(context), formTemplate)
                                .subscribe({ }, { Log.e("buildDatabase", "buildDatabase", it) })
                        }

                        Executors.newSingleThreadScheduledExecutor().execute {
                            val jsonString = context.applicationContext.assets.open("letter_one.json")
                                .bufferedReader().use { it.readText() }

                            val formTemplate: FormTemplateUi = Gson().fromJson(jsonString, FormTemplateUi::class.java)

                            saveFullTemplate(getInstance(context), formTemplate)
                                .subscribe({ }, { Log.e("buildDatabase", "buildDatabase", it) })
                        }

                        Executors.newSingleThreadScheduledExecutor().execute {
                            val jsonString = context.applicationContext.assets.open("letter_two.json")
                                .bufferedReader().use { it.readText() }

                            val formTemplate: FormTemplateUi = Gson().fromJson(jsonString, FormTemplateUi::class.java)

                            saveFullTemplate(getInstance(context), formTemplate)
                                .subscribe({ }, { Log.e("buildDatabase", "buildDatabase", it) })
                        }
                    }
                })
                .addMigrations(MIGRATION_1_2)
                .build()
        }

        /**
         * Rows that exist before the upgrade get type 0 through the column default; both tables
         * gain the same column.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE forms ADD type INTEGER NOT NULL DEFAULT (0)")
                database.execSQL("ALTER TABLE formTemplates ADD type INTEGER NOT NULL DEFAULT (0)")
            }
        }

        /**
         * Emits the id of the new form template; the DAO calls are blocking, so all the work runs
         * on whichever thread subscribes.
         */
        fun saveFullTemplate(formsDatabase: FormsDatabase, originalFormTemplate: FormTemplateUi): Single<Long> {
            return Single.create { emitter ->
                try {
                    // Maps template field ids to the ids assigned on insert, per page
                    val newFieldIds = LongSparseArray<Long>()

                    val formTemplate = originalFormTemplate.toFormTemplate(0)
                    // The id returned by this insert, not any id from the JSON, becomes the parent
                    // of every page below.
                    val formId = formsDatabase.formTemplateDao().insertFormTemplate(formTemplate)

                    originalFormTemplate.pages.forEach { page ->
                        val pageTemplate = page.toPageTemplate(0, formId)

                        val pageId = try {
                            formsDatabase.pageTemplateDao().insertPageTemplateBlocking(pageTemplate)
                        } catch (exception: Exception) {
                            0L
                        }

                        // Cleared for each page, so a parent id is looked up only among fields of
                        // the same page.
                        newFieldIds.clear()

                        // The first pass inserts every field, so all of the new ids exist before
                        // any parent link is set.
                        page.fields.forEach { field ->
                            val fieldTemplate = field.toFieldTemplate(0, pageId)
                            val fieldId = formsDatabase.fieldTemplateDao().insertFieldBlocking(fieldTemplate)

                            // Keyed by the field id from the JSON and mapped to the id that the
                            // insert returned.
                            newFieldIds.put(field.fieldId, fieldId)
                        }

                        // Second pass. For example, JSON field 5 with parent 3, inserted as 41 and
                        // 40, leads to updateParentIdBlocking(41, 40). A parent that is not on
                        // this page makes the !! throw, and that exception reaches onError.
                        page.fields.forEach { field ->
                            if (field.parentId != null)
                                formsDatabase.fieldTemplateDao().updateParentIdBlocking(newFieldIds[field.fieldId]!!, newFieldIds[field.parentId!!]!!)
                        }
                    }

                    // Signals success only after every page and field has been written; any
                    // exception above goes to onError instead.
                    emitter.onSuccess(formId)
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
    }
}
