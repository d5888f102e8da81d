/*
 * Ties ConnectivityManager's default-network callback to a LifecycleOwner. Each observe call
 * registers a new callback and removes it when the owner is destroyed. Network events arrive on a
 * background thread and are posted to the main looper before the listener sees them.
 */
package session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Tells a screen on its main thread when the device gains or loses its network, from the moment
 * it observes until the screen is destroyed.
 */
public class ConnectivityObserver {

    public interface Listener {
        void onChanged(Boolean isConnected);
    }

    private final ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ConnectivityObserver(Context context) {
        // Holding the application context keeps the observer from pinning an activity.
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void observe(LifecycleOwner owner, Listener listener) {
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Posting keeps listener code, such as view updates, on the main thread.
                mainHandler.post(() -> listener.onChanged(Boolean.TRUE));
            }

            @Override
            public void onLost(Network network) {
                mainHandler.post(() -> listener.onChanged(Boolean.FALSE));
            }
        };
        // If a default network already exists, the system calls onAvailable soon after this, so
        // the listener gets an initial true; with no network it hears nothing until one appears.
        connectivityManager.registerDefaultNetworkCallback(callback);
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner source) {
                // Unregistering on destroy keeps the callback from outliving the screen.
                connectivityManager.unregisterNetworkCallback(callback);
            }
        });
    }
}
