/*
 * Runs the app's home screen: a three-page pager of templates, forms and PDF files, and a floating
 * button that opens a new-template dialog on page 0 or a new-form dialog on the other pages. It
 * receives callbacks from the list fragments and dialog fragments. Most of them become
 * FormViewModel calls that run on the io scheduler and are observed on the main thread, and the
 * returned id or template then opens the form or template editor. Template files that arrive by
 * VIEW, SEND, SEND_MULTIPLE or the file picker pass through TemplateUtils into importTemplate and
 * then saveImportedTemplate. Every Rx subscription is held in one CompositeDisposable, which
 * onStop and onDestroy clear. PDF files are opened and shared through FileProvider URIs and
 * printed through the print framework.
 */
package com.tortavio.formcreator.ui.main;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.StrictMode;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.database.Form;
import com.tortavio.formcreator.database.FormTemplate;
import com.tortavio.formcreator.database.FormTemplateUi;
import com.tortavio.formcreator.database.Settings;
import com.tortavio.formcreator.ui.ConsentActivity;
import com.tortavio.formcreator.ui.FormViewModel;
import com.tortavio.formcreator.ui.ads.DbdBannerAd;
import com.tortavio.formcreator.ui.ads.DbdInterAd;
import com.tortavio.formcreator.ui.editor.form.FormActivity;
import com.tortavio.formcreator.ui.editor.form.NewTemplateDialogFragment;
import com.tortavio.formcreator.ui.editor.template.TemplateActivity;
import com.tortavio.formcreator.ui.main.files.FilesFragment;
import com.tortavio.formcreator.ui.main.forms.FormsFragment;
import com.tortavio.formcreator.ui.main.templates.TemplatesFragment;
import com.tortavio.formcreator.utils.SharedPrefUtils;
import com.tortavio.formcreator.utils.TemplateUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each listener interface here is the callback target of a list fragment or a dialog fragment.
 * Some of these callbacks, such as later, onSdkSelected and onCancelSelected, have empty bodies.
 */
