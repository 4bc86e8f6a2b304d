/*
 * Maps a ZLImage to image data the Android layer can use. Proxies are unwrapped recursively to
 * their real image, stream images are wrapped for reading, and bitmap images go through
 * BitmapImageData.get. Any other type, including null, yields null.
 */
package com.lanrera.zxbook.reader.image;

import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLImageData;
import org.geometerplus.zlibrary.core.image.ZLImageManager;
import org.geometerplus.zlibrary.core.image.ZLImageProxy;
import org.geometerplus.zlibrary.core.image.ZLStreamImage;
import org.geometerplus.zlibrary.ui.android.image.BitmapImageData;
import org.geometerplus.zlibrary.ui.android.image.InputStreamImageData;
import org.geometerplus.zlibrary.ui.android.image.ZLBitmapImage;

public final class ZLAndroidImageManager2 extends ZLImageManager {
	@Override
	public ZLImageData getImageData(ZLImage image) {
		if (image instanceof ZLImageProxy) {
			return getImageData(((ZLImageProxy)image).getRealImage());
		}

		if (image instanceof ZLStreamImage) {
			return new InputStreamImageData((ZLStreamImage)image);
		} else if (image instanceof ZLBitmapImage) {
			return BitmapImageData.get((ZLBitmapImage)image);
		} else {
			return null;
		}
	}
}
