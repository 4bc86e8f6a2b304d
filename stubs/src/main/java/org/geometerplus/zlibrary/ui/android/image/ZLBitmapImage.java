// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): an image that is a bitmap already.
package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;

import org.geometerplus.zlibrary.core.image.ZLImage;

public class ZLBitmapImage implements ZLImage {
    public final Bitmap Bitmap;

    public ZLBitmapImage(Bitmap bitmap) {
        Bitmap = bitmap;
    }
}
