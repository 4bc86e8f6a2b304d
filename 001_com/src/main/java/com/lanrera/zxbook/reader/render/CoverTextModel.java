package com.lanrera.zxbook.reader.render;

import org.geometerplus.zlibrary.text.model.ZLCoverEntry;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The text model of one chapter (title paragraph, then text paragraphs) or of the book cover.
 * getInstance gives a new model on every call, so each chapter keeps its own text while a
 * neighbour is loaded.
 */
public class CoverTextModel implements ZLTextModel {
    private final List<ZLTextParagraph> paragraphs = new ArrayList<>();
    private final List<Integer> lengths = new ArrayList<>();

    public static CoverTextModel getInstance() {
        return new CoverTextModel();
    }

    /** The cover: book name, author, category, status and word count, as the cover element shows them. */
    public void load(String bookName, String author, String category, String status, String wordCount) {
        paragraphs.clear();
        lengths.clear();
        add(new ZLTextParagraph(ZLTextParagraph.COVER, bookName, new ZLCoverEntry(bookName, author, category, status, wordCount)));
    }

    public void setTitle(String title) {
        add(new ZLTextParagraph(ZLTextParagraph.TITLE, title, null));
    }

    public void addParagraph(String text) {
        add(new ZLTextParagraph(ZLTextParagraph.TEXT, text, null));
    }

    private void add(ZLTextParagraph paragraph) {
        paragraphs.add(paragraph);
        lengths.add((lengths.isEmpty() ? 0 : lengths.get(lengths.size() - 1)) + paragraph.Text.length());
    }

    @Override
    public int getParagraphsNumber() {
        return paragraphs.size();
    }

    @Override
    public ZLTextParagraph getParagraph(int index) {
        return paragraphs.get(index);
    }

    @Override
    public int getTextLength(int index) {
        return index < 0 || lengths.isEmpty() ? 0 : lengths.get(Math.min(index, lengths.size() - 1));
    }
}
