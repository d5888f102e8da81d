/*
 * Lists languages as rows with a radio button and reports taps, by position, to a language select
 * listener. Rows are recycled through convertView, with the holder kept in the view tag. A
 * language id saved in preferences overrides each item's checked flag when its row is drawn, and
 * drawing the saved language's row also calls the listener, so that selection is reported whenever
 * the row is bound, not only on taps.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.model.LanguageDataModel;

import java.util.ArrayList;

import prefs.PreferenceStore;

public class LanguageAdapter  extends ArrayAdapter {

    private ArrayList<LanguageDataModel> languages;
    LanguageSelectListener listener;

    /**
     * The raw list is kept by reference and read back as LanguageDataModel, so it must hold only
     * that type.
     */
    public LanguageAdapter(ArrayList data, Context context, LanguageSelectListener listener) {
        super(context, R.layout.language_item_row, data);
        this.languages = data;
        this.listener = listener;
    }

    @Override
    public LanguageDataModel getItem(int position) {
        return languages.get(position);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // view lookup cache stored in tag
        final LanguageViewHolder viewHolder;

        final View result;

        // A new row is inflated only when there is no view to recycle; otherwise the holder saved
        // in its tag is reused.
        if (convertView == null) {

            viewHolder = new LanguageViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.language_item_row, parent, false);
            viewHolder.nameView =  convertView.findViewById(R.id.txtName);
            viewHolder.radioButton = convertView.findViewById(R.id.checkBox);


            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LanguageViewHolder) convertView.getTag();
            result=convertView;
        }

        LanguageDataModel item = getItem(position);

        Applanga.setText(viewHolder.nameView, item.languageName);
        viewHolder.radioButton.setChecked(item.checked);

        SharedPreferences mPrefs = PreferenceStore.getPreferences(true);
        String lang_id = mPrefs.getString("languageId", "");
        // An empty saved id leaves each item's own checked flag in force; a non-empty id checks
        // only the matching item and writes the result back into each bound model.
        if(!lang_id.equals("")) {
            if(lang_id.equals(item.id)){
                viewHolder.radioButton.setChecked(true);
                item.checked = true;
                listener.onLanguageSelected(position);
            }else{
                viewHolder.radioButton.setChecked(false);
                item.checked = false;
            }
        }




        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onLanguageSelected(position);
            }
        });


        result.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onLanguageSelected(position);
            }
        });

        return result;
    }

    private static class LanguageViewHolder {
        TextView nameView;
        RadioButton radioButton;
    }

}
