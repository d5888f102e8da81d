/*
 * Shows a closing screen whose done button finishes the host activity. When the view is created it
 * binds the button and turns off the action bar's up arrow.
 */
package com.thread.TURBO.ui.fragment.thankyou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thread.TURBO.R;

public class ThankYouFragment extends Fragment {
    @BindView(R.id.btDone)
    Button mBtDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thank_you, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The cast requires the host to be an AppCompatActivity. The action bar is null when the
        // theme provides none, so it is changed only when present.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        mBtDone.setOnClickListener(this::onDoneClicked);
    }

    private void onDoneClicked(View view) {
        // This ends the whole host activity rather than removing only this fragment.
        getActivity().finish();
    }
}
