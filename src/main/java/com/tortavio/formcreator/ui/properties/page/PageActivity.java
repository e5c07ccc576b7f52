/*
 * Edits one page of a form: the page and form ids, background color and image quality come in as
 * intent extras, and the page and its fields are loaded through FormViewModel. The page name
 * appears in an editable box, and edits to it are debounced and saved back as a page update. The
 * fields appear as a draggable list whose rows can be added, deleted, opened in FieldActivity or
 * reordered. pageUi stays null until the page observer first fires, so adding or renaming does
 * nothing before then. Each fields emission rebuilds the adapter and touch helper, unless it
 * matches the rows shown apart from order.
 */
package com.tortavio.formcreator.ui.properties.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.tortavio.formcreator.database.Field;
import com.tortavio.formcreator.database.FieldUi;
import com.tortavio.formcreator.database.Page;
import com.tortavio.formcreator.database.PageUi;
import com.tortavio.formcreator.ui.FormViewModel;
import com.tortavio.formcreator.ui.properties.OnStartDragListener;
import com.tortavio.formcreator.ui.properties.SimpleItemTouchHelperCallback;
import com.tortavio.formcreator.ui.properties.field.FieldActivity;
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

/**
 * Serves as its own page observer through onChanged, and as the adapter's row listener and drag
 * starter.
 */
