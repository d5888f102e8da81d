package org.talberia.backbone;

import android.content.Context;

import java.io.File;

/** Study files live under filesDir/<studyId>/<studyVersion>/. */
public abstract class ResourcePathManager {
    /** The study version whose files are in use; set when the study is loaded or switched. */
    public static String studyVersion;

    protected abstract String getStudyId();

    /** type names the kind of file (0 = a document); all kinds share the study's folder. */
    public String generateAbsolutePath(Context context, int type, String fileName) {
        File dir = new File(new File(context.getFilesDir(), String.valueOf(getStudyId())), String.valueOf(studyVersion));
        return new File(dir, fileName).getAbsolutePath();
    }
}
