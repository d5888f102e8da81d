// Stands for com.google.mlkit.vision.common.internal.ImageConvertUtils under the name the code uses; hands on to it.
package com.google.mlkit.vision.common.internal;

import android.graphics.Bitmap;

import com.google.mlkit.common.MlKitException;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    /** getInstance */
    public static a_2 f() {
        return INSTANCE;
    }

    /** getUpRightBitmap */
    public Bitmap g(ka.a_2 inputImage) throws MlKitException {
        return ImageConvertUtils.getInstance().getUpRightBitmap(inputImage.image);
    }
}
