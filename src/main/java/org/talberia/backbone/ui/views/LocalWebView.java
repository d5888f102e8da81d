/*
 * A WebView for local pages that can show the page's JavaScript alert() calls as native dialogs.
 * The two constructors pass straight to WebView, so it can be built in code or inflated from XML.
 * setCustomChromeClient replaces any chrome client set before it.
 */
package org.talberia.backbone.ui.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** A WebView for the app's own HTML (labels, questions). */
public class LocalWebView extends WebView {

    public LocalWebView(Context context) {
        super(context);
    }

    public LocalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page's JavaScript alerts as dialogs of activity. */
    public void setCustomChromeClient(final Activity activity) {
        // Returning true tells WebView the alert is handled here, and the page waits for an
        // answer, so both OK (confirm) and a cancel by back or outside tap must answer result.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setOnCancelListener(dialog -> result.cancel())
                        .show();
                return true;
            }
        });
    }
}
