/*
 * Assigns VideoStepLayout's next button and its WebView, the latter under the iv_video ID, from a
 * layout view; both lookups are required and throw if the view is missing or has another type.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;

import com.thread.TURBO.R;

import butterknife.internal.Utils;

public class VideoStepLayout_ViewBinding implements Unbinder {
    @Override
    public void unbind() {
    }
    public VideoStepLayout_ViewBinding(VideoStepLayout target, View source) {
        target.mBtNext = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'mBtNext'", Button.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.iv_video, "field 'webView'", WebView.class);
    }
}
