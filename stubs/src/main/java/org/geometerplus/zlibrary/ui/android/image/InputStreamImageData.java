// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): image data decoded from a stream image.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.geometerplus.zlibrary.core.image.ZLStreamImage;

public class InputStreamImageData extends ZLAndroidImageData {
    private final ZLStreamImage image;

    public InputStreamImageData(ZLStreamImage image) {
        this.image = image;
    }

    @Override
    protected Bitmap decode() {
        return BitmapFactory.decodeStream(image.inputStream());
    }
}
