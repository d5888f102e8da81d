// Stands for the OpenTok Android SDK's BaseVideoRenderer (see Session): the renderer's style
// settings; STYLE_VIDEO_SCALE is the key, FIT and FILL its values.
package com.opentok.android;

import java.util.HashMap;
import java.util.Map;

public class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FIT = "STYLE_VIDEO_FIT";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    private final Map<String, String> styles = new HashMap<>();

    public void setStyle(String key, String value) {
        styles.put(key, value);
    }

    public String getStyle(String key) {
        return styles.get(key);
    }
}
