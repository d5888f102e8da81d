/*
 * Dialog listing the countries held in the static SplashActivity.countryItems. Rows are built in
 * the same order as that list, so an adapter position is also an index into it. A pick closes the
 * dialog and posts a CountrySelectEvent with the country and its index to EventBus for the screen
 * that opened it.
 */
package com.thread.TURBO.ui.fragment.CountryLanguageSelection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thread.TURBO.R;
import com.thread.TURBO.model.CountryCode;
import com.thread.TURBO.ui.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import adapters.CountryCodeAdapter;
import events.CountrySelectEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The study's countries (SplashActivity.countryItems) to pick from. A pick is posted as a
 * CountrySelectEvent with its position in that list, and the picker closes.
 */
public class CountryListFragment extends DialogFragment implements CountryCodeAdapter.CountrySelectListener {

    public static CountryListFragment newInstance() {
        return new CountryListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_country_list, container, false);
        List<CountryCode> rows = new ArrayList<>();
        // The list is read each time the view is created, so it reflects the items as they stand
        // then.
        for (CountryItem item : SplashActivity.countryItems) {
            CountryCode row = new CountryCode();
            row.name = item.getName();
            row.code = item.getIsoCode2();
            // The picker shows countries, not phone prefixes, so no dial code is given.
            row.dial_code = "";
            rows.add(row);
        }
        RecyclerView list = view.findViewById(R.id.country_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new CountryCodeAdapter(getContext(), rows, this));
        return view;
    }

    @Override
    public void onCountrySelected(int pos) {
        // The position is checked against the current list, so a pick that no longer matches an
        // item is ignored rather than throwing.
        if (pos < 0 || pos >= SplashActivity.countryItems.size()) {
            return;
        }
        // The dialog is dismissed before posting, so it is already closing when a subscriber acts
        // on the event.
        dismiss();
        EventBus.getDefault().post(new CountrySelectEvent(SplashActivity.countryItems.get(pos), pos));
    }
}
