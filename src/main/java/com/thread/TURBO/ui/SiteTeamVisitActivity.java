package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;

import com.thread.TURBO.task.SiteTeamVisitTask;

/** Runs a SiteTeamVisitTask: the office address or the phone number of a site-team visit. */
public class SiteTeamVisitActivity extends TeleHealthActivity {

    public static Intent newIntent(Context context, SiteTeamVisitTask task) {
        Intent intent = new Intent(context, SiteTeamVisitActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }
}
