// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): an image standing for another.
package org.geometerplus.zlibrary.core.image;

public abstract class ZLImageProxy implements ZLImage {
    public abstract ZLImage getRealImage();
}
