package com.thread.TURBO.ui;

import android.app.Dialog;

/** Base of the signed-in host screen: a study screen that may hold a dialog waiting to be shown. */
public class BaseActivity extends StudyBaseActivity {

    /** A dialog shown or queued on this screen; others wait while it is set. */
    public Dialog pendingDialog;
}
