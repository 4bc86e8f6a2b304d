/*
 * Splits a local text book into chapters by trying an ordered list of chapter parsers against a
 * sample of the file. parseFile detects the charset from the start of the stream, rewinds to the
 * mark, and decodes up to 262144 bytes as a sample. It then asks each parser in turn whether the
 * sample holds its headings. The first parser whose full-file result passes its own acceptance
 * check wins. Otherwise the first non-null rejected result is kept, handed to later parsers and
 * returned. Five regex parsers come first, a size-based fallback comes last, and one shared
 * instance is reached through getInstance.
 */
package com.lanrera.zxbook.reader.parse;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.UniversalDetector;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.IOUtil;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChapterFileParser {
    /**
     * Characters stripped from both ends of chapter names by RegexChapterParser.trimWhitespace,
     * including the ideographic space and the no-break space.
     */
    public static final HashSet<Character> whitespaceChars = new HashSet<Character>();
    /**
     * Detector results outside this set, or no result, fall back to the byte-order-mark check in
     * detectCharsetFromBom.
     */
    private static final Set<String> knownCharsets = new HashSet<String>();
    /**
     * parseFile walks this list in insertion order, so the constructor's order decides which
     * parser wins when several match.
     */
    private List<ChapterParser> parsers = new ArrayList<>();

    static {
        knownCharsets.add(Constants.CHARSET_ISO_2022_CN);
        knownCharsets.add(Constants.CHARSET_BIG5);
        knownCharsets.add(Constants.CHARSET_EUC_TW);
        knownCharsets.add(Constants.CHARSET_HZ_GB_2312);
        knownCharsets.add(Constants.CHARSET_UTF_8);
        knownCharsets.add(Constants.CHARSET_UTF_16BE);
        knownCharsets.add(Constants.CHARSET_UTF_16LE);
        knownCharsets.add(Constants.CHARSET_UTF_32BE);
        knownCharsets.add(Constants.CHARSET_UTF_32LE);
        knownCharsets.add(Constants.CHARSET_X_ISO_10646_UCS_4_3412);
        knownCharsets.add(Constants.CHARSET_X_ISO_10646_UCS_4_2143);

        whitespaceChars.add(' ');
        whitespaceChars.add('\t');
        whitespaceChars.add('\n');
        whitespaceChars.add('\r');
        whitespaceChars.add('　');
        whitespaceChars.add('\u00A0');
        whitespaceChars.add('\u00a0');
    }

    /**
     * Each pattern must match a whole line of limited length, because RegexChapterParser compiles
     * it with MULTILINE so ^ and $ bind to line ends.
     */
    public ChapterFileParser() {
        //匹配某第xx章
        parsers.add(new RegexChapterParser("^\\s*(.{0,10})(\ufeff{0,10})(" +
                "\u7b2c" +//第
                "[0-9零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]{1,10}" +//1到10个
                "[章节回集卷讲部]" +//结尾
                ".{0,20})$", 100));
        //匹配某正文xx
        parsers.add(new RegexChapterParser("^(\\s{0,10})" +// 开头的空格，可有可无
                "(正文)" +// 头
                "(.{0,20})$", 100));//结尾

        //用于匹配卷xx
        parsers.add(new RegexChapterParser("^(\\s{0,4})" +// 开头的空格，可有可无
                "(卷)" +//头
                "([0-9零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]{1,10})" +//1到10个
                "(.{0,20})$", 100));//结尾

        //匹配某Chapter xx章
        parsers.add(new RegexChapterParser("^(\\s{0,10})" +// 开头的空格，可有可无
                "(Chapter|chapter)" +//头
                "(\\s{0,4})([0-9]{1,4})" +//空格和数字
                "(.{0,30})$", 100));//结尾

        //匹配“1、xxx”这样的章节
        parsers.add(new RegexChapterParser("^(\\s{0,10})([0-9]{1,4})、(.{0,30})$", 100));

        // Kept last because its hasChapterHeadings is true for any sample, so it runs only when no
        // earlier parser returned an accepted list.
        parsers.add(new SizeChapterParser());
    }

    /**
     * The Holder class is initialised on the first call, which creates the instance once and
     * compiles nothing before it is needed.
     */
    static ChapterFileParser getInstance() {
        return Holder.INSTANCE;
    }

    public List<LocalTextChapter> parseFile(String chapterPath) throws IOException {
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(FileUtil.openInputStream(chapterPath));
            // The value from available() serves as the file length, both for the sample size and
            // for the isAcceptable check.
            long length = inputStream.available();

            // The mark lets the sample be read again from byte 0 after detection has consumed
            // bytes. A 1,000,000-byte file gives a read limit of 262144.
            inputStream.mark(Math.min(262144, (int) length));
            String code = detectCharset(inputStream);
            // detectCharset yields null only when it caught and logged an IOException.
            if (code == null) {
                throw new IOException("Charset detection failed: " + chapterPath);
            }
            // sample the content from the start of the file again
            inputStream.reset();

            boolean tagMatched = false;
            List<LocalTextChapter> foundChapters = null;
            // Only this sample decides whether a parser's headings are present, so headings that
            // first appear after it are not seen.
            byte[] buffer = new byte[Math.min(262144, (int) length)];
            int read = inputStream.read(buffer, 0, buffer.length);
            String content = new String(buffer, 0, read, code);
            for (int i = 0; i < parsers.size(); i++) {
                ChapterParser parser = parsers.get(i);
                if (parser.hasChapterHeadings(content)) {
                    List<LocalTextChapter> chapters = parser.parseChapters(chapterPath, code, foundChapters);
                    tagMatched = true;
                    // The full result is judged against the whole length. For example, 500 regex
                    // chapters from 3,000,000 bytes average 6000 bytes and pass if no chapter
                    // exceeds 60000 characters.
                    if (parser.isAcceptable(chapters, length)) {
                        return chapters;
                    } else {
                        // Only the first rejected non-null list is kept. Later parsers receive it,
                        // and it makes the size parser return null.
                        if (foundChapters == null && chapters != null) {
                            foundChapters = chapters;
                        }
                    }
                }
            }
            // A matched parser with no accepted list yields the kept result, which may be null.
            if (tagMatched) {
                return foundChapters;
            }
        } finally {
            // Runs even when detection or parsing throws.
            IOUtil.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * 返回文件的编码
     * 无法识别时按文件头判断，此时输入流会被重置
     *
     * @param bis InputStream
     * @return code
     */
    public static String detectCharset(BufferedInputStream bis) {
        // The result is null only after an IOException. Otherwise it is the detector's answer if
        // known, else the BOM-based guess.
        String code = null;

        try {
            byte[] buf = new byte[4096];
            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            int numberStart = 0;
            // With full 4096-byte blocks, the loop feeds three blocks (12288 bytes) before the
            // 10000 limit stops it, unless the detector finishes or the stream ends first.
            while ((nread = bis.read(buf)) > 0 && !detector.isDone() && numberStart < 10000) { // 满足条件则自动停止遍历
                detector.handleData(buf, 0, nread);
                numberStart += nread;
            }
            detector.dataEnd();

            String detected = detector.getDetectedCharset();
            detector.reset();

            // detectCharsetFromBom resets the stream to the caller's mark itself before looking at
            // the first bytes.
            if (detected == null || !knownCharsets.contains(detected)) {
                code = detectCharsetFromBom(bis);
            } else {
                code = detected;
            }
        } catch (FileNotFoundException e) {
            Logger2.logError("", e);
        } catch (IOException e) {
            Logger2.logError("", e);
        }

        return code;
    }

    /**
     * Needs a mark at the start of the stream, because it resets and reads the first ten bytes,
     * leaving the stream ten bytes in. The hex prefix is matched against byte-order marks, with
     * GBK when none matches. A file shorter than ten bytes leaves the rest of the array as zeros.
     */
    public static String detectCharsetFromBom(BufferedInputStream bis) throws IOException {
        String code = null;
        try {
            bis.reset();
            byte[] bom = new byte[10];
            bis.read(bom, 0, bom.length);
            String bomCode = toHex(bom);
            if (bomCode.startsWith("EFBBBF")) {
                code = "UTF-8";

            } else if (bomCode.startsWith("FEFF00")) {
                code = "UTF-16BE";

            } else if (bomCode.startsWith("FFFE")) {
                code = "Unicode";

            } else {
                code = "GBK";
            }

            Logger2.logError("code == " + code);
        } catch (IOException e) {
            throw e;
        }
        return code;
    }

    /**
     * Each byte becomes two upper-case hex digits, so {-17, 10} gives "EF0A". A negative byte is
     * shifted by 256 first (-17 becomes 239), and values below 16 get a leading zero.
     */
    public static String toHex(byte[] data) {
        StringBuffer stringBuffer = new StringBuffer("");
        int length = data.length;

        for (int i = 0; i < length; ++i) {
            int v = data[i];
            if (v < 0) {
                v = 256 + v;
            }
            if (v < 16) {
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toHexString(v));
        }

        return stringBuffer.toString().toUpperCase();
    }

    /**
     * Loading this nested class on the first getInstance call creates the single instance.
     */
    static class Holder {
        static ChapterFileParser INSTANCE = new ChapterFileParser();
    }
}
