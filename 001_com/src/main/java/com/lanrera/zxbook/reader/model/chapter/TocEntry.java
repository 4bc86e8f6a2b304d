/*
 * One table-of-contents entry, whose paragraphIndex serves getPageIndex as the chapter's start
 * page.
 */
package com.lanrera.zxbook.reader.model.chapter;

public class TocEntry {
    public String title;
    public String chapterId;
    public String contentUrl;
    public int paragraphIndex;
    public EpubOnlineChapter chapter;
    public String href;
    public boolean free;
}
