// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): the soul of an image region (this stand-in lays out no images).
package org.geometerplus.zlibrary.text.view;

public class ZLTextImageRegionSoul extends ZLTextRegion.Soul {
    public ZLTextImageRegionSoul(int paragraphIndex, int elementIndex) {
        super(paragraphIndex, elementIndex, elementIndex);
    }
}
