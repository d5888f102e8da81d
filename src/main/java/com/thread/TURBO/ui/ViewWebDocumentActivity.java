/*
 * Opens one document in a WebView. The title and the path or URL arrive as intent extras built by
 * newIntent, and up closes the screen.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.R;

import java.io.File;

/** Shows one web document (an HTML file of the study's resources, or a URL) under a title. */
public class ViewWebDocumentActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE = "ViewWebDocumentActivity.title";
    public static final String EXTRA_PATH = "ViewWebDocumentActivity.path";

    public static Intent newIntent(Context context, String title, String path) {
        return new Intent(context, ViewWebDocumentActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PATH, path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_document);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title extra, the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String path = getIntent().getStringExtra(EXTRA_PATH);
        WebView webView = findViewById(R.id.web_view);
        if (path != null) {
            webView.loadUrl(path.contains("://") ? path : Uri.fromFile(new File(path)).toString());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