public class PageActivity extends AppCompatActivity implements
        FieldsRecyclerViewAdapter.FieldsListener,
        OnStartDragListener, Observer<Page> {
    public static final String KEY_FORM_ID = "KEY_FORM_ID";
    public static final String KEY_PAGE_ID = "KEY_PAGE_ID";
    public static final String KEY_BG_COLOR = "KEY_BG_COLOR";
    public static final String KEY_IMAGE_QUALITY = "KEY_IMAGE_QUALITY";
    private static final String TAG = "FormActivity";

    private ViewFlipper viewFlipper;
    private FloatingActionButton fab;
    private ItemTouchHelper itemTouchHelper;
    private EditText pageNameText;
    /**
     * Holds the add, delete and reorder work started here, so onDestroy can dispose of it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Null until onChanged receives the first page; every use of the page name and id reads it.
     */
    private PageUi pageUi;
    private FormViewModel viewModel;
    /**
     * Starts empty and is replaced on every fields emission that is not just a reorder.
     */
    private FieldsRecyclerViewAdapter adapter = new FieldsRecyclerViewAdapter(new ArrayList<FieldUi>(), this);
    /** The fields the rows show, in their order; a drag reorders this list. */
    private List<FieldUi> shownFields;
    /**
     * These are not used on this screen; they are passed on unchanged to FieldActivity.
     */
    private Long formId;
    private int bgColor;
    private int imageQuality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewModel = ViewModelProviders.of(this).get(FormViewModel.class);

        pageNameText = (EditText) findViewById(R.id.pageName);

        // A missing extra reads as -1; with a page id of -1 the page is never observed, so pageUi
        // stays null for the whole screen.
        formId = getIntent().getLongExtra(KEY_FORM_ID, -1);
        long pageId = getIntent().getLongExtra(KEY_PAGE_ID, -1);
        bgColor = getIntent().getIntExtra(KEY_BG_COLOR, -1);
        imageQuality = getIntent().getIntExtra(KEY_IMAGE_QUALITY, -1);
        if (pageId != -1){
            viewModel.getPage(pageId).observe(this, this);
        }
        viewFlipper = findViewById(R.id.propertiesViewFlipper);
        fab = (FloatingActionButton) findViewById(R.id.viewFab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addField();
            }
        });
        // Only text left unchanged for 300 ms is saved, so quickly typing "Page 2" gives one
        // update; text set by setPageName also passes through here and saves the same name back.
        RxTextView.textChanges(pageNameText)
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribe((sq)->
                        Completable.create(new CompletableOnSubscribe() {
                            // Debounce emits off the main thread, so the subscription is moved
                            // back to the main thread before the EditText is read and pageUi is
                            // changed.
                            @Override
                            public void subscribe(final CompletableEmitter emitter) throws Exception {
                                // The initial text event can arrive before the page has been loaded
                                if (pageUi != null) {
                                    pageUi.setName(pageNameText.getText().toString());
                                    viewModel.updatePage(pageUi.toPage());
                                }
                                emitter.onComplete();
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe());
        final RecyclerView view = findViewById(R.id.list);
        view.setLayoutManager(new LinearLayoutManager(this));
        // Each changed fields list rebuilds the adapter and the touch helper together, so
        // onStartDrag always uses the helper attached with the adapter now shown.
        viewModel.getFieldsLiveData(pageId).observe(this, (fields) ->
        {
            // Converts the stored fields to the UI model that the adapter and the comparison in
            // showsFields use.
            List<FieldUi> list = new ArrayList<>();
            for (Field field : fields) {
                list.add(field.toFieldUi());
            }
            // The saves of a drag come back unchanged but for the order; rebuilding the rows then
            // would end the drag.
            if (showsFields(list)) {
                return;
            }
            shownFields = list;
            adapter = new FieldsRecyclerViewAdapter(list, this);
            adapter.setListener(this);

            view.setAdapter(adapter);
            // The helper of the rows shown before lets go of the list.
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);

            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(view);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done leaves the screen as Back would; the item is still passed to super, whose result is
        // returned.
        if (item.getItemId() == R.id.action_done) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a loaded pageUi; it places the cursor after the last character of the name.
     */
    private void setPageName() {
        pageNameText.setText(pageUi.getName());
        pageNameText.setSelection(pageUi.getName().length());
    }

    private void addField() {
        // There is no page to add to before it has loaded.
        if (pageUi == null) {
            return;
        }
        // The created field is ignored here; it reaches the list only through the fields LiveData
        // observer.
        disposable.add(viewModel.createNewChildField(pageUi)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                })
        );
    }

    @Override
    public void onDeleteField(FieldUi field) {
        // Nothing is deleted unless OK is pressed; Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_delete)
                .setTitle(R.string.delete_field_title)
                .setMessage(getString(R.string.delete_field_message, field.getName()))
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            // The delete runs on an io thread, and the row goes away when the
                            // fields LiveData emits the shorter list.
                            disposable.add(viewModel.deleteField(field.getFieldId())
                                    .subscribeOn(Schedulers.io()).subscribe());
                            // Slides the fab back to its resting position once the delete has been
                            // started.
                            fab.animate()
                                    .translationY(0)
                                    .setInterpolator(new LinearInterpolator())
                                    .start();
                        })
                .setNegativeButton(android.R.string.cancel, null).show();

    }

    @Override
    public void onEditField(Long id) {
        // Reads pageUi for the page id, so it relies on the page having loaded before a row is
        // tapped.
        Intent intent = new Intent(this, FieldActivity.class);
        intent.putExtra(KEY_FORM_ID, formId);
        intent.putExtra(KEY_PAGE_ID, pageUi.getPageId());
        intent.putExtra(FieldActivity.KEY_FIELD_ID, id);
        intent.putExtra(KEY_BG_COLOR, bgColor);
        intent.putExtra(KEY_IMAGE_QUALITY, imageQuality);

        startActivity(intent);
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Uses the helper attached with the current adapter; it is null until the first fields
        // emission.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onSortOrderChanged(List<FieldUi> fields) {
        // Each row's position becomes its field's order. A drag reports every step; one thread
        // saves the steps in turn, so the last one stays.
        List<Field> rows = new ArrayList<>();
        // Example: rows dragged to the order C, A, B get orders 0, 1 and 2 in that order, and the
        // FieldUi objects themselves are updated too.
        for (int i = 0; i < fields.size(); i++) {
            fields.get(i).setOrder(i);
            rows.add(fields.get(i).toField());
        }
        disposable.add(Completable.fromAction(() -> {
            for (Field field : rows) {
                viewModel.updateField(field);
            }
        }).subscribeOn(Schedulers.single()).subscribe());
    }

    /**
     * Whether the fields are the ones the rows show, in any order, as the saves of a drag come
     * back, maybe a step behind the rows.
     */
    private boolean showsFields(List<FieldUi> fields) {
        // A null shownFields means nothing is shown yet; a different size means a field was added
        // or removed, so the rows must be rebuilt.
        if (shownFields == null || shownFields.size() != fields.size()) {
            return false;
        }
        for (FieldUi field : fields) {
            FieldUi row = null;
            // Linear search by id; if two shown rows share an id, the last one wins.
            for (FieldUi shown : shownFields) {
                if (shown.getFieldId() == field.getFieldId()) {
                    row = shown;
                }
            }
            if (row == null) {
                return false;
            }
            // Borrows the row's order so that equals compares everything but order, then puts the
            // real order back so a rebuild keeps it. Example: field A with order 2 against row A
            // with order 0 and the same name counts as the same, but a renamed A does not.
            int order = field.getOrder();
            field.setOrder(row.getOrder());
            boolean same = field.equals(row);
            field.setOrder(order);
            if (!same) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onChanged(Page page) {
        // Only a page that differs from pageUi replaces it and resets the text, so the save of a
        // name just typed does not move the cursor.
        if (pageUi == null || !pageUi.equals(page.toPageUi())) {
            pageUi = page.toPageUi();

            setPageName();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the work still held, so saves not yet run when the screen closes may not
        // happen.
        disposable.clear();
    }
}
