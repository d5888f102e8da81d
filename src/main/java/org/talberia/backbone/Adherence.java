/*
 * Declares three adherence operations, each given a Context: fetching, posting, and uploading one
 * task's result.
 */
package org.talberia.backbone;

import android.content.Context;

import org.talberia.backbone.result.TaskResult;

public interface Adherence {
    void getAdherence(Context context);

    void postAdherence(Context context);

    void uploadTaskAdherence(Context context, TaskResult taskResult);
}
