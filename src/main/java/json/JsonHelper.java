package json;

import com.google.gson.Gson;

/** Reads JSON text into a model. */
public final class JsonHelper {

    private static final Gson GSON = new Gson();

    private JsonHelper() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
