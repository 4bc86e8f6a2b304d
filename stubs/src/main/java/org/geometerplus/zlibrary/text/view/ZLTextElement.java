// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): an element of a paragraph.
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextElement {
}
