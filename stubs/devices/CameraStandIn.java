// Stands for the device camera (CameraX capture) and the ML Kit barcode scanner where neither can
// run (Robolectric has no camera): it hands a step layout the photo file the camera would have
// written, or the code the scanner would have read, through the callbacks CameraX and ML Kit call
// in the layout once a capture is saved or a barcode is read.
package devices;

import com.thread.TURBO.utils.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class CameraStandIn {
    private CameraStandIn() {
    }

    /**
     * A photo taken: the frame (the picture in the given file) is written to the file the layout
     * names for its capture, and the layout's saved-callback gets that file.
     */
    public static void deliverPhoto(Object layout, File frame) {
        String type = layout.getClass().getSimpleName();
        File photo;
        switch (type) {
            case "PsoriasisPhotoLayoutSkinTracker":
                photo = write(frame, new File(Util.getFilePath() + "skinTracker/", (String) call(layout, "getCurrentNameConvention", new Class[0])));
                // the saved-callback sets imagePath and saves the result
                set(layout, "imagePath", photo.getAbsolutePath());
                call(layout, "saveImageResult", new Class[0]);
                break;
            case "PhotoLayoutTargetLesion":
                photo = write(frame, new File(Util.getFilePath() + "skinTracker/", (String) call(layout, "getCurrentNameConvention", new Class[0])));
                call(layout, "onPhotoSaved", new Class[]{File.class}, photo);
                break;
            case "ImageCaptureStepLayout":
                Object step = call(layout, "getStep", new Class[0]);
                String folder = (String) call(step, "getFolderName", new Class[0]);
                photo = write(frame, new File(Util.getFilePath() + "/" + folder + "/", get(layout, "fileName") + ".jpeg"));
                // the layout's state after a capture, then the saved-callback
                call(layout, "setCaptureState", new Class[]{Boolean.class}, Boolean.TRUE);
                call(layout, "onFileSaved", new Class[]{File.class}, photo);
                break;
            default:
                throw new IllegalArgumentException("No camera in " + type);
        }
    }

    /** A code read by the barcode scanner (its raw value, a URL for a QR answer). */
    public static void deliverCode(Object layout, String rawValue) {
        call(layout, "onUrlDetected", new Class[]{String.class}, rawValue);
    }

    private static File write(File frame, File target) {
        try {
            target.getParentFile().mkdirs();
            Files.copy(frame.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return target;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method method = findMethod(target.getClass(), name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
