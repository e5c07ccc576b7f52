/*
 * Edits one form: its name and its ordered pages. The form id comes from the intent, and the view
 * model loads the matching FormUi, which onChanged stores in formUi and uses to fill the name
 * field and the page list. Name edits are saved after a pause in typing. Dragged pages have their
 * new order saved, the button adds a page, a confirmed delete removes one, and tapping a page
 * opens PageActivity. After an add or a delete the form is loaded again, so the list shows what
 * was saved. Most actions read formUi, and the name save and adding a page do nothing until it is
 * loaded.
 */
package com.tortavio.formcreator.ui.properties.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.database.FormUi;
import com.tortavio.formcreator.database.FormsDatabase;
import com.tortavio.formcreator.database.Page;
import com.tortavio.formcreator.database.PageDao;
import com.tortavio.formcreator.database.PageUi;
import com.tortavio.formcreator.ui.FormViewModel;
import com.tortavio.formcreator.ui.properties.OnStartDragListener;
import com.tortavio.formcreator.ui.properties.SimpleItemTouchHelperCallback;
import com.tortavio.formcreator.ui.properties.page.PageActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jakewharton.rxbinding.widget.RxTextView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FormActivity extends AppCompatActivity implements PagesRecyclerViewAdapter.PagesListener,
        OnStartDragListener, Observer<FormUi> {

    private static final String TAG = "FormActivity";
    public static final String KEY_ID = "KEY_ID";

    private ViewFlipper viewFlipper;
    private ItemTouchHelper itemTouchHelper;
    private EditText formNameText;
    private PagesRecyclerViewAdapter adapter = new PagesRecyclerViewAdapter(new ArrayList<>(), this);
    private FloatingActionButton fab;
    private FormUi formUi;
    private FormViewModel viewModel;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewModel = ViewModelProviders.of(this).get(FormViewModel.class);
        formNameText = findViewById(R.id.formName);
        viewFlipper = findViewById(R.id.propertiesViewFlipper);
        fab = findViewById(R.id.viewFab);
        // The floating button adds a page; it does nothing until the form has loaded.
        fab.setOnClickListener(v -> onAddPage());

        // debounce passes on text only after 300 ms without a further change, so typing a name
        // quickly saves once rather than once per character. The debounced event arrives on a
        // timer thread, and the Completable runs on the main thread because it reads the text
        // field and changes formUi.
        RxTextView.textChanges(formNameText).debounce(300, TimeUnit.MILLISECONDS).subscribe(event -> {
            Completable.create(new CompletableOnSubscribe() {
                @Override
                public void subscribe(CompletableEmitter emitter) throws Exception {
                    // The initial text event can arrive before the form has been loaded
                    if (formUi != null) {
                        formUi.setName(formNameText.getText().toString());
                        viewModel.updateForm(formUi.toForm());
                    }
                    emitter.onComplete();
                }
            })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        });


        RecyclerView rv = findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this activity both as the drag starter and as the listener for page
        // actions.
        adapter = new PagesRecyclerViewAdapter(new ArrayList<>(), this);
        adapter.setListener(this);
        rv.setAdapter(adapter);

        // The touch helper reports drags and swipes to the adapter, and onStartDrag lets a row
        // begin a drag on request.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rv);

        // Without a form id nothing is loaded, formUi stays null, and name edits and the add
        // button have no effect.
        long formId = getIntent().getLongExtra(FormActivity.KEY_ID, -1);
        if (formId != -1) {
            // The observer is tied to this activity's lifecycle, so updates stop when the activity
            // is destroyed.
            viewModel.getFormUi().observe(this, this);
            viewModel.loadFormUi(formId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSortOrderChanged(List<PageUi> pages) {
        // Each row's position becomes its page's order. A drag reports every step; one thread
        // saves the steps in turn, so the last one stays.
        PageDao pageDao = FormsDatabase.Companion.getInstance(this).pageDao();
        List<Page> rows = new ArrayList<>();
        // With pages A, B, C dragged to C, A, B, the orders become C=0, A=1, B=2.
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setOrder(i);
            rows.add(pages.get(i).toPage());
        }
        // The page rows are built on the calling thread before the save is scheduled, so the
        // background work only writes them.
        compositeDisposable.add(Completable.fromAction(() -> {
            for (Page page : rows) {
                pageDao.updatePage(page).blockingAwait();
            }
        }).subscribeOn(Schedulers.single()).subscribe());
    }

    private void setFormName() {
        // The cursor is placed after the last character; for a name of four letters it goes to
        // position 4.
        formNameText.setText(formUi.getName());
        formNameText.setSelection(formUi.getName().length());
    }

    private void setPages() {
        adapter.setData(formUi.getPages());
        // Child 0 of the flipper is shown for a form with no pages and child 1 once there is at
        // least one.
        if (formUi.getPages().isEmpty()) {
            viewFlipper.setDisplayedChild(0);
        } else {
            viewFlipper.setDisplayedChild(1);
        }
    }

    private void onAddPage() {
        // There is no form to add to before it has loaded.
        if (formUi == null) {
            return;
        }
        // The new page's number is the current page count. With three pages the new one gets 3.
        // The id emitted by createNewPage is not used here; the form is read again for the list.
        int pageNumber = formUi.pages.size();
        compositeDisposable.add(
                viewModel.createNewPage(formUi, pageNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pageId -> viewModel.loadFormUi(formUi.getFormId())));
    }

    /**
     * Passes the form's background colour and image quality so the page screen does not need to
     * load the form's settings.
     */
    private void editPage(Long id) {
        Intent intent = new Intent(this, PageActivity.class);
        intent.putExtra(PageActivity.KEY_FORM_ID, formUi.getFormId());
        intent.putExtra(PageActivity.KEY_PAGE_ID, id);
        intent.putExtra(PageActivity.KEY_BG_COLOR, formUi.getSettings().getBackgroundColor());
        intent.putExtra(PageActivity.KEY_IMAGE_QUALITY, formUi.getSettings().getImageQuality());
        startActivity(intent);

    }

    @Override
    public void onDeletePage(PageUi page) {
        //confirm delete
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_delete)
                .setTitle(R.string.delete_page_title)
                .setMessage(getString(R.string.delete_page_message, page.getName()))
                .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                    // The deleted count is not used; the form is loaded again so the list and the
                    // page numbers come from the database.
                    compositeDisposable.add(viewModel.deletePage(page).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(count -> viewModel.loadFormUi(formUi.getFormId())));
                    //show fab
                    fab.animate()
                            .translationY(0)
                            .setInterpolator(new LinearInterpolator())
                            .start();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void onEditPage(PageUi page) {
        editPage(page.getPageId());
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts dragging the given row even when no long press has happened.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onChanged(FormUi formUi) {
        // The screen is redrawn only for a different form. An equal re-emission after a save would
        // otherwise reset the text and cursor while the user types. loadFormUi posts null first.
        if (formUi != null && (this.formUi == null || !this.formUi.equals(formUi))) {
            this.formUi = formUi;
            setFormName();
            setPages();
        }
    }
}
