// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): image data that gives a bitmap.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;

import org.geometerplus.zlibrary.core.image.ZLImageData;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;

public abstract class ZLAndroidImageData extends ZLImageData {
    protected abstract Bitmap decode();

    private Bitmap bitmap;

    /** The bitmap scaled down to fit maxSize, unless scaling is OriginalSize. */
    public Bitmap getBitmap(ZLPaintContext.Size maxSize, ZLPaintContext.ScalingType scaling) {
        if (bitmap == null) {
            bitmap = decode();
        }
        if (bitmap == null || scaling == ZLPaintContext.ScalingType.OriginalSize || maxSize == null
                || bitmap.getWidth() <= maxSize.Width && bitmap.getHeight() <= maxSize.Height) {
            return bitmap;
        }
        float k = Math.min((float) maxSize.Width / bitmap.getWidth(), (float) maxSize.Height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * k)), Math.max(1, (int) (bitmap.getHeight() * k)), true);
    }
}
