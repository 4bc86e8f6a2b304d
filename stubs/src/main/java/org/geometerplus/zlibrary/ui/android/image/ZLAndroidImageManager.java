// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): the image manager the Android side reads through.
package org.geometerplus.zlibrary.ui.android.image;

import org.geometerplus.zlibrary.core.image.ZLImageManager;

public final class ZLAndroidImageManager {
    public static ZLImageManager Instance() {
        return ZLImageManager.Instance();
    }
}
