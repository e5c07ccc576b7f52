/*
 * Runs the editor for one form template: a ViewPager shows one fragment per template page, and a
 * menu of floating buttons adds a field or a page, deletes the current page or opens the form
 * settings. Each action runs a view-model operation on the io scheduler, returns to the main
 * thread, and calls loadFormTemplateUi, after which the LiveData observer onChanged stores the new
 * template and refreshes the pager. Whether the buttons are showing and whether the menu is
 * expanded is kept in the view model, and updateActionButtons reapplies that state to the views.
 * initViews rebuilds the pager adapter and reloads the template, so it runs again after any change
 * that alters the page list. Every resume and click also advances a counter toward an
 * interstitial.
 */
package com.tortavio.formcreator.ui.editor.template

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.FormTemplateUi
import com.tortavio.formcreator.database.PageTemplateUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.FixedFab
import com.tortavio.formcreator.ui.editor.SwipeableViewFlipper
import com.tortavio.formcreator.ui.main.MainActivity
import com.tortavio.formcreator.utils.FileUtils
import com.google.android.gms.ads.interstitial.InterstitialAd
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The activity is its own LiveData observer, and the two dialog fragments report back through the
 * listener methods onFieldAdded, onFieldDeleted and onSettingsUpdated.
 */
class TemplateActivity : AppCompatActivity(), View.OnClickListener,
        TemplateFieldDialogFragment.FieldDialogFragmentListener,
        TemplateFormSettingsDialogFragment.TemplateFormSettingsDialogFragmentListener, Observer<FormTemplateUi> {

    companion object {
        const val KEY_FORM_ID = "KEY_FORM_ID"
        const val KEY_ACTION = "KEY_ACTION"
        const val VALUE_EDIT = "VALUE_EDIT"
        const val VALUE_TEMPLATE = "VALUE_TEMPLATE"
        const val INTERSTITIAL_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }

    private lateinit var viewPager: ViewPager
    private lateinit var fieldText: TextView
    private lateinit var deleteText: TextView
    private lateinit var pageText: TextView
    private lateinit var settingsText: TextView
    private lateinit var templateText: TextView
    private lateinit var fieldFab: FixedFab
    private lateinit var pageFab: FixedFab
    private lateinit var deleteFab: FixedFab
    private lateinit var moreFab: FixedFab
    private lateinit var pdfProgressBarText: TextView
    private lateinit var formPagerAdapter: FragmentStatePagerAdapter
    private lateinit var hide: ImageView
    lateinit var show: ImageView
    /**
     * Set only in onChanged; getCount and toggleButtons check isInitialized, while the click
     * handlers index into it directly.
     */
    private lateinit var formTemplate: FormTemplateUi
    /**
     * A value of -1 means no page jump is pending; the delete and add-page paths set it before a
     * reload, and onChanged uses it once and resets it.
     */
    private var itemToShowIndex = -1
    /**
     * Stays -1 when the starting intent carries no KEY_FORM_ID.
     */
    private var formId = -1L
    /**
     * Tracks whether the menu is expanded on screen, while viewModel.isActionButtonsOpen keeps the
     * state to restore after hiding or recreation.
     */
    private var isFABOpen = false
    lateinit var viewModel: FormViewModel
    private val compositeDisposable = CompositeDisposable()
    private lateinit var settingsFab: FixedFab
    private lateinit var canShowInter: AtomicBoolean
    private var interstitial: InterstitialAd? = null

    // Interstitial stuff
    private var interCounter = 0
    private val MAX_INTER_COUNT = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        canShowInter = AtomicBoolean(false)
        setContentView(R.layout.activity_editor_template)

        viewModel = ViewModelProviders.of(this).get(FormViewModel::class.java)
        // LiveData delivers values only once the activity is started, which is after initViews
        // below has created formPagerAdapter, the field that onChanged uses.
        viewModel.formTemplateUi.observe(this, this)

        moreFab = findViewById(R.id.moreFab)
        pageFab = findViewById(R.id.pageFab)
        fieldFab = findViewById(R.id.fieldFab)
        deleteFab = findViewById(R.id.deleteFab)
        settingsFab = findViewById(R.id.settingsFab)

        hide = findViewById(R.id.hide)
        show = findViewById(R.id.show)
        pdfProgressBarText = findViewById(R.id.pdfProgressBarText)
        templateText = findViewById(R.id.templateText)
        pageText = findViewById(R.id.pageText)
        deleteText = findViewById(R.id.deleteText)
        settingsText = findViewById(R.id.settingsText)
        fieldText = findViewById(R.id.fieldText)

        val decorView: View = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        supportActionBar?.hide()

        moreFab.setOnClickListener(this)
        pageFab.setOnClickListener(this)
        fieldFab.setOnClickListener(this)
        deleteFab.setOnClickListener(this)
        settingsFab.setOnClickListener(this)
        show.setOnClickListener(this)
        hide.setOnClickListener(this)
        templateText.visibility = View.GONE

        pdfProgressBarText.visibility = View.GONE

        formId = intent.getLongExtra(KEY_FORM_ID, -1)

        initViews()
    }

    override fun onResume() {
        super.onResume()

        increaseInterCounter()

        updateActionButtons()
    }

    /**
     * A null template is ignored, so the pager keeps its previous pages.
     */
    override fun onChanged(formTemplateUi: FormTemplateUi?) {
        if (formTemplateUi == null) {
            return
        }
        formTemplate = formTemplateUi
        // getCount reads the new template's page count, so the pager picks up added or removed
        // pages.
        formPagerAdapter.notifyDataSetChanged()
        if (itemToShowIndex >= 0) {
            viewPager.setCurrentItem(itemToShowIndex, true)
            itemToShowIndex = -1
        }
        // With no pages there is no current page to add a field to or delete, so those buttons are
        // disabled and the menu is opened so that the add-page button is reachable.
        if (formTemplate.pages.isEmpty()) {
            openFABMenu()
            viewModel.isActionButtonsOpen = true
            fieldFab.isEnabled = false
            deleteFab.isEnabled = false
        }
        updateActionButtons()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(getIntent())
        // Reads the form id from the new intent and rebuilds the pager for it; a null intent
        // throws here.
        formId = intent!!.getLongExtra(KEY_FORM_ID, -1)
        initViews()
    }

    override fun onClick(v: View?) {
        increaseInterCounter()
        when (v?.id) {
            R.id.editFab -> {
                if (!viewModel.isEditMode) {
                    onBackPressed()
                }
            }
            R.id.moreFab -> {
                if (!isFABOpen) {
                    openFABMenu()
                } else {
                    closeFABMenu()
                }
            }
            R.id.fieldFab -> onAddFieldClicked()
            R.id.pageFab -> onAddPageClicked()
            R.id.deleteFab -> {
                // The page is captured before the dialog, so OK deletes the page that was shown
                // when the button was tapped.
                val page = formTemplate.pages[viewPager.currentItem]
                AlertDialog.Builder(this).setIcon(android.R.drawable.ic_delete)
                        .setTitle(R.string.delete_page_title)
                        .setMessage(getString(R.string.delete_page_message, page.name))
                        .setPositiveButton(android.R.string.ok
                        ) { _, _ -> onDeletePage(page) }
                        .setNegativeButton(android.R.string.cancel, null).show()
            }
            R.id.settingsFab -> {
                val fragment = TemplateFormSettingsDialogFragment.instance(formTemplate.formId)
                fragment.show(supportFragmentManager, TemplateFormSettingsDialogFragment.FRAGMENT_TAG)
            }
            R.id.hide -> {
                viewModel.isActionButtonsShowing = false
                updateActionButtons()
            }
            R.id.show -> {
                viewModel.isActionButtonsShowing = true
                updateActionButtons()
            }
        }
    }

    /**
     * Example: after nine clicks, the next resume brings the counter to 10, resets it to 0 and
     * calls showInter.
     */
    fun increaseInterCounter() {
        interCounter++
        if (interCounter >= MAX_INTER_COUNT) {
            interCounter = 0
            showInter()
        }
    }

    fun showInter() {
        canShowInter.set(true)
        displayInterstitial()
    }

    private fun displayInterstitial() {
        runOnUiThread { }
    }

    /**
     * After the delete completes on the io scheduler, the pager steps back one page: deleting
     * index 2 targets index 1, and deleting index 0 stays at 0.
     */
    private fun onDeletePage(page: PageTemplateUi) {
        val observable = viewModel.deletePageTemplate(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        compositeDisposable.add(observable.subscribe(
                { rows ->
                    itemToShowIndex = viewPager.currentItem - 1
                    if (itemToShowIndex < 0) {
                        itemToShowIndex = 0
                    }
                    viewModel.loadFormTemplateUi(formId)

                    initViews()
                }) { })
    }

    /**
     * Shows or hides all buttons from the view-model flag; when they are shown, the menu is
     * reopened or closed to match isActionButtonsOpen.
     */
    private fun updateActionButtons() {
        if (viewModel.isActionButtonsShowing) {
            showActionButtons()
            if (viewModel.isActionButtonsOpen) {
                openFABMenu()
            } else {
                closeFABMenu()
            }
        } else {
            hideActionButtons()
        }
    }

    private fun hideActionButtons() {
        moreFab.hide()
        pageFab.hide()
        fieldFab.hide()
        deleteFab.hide()
        settingsFab.hide()
        hide.visibility = View.INVISIBLE
        show.visibility = View.VISIBLE
        // Passing the current open flag collapses the menu on screen but keeps it marked open, so
        // showing the buttons again reopens it: open menu, hide, show gives an open menu.
        closeFABMenu(viewModel.isActionButtonsOpen)
    }

    private fun showActionButtons() {
        moreFab.show()
        pageFab.show()
        fieldFab.show()
        deleteFab.show()
        settingsFab.show()
        hide.visibility = View.VISIBLE
        show.visibility = View.INVISIBLE
    }

    /**
     * Buttons and their labels move up by stacked dimensions (55, 105, 155); the delete button
     * shares the page row but is also moved left by 150, so the two sit side by side.
     */
    private fun openFABMenu() {
        isFABOpen = true
        viewModel.isActionButtonsOpen = true
        fieldFab.animate().translationY(-resources.getDimension(R.dimen.standard_55))
        fieldFab.animate().alpha(1f)
        fieldText.animate().translationY(-resources.getDimension(R.dimen.standard_55))
        fieldText.animate().alpha(1f)
        pageFab.animate().translationY(-resources.getDimension(R.dimen.standard_105))
        pageFab.animate().alpha(1f)
        pageText.animate().translationY(-resources.getDimension(R.dimen.standard_105))
        pageText.animate().alpha(1f)
        deleteFab.animate().translationY(-resources.getDimension(R.dimen.standard_105))
        deleteFab.animate().translationX(-resources.getDimension(R.dimen.standard_150))
        deleteFab.animate().alpha(1f)
        deleteText.animate().translationY(-resources.getDimension(R.dimen.standard_105))
        deleteText.animate().translationX(-resources.getDimension(R.dimen.standard_150))
        deleteText.animate().alpha(1f)
        settingsFab.animate().translationY(-resources.getDimension(R.dimen.standard_155))
        settingsFab.animate().alpha(1f)
        settingsText.animate().translationY(-resources.getDimension(R.dimen.standard_155))
        settingsText.animate().alpha(1f)
        moreFab.setImageResource(R.drawable.ic_close_more)
    }

    /**
     * With the default false, the collapse is remembered and the menu stays closed after the
     * buttons are hidden and shown again.
     */
    private fun closeFABMenu(stayOpenWhenHidden: Boolean = false) {
        isFABOpen = false
        viewModel.isActionButtonsOpen = stayOpenWhenHidden
        fieldFab.animate().translationY(0f)
        fieldFab.animate().alpha(0f)
        fieldText.animate().translationY(0f)
        fieldText.animate().alpha(0f)
        pageFab.animate().translationY(0f)
        pageFab.animate().alpha(0f)
        pageText.animate().translationY(0f)
        pageText.animate().alpha(0f)
        deleteFab.animate().translationY(0f)
        deleteFab.animate().translationX(0f)
        deleteFab.animate().alpha(0f)
        deleteText.animate().translationY(0f)
        deleteText.animate().translationX(0f)
        deleteText.animate().alpha(0f)
        settingsFab.animate().translationY(0f)
        settingsFab.animate().alpha(0f)
        settingsText.animate().translationY(0f)
        settingsText.animate().alpha(0f)
        templateText.animate().translationY(0f)
        templateText.animate().alpha(0f)
        moreFab.setImageResource(R.drawable.ic_open_more)
    }

    private fun onAddFieldClicked() {
        // The field is created on the io scheduler and the result is handled on the main thread,
        // because the callback touches views. The page is taken now, as the user may swipe to
        // another page while the field is being created.
        val pageNumber = viewPager.currentItem
        compositeDisposable.add(viewModel.createNewChildFieldTemplate(
                formTemplate.pages[pageNumber])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The reload refreshes the pager; the field dialog opens only in edit mode, on
                    // the page captured above.
                    viewModel.loadFormTemplateUi(formTemplate.formId)
                    if (viewModel.isEditMode) {
                        val pageId = formTemplate.pages[pageNumber].pageId
                        addField(pageId, it, pageNumber)
                    }
                })
    }

    private fun onAddPageClicked() {
        // The new page is inserted after the current one, and the stored index makes onChanged
        // jump to it once the reload arrives.
        itemToShowIndex = viewPager.currentItem + 1
        compositeDisposable.add(viewModel.createNewPageTemplate(formTemplate, itemToShowIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    viewModel.loadFormTemplateUi(formTemplate.formId)
                })
    }

    /**
     * The dialog gets the form's background colour and image quality along with the ids, so the
     * field is edited with the form's settings.
     */
    private fun addField(pageId: Long, fieldId: Long, currentItem: Int) {
        val bgColor = formTemplate.settings.backgroundColor
        val dialogFragment = TemplateFieldDialogFragment.instance(
                pageId, fieldId, currentItem, bgColor, formTemplate.settings.imageQuality)
        dialogFragment.show(supportFragmentManager, TemplateFieldDialogFragment.FRAGMENT_TAG)
    }

    /**
     * A new adapter is attached on every call, after the old child views are removed, and the load
     * then triggers onChanged to fill it.
     */
    private fun initViews() {
        viewPager = findViewById(R.id.viewPager)
        viewPager.removeAllViews()
        formPagerAdapter = FormEditPagerAdapter(supportFragmentManager)
        viewPager.adapter = formPagerAdapter

        viewModel.loadFormTemplateUi(formId)
    }

    /**
     * Back is handled in order: hidden buttons are shown, then an open menu is closed, then edit
     * mode leaves the activity, and otherwise edit mode is switched on and the pager rebuilt.
     */
    override fun onBackPressed() {
        if (!viewModel.isActionButtonsShowing) {
            viewModel.isActionButtonsShowing = true
            updateActionButtons()
        } else if (isFABOpen) {
            closeFABMenu()
        } else if (viewModel.isEditMode) {
            super.onBackPressed()
        } else {
            viewModel.isEditMode = true
            initViews()
        }
    }

    /**
     * Rebuilds the pager and scrolls back to the page the field was added on.
     */
    override fun onFieldAdded(fieldId: Long, pageNumber: Int) {
        initViews()
        viewPager.setCurrentItem(pageNumber, true)
    }

    /**
     * Once the delete completes on the main thread, the page is refreshed the same way as after an
     * add.
     */
    override fun onFieldDeleted(fieldId: Long, pageNumber: Int) {
        compositeDisposable.add(viewModel.deleteFieldTemplate(fieldId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { onFieldAdded(fieldId, pageNumber) }
                .subscribe())
    }

    /**
     * The guards let this be called before the template or the views exist; field and delete are
     * enabled only when the form has at least one page.
     */
    fun toggleButtons() {
        if (this::formTemplate.isInitialized) {
            if (this::fieldFab.isInitialized) {
                fieldFab.isEnabled = formTemplate.pages.isNotEmpty()
            }
            if (this::deleteFab.isInitialized) {
                deleteFab.isEnabled = formTemplate.pages.isNotEmpty()
            }
        }
        updateActionButtons()
    }

    /**
     * The save runs on the main thread because it reads views. The progress text appears on
     * subscribe; success closes this activity and opens MainActivity, and an error hides the text
     * and logs it.
     */
    private fun createPdf() {
        compositeDisposable.add(
                getSaveCompletable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { pdfProgressBarText.visibility = View.VISIBLE }
                        .subscribe({
                            val intent = Intent(this, MainActivity::class.java)
                            finish()
                            startActivity(intent)
                        }, { e: Throwable ->
                            pdfProgressBarText.visibility = View.GONE
                            Log.e("createPdf", "createPdf", e)
                        })
        )
    }

    private fun getSaveCompletable(): Completable {
        val completable = Completable.create { emitter ->
            try {
                // The display size sets the page size passed to saveAsPdf.
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                val flipper = viewPager.getChildAt(viewPager.currentItem)
                        .findViewById<SwipeableViewFlipper>(R.id.viewFlipper)
                // Collects the flipper's children in index order, and the spread passes them to
                // saveAsPdf as separate arguments.
                val views = Array(flipper.childCount, flipper::getChildAt)
                FileUtils.saveAsPdf(applicationContext, formTemplate.name,
                        size.x, size.y, *views)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
        return completable
    }

    override fun onDestroy() {
        // Pending subscriptions end with this activity, also when it is recreated: their callbacks
        // use its views.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    fun reloadForm() {
        initViews()
    }

    /**
     * Each page fragment is created only from the form id and its position, so it loads its own
     * data.
     */
    inner class FormEditPagerAdapter(fm: FragmentManager): FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            // Returns 0 until the first template arrives, so getItem is not called before
            // formTemplate is set.
            return if (!this@TemplateActivity::formTemplate.isInitialized) {
                0
            } else {
                formTemplate.pages.size
            }
        }

        override fun getItem(position: Int): Fragment {
            return TemplateEditPageLoadingFormFragment.getInstance(
                    formTemplate.formId, position)
        }
    }

    /**
     * Settings may change how pages are drawn, so the pager is rebuilt and the template reloaded.
     */
    override fun onSettingsUpdated(formId: Long) {
        initViews()
    }
}
