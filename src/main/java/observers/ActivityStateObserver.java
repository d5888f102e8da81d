/*
 * Registers an application-wide lifecycle listener for one activity. It reports true to the
 * callback on each resume and false on each pause, and removes itself when that activity is
 * destroyed. Every activity's events reach the listener, so each handler first checks identity
 * against the observed activity.
 */
package observers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import callbacks.ResultCallback;

/**
 * Tells a screen when its activity leaves the foreground (false) and comes back (true), so that
 * edits still open in it can be kept before the user moves away.
 */
public final class ActivityStateObserver {

    private ActivityStateObserver() {
    }

    public static void observe(Activity activity, ResultCallback<Boolean> callback) {
        // Each call registers a new listener, so observing the same activity twice yields two
        // callbacks per event.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // == compares instances, so a recreated activity, e.g. after rotation, is a
                // different object and is not reported.
                if (resumed == activity) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onActivityPaused(Activity paused) {
                if (paused == activity) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // Unregistering here ends the listener along with the activity. Otherwise the
                // application would keep holding this listener and the activity and callback it
                // captures.
                if (destroyed == activity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }
        });
    }
}