public class MainActivity extends AppCompatActivity implements
        TemplatesFragment.TemplatesListListener,
        FormsFragment.FormsListListener,
        FilesFragment.FilesListListener,
        NewFormFromTemplateDialogFragment.NewFormFromTemplateListener,
        NewFormDialogFragment.NewFormListener,
        CloneTemplateDialogFragment.CloneTemplateListener,
        NewTemplateDialogFragment.NewTemplateListener,
        RateDialogFragment.RateDialogFragmentListener,
        SDKDialogFragment.SdkListener,
        TutorialDialogFragment.TutorialListener {

    /**
     * Request codes that tell results apart. The two permission codes choose the branch in
     * onRequestPermissionsResult and are passed to the permissions dialog. REQUEST_TEMPLATE_FILE
     * marks the file picker result that onActivityResult imports.
     */
    private static final int REQUEST_PERMISSION_INIT = 834;
    private static final int REQUEST_PERMISSION_CREATE = 836;
    private static final int REQUEST_TEMPLATE_FILE = 837;

    /**
     * Obtained in onCreate before init runs, because the fab click handler and any import started
     * by handleIntent call into it.
     */
    private FormViewModel viewModel;
    private FloatingActionButton fab;
    private ViewPager pager;
    /**
     * Holds every Rx subscription started in this activity. It is cleared, not disposed, so it
     * accepts new subscriptions after onStop. Clearing it in onStop also cancels imports, saves
     * and shares that are still running when the screen leaves the foreground.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    private FirebaseAnalytics mFirebaseAnalytics;

    //ad

    DbdBannerAd dbdBannerAd;
    /**
     * Both ad objects stay null until startAds runs at the end of onCreate; showInter checks for
     * that.
     */
    DbdInterAd dbdInterAd;

    //end ad

    Boolean npa = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The npa extra must be read before startAds, which passes it to both ad objects. When the
        // launching intent has no such extra, the value is false.
        npa = getIntent().getBooleanExtra("npa",false);

        // The view model must exist before init, because the click handlers set up there use it.
        viewModel = ViewModelProviders.of(this).get(FormViewModel.class);
        init();
        if (savedInstanceState == null) {
            // A recreated activity has imported its launching intent already.
            handleIntent(getIntent());
            // The rate dialog is only considered on a fresh start, so a recreation after rotation
            // does not show a second copy; SharedPrefUtils.isRate decides whether it is due.
            if (SharedPrefUtils.isRate(this))
                openRateDialogFragment();
        }
        // Ads start after init because the banner looks up its AdManagerAdView in the layout that
        // initView sets.
        startAds();
        startFirebase();
    }

    private void startFirebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void startAds(){

        // The SDK is initialized with an empty completion listener, and the banner and
        // interstitial requests below are made without waiting for it to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        dbdBannerAd = new DbdBannerAd(npa);
        dbdBannerAd.showAd((AdManagerAdView) findViewById(R.id.adManagerAdView));

        // The interstitial is loaded here and is shown later from user actions through showInter.
        dbdInterAd  = new DbdInterAd("YOUR_INTERSTITIAL_AD_UNIT_ID",npa);
        dbdInterAd.loadInterstitial(this);
    }

    /**
     * Called at the start of many user actions. It does nothing until startAds has created the
     * interstitial, and the callback it passes returns null, so nothing extra happens after the
     * ad.
     */
    void showInter(){
        if(dbdInterAd != null){
            dbdInterAd.showInterstitial(this,() -> null );
        }
    }



    /**
     * Any rate dialog already attached under the same tag is removed before the new one is shown.
     * Putting the transaction on the back stack lets Back dismiss the dialog by popping it.
     */
    private void openRateDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(RateDialogFragment.FRAGMENT_TAG);
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);
        // Create and show the dialog.
        RateDialogFragment newFragment = RateDialogFragment.getInstance();
        newFragment.show(ft, RateDialogFragment.FRAGMENT_TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending work is cancelled so that no result reaches a stopped screen; later actions add
        // fresh subscriptions to the same container.
        disposable.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        menu.findItem(R.id.action_gdpr_compliance);


        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        return super.onPrepareOptionsMenu(menu);

    }
    private void init() {
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = findViewById(R.id.viewFab);
        DocumentsAdapter pagerAdapter = new DocumentsAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // The screen opens on the forms page: DocumentsAdapter puts templates at 0, forms at 1 and
        // PDF files at 2.
        pager.setCurrentItem(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll animates the fab's vertical translation back to zero over 200 ms, so
                // the button shows on whichever page the scroll lands.
                fab.animate().setDuration(200).translationY(0);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Page 0 is the template list, so there the button creates a template; pages 1 and 2 both
        // create a form. The form list reload below is requested right after the dialog opens,
        // before a name has been entered.
        fab.setOnClickListener(view -> {
            showInter();
            if (pager.getCurrentItem() == 0)
                onAddTemplate();
            else
                onAddForm();
           viewModel.loadFormUis();
        });
        // Checks the tutorial prompt after the layout and the fab are set up.
        initTutorialDialog();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the init request, a grant restarts the activity with its original intent so that
        // onCreate runs again with the permission in place. For the create request, a grant
        // continues to the new-form dialog. A denial, or an empty result from an interrupted
        // request, shows the permissions dialog with the same code.
        switch (requestCode) {
            case REQUEST_PERMISSION_INIT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent startIntent = getIntent();
                    finish();
                    startActivity(startIntent);
                } else {
                    permissionAlert(REQUEST_PERMISSION_INIT);
                }
                break;
            case REQUEST_PERMISSION_CREATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onAddForm();
                } else {
                    permissionAlert(REQUEST_PERMISSION_CREATE);
                }
                break;
        }
    }

    /**
     * show can throw once the activity state has been saved, for example while a permission result
     * arrives during a restart. In that case the same dialog is retried after 1500 ms, and a
     * second failure is swallowed, so at worst no dialog appears.
     */
    public void permissionAlert(final int requestCode) {
        try {
            PermissionsDialogFragment.getInstance(requestCode)
                    .show(getSupportFragmentManager(), PermissionsDialogFragment.FRAGMENT_TAG);
        } catch (Exception e) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        PermissionsDialogFragment.getInstance(requestCode)
                                .show(getSupportFragmentManager(), PermissionsDialogFragment.FRAGMENT_TAG);
                    } catch (Exception ignore) {
                    }
                }
            }, 1500L);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the template picker is handled here. One picked file arrives
        // as getData and goes to openUri with the whole intent. Several files arrive as ClipData,
        // and each one is imported separately through handleUri, so each file gets its own save
        // and its own toast.
        if (requestCode == REQUEST_TEMPLATE_FILE && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getData() != null) {
                    openUri(data);
                } else if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        if (item != null) {
                            handleUri(item.getUri());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        disposable.clear();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initTutorialDialog();
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // VIEW and SEND hand the whole intent to openUri. SEND_MULTIPLE reads the EXTRA_STREAM
        // list and imports each URI in it. Any other action, such as a normal launcher start,
        // imports nothing.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) ||
                Intent.ACTION_SEND.equals(intent.getAction())) {
            openUri(intent);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Parcelable> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            for (Parcelable uri : uris) {
                handleUri((Uri) uri);
            }
        }
    }

    /**
     * A new TemplateUtils turns one URI into a Single, and importTemplate subscribes to it.
     */
    private void handleUri(Uri uri) {
        TemplateUtils templateUtils = new TemplateUtils();
        Single<FormTemplateUi> formTemplateUiSingle = templateUtils.handleUri(uri, getContentResolver());
        importTemplate(formTemplateUiSingle);
    }

    private void openUri(Intent intent) {
        TemplateUtils templateUtils = new TemplateUtils();
        Single<FormTemplateUi> formTemplateUiSingle = templateUtils.openUri(intent, getContentResolver());
        // TemplateUtils can return null when the intent holds nothing to import. In that case no
        // import starts and no toast is shown.
        if (formTemplateUiSingle != null) {
            importTemplate(formTemplateUiSingle);
        }
    }

    /**
     * Reading and parsing run on the io scheduler, and the result comes back on the main thread. A
     * parse error and an exception thrown while starting the save both show the same opening-error
     * toast. Errors from the save itself are reported by saveImportedTemplate.
     */
    private void importTemplate(Single<FormTemplateUi> formTemplateUiSingle) {
        disposable.add(formTemplateUiSingle
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(formTemplateUi -> {
                    try {
                        saveImportedTemplate(formTemplateUi);
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.error_opening_template_file, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> Toast.makeText(this, R.string.error_opening_template_file, Toast.LENGTH_SHORT).show()));
    }

    /**
     * After a successful save the pager moves to page 0 so the imported template appears in the
     * template list; the emitted value is not used.
     */
    private void saveImportedTemplate(FormTemplateUi formTemplateUi) {
        disposable.add(viewModel.saveFullTemplate(formTemplateUi)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    Toast.makeText(this, R.string.template_saved, Toast.LENGTH_SHORT).show();
                    pager.setCurrentItem(0);
                }, throwable -> Toast.makeText(this, R.string.error_saving_template_file, Toast.LENGTH_SHORT).show()));
    }
    /**
     * The chosen name comes back through onFormNameSelected.
     */
    private void onAddForm() {
        showInter();
        NewFormDialogFragment.getInstance().show(getSupportFragmentManager(), NewFormDialogFragment.FRAGMENT_TAG);
    }


    /**
     * Used both by the list callbacks and as the success handler for new forms, which emits the
     * stored form id. The VALUE_EDIT action tells FormActivity to load the form with that id.
     */
    private void editForm(long formId) {
        // The date is updated before the editor opens.
        viewModel.updateFormDate(formId);
        final Intent intent = new Intent(this, FormActivity.class);
        intent.putExtra(FormActivity.KEY_FORM_ID, formId);
        intent.putExtra(FormActivity.KEY_ACTION, FormActivity.VALUE_EDIT);
        startActivity(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection first tries to show the interstitial and then dispatches on the
        // item id. The method returns true even for ids it does not match, so the event ends here.
        showInter();
        if (item.getItemId() == R.id.open) {
            // GET_CONTENT with any MIME type and EXTRA_ALLOW_MULTIPLE lets the user pick one or
            // several template files. The result returns to onActivityResult under
            // REQUEST_TEMPLATE_FILE.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_TEMPLATE_FILE);
        } else if (item.getItemId() == R.id.action_gdpr_compliance) {
            Intent intent = new Intent(this, ConsentActivity.class);
            intent.putExtra("resetConsent", true);
            startActivity(intent);
        }
        else if(item.getItemId() == R.id.action_pdf_manager){
            openPdfManager();
        }else if (item.getItemId() == R.id.action_video) {
            openTutorialVideo();
        } else if (item.getItemId() == R.id.action_other_apps) {
            otherApps();
        } else if (item.getItemId() == R.id.action_share_app) {
            shareApp();
        } else if (item.getItemId() == R.id.action_rate) {
            rate();
        } else if (item.getItemId() == R.id.action_contact) {
            contact();
        } else if (item.getItemId() == R.id.action_privacy_policy) {
            privacyPolicy();
        }

        return true;
    }


    private void openPdfManager() {
        // getLaunchIntentForPackage returns null when that package is not installed. The dialog
        // then offers to open its store page through a market URI.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.tortavio.pdf_manager");
        if (launchIntent != null) {
            startActivity(launchIntent);//null pointer check in case package name was not found
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.pdf_manager)
                    .setMessage(getString(R.string.form_creator_message,
                            "PDF Manager"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortavio.pdf_manager")));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    private void privacyPolicy() {
        startActivity(new Intent(getBaseContext(), PrivacyPolicyActivity.class));
    }

    private void contact() {
        // A mailto URI built from the address in resources limits the chooser to apps that can
        // send email; the subject also comes from resources.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getString(R.string.email), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * rate and noThanks both stop the rate counter; later leaves it as it is.
     */
    private void stopRateDialog() {
        SharedPrefUtils.stopRateCounter(this);
    }

    @Override
    public void rate() {
        // The counter is stopped before the launch, so it stays stopped even when no app can open
        // the market URI and only the toast appears.
        stopRateDialog();
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_app_store_app, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void noThanks() {
        stopRateDialog();
    }

    @Override
    public void later() {

    }

    private void otherApps() {
        try {
            // An attached dialog under the same tag is reused if one exists. Any exception from
            // show, such as one thrown after state is saved, is swallowed, and the menu action
            // then does nothing.
            OtherAppsDialogFragment fragment = (OtherAppsDialogFragment) getSupportFragmentManager().findFragmentByTag(OtherAppsDialogFragment.FRAGMENT_TAG);
            if (fragment == null) fragment = OtherAppsDialogFragment.Companion.getInstance();
            fragment.show(getSupportFragmentManager(), OtherAppsDialogFragment.FRAGMENT_TAG);
        } catch (Exception ignore) {
        }
    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The store link is built from this app's package name and added after the share message.
        // The intent is started directly, without a chooser.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_message)
                + "https://play.google.com/store/apps/details?id=" + getPackageName() +
                "\n\n");
        startActivity(sendIntent);
    }

    @Override
    public void onCancelSelected(boolean dontShowAgain) {

    }

    private void openTutorialVideo() {
        // Sets the tutorial-dialog preference to false, the same value onTutorialCancelSelected
        // stores when the user asks not to see the prompt again. It then shows the tutorials
        // dialog, reusing one already attached under its tag.
        SharedPrefUtils.setTutorialDialog(this, false);
        TutorialsDialogFragment fragment =
                (TutorialsDialogFragment) getSupportFragmentManager().findFragmentByTag("TutorialsDialogFragment");
        if (fragment == null)
            fragment = TutorialsDialogFragment.Companion.getInstance();
        fragment.show(getSupportFragmentManager(), "TutorialsDialogFragment");
    }

    @Override
    public void onDeleteForm(Form form) {

        // The form is deleted only after confirmation. The fab translation is then reset to zero
        // over 50 ms, as the pager does on scroll.
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_form_title)
                .setMessage(getString(R.string.delete_form_message, form.getName()))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    viewModel.deleteForm(form.getFormId());
                    fab.animate().setDuration(50).translationY(0);
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    @Override
    public void onEditForm(Form form) {
        editForm(form.getFormId());
    }

    @Override
    public void onFillForm(Form form) {

        // Filling a form and editing it open the same editor in edit mode.
        editForm(form.getFormId());

    }

    @Override
    public void onDeleteTemplate(FormTemplate formTemplate) {

        // Unlike form deletion, this shows the interstitial before asking and does not touch the
        // fab.
        showInter();

        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_template_title)
                .setMessage(getString(R.string.delete_template_message, formTemplate.getName()))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> viewModel.deleteTemplate(formTemplate.getFormId()))
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    void onAddTemplate() {


        // The chosen name comes back through onTemplateNameSelected.
        NewTemplateDialogFragment.getInstance().show(getSupportFragmentManager(), NewTemplateDialogFragment.FRAGMENT_TAG);


    }

    @Override
    public void onEditTemplate(FormTemplate formTemplate) {
        // Also used as the success handler of onTemplateNameSelected, so a new template opens
        // straight in the editor. Its date is updated first, just as editForm does for forms.
        showInter();

        viewModel.updateTemplateDate(formTemplate.getFormId());
        final Intent intent = new Intent(this, TemplateActivity.class);
        intent.putExtra(TemplateActivity.KEY_FORM_ID, formTemplate.getFormId());
        intent.putExtra(TemplateActivity.KEY_ACTION, TemplateActivity.VALUE_EDIT);
        startActivity(intent);
    }

    @Override
    public void onCloneTemplate(FormTemplate formTemplate) {

        showInter();
        // The name chosen in the dialog comes back through onCloneTemplateNameSelected together
        // with this template id.
        CloneTemplateDialogFragment.getInstance(formTemplate.getFormId()).show(getSupportFragmentManager(), CloneTemplateDialogFragment.FRAGMENT_TAG);

    }

    @Override
    public void onCreateFormFromTemplate(FormTemplate formTemplate) {
        showInter();
        // The chosen form name comes back through onFormFromTemplateNameSelected together with
        // this template id.
        NewFormFromTemplateDialogFragment.getInstance(formTemplate.getFormId()).show(getSupportFragmentManager(), NewFormFromTemplateDialogFragment.FRAGMENT_TAG);
    }

    @Override
    public void onShareTemplate(FormTemplate formTemplate) {
        showInter();

        // Loading the full template and writing it to a file both stay on io threads; only the
        // resulting file moves to the main thread for shareTemplateFile. The inner subscription is
        // added to the shared container from an io thread, which CompositeDisposable allows. A
        // failure in either step is only logged.
        disposable.add(
                viewModel.getFullFormTemplate(formTemplate.getFormId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(value -> {
                            TemplateUtils templateUtils = new TemplateUtils();
                            disposable.add(templateUtils.saveTemplateFile(this, value)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::shareTemplateFile, this::error));
                        }, this::error)
        );
    }

    private void shareTemplateFile(File file) {
        // Installing an empty VM policy turns off any VM-level StrictMode checks, including the
        // one that reacts to a file URI leaving the app. Here the template file is shared as a
        // plain file URI, not through FileProvider. No chooser is used; if no app can handle the
        // intent, a toast is shown.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/octet-stream");
        try {
            startActivity(intent);
        }catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_handling_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTemplateNameSelected(String templateName) {
        // The view model emits the created template, which goes to onEditTemplate; that shows the
        // interstitial and opens the editor.
        disposable.add(viewModel.createFormTemplate(templateName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEditTemplate, this::error));
    }

    @Override
    public void onFormFromTemplateNameSelected(Long templateId, String formName) {
        // The view model emits the new form's id, and editForm opens that form.
        disposable.add(viewModel.formFromTemplate(templateId, formName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::editForm, this::error));
    }

    @Override
    public void onFormNameSelected(String formName) {
        // A new form starts with id 0, the current time as its date, the plain form type and the
        // Settings built here with a white color. createNewForm emits the stored id, which
        // editForm then opens.
        Settings settings = new Settings(0L, 100, 30, Color.WHITE);
        Form form = new Form(0L, formName, new Date().getTime(), Form.FORM_TYPE_FORM, settings);
        disposable.add(
                viewModel.createNewForm(form)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::editForm, this::error)
        );
    }

    @Override
    public void onCloneTemplateNameSelected(Long templateId, String templateName) {
        // The flag is passed to the view model as it is. The new id is not used, so the user stays
        // on the list, and a failure is only logged.
        disposable.add(viewModel.cloneTemplate(templateId, templateName, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                }, this::error));
    }

    /**
     * Shared error handler for the Rx chains. It logs the throwable with an empty tag and message
     * and shows the user nothing.
     */
    private void error(Throwable throwable) {
        Log.e("", "", throwable);
    }

    @Override
    public void onOpenPdfFile(File file) {
        // The file is exposed through the app's FileProvider authority. Read and write access to
        // that URI is granted to every package that answers a bare VIEW intent, queried before the
        // data and type are set. setFlags comes first because it replaces all existing flags; the
        // read and prefix grants are added after it. NO_HISTORY keeps the viewer out of the task's
        // history.
        Uri uri = FileProvider.getUriForFile(this, "com.tortavio.formcreator.provider", file);
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (uri != null) {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_pdf_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSharePdfFile(File file) {
        // Permissions are granted the same way as in onOpenPdfFile, but the query runs before
        // setAction, on an intent with no action yet. The send intent carries the read and prefix
        // grants and is started without a chooser.
        Uri uri = FileProvider.getUriForFile(this, "com.tortavio.formcreator.provider", file);
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);
        Intent intent = new Intent();
        if (uri != null) {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        }catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_pdf_handling_app,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPrintPdfFile(File file) {
        printPdfFile(file);
    }

    @Override
    public void onDeletePdfFile(File file) {
        // The file is deleted only after the user confirms, from the dialog's click callback.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_file_title))
                .setMessage(getString(R.string.delete_file_message, file.getName()))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> file.delete())
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Wraps an existing PDF in a PrintDocumentAdapter that passes its bytes on unchanged. onLayout
     * reports the file name with the document content type and no page count, and flags the layout
     * as changed. onWrite copies the whole file whatever pages were asked for and reports
     * ALL_PAGES.
     */
    private void printPdfFile(final File file) {
        PrintDocumentAdapter printDocumentAdapter = new PrintDocumentAdapter() {
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                //define empty streams
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    //open file and stream
                    inputStream = new FileInputStream(file);
                    //set output stream to output file.
                    outputStream = new FileOutputStream(destination.getFileDescriptor());
                    //create buffer
                    byte[] buffer = new byte[1024];
                    // Copying runs in chunks of up to 1024 bytes until read returns -1; a
                    // 2500-byte file, for example, is written as 1024, 1024 and 452 bytes.
                    int bytesRead;
                    //read into buffer
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        //write buffer to output stream.
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    //finished write job.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    Log.e("", "", e);
                    // Any failure, including a missing file, is reported through onWriteFailed
                    // with the exception's message.
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    //closing of streams.
                    try {
                        // Each stream is checked on its own because an exception can occur before
                        // the second stream is opened.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        Log.e("", "", e);
                    }
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                // A cancelled layout must be reported through onLayoutCancelled instead of a
                // finished layout.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                } else {
                    //Finish Layout
                    PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(file.getName());
                    builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
                    PrintDocumentInfo info = builder.build();
                    callback.onLayoutFinished(info, true);
                }
            }
        };
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " " + file.getName();
        // getSystemService can return null, and then a toast takes the place of the print dialog.
        // The job name joins the app name and the file name with a space.
        if (printManager != null) {
            printManager.print(jobName, printDocumentAdapter, null);
        } else {
            Toast.makeText(this, R.string.print_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSdkSelected() {

    }

    private boolean initTutorialDialog() {
        if (SharedPrefUtils.isTutorialDialog(getApplicationContext())) {
            // The prompt is shown only when the preference allows it and no copy is already
            // attached. That matters because onNewIntent calls this method again while a prompt
            // may still be open.
            if (getSupportFragmentManager().findFragmentByTag(TutorialDialogFragment.FRAGMENT_TAG) == null) {
                TutorialDialogFragment.getInstance().show(getSupportFragmentManager(), TutorialDialogFragment.FRAGMENT_TAG);
            }
        }
        return false;
    }

    @Override
    public void onTutorialSelected() {
        openTutorialVideo();
    }

    private void displayInterstitial() {


    }

    @Override
    public void onTutorialCancelSelected(boolean dontShowTutorialDialog) {
        // The stored value is the inverse of the checkbox: ticking "don't show" stores false.
        SharedPrefUtils.setTutorialDialog(getApplicationContext(), !dontShowTutorialDialog);
    }

    /**
     * Fixed order of three pages: 0 templates, 1 forms, and every other index the PDF files. The
     * fab handler and saveImportedTemplate depend on index 0 being the templates page.
     * FragmentPagerAdapter keeps the created fragments in the manager, so getItem runs only for a
     * page whose fragment is not already there.
     */
    public static class DocumentsAdapter extends FragmentPagerAdapter {
        DocumentsAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TemplatesFragment.newInstance(1);
                case 1:
                    return FormsFragment.newInstance(1);
                default:
                    return FilesFragment.newInstance(1);
            }

        }

        @Override
        public int getCount() {
            // This count must match the cases in getItem and getPageTitle, where index 2 falls
            // through to the files page.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Templates";
                case 1:
                    return "Forms";
                default:
                    return "PDF Files";
            }
        }
    }
}
