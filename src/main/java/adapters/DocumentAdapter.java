/*
 * Turns each document into a row with its name and an action label taken from its mode, and sends
 * taps on that label to a select listener, which must be set before the first tap. With
 * localization on, names are swapped for translated strings and written back into the models. With
 * order flow on and an order status present, only some statuses let a tap through.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.ui.LanguageConfirmationActivity;

import java.util.List;

public class DocumentAdapter extends ArrayAdapter<DocumentModel> {

    private final Context context;
    private List<DocumentModel> documents;
    private DocumentSelectListener listener;

    public DocumentAdapter(Context context, List<DocumentModel> documents) {
        super(context, R.layout.layout_document_item, documents);
        this.context = context;
        this.documents = documents;
    }

    @Override
    public DocumentModel getItem(int position) {
        return documents.get(position);
    }

    public void setSelectListener(DocumentSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row and holder are built on every call; convertView is ignored and the holder is
        // not kept.
        DocumentViewHolder holder = new DocumentViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(R.layout.layout_document_item, parent, false);
        holder.nameView = rowView.findViewById(R.id.nameTV);
        holder.modeView = rowView.findViewById(R.id.modeTV);

        // Overwrites fileName in the model itself, using consentId plus "_consentName" as the key
        // and the current name as the fallback, so the translated name persists for later calls.
        if (LanguageConfirmationActivity.isLocalizationEnabled() && getItem(position).consentId!=null){
            getItem(position).fileName = Applanga.getString(getItem(position).consentId+"_consentName",getItem(position).fileName);
        }

        // Only the document whose name is exactly this English title gets the eula_document_name
        // translation.
        if (LanguageConfirmationActivity.isLocalizationEnabled() && getItem(position).fileName.equals("THREAD Study Application End User License Agreement")){
            getItem(position).fileName = Applanga.getString("eula_document_name",getItem(position).fileName);
        }


        Applanga.setText(holder.nameView,getItem(position).fileName);

        holder.modeView.setTag(position);
        holder.modeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentModel model = null;
                model = getItem((int) v.getTag());
                if (model != null) {
                    if((MainApp.dataProvider.isOrderFlowEnabled() && (getItem(position).orderStatus != null && !getItem(position).orderStatus.isEmpty())))
                    {
                        // Because && binds tighter than ||, the mode check applies only to
                        // INPROGRESS: COMPLETED or CREATED pass with any mode, INPROGRESS passes
                        // only with mode requestedsignature, and any other status drops the tap.
                        if(getItem(position).orderStatus.equalsIgnoreCase("COMPLETED") ||
                           getItem(position).orderStatus.equalsIgnoreCase("CREATED") ||
                           getItem(position).orderStatus.equalsIgnoreCase("INPROGRESS") && getItem(position).mode.equalsIgnoreCase("requestedsignature"))
                        {
                            listener.onDocumentSelected(model);
                        }

                    }
                    else {
                        // With order flow off, or a null or empty status, every tap reaches the
                        // listener.
                        listener.onDocumentSelected(model);
                    }
                }
            }
        });

        // Mode is matched case-insensitively; an unknown mode keeps the layout's own label.
        switch (getItem(position).mode.toLowerCase()) {
            case "signaturenotrequested":
                Applanga.setText(holder.modeView, R.string.label_view);
                break;
            case "requestedsignature":
                Applanga.setText(holder.modeView, R.string.label_sign);
                break;
            case "signedbyparticipant":
            case "signedbypi":
                holder.modeView.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
                Applanga.setText(holder.modeView, R.string.label_signed);
            default:
                break;
        }

        return rowView;
    }

    public interface DocumentSelectListener {
        void onDocumentSelected(DocumentModel document);
    }

    private static class DocumentViewHolder {
        TextView nameView;
        TextView modeView;
    }
}
