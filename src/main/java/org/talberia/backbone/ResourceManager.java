package org.talberia.backbone;

import android.content.Context;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** The study's JSON resources; the app's subclass names the files. */
public abstract class ResourceManager extends ResourcePathManager {

    public abstract Resource getTasksAndSchedules();

    public abstract Resource getTaskDefinition(String taskId);

    public abstract boolean isMultiConsentEnabled(Context context);

    /** A JSON file of the study, read into type. */
    public static class Resource<T> {
        private final ResourcePathManager paths;
        private final int type;
        private final String fileName;
        private final Class<T> modelClass;

        public Resource(ResourcePathManager paths, int type, String fileName, Class<T> modelClass) {
            this.paths = paths;
            this.type = type;
            this.fileName = fileName;
            this.modelClass = modelClass;
        }

        public String getAbsolutePath(Context context) {
            return paths.generateAbsolutePath(context, type, fileName);
        }

        /** The parsed file, or null when it is missing or unreadable. */
        public T create(Context context) {
            try (Reader reader = new InputStreamReader(new FileInputStream(getAbsolutePath(context)), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, modelClass);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
    }
}
