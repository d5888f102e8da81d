/*
 * Assigns the progress view, image and title of ThankyouStepLayout by view ID, throwing with the
 * quoted field name if a view is missing or has the wrong type. unbind does nothing, so the fields
 * keep their references.
 */
package com.thread.TURBO.ui.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thread.TURBO.R;

public class ThankyouStepLayout_ViewBinding implements Unbinder {
   public ThankyouStepLayout_ViewBinding(ThankyouStepLayout thankyouStepLayout, View view) {
      thankyouStepLayout.mProgressBar = Utils.findRequiredView(view, R.id.progress, "field 'mProgressBar'");
      thankyouStepLayout.mImage = Utils.findRequiredViewAsType(view, R.id.image, "field 'mImage'", ImageView.class);
      thankyouStepLayout.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
   }

   @Override
   public void unbind() {
   }
}
