/*
 * Shows one form in a ViewPager, either as one editable page fragment per form page (edit mode) or
 * as a single preview fragment, and drives a floating button menu that adds pages and fields,
 * deletes pages, opens settings, saves templates and exports a PDF. initViews attaches the adapter
 * that matches the mode and asks FormViewModel to load the form by formId; the LiveData observer
 * onChanged then stores the form, refreshes the adapter and re-applies button state. The mode and
 * button flags live on the view model, and updateActionButtons turns them into visibility, so the
 * same screen comes back after recreation. Database work runs as Rx streams on the io scheduler,
 * with results handled on the main thread and subscriptions held in compositeDisposable until
 * onDestroy.
 */
package com.tortavio.formcreator.ui.editor.form

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.BounceInterpolator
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
import com.tortavio.formcreator.database.FormUi
import com.tortavio.formcreator.database.PageUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.FixedFab
import com.tortavio.formcreator.ui.editor.SwipeableViewFlipper
import com.tortavio.formcreator.ui.editor.form.edit.EditPageFragment
import com.tortavio.formcreator.ui.editor.form.edit.FieldDialogFragment
import com.tortavio.formcreator.ui.editor.form.edit.FormSettingsDialogFragment
import com.tortavio.formcreator.ui.editor.form.preview.PreviewFragment
import com.tortavio.formcreator.ui.main.MainActivity
import com.tortavio.formcreator.ui.main.SDKDialogFragment
import com.tortavio.formcreator.utils.FileUtils
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The activity is its own click listener, its own listener for the field, settings, template and
 * SDK dialogs, and its own FormUi observer, so all of these callbacks land on this one instance
 * and share its fields.
 */
