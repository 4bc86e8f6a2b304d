// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): image data of a bitmap image.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;

public class BitmapImageData extends ZLAndroidImageData {
    private final ZLBitmapImage image;

    private BitmapImageData(ZLBitmapImage image) {
        this.image = image;
    }

    public static BitmapImageData get(ZLBitmapImage image) {
        return image.Bitmap == null ? null : new BitmapImageData(image);
    }

    @Override
    protected Bitmap decode() {
        return image.Bitmap;
    }
}
