package com.thread.TURBO.ui.layout.targetlesion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The outline of a target lesion photo, drawn over the camera preview of the next run so the
 * participant frames the lesion the same way. The lesion is taken as the pixels redder than the
 * photo's mean redness; its border is drawn white on a transparent PNG next to the photo.
 */
public final class LesionOutline {
    private static final int MAX_SIDE = 512;

    private LesionOutline() {
    }

    /** Writes the outline of the photo at imagePath; its path, or null when the photo can't be read. */
    public static String create(String imagePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(imagePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / MAX_SIDE);
        Bitmap photo = decode(imagePath, options);
        if (photo == null) {
            return null;
        }
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] redness = new float[pixels.length];
        float mean = 0;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            redness[i] = Color.red(p) - (Color.green(p) + Color.blue(p)) / 2f;
            mean += redness[i];
        }
        mean /= Math.max(1, pixels.length);
        int[] outline = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                if (redness[i] > mean && (x == 0 || y == 0 || x == width - 1 || y == height - 1
                        || redness[i - 1] <= mean || redness[i + 1] <= mean
                        || redness[i - width] <= mean || redness[i + width] <= mean)) {
                    outline[i] = Color.WHITE;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(outline, width, height, Bitmap.Config.ARGB_8888);
        File out = new File(new File(imagePath).getParentFile(), "outline-" + new File(imagePath).getName().replaceAll("\\.[^.]*$", "") + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            return null;
        }
        return out.getAbsolutePath();
    }

    private static Bitmap decode(String imagePath, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(imagePath))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
