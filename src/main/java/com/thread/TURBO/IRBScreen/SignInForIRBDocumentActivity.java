package com.thread.TURBO.IRBScreen;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.R;

/**
 * The hidden entry for the ethics board (IRB) reviewers, opened by a three-finger touch on the
 * country and language screen; the reviewers' sign-in itself is not part of this app's sources.
 */
public class SignInForIRBDocumentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irb_sign_in);
    }
}
