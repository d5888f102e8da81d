/*
 * Shows the studies an account belongs to as a list of study ids and hands the tapped study to the
 * listener given at creation. The list and the listener are held in plain fields rather than in
 * the fragment arguments.
 */
package com.thread.TURBO.ui.fragment.signin;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.StudyListBody;

import java.util.ArrayList;
import java.util.List;

/** Lets an account that belongs to several studies pick the study its password is reset in. */
public class StudyListFragment extends DialogFragment {

    /**
     * Called with the Study object at the tapped position.
     */
    public interface OnStudySelectedListener {
        void onStudySelected(StudyListBody.Study study);
    }

    /**
     * Starts empty, so a fragment built without newInstance shows a dialog with no rows.
     */
    private List<StudyListBody.Study> studies = new ArrayList<>();
    private OnStudySelectedListener listener;

    /**
     * The list is kept as passed, so changes the caller makes to it before the dialog is built
     * show up in it.
     */
    public static StudyListFragment newInstance(ArrayList<StudyListBody.Study> studies, OnStudySelectedListener listener) {
        StudyListFragment fragment = new StudyListFragment();
        fragment.studies = studies;
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rows are added in list order, so the adapter position of a tapped row is also its index
        // in studies.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        for (StudyListBody.Study study : studies) {
            adapter.add(study.getStudyId());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.label_choose_study)
                .setAdapter(adapter, (dialog, which) -> {
                    // With no listener the tap only closes the dialog.
                    if (listener != null) {
                        listener.onStudySelected(studies.get(which));
                    }
                })
                .create();
    }
}
