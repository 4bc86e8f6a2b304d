/*
 * Builds a single synthetic cover chapter for the reader. The constructor loads the folder, file
 * name, title, author and version into the CoverTextModel instance, wraps that model in a
 * paragraph cursor, and records one page holding one paragraph. The chapter id is 0 and its name
 * comes from a string resource. prepare does nothing, so this fixed page survives it, and
 * getPageEnd returns null.
 */
package com.lanrera.zxbook.reader.model.text;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.AbstractChapter;
import com.lanrera.zxbook.reader.render.CoverTextModel;
import com.lanrera.zxbook.utils.ResourceUtil;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

/**
 * 封面章节
 */
public class CoverBook extends AbstractChapter implements TextModelProvider {
    private String folder;
    private String fileName;
    private ZLTextModel textModel;
    private ZLTextParagraphCursor paragraphCursor;

    public CoverBook(String folder, String fileName, String title, String author, String version) {
        this.folder = folder;
        this.fileName = fileName;
        setChapterId(0);
        setChapterName(ResourceUtil.getString(R.string.reader_cover_name));
        // Keeps the instance that getInstance returns as the text model, so the cursor at
        // paragraph 0 reads the cover just loaded.
        CoverTextModel coverTextModel = CoverTextModel.getInstance();
        coverTextModel.load(folder, fileName, title, author, version);
        textModel = coverTextModel;
        paragraphCursor = new ZLTextParagraphCursor(coverTextModel, 0);
        // The page starts at chapter 0 with its other fields left at their defaults; it ends at
        // the last-page position that chapterLastPage builds for chapter 0.
        ReadPosition startPosition = new ReadPosition();
        startPosition.chapterId = 0;
        ReadPosition endPosition = ReadPosition.chapterLastPage(0);

        setChapterIndex(250);

        PageInfo pageInfo = new PageInfo();
        pageInfo.setStartPosition(startPosition);
        pageInfo.setEndPosition(endPosition);
        getPages().add(pageInfo);

        // The one paragraph spans paragraph 0 from element 0 to element 1, with character 0 at
        // both ends.
        ParagraphInfo paragraphInfo = new ParagraphInfo();

        ReadPosition paragraphStartPosition = new ReadPosition();
        paragraphStartPosition.paragraphIndex = 0;
        paragraphStartPosition.elementIndex = 0;
        paragraphStartPosition.charIndex = 0;
        paragraphInfo.setStartPosition(paragraphStartPosition);
        ReadPosition paragraphEndPosition = new ReadPosition();
        paragraphEndPosition.paragraphIndex = 0;
        paragraphEndPosition.elementIndex = 1;
        paragraphEndPosition.charIndex = 0;
        paragraphInfo.setEndPosition(paragraphEndPosition);
        pageInfo.getParagraphs().add(paragraphInfo);
    }

    @Override
    public ZLTextModel getTextModel() {
        return textModel;
    }

    @Override
    public void setTextModel(ZLTextModel textModel) {
        this.textModel = textModel;
    }

    @Override
    public ZLTextParagraphCursor getParagraphCursor() {
        return paragraphCursor;
    }

    @Override
    public void setParagraphCursor(ZLTextParagraphCursor paragraphCursor) {
        this.paragraphCursor = paragraphCursor;
    }

    /**
     * Joins the folder and the file name with a dot, so folder "x" and file "y" give "x.y".
     */
    public String getKey() {
        return folder + "." + fileName;
    }

    @Override
    public void prepare() {

    }

    @Override
    public ReadPosition getPageEnd(ReadPosition start) {
        return null;
    }
}
