/*
 * Reads and writes forms, pages and fields, and the parallel template tables, through DAOs taken
 * from one FormsDatabase instance. The load methods build a form → pages → fields tree on an io
 * thread and post it to LiveData that the UI observes. Create, delete and copy methods mostly
 * return a Single or Completable that the caller subscribes to. Fire-and-forget updates subscribe
 * here and go into a CompositeDisposable that onCleared clears. The copy methods insert rows level
 * by level, then remap each field's parent id through a per-page map from old ids to new ones.
 */
package com.tortavio.formcreator.ui

import android.app.Application
import android.graphics.Color
import android.text.TextUtils
import android.util.LongSparseArray

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tortavio.formcreator.FormCreatorApplication
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldDao
import com.tortavio.formcreator.database.FieldTemplate
import com.tortavio.formcreator.database.FieldTemplateDao
import com.tortavio.formcreator.database.FieldTemplateUi
import com.tortavio.formcreator.database.Form
import com.tortavio.formcreator.database.FormDao
import com.tortavio.formcreator.database.FormTemplate
import com.tortavio.formcreator.database.FormTemplateDao
import com.tortavio.formcreator.database.FormTemplateUi
import com.tortavio.formcreator.database.FormUi
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.database.Page
import com.tortavio.formcreator.database.PageDao
import com.tortavio.formcreator.database.PageTemplate
import com.tortavio.formcreator.database.PageTemplateDao
import com.tortavio.formcreator.database.PageTemplateUi
import com.tortavio.formcreator.database.PageUi
import com.tortavio.formcreator.database.SettingsTemplate
import com.tortavio.formcreator.utils.InternalFileManager

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Date

/**
 * Shared by screens that list, edit and copy forms and templates; the three UI LiveData fields
 * hold the latest loaded tree and are null while a load is in progress.
 */
class FormViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each DAO is fetched from the same FormsDatabase.getInstance(application), so all of them act
     * on one database.
     */
    private val formDao: FormDao = FormsDatabase.getInstance(application).formDao()
    private val pageDao: PageDao = FormsDatabase.getInstance(application).pageDao()
    private val fieldDao: FieldDao = FormsDatabase.getInstance(application).fieldDao()
    private val formTemplateDao: FormTemplateDao = FormsDatabase.getInstance(application).formTemplateDao()
    private val pageTemplateDao: PageTemplateDao = FormsDatabase.getInstance(application).pageTemplateDao()
    private val fieldTemplateDao: FieldTemplateDao = FormsDatabase.getInstance(application).fieldTemplateDao()
    /**
     * Set to null when loadFormUis starts, then to the fully built list once every form's pages
     * and fields are attached.
     */
    val formUis = MutableLiveData<List<FormUi>>()
    val formUi: MutableLiveData<FormUi> = MutableLiveData()
    val formTemplateUi: MutableLiveData<FormTemplateUi> = MutableLiveData()
    /**
     * These three flags are only stored here; this class never reads them, so they keep UI state
     * for whoever holds the view model.
     */
    var isEditMode = true
    var isActionButtonsShowing = true
    var isActionButtonsOpen = false

    //disposable that will be disposed on onCleared call
    private val disposable = CompositeDisposable()
    fun getForms(): LiveData<List<Form>> {
        return formDao.getForms()
    }

    /**
     * Each read of this property calls the DAO again and returns a new LiveData.
     */
    val formTemplates: LiveData<List<FormTemplate>>
        get() = formTemplateDao.getForms()

    fun createNewForm(form: Form): Single<Long> {
        return formDao.insertForm(form)
    }

    fun deletePage(page: PageUi): Single<Int> {
        // Image cleanup is scheduled right away on io from the in-memory fields, while the page
        // row is deleted only when the caller subscribes to the returned Single.
        deletePageImages(page)
        return pageDao.deletePage(page.pageId)
    }

    fun deletePageTemplate(page: PageTemplateUi): Single<Int> {
        return pageTemplateDao.deletePage(page.pageId)
    }

    fun loadFormUis() {
        // setValue is synchronous, so this must run on the main thread; observers see null until
        // the new list is posted.
        formUis.value = null
        val subscription = formDao.getFormsUi()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { forms: List<Form> ->
                val ui: MutableList<FormUi> = ArrayList()
                for (f in forms) {
                    val formUi = FormUi(f.formId,
                        f.name,
                        f.date,
                        f.type,
                        f.settings.toSettingsUi())
                    ui.add(formUi)
                }
                ui
            }
            .map { formUis: List<FormUi> ->
                for (formUi in formUis) {
                    // The pages list is replaced with a new one before filling, so a FormUi never
                    // keeps pages from an earlier load.
                    formUi.pages = ArrayList()
                    // One page query per form and one field query per page, all run one after
                    // another on the io thread.
                    val pages = pageDao.getPages(formUi.formId)
                    for (page in pages) {
                        val newPage = page.toPageUi()
                        val fields = fieldDao.getFields(newPage.pageId)
                        for (field in fields) {
                            newPage.fields.add(field.toFieldUi())
                        }
                        formUi.pages.add(newPage)
                    }
                }
                formUis
            }
            .subscribe(
                { list: List<FormUi> ->
                    formUis.postValue(list)
                }
            )
        // Each call adds its own subscription; an earlier load still in flight is not cancelled
        // and can still post its list.
        disposable.add(subscription)
    }

    fun loadFormUi(formId: Long) {
        formUi.value = null
        val subscription = formDao.getFormUi(formId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { form: Form ->
                FormUi(form.formId,
                    form.name,
                    form.date,
                    form.type,
                    form.settings.toSettingsUi())
            }
            .map { formUi: FormUi ->
                formUi.pages = ArrayList()
                // Same nesting as in loadFormUis, but for a single form fetched by id.
                val pages = pageDao.getPages(formUi.formId)
                for (page in pages) {
                    val newPage = page.toPageUi()
                    val fields = fieldDao.getFields(newPage.pageId)
                    for (field in fields) {
                        newPage.fields.add(field.toFieldUi())
                    }
                    formUi.pages.add(newPage)
                }
                formUi
            }
            .subscribe(
                { loadedForm: FormUi ->
                    formUi.postValue(loadedForm)
                }
            )
        // Disposed with the rest in onCleared, so a load still running when the view model is
        // cleared never posts.
        disposable.add(subscription)
    }

    fun loadFormTemplateUi(formId: Long) {
        formTemplateUi.value = null
        // Mirrors loadFormUi on the template tables, carrying userDefined and template settings
        // into the UI object.
        val subscription = formTemplateDao.getFormUi(formId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { form: FormTemplate ->
                FormTemplateUi(form.formId,
                    form.name,
                    form.date,
                    form.type,
                    form.userDefined,
                    form.settings.toSettingsTemplateUi())
            }
            .map { formUi: FormTemplateUi ->
                formUi.pages = ArrayList()
                val pages = pageTemplateDao.getPages(formUi.formId)
                for (page in pages) {
                    val newPage = page.toPageTemplateUi()
                    val fields = fieldTemplateDao.getFieldTemplates(newPage.pageId)
                    for (field in fields) {
                        newPage.fields.add(field.toFieldTemplateUi())
                    }
                    formUi.pages.add(newPage)
                }
                formUi
            }
            .subscribe(
                { loadedTemplate: FormTemplateUi ->
                    formTemplateUi.postValue(loadedTemplate)
                }
            )
        disposable.add(subscription)
    }

    fun getChildFields(parentId: Long): Single<List<Field>> {
        return fieldDao.getChildFields(parentId)
    }

    fun getChildFieldTemplates(parentId: Long): Single<List<FieldTemplate>> {
        return fieldTemplateDao.getChildFields(parentId)
    }

    /**
     * The DAO call runs on whatever thread subscribes, so the caller picks the scheduler; the row
     * to remove is chosen by parent id and position.
     */
    fun deleteChildField(parentId: Long, position: Int): Completable {
        return Completable.create { emitter ->
            fieldDao.deleteChildField(parentId, position)
            emitter.onComplete()
        }
    }

    fun deleteChildFieldTemplate(parentId: Long, position: Int): Completable {
        return Completable.create { emitter ->
            fieldTemplateDao.deleteChildField(parentId, position)
            emitter.onComplete()
        }
    }

    @JvmOverloads
    fun createNewChildField(pageId: Long, fieldType: Int = 0, position: Int = 0, parentId: Long): Single<Long> {
        return Single.create { emitter ->
            fieldDao.deleteChildField(parentId, position)
            val page = pageDao.getPageBlocking(pageId)
            emitter.onSuccess(fieldDao.insertFieldBlocking(getNewField(page.toPageUi(), fieldType, position, parentId)))
        }
    }

    @JvmOverloads
    fun createNewChildFieldTemplate(pageId: Long, fieldType: Int = 0, position: Int = 0, parentId: Long): Single<Long> {
        return Single.create { emitter ->
            fieldTemplateDao.deleteChildField(parentId, position)
            val page = pageTemplateDao.getPageBlocking(pageId)
            emitter.onSuccess(fieldTemplateDao.insertFieldBlocking(getNewFieldTemplate(page.toPageTemplateUi(), fieldType, position, parentId, null)))
        }
    }

    @JvmOverloads
    fun createNewChildField(pageUi: PageUi, fieldType: Int = 0, position: Int = 0, parentId: Long? = null): Single<Long> {
        return fieldDao.insertField(getNewField(pageUi, fieldType, position, parentId))
    }

    /**
     * The type is fixed to Field.TYPE_RICH_TEXT. The id given is the page's; the field sits at the top
     * of that page, with no parent.
     */
    private fun getNewRichDocumentField(pageId: Long): Field {
        // FieldDefaults supplies the alignment, style, size, colour and margins for the given
        // type.
        val defaults = FieldDefaults(Field.TYPE_RICH_TEXT)
        return Field(0L, "New Field", defaults.type, 0, "", 0, false, "",
            defaults.alignment,
            defaults.style,
            defaults.size,
            defaults.color,
            defaults.marginStart,
            defaults.marginEnd,
            defaults.marginTop,
            defaults.marginBottom,
            pageId,
            null,
            null)
    }

    @JvmOverloads
    fun createNewChildFieldTemplate(pageUi: PageTemplateUi, fieldType: Int = 0, position: Int = 0, parentId: Long? = null, hint: String = ""): Single<Long> {
        // The hint defaults to "" here, so templates created through this overload store an empty
        // hint rather than null.
        return fieldTemplateDao.insertFieldTemplate(getNewFieldTemplate(pageUi, fieldType, position, parentId, hint))
    }

    private fun getNewField(pageUi: PageUi, fieldType: Int, position: Int, parentId: Long?): Field {
        // The fourth argument is pageUi.fields.size, so with three fields already on the page the
        // new one gets 3 and sorts after them.
        val defaults = FieldDefaults(fieldType)
        return Field(0L, "New Field", fieldType, pageUi.fields.size, "", position, false, "",
            defaults.alignment,
            defaults.style,
            defaults.size,
            defaults.color,
            defaults.marginStart,
            defaults.marginEnd,
            defaults.marginTop,
            defaults.marginBottom,
            pageUi.pageId,
            parentId,
            null)
    }

    private fun getNewFieldTemplate(pageTemplateUi: PageTemplateUi, fieldType: Int, position: Int, parentId: Long?, hint: String?): FieldTemplate {
        // Built the same way as getNewField, with the hint as the last argument in place of null.
        val defaults = FieldDefaults(fieldType)
        return FieldTemplate(0L, "New Field", fieldType, pageTemplateUi.fields.size, "", position, false, "",
            defaults.alignment,
            defaults.style,
            defaults.size,
            defaults.color,
            defaults.marginStart,
            defaults.marginEnd,
            defaults.marginTop,
            defaults.marginBottom,
            pageTemplateUi.pageId,
            parentId,
            hint)
    }

    fun createNewPage(form: FormUi, position: Int): Single<Long> {
        // The order value is form.pages.size; a form with two pages gives the new page 2, placing
        // it last.
        val page = Page(0, "New Page", form.pages.size, form.formId)
        return pageDao.insertPage(page)
    }

    fun createNewDocumentPage(form: FormUi, position: Int): Single<Long> {
        return Single.create { emitter ->
            val page = Page(0, "New Page", form.pages.size, form.formId)
            // The page has to be inserted first, because its returned id is needed for the rich
            // text field that belongs to it.
            val pageId = pageDao.insertPageBlocking(page)
            val richDocument = getNewRichDocumentField(pageId)
            fieldDao.insertFieldBlocking(richDocument)
            // The Single succeeds with the page id, not the field id.
            emitter.onSuccess(pageId)
        }
    }

    fun createNewPageTemplate(form: FormTemplateUi, position: Int): Single<Long> {
        // Same ordering rule as createNewPage: the new page template gets form.pages.size.
        val page = PageTemplate(0, "New Page", form.pages.size, form.formId)
        return pageTemplateDao.insertPageTemplate(page)
    }

    fun deleteField(fieldId: Long): Completable {
        return Completable.fromAction {
            // The image goes first, because deleteFieldImage reads the field's data by id, and
            // that row no longer exists once deleteField runs.
            deleteFieldImage(fieldId)
            fieldDao.deleteField(fieldId)
        }
    }

    fun deleteFieldTemplate(fieldTemplateId: Long): Completable {
        return Completable.fromAction {
            // Template fields get no image cleanup before the delete.
            fieldTemplateDao.deleteField(fieldTemplateId)
        }
    }

    private fun deleteFormImages(formId: Long) {
        // Pages are read by form id inside the action, so the query runs on the io thread; each
        // page then schedules its own field image cleanup.
        val disp = Completable.fromAction {
            val pages = pageDao.getPages(formId)
            for (page in pages) {
                deletePageImages(page.pageId)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io()).subscribe(
                {}
            ) { }
        disposable.add(disp)
    }

    private fun deletePageImages(page: PageUi) {
        // Passes each field's data, not its id, so it works from the in-memory PageUi and does not
        // depend on the rows still being there.
        val disp = Completable.fromAction {
            for (field in page.fields) {
                deleteFieldImage(field.data)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io()).subscribe(
                {}
            ) { }
        disposable.add(disp)
    }

    private fun deletePageImages(pageId: Long) {
        val disp = Completable.fromAction {
            // Used for whole-form cleanup, where only page ids are known, so the fields are read
            // from the database.
            val original = fieldDao.getFields(pageId)
            for (field in original) {
                deleteFieldImage(field.data)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io()).subscribe(
                {}
            ) { }
        disposable.add(disp)
    }

    private fun deleteFieldImage(fieldId: Long) {
        val context = getApplication<FormCreatorApplication>().applicationContext
        // A blocking DAO read, so it must run off the main thread; deleteField calls it inside
        // Completable.fromAction for that reason.
        val data = fieldDao.getFieldData(fieldId)
        // A null or empty data value means no image file to remove.
        if (data.isNullOrEmpty()) return  //no data to use
        InternalFileManager.getInstance().deleteImage(context.applicationContext, data)
    }

    private fun deleteFieldImage(data: String) {
        val context = getApplication<FormCreatorApplication>().applicationContext
        // Fields with empty data, such as ones never given an image, are skipped here.
        if (TextUtils.isEmpty(data)) return  //no data to use
        InternalFileManager.getInstance().deleteImage(context.applicationContext, data)
    }

    fun deleteForm(formId: Long) {
        // Image cleanup and the form row delete run as two separate subscriptions on io, with no
        // order between them.
        deleteFormImages(formId)
        val disp = formDao.deleteForm(formId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
        disposable.add(disp)
    }

    fun deleteTemplate(templateId: Long) {
        // Templates are deleted without any image cleanup.
        val disp = formTemplateDao.deleteForm(templateId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
        disposable.add(disp)
    }

    fun getPage(pageId: Long): LiveData<Page> {
        return pageDao.getPage(pageId)
    }

    fun getField(fieldId: Long): LiveData<Field?> {
        return fieldDao.getField(fieldId)
    }

    fun getFieldTemplate(fieldTemplateId: Long): LiveData<FieldTemplate?> {
        return fieldTemplateDao.getField(fieldTemplateId)
    }

    /**
     * Runs on the caller's thread and returns the DAO's result directly, so any blocking happens
     * there.
     */
    fun updateField(field: Field): Int {
        return fieldDao.updateField(field)
    }

    fun updateFieldTemplate(field: FieldTemplate): Int {
        return fieldTemplateDao.updateField(field)
    }

    fun updatePage(page: Page) {
        // The completion and error handlers are both empty, so the caller gets no outcome.
        val disp = pageDao.updatePage(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { }
            ) { }
        disposable.add(disp)
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes every pending load, delete and update added to the set and leaves it
        // usable.
        disposable.clear()
    }

    fun updateForm(form: Form) {
        val disp = formDao.updateForm(form)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { }
            ) { }
        disposable.add(disp)
    }

    fun updateFormTemplate(form: FormTemplate) {
        val disp = formTemplateDao.updateForm(form)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { }
            ) { }
        disposable.add(disp)
    }

    fun getFieldsLiveData(pageId: Long): LiveData<List<Field>> {
        return fieldDao.getFieldsLiveData(pageId)
    }

    /**
     * Copies a template into a new form named formName and emits the new form id. Fields are
     * inserted in a first pass that records template id → new id in ids; a second pass then sets
     * parents. For example, template fields 10 and 11, with 11's parent being 10, are inserted as
     * 57 and 58, and then updateParentIdBlocking(58, 57) runs.
     */
    fun formFromTemplate(templateId: Long, formName: String): Single<Long> {
        return Single.create<Long> { emitter->
            val ids = LongSparseArray<Long>()
            val formTemplate = formTemplateDao.getFormTemplateBlocking(templateId)
            // The form row is inserted first, because its id is what every copied page is attached
            // to.
            val formId = formDao.insertFormBlocking(formTemplate.toForm(formName))
            val pages = pageTemplateDao.getPages(formTemplate.formId) ///all pages
            for (pageTemplate in pages) {
                val pageId = pageDao.insertPageBlocking(
                    pageTemplate.toPage(formId))
                val fields = fieldTemplateDao.getFieldTemplates(
                    pageTemplate.pageId)
                // The map is cleared for each page, so a field's parent must be on the same page;
                // otherwise the `!!` lookup throws and the Single fails.
                ids.clear()
                for (fieldTemplate in fields) {
                    val fieldId = fieldDao.insertFieldBlocking(
                        fieldTemplate.toField(pageId))
                    ids.put(fieldTemplate.fieldId, fieldId)
                }
                // Parents are set in a second pass because a child may come before its parent in
                // the list, when the parent's new id is not yet known.
                for (fieldTemplate in fields) {
                    if (fieldTemplate.parentId != null) {
                        fieldDao.updateParentIdBlocking(
                            ids[fieldTemplate.fieldId]!!,
                            ids[fieldTemplate.parentId!!]!!
                        )
                    }
                }
            }
            emitter.onSuccess(formId)
        }
    }

    @JvmOverloads
    fun templateFromForm(formId: Long, templateName: String, userDefined: Boolean = true): Single<Long> {
        return Single.create<Long> { emitter->
            val ids = LongSparseArray<Long>()
            val form = formDao.getFormBlocking(formId)
            val formTemplateId = formTemplateDao.insertFormTemplate(form.toFormTemplate(templateName, userDefined))
            val pages = pageDao.getPages(form.formId) ///all pages

            for (page in pages) {
                val pageTemplateId = pageTemplateDao.insertPageTemplateBlocking(page.toPageTemplate(formTemplateId))
                val fields = fieldDao.getFields(page.pageId)
                ids.clear()
                for (field in fields) {
                    val fieldTemplateId = fieldTemplateDao.insertFieldBlocking(field.toFieldTemplate(pageTemplateId))
                    ids.put(field.fieldId, fieldTemplateId)
                }
                for (field in fields) {
                    if (field.parentId != null) {
                        // Both lookups use the form's field ids as keys, mapping child and parent
                        // to their new template field ids.
                        fieldTemplateDao.updateParentIdBlocking(ids[field.fieldId]!!, ids[field.parentId!!]!!)
                    }
                }
            }
            emitter.onSuccess(formTemplateId)
        }
    }

    @JvmOverloads
    fun cloneTemplate(originalFormTemplateId: Long, templateName: String, userDefined: Boolean = true): Single<Long> {
        return Single.create<Long> { emitter ->
            val ids = LongSparseArray<Long>()
            val formTemplate = formTemplateDao.getFormTemplateBlocking(originalFormTemplateId)
            val formTemplateKey = formTemplateDao.insertFormTemplate(formTemplate.toForm().toFormTemplate(templateName, userDefined))
            val pages = pageTemplateDao.getPages(formTemplate.formId)
            for (pageTemplate in pages) {
                val pageTemplateId = pageTemplateDao.insertPageTemplateBlocking(pageTemplate.toPage().toPageTemplate(formTemplateKey))
                val fieldTemplates = fieldTemplateDao.getFieldTemplates(pageTemplate.pageId)
                ids.clear()
                for (fieldTemplate in fieldTemplates) {
                    // The field is converted through toField and back with the new page template
                    // id, so it attaches to the copied page.
                    val fieldTemplateKey = fieldTemplateDao.insertFieldBlocking(fieldTemplate.toField(pageTemplateId).toFieldTemplate(pageTemplateId))
                    ids.put(fieldTemplate.fieldId, fieldTemplateKey)
                }
                for (fieldTemplate in fieldTemplates) {
                    if (fieldTemplate.parentId != null) {
                        fieldTemplateDao.updateParentIdBlocking(ids[fieldTemplate.fieldId]!!, ids[fieldTemplate.parentId!!]!!)
                    }
                }
            }
            emitter.onSuccess(formTemplateKey)
        }
    }

    /**
     * The row is read back after insert so the caller gets the stored template, including the id
     * the insert returned; settings start from fixed defaults with a white colour.
     */
    fun createFormTemplate(templateName: String): Single<FormTemplate> {
        return Single.create<FormTemplate> { emitter->
            val form = FormTemplate(0, templateName, Date().time,
                Form.FORM_TYPE_FORM, true, SettingsTemplate(0, 100, 30, Color.WHITE))
            val formId = formTemplateDao.insertFormTemplate(form)
            emitter.onSuccess(formTemplateDao.getFormTemplateBlocking(formId))
        }
    }

    /**
     * Builds the same nested tree as loadFormTemplateUi, but returns it through the Single instead
     * of posting it to formTemplateUi.
     */
    fun getFullFormTemplate(formTemplateId: Long): Single<FormTemplateUi> {
        return Single.create<FormTemplateUi> { emitter->
            val formTemplate = formTemplateDao.getFormTemplateBlocking(formTemplateId)
            val formTemplateUi = formTemplate.toFormTemplateUi()
            val pageTemplates = pageTemplateDao.getPages(formTemplateId)
            val size = pageTemplates.size
            // The lists are sized ahead of filling because the counts are known from the query
            // results.
            val pageTemplatesUi: MutableList<PageTemplateUi> = ArrayList(size)
            for (i in 0 until size) {
                pageTemplatesUi.add(pageTemplates[i].toPageTemplateUi())
            }
            formTemplateUi.pages = pageTemplatesUi
            for (pageTemplateUi in formTemplateUi.pages) {
                val fieldTemplates = fieldTemplateDao.getFieldTemplates(pageTemplateUi.pageId)
                val fieldTemplatesSize = fieldTemplates.size
                val fieldTemplatesUi: MutableList<FieldTemplateUi> = ArrayList(fieldTemplatesSize)
                for (j in 0 until fieldTemplatesSize) {
                    fieldTemplatesUi.add(fieldTemplates[j].toFieldTemplateUi())
                }
                pageTemplateUi.fields = fieldTemplatesUi
            }
            emitter.onSuccess(formTemplateUi)
        }
    }

    /**
     * Writes an in-memory template tree as new rows and emits the new template id. Zero is passed
     * wherever a row id is asked for, and the keys the inserts return are what link pages, fields
     * and parents.
     */
    fun saveFullTemplate(originalFormTemplate: FormTemplateUi): Single<Long> {
        return Single.create<Long> { emitter->
            val ids = LongSparseArray<Long>()
            val formTemplateKey = formTemplateDao.insertFormTemplate(originalFormTemplate.toFormTemplate(0))
            for (pageTemplateUi in originalFormTemplate.pages) {
                val pageTemplateId = pageTemplateDao.insertPageTemplateBlocking(
                    pageTemplateUi.toPageTemplate(0, formTemplateKey))
                ids.clear()
                for (fieldTemplateUi in pageTemplateUi.fields) {
                    val fieldTemplateKey = fieldTemplateDao.insertFieldBlocking(fieldTemplateUi.toFieldTemplate(0, pageTemplateId))
                    // Keys come from the UI objects' own fieldId values, so those must be distinct
                    // within a page for the parent remap to find the right rows.
                    ids.put(fieldTemplateUi.fieldId, fieldTemplateKey)
                }
                for (fieldTemplateUi in pageTemplateUi.fields) {
                    if (fieldTemplateUi.parentId != null) {
                        fieldTemplateDao.updateParentIdBlocking(
                            ids[fieldTemplateUi.fieldId]!!,
                            ids[fieldTemplateUi.parentId!!]!!
                        )
                    }
                }
            }
            emitter.onSuccess(formTemplateKey)
        }
    }

    /**
     * The default is evaluated at call time, so a call without an argument needs formUi to hold a
     * loaded form; during a load the value is null and `!!` throws.
     */
    fun updateFormDate(formId: Long = formUi.value!!.formId) {
        val disp = formDao.updateTime(formId, Date().time)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe()
        disposable.add(disp)
    }

    /**
     * Same rule for formTemplateUi: calling with no argument before a template has loaded throws.
     */
    fun updateTemplateDate(formId: Long = formTemplateUi.value!!.formId) {
        val disp = formTemplateDao.updateTime(formId, Date().time)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe()
        disposable.add(disp)
    }
}
