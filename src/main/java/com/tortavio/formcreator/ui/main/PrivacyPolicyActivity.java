/*
 * Shows the privacy policy in a WebView built in code, picking a text asset by the default
 * locale's language code. The asset is read whole, a stats-id placeholder line is stripped, and
 * the result is loaded as HTML. If the asset cannot be read, a bundled English HTML file is loaded
 * by URL instead.
 */
package com.tortavio.formcreator.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private static final String TAG = "PrivacyPolicyActivity";

    /**
     * Shows the privacy policy from the assets in the device language.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String data = "";

        WebView webView = new WebView(this);

        webView.getSettings().setJavaScriptEnabled(true);

        // Hindi maps to index.txt, German to index_de.txt, and every other language to
        // index_en.txt.
        if(Locale.getDefault().getLanguage().equals("hi")) {
            data = this.loadAssetTextAsString(this, "index.txt");
        } else if(Locale.getDefault().getLanguage().equals("de")) {
            data = this.loadAssetTextAsString(this, "index_de.txt");
        } else {
            data = this.loadAssetTextAsString(this, "index_en.txt");
        }

        // Only a read failure gives null; an empty asset yields an empty string and so an empty
        // page.
        if(data == null) {
            webView.loadUrl("file:///android_asset/index_en.html");
        } else {
            // Remove the stats id line in each language
            String webData = data.replace("Your stats id: STATS_ID", "");
            webData        = webData.replace("आपके आंकड़े आई.डी.: STATS_ID", "");
            webData        = webData.replace("Ihre Statistik-ID: STATS_ID", "");

            webView.loadDataWithBaseURL(null,webData, "text/HTML", "UTF-8", null);
        }

        setContentView(webView);
    }

    /**
     * Joins lines with '\n' and drops the final line ending, so "a\nb\n" comes back as "a\nb". It
     * returns null, after logging, if opening or reading the asset fails.
     */
    private String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            while ( (str = in.readLine()) != null ) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e("", "", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("", "", e);
                }
            }
        }
        return null;
    }

}
