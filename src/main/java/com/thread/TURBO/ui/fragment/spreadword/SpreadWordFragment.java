/*
 * Builds the sharing screen. When its view is created it makes a new presenter, attaches itself,
 * binds its views, and then fills in a summary message and a list of share options from that
 * presenter. Tapping an option goes back through the presenter, which starts the matching share
 * intent with the host activity.
 */
package com.thread.TURBO.ui.fragment.spreadword;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.BaseFragment;

public class SpreadWordFragment extends BaseFragment implements SpreadWordView {

    @BindView(R.id.tv_spread_word_msg)
    TextView message;
    @BindView(R.id.rv_spread_word)
    RecyclerView recyclerView;
    private SpreadWordPresenter presenter;

    private void onShareOption(String optionKey) {
        presenter.shareVia(optionKey, getActivity());
    }

    private void setupViews() {
        // The summary is set only when present, so otherwise the layout's own text stays. The
        // presenter loads its sharing data on the first of these calls and reuses it after.
        if (presenter.getSocialSharing2(getContext()).getSummary() != null) {
            Applanga.setText(message, presenter.getSocialSharing2(getContext()).getSummary());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SpreadWordAdapter(getActivity(), presenter.getSharingOptions(getContext()), optionKey -> onShareOption(optionKey)));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spread_word, container, false);
        presenter = new SpreadWordPresenterImpl();
        presenter.attachView(this);
        // Binding has to happen before setupViews, because it fills message and recyclerView,
        // which setupViews uses. The presenter must also exist by then.
        ButterKnife.bind(this, view);
        setupViews();
        return view;
    }
}
