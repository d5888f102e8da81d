/*
 * Shows marketplace apps with name and logo, and for each one either a connect button or a
 * connected state with a disconnect control, chosen by the app's connected flag. Taps go to an
 * action listener: connect passes the app's connect URL, disconnect passes its disconnect URL and
 * display name. The listener must be set with setListener before a tap, since the click handlers
 * call it directly.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.squareup.picasso.Picasso;
import com.thread.TURBO.R;
import com.thread.TURBO.model.validic.ValidicMarketplaceApp;

import java.util.List;

public class ValidicAppAdapter extends ArrayAdapter<ValidicMarketplaceApp> {

    private final Context context;
    private List<ValidicMarketplaceApp> apps;
    private AppActionListener listener;

    public ValidicAppAdapter(Context context, List<ValidicMarketplaceApp> apps) {
        super(context, R.layout.layout_validic_connect, apps);
        this.context = context;
        this.apps = apps;
    }

    private void onDisconnectClicked(ValidicMarketplaceApp app, View view){
        listener.onDisconnect(app.disconnect_url, app.display_name);
    }

    private void onConnectClicked(ValidicMarketplaceApp app, View view){
        listener.onConnect(app.connect_url);
    }

    @Override
    public ValidicMarketplaceApp getItem(int position) {
        return apps.get(position);
    }

    public void setListener(AppActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A new row is inflated on every call whatever convertView holds, and both states use the same
     * layout with sections shown or hidden.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppViewHolder holder = new AppViewHolder();
        View rowView = convertView;
        LayoutInflater inflater = LayoutInflater.from(context);
        ValidicMarketplaceApp app = getItem(position);

        // For a null entry convertView is returned as it came in.
        if (app != null) {
            if(app.connected){
                rowView = inflater.inflate(R.layout.layout_validic_connect, parent, false);
                rowView.findViewById(R.id.connectedBtn).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.connectBtn).setVisibility(View.GONE);
                rowView.findViewById(R.id.disconnect).setVisibility(View.VISIBLE);
                holder.disconnectView = rowView.findViewById(R.id.disconnect);
                // The lambda captures this row's app, so a tap acts on the app that was bound when
                // the row was built.
                holder.disconnectView.setOnClickListener(view -> ValidicAppAdapter.this.onDisconnectClicked(app, view));
            }else{
                rowView = inflater.inflate(R.layout.layout_validic_connect, parent, false);
                rowView.findViewById(R.id.connectedBtn).setVisibility(View.GONE);
                rowView.findViewById(R.id.connectBtn).setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.disconnect).setVisibility(View.GONE);
                holder.connectButton = rowView.findViewById(R.id.connectBtn);
                holder.connectButton.setOnClickListener(view -> ValidicAppAdapter.this.onConnectClicked(app, view));
            }

            holder.nameView = rowView.findViewById(R.id.device_name);
            holder.logoView = rowView.findViewById(R.id.icon);

            Applanga.setText(holder.nameView, app.display_name);

            Picasso.get().load("https:" + app.logo_url).into(holder.logoView);
        }

        return rowView;
    }

    private static class AppViewHolder {
        TextView nameView;
        ImageView logoView;
        TextView disconnectView;
        Button connectButton;
    }

    public interface AppActionListener {
        void onConnect(String url);
        void onDisconnect(String url, String name);
    }
}
