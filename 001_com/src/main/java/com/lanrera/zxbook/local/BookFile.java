/*
 * Describes one candidate book file for the import list. Its path, display name, extension and
 * size come from the file system, and two flags track whether it is already imported or selected;
 * an imported file's selection cannot change.
 */
package com.lanrera.zxbook.local;

import java.io.File;

public class BookFile {
    public String name;
    public String extension;
    public String path;
    public long size;
    public boolean imported;
    public boolean selected;
    public long favorTime;
    public long bookId;

    public BookFile(String path) {
        this.path = path;
        File file = new File(path);
        String fileName = file.getName();
        // Splitting at the last dot, book.v2.txt gives name book.v2 and extension txt; a name with
        // no dot is used whole for both.
        int index = fileName.lastIndexOf(".");
        if (index < 0) {
            this.extension = fileName;
            this.name = fileName;
        } else {
            this.extension = fileName.substring(index + 1);
            this.name = fileName.substring(0, index);
        }
        this.size = file.length();
    }

    public BookFile(String name, String path) {
        this.name = name;
        this.path = path;
        File file = new File(path);
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        this.extension = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(fileName.lastIndexOf("."));
        this.size = file.length();
    }

    public void select() {
        if (!imported) {
            selected = true;
        }
    }

    public void deselect() {
        if (!imported) {
            selected = false;
        }
    }

    public boolean canSelect() {
        return !imported && !selected;
    }

    @Override
    public String toString() {
        return "BookFile{" +
                "name='" + name + '\'' +
                ", ext='" + extension + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", imported=" + imported +
                ", isSelected=" + selected +
                ", favorTime=" + favorTime +
                ", bookId=" + bookId +
                '}';
    }
}
