// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a text model, a list of paragraphs.
package org.geometerplus.zlibrary.text.model;

public interface ZLTextModel {
    int getParagraphsNumber();

    ZLTextParagraph getParagraph(int index);

    /** Characters in paragraphs 0..index together. */
    int getTextLength(int index);
}
