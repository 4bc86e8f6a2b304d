/*
 * Reads one TXT chapter's bytes straight from the book file, from the chapter's offset up to the
 * position given by its length, in pieces of at most 65535 bytes, and decodes them as one string.
 * Chapters of local text files are never treated as previews.
 */
package com.lanrera.zxbook.reader.localbook;

import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.IOUtil;
import com.lanrera.zxbook.reader.error.CodedReaderException;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.text.LocalTextBook;
import com.lanrera.zxbook.reader.text.TextPageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TxtTextReader extends TextPageLoader<LocalBook, LocalTextBook> {

    @Override
    public String fetchContent(long sessionId, LocalBook bookModel, LocalTextBook chapter) throws CodedReaderException {
        byte[] readBuf = new byte[65535];
        int charNum;
        InputStream openStream = null;
        long startOffset = chapter.getOffset();
        long length = chapter.getLength();
        // The length is handled as an end position in the file, not as a count: offset 1000 and
        // length 5000 read 4000 bytes, and the first request asks for min(4000, 65535).
        long remainSize = length - chapter.getOffset();
        try {
            openStream = FileUtil.openInputStream(bookModel.getPath());
            openStream.skip(chapter.getOffset());
            ByteArrayOutputStream str = new ByteArrayOutputStream();
            int needRead = (int) (remainSize > readBuf.length ? readBuf.length : remainSize);
            // Each request is capped at what is left before the end position, so the last read
            // stops there; an early end of file also ends the loop with what was read so far.
            while (startOffset < length && (charNum = openStream.read(readBuf, 0, needRead)) != -1) {
                startOffset += charNum;
                remainSize = length - startOffset;
                needRead = (int) (remainSize > readBuf.length ? readBuf.length : remainSize);
                str.write(readBuf, 0, charNum);
            }
            // The bytes are decoded once, so a multi-byte character split between two reads stays
            // whole; getFilePath holds the charset name.
            return str.toString(chapter.getFilePath());

        } catch (IOException e) {
            throw new CodedReaderException("parse file error!", e);
        } finally {
            // The stream is closed whether reading succeeded or failed.
            IOUtil.closeQuietly(openStream);
        }

    }

    @Override
    protected boolean isPreview(LocalTextBook chapter) {
        return false;
    }

}
