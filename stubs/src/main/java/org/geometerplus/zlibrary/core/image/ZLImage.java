// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): an image.
package org.geometerplus.zlibrary.core.image;

public interface ZLImage {
}
