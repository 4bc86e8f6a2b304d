/*
 * Fallback splitter that cuts a text file into numbered chapters of roughly 20480 bytes, ending
 * each cut at the next line break. parseChapters reads chunks of up to 20971520 bytes and passes
 * each to splitBySize with the running byte offset and chapter number. It declines when an earlier
 * parser already found chapters and reports headings for any sample. It never accepts its own
 * result, so ChapterFileParser returns it only as the kept fallback list.
 */
package com.lanrera.zxbook.reader.parse;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.IOUtil;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SizeChapterParser implements ChapterParser {


    @Override
    public List<LocalTextChapter> parseChapters(String path, String code, List<LocalTextChapter> chapters) throws IOException {
        // A non-empty earlier result makes this return null, and parseFile does not keep a null
        // list.
        if (chapters != null && !chapters.isEmpty()) {
            return null;
        }
        List<LocalTextChapter> newCreatedChapters = new ArrayList<>();
        InputStream inputStream = null;
        try {
            inputStream = FileUtil.openInputStream(path);
            // The value from available() serves as the file length for buffer sizing and progress.
            long length = inputStream.available();
            int chapterNo = 0;
            byte[] buffer = new byte[Math.min(20971520, (int) length)];
            long numberRead = 0;
            int[] reportedPercentage = new int[1];
            while (true) {
                int aRowCount = inputStream.read(buffer, 0, buffer.length);
                if (aRowCount <= 0) {
                    break;
                }
                // chapterNo carries across chunks, so chapter names keep counting up.
                chapterNo = splitBySize(path, code, newCreatedChapters, length, buffer, numberRead, chapterNo, aRowCount, reportedPercentage);
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
                numberRead += aRowCount;
                if (newCreatedChapters.size() > 0) {
                    newCreatedChapters.get(newCreatedChapters.size() - 1).end = numberRead;
                }
                System.gc();
                System.runFinalization();
            }
        } finally {
            IOUtil.closeQuietly(inputStream);
        }

        return newCreatedChapters;
    }

    /**
     * Cuts one chunk [0, aRowCount) into pieces, where startByte is the chunk-relative start of
     * the next piece and leftCount equals aRowCount minus startByte. Stored offsets are absolute,
     * with numberRead added. For example, with 50000 UTF-8 bytes and newlines at 20500 and 41100,
     * the pieces are 0-20500, 20500-41100 and 41100-50000.
     */
    private static int splitBySize(String path, String code, List<LocalTextChapter> collectedChapters, long length, byte[] buffer, long numberRead, int chapterNo, int aRowCount, int[] reportedPercentage) throws UnsupportedEncodingException {
        int startByte = 0;
        int leftCount = aRowCount;
        while (leftCount > 0) {
            chapterNo++;
            int readByteCount;
            if (leftCount > 20480) {
                // cut at the first line break after the size limit
                readByteCount = startByte + 20480;
                // UTF-16LE: stops at a 0x0A byte followed by a zero byte, so the cut points at the
                // newline's first byte.
                if (code.equals(Encoding.UTF16LE.getCharsetName())) {
                    while (readByteCount < aRowCount) {
                        if (buffer[readByteCount] == '\n' && readByteCount + 1 < aRowCount && buffer[readByteCount + 1] == 0) {
                            break;
                        }
                        readByteCount += 1;
                    }
                } else if (code.equals(Encoding.UTF16BE.getCharsetName())) {
                    // UTF-16BE: finds 0x0A preceded by a zero byte and steps back one, so the cut
                    // falls on the zero byte.
                    while (readByteCount < aRowCount) {
                        if (buffer[readByteCount] == '\n' && buffer[readByteCount - 1] == 0) {
                            readByteCount -= 1;
                            break;
                        }
                        readByteCount += 1;
                    }
                } else {
                    // Other charsets cut at the first 0x0A byte. With no newline before the chunk
                    // end, the piece runs to aRowCount.
                    while (readByteCount < aRowCount) {
                        if (buffer[readByteCount] == '\n') {
                            break;
                        }
                        readByteCount += 1;
                    }
                }


                LocalTextChapter chapter = new LocalTextChapter();
                chapter.name = "第" + chapterNo + "章";
                chapter.chapterId = collectedChapters.size() + chapter.name.hashCode();
                // Later pieces in a chunk start one byte past the cut when the charset name starts
                // with GBK, and on the cut byte otherwise.
                if (startByte == 0) {
                    chapter.start = numberRead + startByte;
                } else {
                    chapter.start = numberRead + startByte + (code.startsWith("GBK") ? 1 : 0);
                }
                chapter.end = numberRead + readByteCount;
                chapter.charset = code;
                chapter.originalPath = path;
                collectedChapters.add(chapter);
                leftCount -= (readByteCount - startByte);
                startByte = readByteCount;
            } else {
                LocalTextChapter chapter = new LocalTextChapter();
                chapter.name = "第" + chapterNo + "章";
                chapter.chapterId = collectedChapters.size() + chapter.name.hashCode();

                if (startByte == 0) {
                    chapter.start = numberRead + startByte;
                } else {
                    chapter.start = numberRead + startByte + (code.startsWith("GBK") ? 1 : 0);
                }
                chapter.end = numberRead + aRowCount;
                chapter.charset = code;
                chapter.originalPath = path;
                collectedChapters.add(chapter);
                leftCount = 0;
            }
            // Updates the logged percentage after each piece.
            reportProgress(length, collectedChapters, reportedPercentage);
        }
        return chapterNo;
    }

    /**
     * Same percentage logging as in RegexChapterParser, under a different tag.
     */
    private static void reportProgress(long totalBytes, List<LocalTextChapter> chapters, int[] lastReportedPercentage) {
        if (chapters != null && chapters.size() > 0 && totalBytes != 0) {
            int voidedSize = (int) (chapters.get(chapters.size() - 1).start * 100 / totalBytes);

            if (voidedSize > lastReportedPercentage[0]) {
                lastReportedPercentage[0] = voidedSize;
                Logger2.info("AbsParse", "checkLoadStates: " + voidedSize);
            }
        }
    }


    /**
     * Returns true for any sample, so parseFile runs this parser whenever its loop reaches it.
     */
    @Override
    public boolean hasChapterHeadings(String content) {
        return true;
    }

    /**
     * Returns false for every result, so parseFile only keeps this list as a fallback instead of
     * returning it at once.
     */
    @Override
    public boolean isAcceptable(List<LocalTextChapter> chapters, long fileSize) {
        return false;
    }

    /**
     * Charset names compared with the detected code in splitBySize. Only the two UTF-16 entries
     * are read there.
     */
    public enum Encoding {
        UTF8("UTF-8"),
        UTF16LE("UTF-16LE"),
        UTF16BE("UTF-16BE"),
        GBK("GBK");
        private String charsetName;

        Encoding(String charsetName) {
            this.charsetName = charsetName;
        }

        public String getCharsetName() {
            return this.charsetName;
        }
    }
}
