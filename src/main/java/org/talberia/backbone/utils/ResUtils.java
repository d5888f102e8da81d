/*
 * Reads images and text from the app's assets and resources. getDrawableFromAssets tries asset
 * paths first and falls back to a drawable resource looked up by name; readFile returns a whole
 * asset as UTF-8 text.
 */
package org.talberia.backbone.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResUtils {

    /** An asset image by path (with or without ".png"), else a drawable resource of that name; null if none. */
    public static Drawable getDrawableFromAssets(Context context, String name) {
        if (name == null) {
            return null;
        }
        // For name "icon" this tries "icon", then "icon.png"; the first asset that opens wins, and
        // try-with-resources closes its stream.
        for (String path : new String[]{name, name + ".png"}) {
            try (InputStream in = context.getAssets().open(path)) {
                return Drawable.createFromStream(in, null);
            } catch (IOException ignored) {
                // try the next name
            }
        }
        int id = getDrawableResourceId(context, name);
        // getIdentifier returns 0 when no drawable has that name, which becomes null here.
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }

    public static int getDrawableResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String readFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable asset reads as an empty string, never null.
            return "";
        }
    }
}
