/*
 * Shows the learn sections in a list, or an empty-state label when there is nothing to list. On
 * view creation it builds a LearnPresenterImpl, attaches itself, binds its views and reads the
 * model. The adapter reports taps back through onSectionClicked, which hands the item to the
 * presenter. It always casts the host to MainActivity, so it must be hosted there.
 */
package com.thread.TURBO.ui.fragment.learn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thread.TURBO.R;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.ui.BaseFragment;
import com.thread.TURBO.ui.MainActivity;

import java.util.List;

public class LearnFragment extends BaseFragment implements LearnView {

    @BindView(R.id.tv_empty)
    TextView mEmptyTextView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private LearnPresenter presenter;

    /**
     * The host activity is passed as the Context that the presenter uses to start the next screen.
     */
    private void onSectionClicked(LearnModel.SectionItem sectionItem) {
        presenter.openSection(sectionItem,getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new LearnPresenterImpl();
        presenter.attachView(this);
        // Binding must come before the checks below, because they use both bound fields.
        ButterKnife.bind(this,view);

        // The label shows when there is no model, or when it has neither sections nor feedback.
        // Each getLearnModel call here reapplies localized titles when translation is on.
        if (presenter.getLearnModel(getActivity()) == null || (presenter.getLearnModel(getActivity()).getSections() == null && presenter.getLearnModel(getActivity()).getFeedback() == null))
            mEmptyTextView.setVisibility(View.VISIBLE);
        else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));

            List<LearnModel.SectionItem> sections = presenter.getLearnModel(getActivity()).getSections();
            // With feedback but no sections the label still shows. The adapter below then gets a
            // null or empty list and reports zero rows.
            if (sections == null || sections.isEmpty()) {
                mEmptyTextView.setVisibility(View.VISIBLE);
            }
            mRecyclerView.setAdapter(new LearnSectionAdapter(getContext(), sections,this::onSectionClicked));
        }
        ((MainActivity)requireActivity()).hideSlideView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_learn, container, false);
    }
}
