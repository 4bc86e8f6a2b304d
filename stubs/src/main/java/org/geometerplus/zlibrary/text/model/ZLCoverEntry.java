// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): what a book cover page shows.
package org.geometerplus.zlibrary.text.model;

public class ZLCoverEntry {
    private final String bookName, author, category, status, wordCount;

    public ZLCoverEntry(String bookName, String author, String category, String status, String wordCount) {
        this.bookName = bookName;
        this.author = author;
        this.category = category;
        this.status = status;
        this.wordCount = wordCount;
    }

    public String getBookName() { return bookName; }

    public String getAuthor() { return author; }

    public String getCategory() { return category; }

    public String getStatus() { return status; }

    public String getWordCount() { return wordCount; }
}
