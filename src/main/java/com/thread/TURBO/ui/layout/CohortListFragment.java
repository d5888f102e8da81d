/*
 * Builds the cohort selection screen by inflating a layout into a wrapper FrameLayout, loading
 * cohort sections from the app's resource manager, sorting them and, when localization is on,
 * replacing each name with a translated one. The prepared model is saved as JSON in preferences
 * before anything is shown. A single cohort goes straight to the listener with no list filled,
 * while any other count fills the RecyclerView with an adapter that receives the same listener.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CohortAdapter;

import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.CohortSectionModel;
import com.thread.TURBO.ui.BaseFragment;
import com.thread.TURBO.ui.LanguageConfirmationActivity;

import org.talberia.backbone.model.Cohort;

import prefs.PreferenceStore;

/**
 * Fragment that lists the available cohorts; a single cohort is selected directly.
 */
public class CohortListFragment extends BaseFragment {
    private Context context;
    /**
     * Set only through newInstance, so it can be null; the single-cohort path checks for that
     * before calling it.
     */
    private CohortSelectListener cohortListener;

    public interface CohortSelectListener {
        void onCohortSelected(Cohort cohort);
    }

    public static CohortListFragment newInstance(CohortSelectListener cohortListener) {
        CohortListFragment cohortListFragment = new CohortListFragment();
        cohortListFragment.cohortListener = cohortListener;
        return cohortListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout cohortFrame = new FrameLayout(container.getContext());
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_cohort, container, false);
        cohortFrame.addView(viewGroup);

        TextView title = viewGroup.findViewById(R.id.title);
        Applanga.setText(title, Applanga.getString(getResources(), R.string.cohort_title));
        RecyclerView cohortRecyclerView = viewGroup.findViewById(R.id.rv);
        cohortRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The resource manager's create result is cast here, so it must be a CohortSectionModel or
        // this throws ClassCastException.
        CohortSectionModel cohortList = (CohortSectionModel) MainApp.resourceManager.getCohortSections().create(getActivity());

        // Sorting happens before localization and saving, so the stored JSON and the adapter share
        // this order.
        cohortList.toSort();

        if (LanguageConfirmationActivity.isLocalizationEnabled()) {
            for (int i = 0; i < cohortList.getCohortList().size(); i++) {
                // The lookup key is the cohort id plus "_cohortName", so id "A" reads
                // "A_cohortName"; the current name is the fallback when no translation exists.
                cohortList.getCohortList().get(i).cohortName = Applanga.getString(cohortList.getCohortList().get(i).cohortId + "_cohortName", cohortList.getCohortList().get(i).cohortName);
            }
        }

        // apply() writes asynchronously, and the saved model already holds the localized names.
        PreferenceStore.getPreferences(true).edit().putString("cohortModel", new Gson().toJson(cohortList)).apply();

        // Exactly one cohort skips the adapter, leaving the list empty; zero or two or more
        // cohorts get the adapter.
        if (cohortList.getCohortList().size() == 1) {
            if (cohortListener != null) {
                cohortListener.onCohortSelected(cohortList.getCohortList().get(0));
            }
        } else cohortRecyclerView.setAdapter(new CohortAdapter(cohortList.getCohortList(), cohortListener));
        return cohortFrame;

    }
}
