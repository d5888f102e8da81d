package com.thread.TURBO.ui.fragment.CountryLanguageSelection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.thread.TURBO.R;
import com.thread.TURBO.model.LanguageDataModel;
import com.thread.TURBO.ui.SplashActivity;

import java.util.ArrayList;

import adapters.LanguageAdapter;
import adapters.LanguageSelectListener;
import events.LanguageSelectEvent;
import prefs.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

/**
 * The languages offered (SplashActivity.languageItems) as radio rows. Picking another language
 * than the saved one posts a LanguageSelectEvent with its position and closes the picker; the
 * adapter also reports the saved language when it binds its row, which changes nothing.
 */
public class LanguageListFragment extends DialogFragment implements LanguageSelectListener {

    public static LanguageListFragment newInstance() {
        return new LanguageListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_language_list, container, false);
        ArrayList<LanguageDataModel> rows = new ArrayList<>();
        for (LanguageItem item : SplashActivity.languageItems) {
            LanguageDataModel row = new LanguageDataModel();
            row.id = item.getLanguageId();
            row.languageName = item.getDisplayName();
            rows.add(row);
        }
        ListView list = view.findViewById(R.id.language_list);
        list.setAdapter(new LanguageAdapter(rows, getContext(), this));
        return view;
    }

    @Override
    public void onLanguageSelected(int pos) {
        LanguageItem language = SplashActivity.languageItems.get(pos);
        if (language.getLanguageId().equals(PreferenceStore.getPreferences(true).getString("languageId", "")) || isRemoving()) {
            return;
        }
        dismiss();
        EventBus.getDefault().post(new LanguageSelectEvent(language, pos));
    }
}
