/*
 * Hosts SpreadWordFragment in a plain container, with an up arrow that closes the screen.
 */
package com.thread.TURBO.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.R;
import com.thread.TURBO.ui.fragment.spreadword.SpreadWordFragment;

/** Hosts the "spread the word" screen. */
public class SpreadWordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so a second copy is not stacked on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SpreadWordFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes, returning to whichever screen opened this one.
        finish();
        return true;
    }
}
