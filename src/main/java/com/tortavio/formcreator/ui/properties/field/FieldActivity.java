/*
 * Hosts the field editor: it reads the page id, field id, background colour and image quality from
 * the launching intent and shows a FieldFragment in the container. If the fragment manager already
 * holds a fragment there, as after recreation, that one is kept rather than built again. The Done
 * menu item acts like Back, and progress reports from the fragment are ignored.
 */
package com.tortavio.formcreator.ui.properties.field;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.tortavio.formcreator.R;

public class FieldActivity extends AppCompatActivity implements FieldFragment.FieldFragmentListener {

    private static final String TAG = "FieldActivity";

    public static final String KEY_PAGE_ID = "KEY_PAGE_ID";
    public static final String KEY_FIELD_ID = "KEY_FIELD_ID";
    public static final String KEY_FORM_ID = "KEY_FORM_ID";
    public static final String KEY_BG_COLOR = "KEY_BG_COLOR";
    public static final String KEY_IMAGE_QUALITY = "KEY_IMAGE_QUALITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A missing extra is read as -1 and passed on to the fragment as that value.
        long pageId = getIntent().getLongExtra(KEY_PAGE_ID, -1);
        long fieldId = getIntent().getLongExtra(KEY_FIELD_ID, -1);
        int bgColor = getIntent().getIntExtra(KEY_BG_COLOR, -1);
        int imageQuality = getIntent().getIntExtra(KEY_IMAGE_QUALITY, -1);

        // After recreation the fragment manager has already restored the fragment, so reusing it
        // keeps its state instead of replacing it with a fresh one.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            // The activity passes itself as the fragment's listener.
            fragment = FieldFragment.Companion.instance(pageId, fieldId, bgColor, imageQuality, this, false);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done leaves the screen like Back; the item is still passed to the superclass afterwards.
        if (item.getItemId() == R.id.action_done) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(boolean inProgress) {
    }
}
