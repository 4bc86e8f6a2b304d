// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): decoded image data.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageData {
}
