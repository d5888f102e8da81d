/*
 * Hosts FeedbackFragment in a generic container with an optional title from the intent. Up
 * navigation simply finishes the activity.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.fragment.feedback.FeedbackFragment;

/**
 * Hosts the feedback questions in R.id.container; after sending, the fragment replaces itself
 * there with the thank-you screen.
 */
public class FeedbackActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE = "FeedbackActivity.title";

    public static Intent newIntent(Context context, String title) {
        return new Intent(context, FeedbackActivity.class).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without the extra, the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the fragment already there, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FeedbackFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and returns to whichever screen started it, rather than a fixed
        // parent.
        finish();
        return true;
    }
}
