// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): an image read from a stream.
package org.geometerplus.zlibrary.core.image;

import java.io.InputStream;

public abstract class ZLStreamImage implements ZLImage {
    public abstract InputStream inputStream();
}
