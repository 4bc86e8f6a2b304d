// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a paragraph of a model split into elements.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZLTextParagraphCursor {
    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9'\\-]+|\\s+|.");
    public final ZLTextModel Model;
    public final int Index;
    private final List<ZLTextElement> elements = new ArrayList<>();

    public ZLTextParagraphCursor(ZLTextModel model, int index) {
        Model = model;
        Index = index;
        if (index < 0 || index >= model.getParagraphsNumber()) {
            return;
        }
        ZLTextParagraph p = model.getParagraph(index);
        if (p.Kind == ZLTextParagraph.TITLE) {
            elements.add(new ZLTextTitleElement(p.Text));
        } else if (p.Kind == ZLTextParagraph.COVER) {
            ZLTextCoverElement cover = ZLTextCoverElement.Factory.Instance.create(p.Cover);
            if (cover != null) {
                elements.add(cover);
            }
        } else {
            Matcher m = WORD.matcher(p.Text);
            while (m.find()) {
                elements.add(new ZLTextWord(m.group().trim().isEmpty() ? " " : m.group()));
            }
        }
    }

    public int getParagraphLength() {
        return elements.size();
    }

    public ZLTextElement getElement(int index) {
        return elements.get(index);
    }

    public boolean isFirst() {
        return Index <= 0;
    }

    public boolean isLast() {
        return Index + 1 >= Model.getParagraphsNumber();
    }
}