class FormActivity : AppCompatActivity(), View.OnClickListener,
        FieldDialogFragment.FieldDialogFragmentListener,
        FormSettingsDialogFragment.FormSettingsDialogFragmentListener,
        NewTemplateDialogFragment.NewTemplateListener, Observer<FormUi>, SDKDialogFragment.SdkListener {

    /**
     * The fab whose bounce loop in animateFab keeps restarting. Setting it to null or to another
     * fab stops the loop, but only at the end of the current one-second cycle.
     */
    private var animatingFab: FloatingActionButton? = null
    /**
     * Tracks whether the menu is expanded right now; moreFab toggles on it and onBackPressed
     * closes the menu while it is true. It starts false after recreation, and updateActionButtons
     * restores it from viewModel.isActionButtonsOpen.
     */
    private var isFABOpen: Boolean = false
    private val compositeDisposable = CompositeDisposable()
    private lateinit var form: FormUi
    /**
     * Stays -1 until read from the launching intent; getLongExtra also falls back to -1 when the
     * extra is missing.
     */
    private var formId: Long = -1
    private lateinit var viewPager: ViewPager
    private lateinit var formPagerAdapter: FragmentStatePagerAdapter
    private lateinit var previewFab: FixedFab
    private lateinit var pdfFab: FixedFab
    private lateinit var editFab: FixedFab
    private lateinit var moreFab: FixedFab
    private lateinit var pageFab: FixedFab
    private lateinit var fieldFab: FixedFab
    private lateinit var deleteFab: FixedFab
    private lateinit var settingsFab: FixedFab
    private lateinit var templateFab: FixedFab
    private lateinit var hide: ImageView

    lateinit var show: ImageView
    private lateinit var previewFragment: PreviewFragment
    private lateinit var pdfProgressBarText: TextView
    /**
     * Page to scroll to after the next form load, or -1 for none. onAddPageClicked and
     * onDeletePage set it, and onChanged consumes it.
     */
    private var itemToShowIndex = -1
    lateinit var viewModel: FormViewModel
    private lateinit var canShowInter: AtomicBoolean

    private var interstitial: InterstitialAd? = null

    /**
     * Counts resumes and clicks; increaseInterCounter wraps it back to 0 at MAX_INTER_COUNT.
     */
    private var interCounter: Int = 0
    private val MAX_INTER_COUNT = 13
    
    private lateinit var pageText: TextView
    private lateinit var deleteText: TextView
    private lateinit var settingsText: TextView
    private lateinit var templateText: TextView
    private lateinit var fieldText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {

        // A window feature must be requested before the content view is set, which is why this
        // comes before super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_editor_form)

        canShowInter = AtomicBoolean(false)
        // The view model is scoped to this activity, so the mode and button flags it holds outlive
        // a rotation. Observing with this as the owner delivers onChanged only while the activity
        // is at least started.
        viewModel = ViewModelProviders.of(this).get(FormViewModel::class.java)
        viewModel.formUi.observe(this, this)


        // Hide the status bar.
        val decorView = window.decorView
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        supportActionBar?.hide()

        previewFab = findViewById(R.id.previewFab)
        pdfFab = findViewById(R.id.pdfFab)
        editFab = findViewById(R.id.editFab)
        moreFab = findViewById(R.id.moreFab)
        pageFab = findViewById(R.id.pageFab)
        fieldFab = findViewById(R.id.fieldFab)
        deleteFab = findViewById(R.id.deleteFab)
        settingsFab = findViewById(R.id.settingsFab)
        templateFab = findViewById(R.id.templateFab)
        hide = findViewById(R.id.hide)
        show = findViewById(R.id.show)
        pdfProgressBarText = findViewById(R.id.pdfProgressBarText)
        pageText = findViewById(R.id.pageText)
        deleteText = findViewById(R.id.deleteText)
        settingsText = findViewById(R.id.settingsText)
        templateText = findViewById(R.id.templateText)
        fieldText = findViewById(R.id.fieldText)

        previewFab.setOnClickListener(this)
        pdfFab.setOnClickListener(this)
        editFab.setOnClickListener(this)
        moreFab.setOnClickListener(this)
        pageFab.setOnClickListener(this)
        fieldFab.setOnClickListener(this)
        deleteFab.setOnClickListener(this)
        settingsFab.setOnClickListener(this)
        templateFab.setOnClickListener(this)
        hide.setOnClickListener(this)
        show.setOnClickListener(this)
        pdfProgressBarText.visibility = View.GONE

        // Read before initViews, which loads the form by this id.
        formId = intent.getLongExtra(KEY_FORM_ID, -1)

        initViews()

        // Applies the flags already held by the view model, which after a recreation may describe
        // an open menu or preview mode.
        updateActionButtons()

    }

    public override fun onResume() {
        super.onResume()
        // Every resume counts toward the interstitial counter, along with every click.
        increaseInterCounter()
        updateActionButtons()
    }

    /**
     * Maps the three view-model flags to buttons. Edit mode with buttons showing gives the edit
     * set, with the menu opened or closed from isActionButtonsOpen; preview mode with buttons
     * showing gives the preview set; buttons not showing hides everything in either mode.
     */
    private fun updateActionButtons() {
        if (viewModel.isEditMode) {
            if (viewModel.isActionButtonsShowing) {
                showEditActionButtons()
                if (viewModel.isActionButtonsOpen) {
                    openFABMenu()
                } else {
                    closeFABMenu()
                }
            } else {
                hideActionButtons()
            }
        } else {
            if (viewModel.isActionButtonsShowing) {
                showPreviewActionButtons()
            } else {
                hideActionButtons()
            }
        }

    }

    private fun showEditActionButtons() {
        previewFab.show()
        moreFab.show()
        pageFab.show()
        fieldFab.show()
        deleteFab.show()
        settingsFab.show()
        templateFab.show()
        pdfFab.hide()
        editFab.hide()
        hide.visibility = View.VISIBLE
        show.visibility = View.INVISIBLE
    }

    /**
     * The menu items are shown here but then faded and collapsed by closeFABMenu. Passing the
     * current open flag leaves it unchanged, so returning to edit mode can reopen the menu as it
     * was.
     */
    private fun showPreviewActionButtons() {
        pdfFab.show()
        editFab.show()
        previewFab.hide()
        moreFab.hide()
        pageFab.show()
        fieldFab.show()
        deleteFab.show()
        settingsFab.show()
        templateFab.show()
        hide.visibility = View.VISIBLE
        show.visibility = View.INVISIBLE
        closeFABMenu(viewModel.isActionButtonsOpen)
    }

    /**
     * As in preview, closeFABMenu gets the current open flag, so viewModel.isActionButtonsOpen
     * keeps its value and pressing show later reopens the menu if it was open before.
     */
    private fun hideActionButtons() {
        previewFab.hide()
        pdfFab.hide()
        editFab.hide()
        moreFab.hide()
        pageFab.hide()
        fieldFab.hide()
        deleteFab.hide()
        settingsFab.hide()
        templateFab.hide()
        hide.visibility = View.INVISIBLE
        show.visibility = View.VISIBLE
        closeFABMenu(viewModel.isActionButtonsOpen)

    }

    /**
     * Stacks the menu items above moreFab at growing heights (standard_55 for field, standard_105
     * for page and delete, standard_155 for settings, standard_205 for template) and fades them
     * in. Delete is also moved left by standard_150, and each label moves with its fab.
     */
    private fun openFABMenu() {
        isFABOpen = true
        viewModel.isActionButtonsOpen = true

        // animate() returns the view's single ViewPropertyAnimator, so separate translation and
        // alpha calls on one view run together as one animation.
        fieldFab.animate().translationY(-resources.getDimension(R.dimen.standard_55))
        fieldFab.animate().alpha(1.0f)
        fieldText.animate().translationY((-resources.getDimension(R.dimen.standard_55)))
        fieldText.animate().alpha(1.0f)
        pageFab.animate().translationY((-resources.getDimension(R.dimen.standard_105)))
        pageFab.animate().alpha(1.0f)
        pageText.animate().translationY((-resources.getDimension(R.dimen.standard_105)))
        pageText.animate().alpha(1.0f)
        deleteFab.animate().translationY((-resources.getDimension(R.dimen.standard_105)))
        deleteFab.animate().translationX((-resources.getDimension(R.dimen.standard_150)))
        deleteFab.animate().alpha(1.0f)
        deleteText.animate().translationY((-resources.getDimension(R.dimen.standard_105)))
        deleteText.animate().translationX((-resources.getDimension(R.dimen.standard_150)))
        deleteText.animate().alpha(1.0f)
        settingsFab.animate().translationY((-resources.getDimension(R.dimen.standard_155)))
        settingsFab.animate().alpha(1.0f)
        settingsText.animate().translationY((-resources.getDimension(R.dimen.standard_155)))
        settingsText.animate().alpha(1.0f)
        templateFab.animate().translationY((-resources.getDimension(R.dimen.standard_205)))
        templateFab.animate().alpha(1.0f)
        templateText.animate().translationY((-resources.getDimension(R.dimen.standard_205)))
        templateText.animate().alpha(1.0f)

        moreFab.setImageResource(R.drawable.ic_close_more)

    }

    /**
     * Returns every item to the moreFab position and fades it out. The argument only decides what
     * is stored in viewModel.isActionButtonsOpen, so a menu hidden together with the buttons can
     * come back open; isFABOpen is cleared in every case.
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
        templateFab.animate().translationY(0f)
        templateFab.animate().alpha(0f)
        templateText.animate().translationY(0f)
        templateText.animate().alpha(0f)
        moreFab.setImageResource(R.drawable.ic_open_more)
    }

    /**
     * Bounces a fab between scale 1 and 1.3 over 1000 ms. After each cycle the listener decides
     * what happens next: the loop continues while animatingFab still refers to this fab, and
     * otherwise a 200 ms animation scales it back to 1.
     */
    private fun animateFab(fab: FloatingActionButton) {
        val animatorX: ObjectAnimator = ObjectAnimator.ofFloat(fab, "scaleX", 1f, 1.3f)
        val animatorY: ObjectAnimator = ObjectAnimator.ofFloat(fab, "scaleY", 1f, 1.3f)
        animatorX.interpolator = BounceInterpolator()
        animatorY.interpolator = BounceInterpolator()

        val scaleDown = AnimatorSet()
        scaleDown.play(animatorX).with(animatorY)
        scaleDown.duration = 1000

        scaleDown.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Keep bouncing while this fab is still the highlighted one, otherwise scale it back
                if (animatingFab != null && animatingFab === fab) {
                    // Restarting from the end callback reuses the same AnimatorSet, so this
                    // listener fires again after the next cycle.
                    animation.start()
                } else {
                    val animatorXBack: ObjectAnimator = ObjectAnimator.ofFloat(fab, "scaleX", 1.3f, 1f)
                    val animatorYBack: ObjectAnimator = ObjectAnimator.ofFloat(fab, "scaleY", 1.3f, 1f)
                    val scaleDownBack = AnimatorSet()
                    scaleDownBack.play(animatorXBack).with(animatorYBack)
                    scaleDownBack.duration = 200
                    scaleDownBack.start()
                }
            }
        })
        scaleDown.start()
    }

    /**
     * Runs on each form load. It stores the form for the adapters and handlers that read it, and
     * notifyDataSetChanged makes the edit adapter read getCount again.
     */
    override fun onChanged(value: FormUi?) {
        if (value != null) {
            this.form = value
            previewFragment = PreviewFragment.getInstance(form.formId)
            formPagerAdapter.notifyDataSetChanged()
            // Consumes the pending scroll target once, then resets it so later reloads leave the
            // current page alone. Example: adding a page while on index 1 sets 2, so this scrolls
            // to the new third page.
            if (itemToShowIndex >= 0) {
                viewPager.setCurrentItem(itemToShowIndex, true)
                itemToShowIndex = -1
            }
            // A form with no pages can only gain a page. The menu is forced open, preview, PDF,
            // field and delete are disabled, and pageFab bounces until pressed. Enabling them
            // again once pages exist is left to toggleButtons.
            if (value.pages.isEmpty()) {
                openFABMenu()
                viewModel.isActionButtonsOpen = true
                previewFab.isEnabled = false
                pdfFab.isEnabled = false
                fieldFab.isEnabled = false
                deleteFab.isEnabled = false
                animatingFab = pageFab
                animateFab(pageFab)
            }
            updateActionButtons()
        }
    }

    /**
     * Starts the same bounce loop on fieldFab; pressing fieldFab clears animatingFab, which ends
     * it.
     */
    fun animateFieldFab() {
        animatingFab = fieldFab
        animateFab(fieldFab)
    }

    /**
     * When the activity is reused for another form, the new id replaces formId and the pager is
     * rebuilt for it.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(intent)
        formId = newIntent!!.getLongExtra(KEY_FORM_ID, -1)
        initViews()
    }

    /**
     * Every click, including one with no matching id, advances the interstitial counter before the
     * dispatch below.
     */
    override fun onClick(v: View?) {

        increaseInterCounter()

        when (v?.id) {
            // Switches between edit and preview; initViews then swaps in the adapter kind that
            // matches the new mode.
            R.id.previewFab -> {
                closeFABMenu()
                viewModel.isEditMode = !viewModel.isEditMode
                initViews()
            }

            R.id.pdfFab -> createPdf()

            // editFab is shown only in preview. There the menu is closed and the buttons are
            // showing, so onBackPressed takes its last branch and returns to edit mode.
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
            // Pressing either highlighted target ends any bounce loop before the action starts.
            R.id.fieldFab -> {
                animatingFab = null
                onAddFieldClicked()
            }
            R.id.pageFab -> {
                animatingFab = null
                onAddPageClicked()
            }
            // Deletes the page now in view after confirmation. The page is captured before the
            // dialog opens, so the delete acts on it even if the pager moves in the meantime.
            R.id.deleteFab -> {
                val page = form.pages[viewPager.currentItem]
                AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_delete)
                        .setTitle(R.string.delete_page_title)
                        .setMessage(getString(R.string.delete_page_message, page.name))
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            onDeletePage(page)
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
            R.id.settingsFab -> {
                FormSettingsDialogFragment.instance(form.formId)
                        .show(supportFragmentManager, FormSettingsDialogFragment.FRAGMENT_TAG)
            }
            R.id.templateFab -> {
                NewTemplateDialogFragment.getInstance()
                        .show(supportFragmentManager, NewTemplateDialogFragment.FRAGMENT_TAG)
            }

            // Only the flag changes here; updateActionButtons redraws from it, so the choice
            // survives recreation.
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
     * Saves the current form as a template under the name chosen in the dialog. Success shows a
     * snackbar on the frame view; failure is only logged.
     */
    override fun onTemplateNameSelected(templateName: String) {
        compositeDisposable.add(viewModel
                .templateFromForm(form.formId, templateName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            Snackbar.make(findViewById(R.id.frame), R.string.template_created, Snackbar.LENGTH_SHORT).show()
                        },
                        { e: Throwable -> Log.e("onTemplateNameSelected", "onTemplateNameSelected", e) }
                )
        )

    }

    /**
     * After deletion the pager targets the previous page, clamped to 0: deleting index 3 shows
     * index 2, and deleting index 0 stays at 0. A reload and a fresh adapter follow.
     */
    private fun onDeletePage(page: PageUi) {
        compositeDisposable.add(viewModel
                .deletePage(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            itemToShowIndex = viewPager.currentItem - 1
                            if (itemToShowIndex < 0) {
                                itemToShowIndex = 0
                            }
                            viewModel.loadFormUi(formId)
                            initViews()
                        },
                        { e: Throwable -> Log.e("onDeletePage", "onDeletePage", e) }))
    }

    private fun onAddFieldClicked() {
        // The page is taken now, as the user may swipe to another one while the field is created.
        val pageNumber = viewPager.currentItem
        // On success the form reloads. In edit mode the field dialog then opens for the new field
        // id on the page captured above; in preview mode the field is only created.
        compositeDisposable.add(viewModel
                .createNewChildField(form.pages[pageNumber])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fieldId ->
                    viewModel.loadFormUi(form.formId)
                    if (viewModel.isEditMode) {
                        addField(form.pages[pageNumber].pageId, fieldId, pageNumber)
                    }
                })
    }

    /**
     * The new page is created with the index after the current one, and itemToShowIndex makes
     * onChanged scroll to it once the reload arrives. Example: on index 0 the page is created with
     * index 1.
     */
    private fun onAddPageClicked() {
        itemToShowIndex = viewPager.currentItem + 1
        compositeDisposable.add(viewModel.createNewPage(form, itemToShowIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    viewModel.loadFormUi(form.formId)
                })
    }

    /**
     * Opens the field editor for a field that was just created, passing the page, the field and
     * the background colour and image quality from the form's settings.
     */
    private fun addField(pageId: Long, fieldId: Long, pageNumber: Int) {
        val backgroundColor = form.settings.backgroundColor

        FieldDialogFragment
                .instance(pageId, fieldId, pageNumber, backgroundColor, form.settings.imageQuality, true)
                .show(supportFragmentManager, FieldDialogFragment.FRAGMENT_TAG)
    }

    /**
     * Each call attaches a fresh adapter chosen by isEditMode and then reloads the form. The
     * onChanged that follows refreshes the page count. Preview mode uses previewFragment, which
     * onChanged assigns; after a turn of the screen no form has arrived yet, and one is made here.
     */
    private fun initViews() {
        // The pager is looked up again on each call, and removeAllViews clears the old page views
        // before a new adapter is attached.
        viewPager = findViewById(R.id.viewPager)
        viewPager.removeAllViews()
        if (!this::previewFragment.isInitialized) previewFragment = PreviewFragment.getInstance(formId)

        formPagerAdapter = if (viewModel.isEditMode) FormEditPagerAdapter(supportFragmentManager)
        else FormPreviewPagerAdapter(supportFragmentManager, previewFragment)

        viewPager.adapter = formPagerAdapter

        viewModel.loadFormUi(formId)
    }

    /**
     * Back undoes UI state one step at a time: first it reveals hidden buttons, then it closes an
     * open menu, then in preview it returns to edit mode. It leaves the activity only in edit
     * mode, with the buttons showing and the menu closed.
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
     * Rebuilds the pager and scrolls to the field's page. The reload has not arrived yet, so the
     * scroll works against the page count of the form already held.
     */
    override fun onFieldAdded(fieldId: Long, pageNumber: Int) {
        initViews()
        viewPager.setCurrentItem(pageNumber, true)
    }

    /**
     * After the deletion completes, onFieldAdded is reused to rebuild the pager and return to the
     * field's page.
     */
    override fun onFieldDeleted(fieldId: Long, pageNumber: Int) {
        compositeDisposable.add(viewModel
                .deleteField(fieldId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { onFieldAdded(fieldId, pageNumber) }
                .subscribe()
        )
    }

    /**
     * Enables each page-dependent button exactly when the form has pages. The isInitialized checks
     * make a call before the views are found or before the first form arrives skip those steps
     * instead of throwing.
     */
    fun toggleButtons() {
        if (this::form.isInitialized) {
            if (this::previewFab.isInitialized) {
                previewFab.isEnabled = !form.pages.isEmpty()
            }
            if (this::pdfFab.isInitialized) {
                pdfFab.isEnabled = !form.pages.isEmpty()
            }
            if (this::fieldFab.isInitialized) {
                fieldFab.isEnabled = !form.pages.isEmpty()
            }
            if (this::deleteFab.isInitialized) {
                deleteFab.isEnabled = !form.pages.isEmpty()
            }
        }
        updateActionButtons()
    }

    private fun createPdf() {
        doCreatePdf()
    }

    /**
     * The save runs subscribed on the main thread because it reads the pager's views. The progress
     * text shows on subscribe. On success the activity finishes and opens MainActivity; on failure
     * the text is hidden again and the error is logged.
     */
    private fun doCreatePdf() {
        compositeDisposable.add(
                getSaveCompletable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            pdfProgressBarText.visibility = View.VISIBLE
                        }
                        .subscribe({
                            val i = Intent(this, MainActivity::class.java)
                            this.finish()
                            startActivity(i)
                        }, { e: Throwable ->
                            pdfProgressBarText.visibility = View.GONE
                            Log.e("doCreatePdf", "doCreatePdf", e)
                        })
        )
    }

    /**
     * Gathers every child of the current page's viewFlipper and passes them to FileUtils.saveAsPdf
     * together with the display size. Any exception thrown on the way, including a missing child
     * view, becomes onError.
     */
    private fun getSaveCompletable(): Completable {
        return Completable.create { emitter ->
            try {
                // The width and height passed on are the display's, read in pixels.
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)

                val viewFlipper: SwipeableViewFlipper = viewPager
                        .getChildAt(viewPager.currentItem)
                        .findViewById(R.id.viewFlipper)
                val cnt = viewFlipper.childCount
                val viewsToSave: Array<View?> = arrayOfNulls(cnt)
                // 0..<cnt covers indices 0 to cnt - 1; when the flipper has no children, the array
                // stays empty.
                for (i in 0..<cnt) {
                    viewsToSave[i] = viewFlipper.getChildAt(i)
                }

                FileUtils.saveAsPdf(applicationContext, form.name, size.x, size.y, *viewsToSave)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }

    }

    /**
     * Subscriptions end with this activity, also when it is recreated: their callbacks use its views.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Rebuilds the pager and reloads the form, the same work as onSettingsUpdated.
     */
    fun reloadForm() {
        initViews()
    }

    override fun onSettingsUpdated(formId: Long) {
        initViews()
    }

    /**
     * Builds one EditPageFragment per form page, addressed by form id and position. The count is 0
     * until the first form arrives, so the pager stays empty instead of reading an uninitialized
     * form.
     */
    inner class FormEditPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return EditPageFragment.getInstance(form.formId, position)
        }

        override fun getCount(): Int {
            return if (this@FormActivity::form.isInitialized) form.pages.size else 0
        }
    }

    /**
     * Preview puts the whole form on one pager page, which is always the fragment passed in.
     */
    inner class FormPreviewPagerAdapter(fm: FragmentManager, private val previewFragment: PreviewFragment) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return previewFragment
        }

        override fun getCount(): Int {
            return 1
        }
    }

    override fun onCancelSelected(dontShowAgain: Boolean) {
    }

    override fun onSdkSelected() {}
    /**
     * Pre-increment: the 13th call reaches MAX_INTER_COUNT, resets the counter to 0 and calls
     * showInter. It therefore fires on every 13th resume or click, counted together.
     */
    fun increaseInterCounter() {
        if (++interCounter >= MAX_INTER_COUNT) {
            interCounter = 0
            showInter()
        }
    }

    /**
     * Marks an interstitial as allowed, then hands off to displayInterstitial, which runs on the
     * UI thread.
     */
    fun showInter() {
        canShowInter.set(true)
        displayInterstitial()
    }

    private fun displayInterstitial() {
        runOnUiThread {
        }
    }

    /**
     * KEY_FORM_ID names the intent extra that onCreate and onNewIntent read.
     */
    companion object {
        const val PERMISSIONS_REQUEST_CODE = 834

        const val VALUE_EDIT = "VALUE_EDIT"
        const val VALUE_TEMPLATE = "VALUE_TEMPLATE"
        const val KEY_FORM_ID = "KEY_FORM_ID"
        const val KEY_ACTION = "KEY_ACTION"
        const val INTERSTITIAL_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }


}
