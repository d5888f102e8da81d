/*
 * Lists cohorts by name and reports the one the user taps to a selection listener from the cohort
 * list screen. The arrow button and the whole row container run the same handler: it calls toSort
 * on the cohort and then passes it to the listener, and does nothing when no listener was given.
 * The list is held by reference, not copied, so the caller's changes show after a notify call.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applanga.android.Applanga;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.layout.CohortListFragment;

import java.util.List;

import org.talberia.backbone.model.Cohort;

public class CohortAdapter extends RecyclerView.Adapter<CohortAdapter.CohortViewHolder> {

    CohortListFragment.CohortSelectListener listener;
    private List<Cohort> cohorts;

    public CohortAdapter(List<Cohort> cohorts,
                         CohortListFragment.CohortSelectListener listener) {
        this.cohorts = cohorts;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CohortViewHolder holder, int position) {
        final Cohort cohort = cohorts.get(position);

        Applanga.setText(holder.nameView, cohort.cohortName);

        // Row and arrow taps behave alike, and toSort runs on every tap, so selecting the same
        // cohort twice calls it twice.
        holder.arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    cohort.toSort();
                    listener.onCohortSelected(cohort);
                }
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    cohort.toSort();
                    listener.onCohortSelected(cohort);
                }
            }
        });
    }

    @Override
    public CohortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cohort,
                parent,
                false);

        return new CohortViewHolder(listCardView);
    }

    @Override
    public int getItemCount() {
        return cohorts.size();
    }

    /**
     * Views are looked up once per inflated row and reused each time the row is bound to another
     * cohort.
     */
    public static class CohortViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageButton arrowButton;
        public LinearLayout container;

        public CohortViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.name);
            arrowButton = v.findViewById(R.id.btn_arrow);
            container = v.findViewById(R.id.lv);
        }
    }
}
