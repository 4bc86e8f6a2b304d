// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): turns images into image data; the last one made is the instance.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageManager {
    private static ZLImageManager ourInstance;

    public static ZLImageManager Instance() {
        return ourInstance;
    }

    protected ZLImageManager() {
        ourInstance = this;
    }

    public abstract ZLImageData getImageData(ZLImage image);
}
