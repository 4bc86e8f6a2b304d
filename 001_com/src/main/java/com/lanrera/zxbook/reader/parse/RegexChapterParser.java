/*
 * Splits a text file into chapters at lines matching one regular expression. hasChapterHeadings
 * checks a sample for at least three matches. parseChapters then reads the whole file in chunks of
 * up to 20971520 bytes and decodes each one, carrying a split trailing character into the next.
 * collectChapters turns matches into LocalTextChapter records whose start and end are absolute
 * byte offsets, while length counts characters. The chapter list is shared across chunks: the last
 * chapter stays open and the next chunk extends it. isAcceptable rejects results whose chapters
 * are too large on average or individually.
 */
package com.lanrera.zxbook.reader.parse;

import android.util.TimingLogger;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.IOUtil;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexChapterParser implements ChapterParser {
    /**
     * Compiled with MULTILINE at each use, so ^ and $ match at line boundaries inside a chunk.
     */
    String pattern;
    int priority;

    public RegexChapterParser(String pattern, int priority) {
        this.pattern = pattern;
        this.priority = priority;
    }

    String getPattern() {
        return pattern;
    }

    @Override
    public boolean hasChapterHeadings(String content) {
        Pattern pat = Pattern.compile(pattern, Pattern.MULTILINE);
        Matcher mat = pat.matcher(content);
        // at least three headings must be found in the sample
        int foundCount = 0;
        // Counting stops at three. A sample with two matches gives false, and one with fifty gives
        // true after three finds.
        while (mat.find() && foundCount < 3) {
            foundCount++;
        }
        return foundCount == 3;
    }
    @Override
    public List<LocalTextChapter> parseChapters(String chapterPath, String code, List<LocalTextChapter> chapters) throws IOException {
        List<LocalTextChapter> foundChapters = new ArrayList<>();
        InputStream inputStream = null;
        try {
            inputStream = FileUtil.openInputStream(chapterPath);
            // The value from available() serves as the file length for buffer sizing and progress
            // percentages.
            long length = inputStream.available();
            Pattern pat = Pattern.compile(pattern, Pattern.MULTILINE);
            int read;
            // A file smaller than 20971520 bytes is read as a single chunk of its own length.
            byte[] buffer = new byte[Math.min(20971520, (int) length)];
            long numberRead = 0;
            int[] reportedPercentage = new int[1];
            // A character cut at the chunk end is left undecoded and carried to the next chunk's
            // start, so byte offsets stay right across the boundary.
            CharsetDecoder decoder = Charset.forName(code).newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
            int carried = 0;
            while ((read = inputStream.read(buffer, carried, buffer.length - carried)) > 0) {
                ByteBuffer bytes = ByteBuffer.wrap(buffer, 0, carried + read);
                CharBuffer chars = CharBuffer.allocate(carried + read);
                // With endOfInput false, an incomplete trailing byte sequence stays in the input
                // buffer instead of being replaced.
                decoder.decode(bytes, chars, false);
                chars.flip();
                String content = chars.toString();
                // numberRead is the file offset of the chunk's first byte, which collectChapters
                // uses to recognise the first chunk.
                collectChapters(chapterPath, foundChapters, length, numberRead, content, code, pat, reportedPercentage);
                // collectChapters returns early when interrupted. Throwing here keeps a partial
                // list from being returned.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
                // position() counts only decoded bytes. For example, a 3-byte UTF-8 character
                // starting at the last byte leaves 1 byte remaining, which moves to index 0 so the
                // next read fills from index 1.
                numberRead += bytes.position();
                carried = bytes.remaining();
                System.arraycopy(buffer, bytes.position(), buffer, 0, carried);
                // The open chapter is stretched to the chunk boundary. In the next chunk, the text
                // before its next heading is appended to it.
                if (foundChapters.size() > 0) {
                    foundChapters.get(foundChapters.size() - 1).end = numberRead;
                }
                System.gc();
                System.runFinalization();
            }
        } finally {
            IOUtil.closeQuietly(inputStream);
        }

        Logger2.info("ChapterParse", "parse: finish: " + getPattern());
        return foundChapters;
    }


    /**
     * Scans one decoded chunk and updates the shared list. end is the character index in content
     * up to which text has been assigned. Text before the chunk's first match becomes a preface in
     * the first chunk, or is appended to the chapter left open. Later matches close the open
     * chapter with the gap text and open a new one. After the loop, the remaining characters are
     * added to the last chapter's length.
     */
    private static void collectChapters(String path, List<LocalTextChapter> collectedChapters,
                                 long length, long numberRead, String content, String code, Pattern pat, int[] reportedPercentage) throws UnsupportedEncodingException {
        final TimingLogger timings = new TimingLogger("ChapterParse", "parse content");
        Matcher mat = pat.matcher(content);
        int end = 0;
        timings.addSplit("match");
        while (mat.find()) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            timings.addSplit("find start");
            String group = mat.group();
            int nameBytesCount = group.getBytes(code).length;
            int start = mat.start();
            // The first match with text before it. end stays 0 until some text has been assigned
            // in this chunk.
            if (end == 0 && start != 0) {
                String text1 = content.substring(end, start);
                timings.addSplit("find substr");
                end += text1.length();
                // At the start of the file with no chapters yet, text before the first heading
                // becomes the preface "序章". It is kept only if it spans more than 4 bytes.
                if (numberRead == 0 && collectedChapters.size() == 0) {
                    LocalTextChapter prefaceChapter = new LocalTextChapter();
                    prefaceChapter.name = "序章";
                    prefaceChapter.charset = code;
                    prefaceChapter.originalPath = path;
                    prefaceChapter.chapterId = collectedChapters.size() + prefaceChapter.name.hashCode();
                    prefaceChapter.length = text1.length();
                    prefaceChapter.start = 0;
                    prefaceChapter.end = text1.getBytes(code).length;

                    if(prefaceChapter.end - prefaceChapter.start > 4) {
                        collectedChapters.add(prefaceChapter);
                    }

                    LocalTextChapter chapter2 = new LocalTextChapter();
                    chapter2.name = trimWhitespace(group);

                    chapter2.charset = code;
                    chapter2.originalPath = path;
                    chapter2.chapterId = collectedChapters.size() + chapter2.name.hashCode();
                    // The new chapter begins at its heading's byte offset. Its end stays 0 until
                    // the next match, and that marks it as still needing to skip the heading
                    // bytes.
                    chapter2.start = prefaceChapter.end;

                    chapter2.nameByteLength = nameBytesCount;
                    collectedChapters.add(chapter2);
                } else {
                    // Text before a later chunk's first heading belongs to the chapter the
                    // previous chunk left open, whose end was already set to the chunk boundary.
                    LocalTextChapter chapter1 = collectedChapters.get(collectedChapters.size() - 1);
                    if (chapter1.end == 0) {
                        chapter1.start += chapter1.nameByteLength;
                    }
                    chapter1.length += text1.length();
                    chapter1.end += text1.getBytes(code).length;
                    if (chapter1.end - chapter1.start < 100) {
                        continue;
                    }
                    LocalTextChapter chapter2 = new LocalTextChapter();
                    chapter2.name = trimWhitespace(group);
                    chapter2.charset = code;
                    chapter2.originalPath = path;
                    chapter2.chapterId = collectedChapters.size() + chapter2.name.hashCode();
                    chapter2.start = chapter1.end;
                    chapter2.nameByteLength = nameBytesCount;
                    collectedChapters.add(chapter2);
                }
            } else if (collectedChapters.size() != 0) {
                String text1 = content.substring(end, start);
                timings.addSplit("find substr");
                end += text1.length();
                LocalTextChapter chapter1 = collectedChapters.get(collectedChapters.size() - 1);
                // An end of 0 (new chapter) is recomputed from start, and the heading bytes are
                // skipped. Otherwise, including a chapter carried over, the gap text is
                // appended.
                if (chapter1.end == 0) {
                    // The gap runs from the previous heading to this one, so start + gap bytes
                    // covers heading and body. Advancing start by nameByteLength then leaves only
                    // the body.
                    chapter1.end = chapter1.start + text1.getBytes(code).length;
                    chapter1.length = text1.length();
                    chapter1.start += chapter1.nameByteLength;
                } else {
                    chapter1.end += text1.getBytes(code).length;
                    chapter1.length += text1.length();
                }

                // A body under 100 bytes opens no new chapter. For example, a 60-byte body keeps
                // this heading inside the open chapter, and the next gap is appended to it.
                if (chapter1.end - chapter1.start < 100) {
                    continue;
                }
                timings.addSplit("find before new");

                LocalTextChapter chapter2 = new LocalTextChapter();
                chapter2.name = trimWhitespace(group);

                chapter2.charset = code;
                chapter2.originalPath = path;
                chapter2.chapterId = collectedChapters.size() + chapter2.name.hashCode();
                chapter2.start = chapter1.end;

                chapter2.nameByteLength = nameBytesCount;
                collectedChapters.add(chapter2);
                timings.addSplit("find after new");
            } else {
                // Reached with an empty list only when the match is at index 0 of the chunk. The
                // chapter is placed at byte 0 with its end left at 0.
                LocalTextChapter chapter = new LocalTextChapter();
                chapter.name = trimWhitespace(group);
                chapter.charset = code;
                chapter.originalPath = path;
                chapter.chapterId = collectedChapters.size() + chapter.name.hashCode();
                chapter.start = 0;
                chapter.nameByteLength = nameBytesCount;
                collectedChapters.add(chapter);
            }
            timings.addSplit("find");
            reportProgress(length, collectedChapters, reportedPercentage);
        }
        // A last chapter with no end yet skips its heading bytes now. parseChapters then sets its
        // end to the chunk boundary.
        if (!collectedChapters.isEmpty()) {
            LocalTextChapter last = collectedChapters.get(collectedChapters.size() - 1);
            if (last.end == 0) {
                last.start += last.nameByteLength;
            }
            last.length += content.length() - end;
        }
        timings.addSplit("end");
        timings.dumpToLog();

    }

    /**
     * Logs the last chapter's start as a percentage of the file, only when it rises. The
     * one-element array carries the previous value between calls. For example, start 1,500,000 of
     * 6,000,000 bytes logs 25.
     */
    private static void reportProgress(long totalBytes, List<LocalTextChapter> chapters, int[] lastReportedPercentage) {
        if (chapters != null && chapters.size() > 0 && totalBytes != 0) {
            int voidedSize = (int) (chapters.get(chapters.size() - 1).start * 100 / totalBytes);

            if (voidedSize > lastReportedPercentage[0]) {
                lastReportedPercentage[0] = voidedSize;
                Logger2.info("ChapterParse", "checkLoadStates: " + voidedSize);
            }
        }
    }

    /**
     * Strips whitespaceChars from both ends, which String.trim would not do for the ideographic
     * space. The same instance is returned when nothing is stripped, and "" when every character
     * is whitespace.
     */
    public static String trimWhitespace(String str) {
        char[] chars = str.toCharArray();
        int length = str.length();
        int start = 0;
        int end = length;

        while (start < length && ChapterFileParser.whitespaceChars.contains(str.charAt(start))) {
            start++;
        }

        while (start < end && ChapterFileParser.whitespaceChars.contains(str.charAt(end - 1))) {
            end--;
        }

        return (start > 0 || end < chars.length) ? str.substring(start, end) : str;
    }

    @Override
    public boolean isAcceptable(List<LocalTextChapter> chapters, long fileSize) {
        // Rejects an average above 10000 per chapter, for example 5,000,000 over 400 chapters
        // gives 12,500. An empty list is rejected too.
        if (chapters.isEmpty() || fileSize / chapters.size() > 10000) {
            return false;
        }
        // length counts decoded characters, so any one chapter over 60000 characters also rejects
        // the result.
        for (LocalTextChapter chapter : chapters) {
            if (chapter.length > 60000) {
                return false;
            }
        }
        return true;
    }

}
