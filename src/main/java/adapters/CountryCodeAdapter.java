/*
 * Shows country entries with name, ISO code, dial code and flag, and reports a tap on a row to a
 * listener as that row's position. The click handler is set once per holder rather than on each
 * bind, so it reads the adapter position at tap time instead of a position captured when the row
 * was bound.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.model.CountryCode;

import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> {

    private  CountrySelectListener listener;
    private LayoutInflater inflater;
    private List<CountryCode> countries;

    /**
     * The inflater is built once from the given context and reused for every row.
     */
    public CountryCodeAdapter(Context context, List<CountryCode> countries,  CountrySelectListener listener) {
        inflater = LayoutInflater.from(context);
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        // The name line joins name and code, for example name "Norway" and code "NO" give "Norway
        // (NO)".
        Applanga.setText(holder.nameView,countries.get(position).name + " ("+countries.get(position).code+")");
        Applanga.setText(holder.codeView,countries.get(position).dial_code);
        holder.flagView.setImageDrawable(countries.get(position).imageFile);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listCardView = inflater.inflate(R.layout.country_flag_adapter_view, parent, false);

        return new CountryViewHolder(listCardView);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        AppCompatTextView codeView;
        AppCompatImageView flagView;
        RelativeLayout container;

        public CountryViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.country_name);
            codeView = v.findViewById(R.id.country_code);
            container = v.findViewById(R.id.container_flag_text);
            flagView = v.findViewById(R.id.flag_icon);

            // The listener must be non-null; getAdapterPosition gives RecyclerView.NO_POSITION
            // (-1) if the row left the adapter before the tap was handled.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCountrySelected(getAdapterPosition());
                }
            });
        }
    }

    public interface CountrySelectListener {
        void onCountrySelected(int pos);
    }
}
