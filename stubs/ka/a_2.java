// Stands for com.google.mlkit.vision.common.InputImage (no public constructor) under the name the code uses; holds one.
package ka;

import android.media.Image;

import com.google.mlkit.vision.common.InputImage;

public final class a_2 {
    public final InputImage image;

    private a_2(InputImage image) {
        this.image = image;
    }

    /** InputImage.fromMediaImage */
    public static a_2 b(Image image, int rotationDegrees) {
        return new a_2(InputImage.fromMediaImage(image, rotationDegrees));
    }
}
