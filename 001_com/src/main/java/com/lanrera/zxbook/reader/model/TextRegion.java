/*
 * A span of text between two ReadPositions, used as the base of PageInfo and ParagraphInfo. Either
 * end may be null, which makes the region incomplete. copyFrom copies field values rather than
 * references. The contains checks order positions with ReadPosition.compareTo, but only when
 * everything lies in a single chapter.
 */
package com.lanrera.zxbook.reader.model;

import android.support.annotation.NonNull;

public class TextRegion {

    private ReadPosition startPosition;
    private ReadPosition endPosition;

    public ReadPosition getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(ReadPosition startPosition) {
        this.startPosition = startPosition;
    }

    public ReadPosition getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(ReadPosition endPosition) {
        this.endPosition = endPosition;
    }

    public boolean isIncomplete() {
        return startPosition == null || endPosition == null;
    }

    /**
     * Copies the four fields into this region's own position objects, creating one only when it is
     * missing, so anyone holding the old start or end object sees the new values. A null end in
     * the source sets the same end here to null.
     */
    public void copyFrom(@NonNull TextRegion area) {
        ReadPosition pos1 = area.getStartPosition();
        if (null == pos1) {
            startPosition = null;
        } else {
            if (null == startPosition) {
                startPosition = new ReadPosition();
            }
            startPosition.chapterId = pos1.chapterId;
            startPosition.paragraphIndex = pos1.paragraphIndex;
            startPosition.elementIndex = pos1.elementIndex;
            startPosition.charIndex = pos1.charIndex;
        }

        ReadPosition pos2 = area.getEndPosition();
        if (null == pos2) {
            endPosition = null;
        } else {
            if (null == endPosition) {
                endPosition = new ReadPosition();
            }
            endPosition.chapterId = pos2.chapterId;
            endPosition.paragraphIndex = pos2.paragraphIndex;
            endPosition.elementIndex = pos2.elementIndex;
            endPosition.charIndex = pos2.charIndex;
        }
    }

    /**
     * Only a complete region can contain anything. The given region's ends are read with no null
     * check, so both must be set. Both regions must each stay inside one chapter and share it, and
     * the given ends must fall within this region's ends, inclusive.
     */
    public boolean containsRegion(TextRegion region) {
        if (isIncomplete()) {
            return false;
        }

        ReadPosition pos1 = region.getStartPosition();
        ReadPosition pos2 = region.getEndPosition();
        return pos1.chapterId == pos2.chapterId
                && startPosition.chapterId == endPosition.chapterId
                && pos1.chapterId == startPosition.chapterId
                && startPosition.compareTo(pos1) <= 0
                && endPosition.compareTo(pos2) >= 0;
    }

    /**
     * Unlike containsRegion there is no completeness check, so both ends and the position must be
     * non-null. The ends are inclusive: a position equal to the end counts as inside.
     */
    public boolean containsPosition(ReadPosition position) {

        return startPosition.chapterId == endPosition.chapterId
                && position.chapterId == startPosition.chapterId
                && startPosition.compareTo(position) <= 0
                && endPosition.compareTo(position) >= 0;
    }

    @Override
    public String toString() {
        return "TextRegion{" +
                "mStartPosition=" + startPosition +
                ", mEndPosition=" + endPosition +
                '}';
    }

    // Short names some callers use for the two ends.
    public ReadPosition getStart() {
        return getStartPosition();
    }

    public void setStart(ReadPosition start) {
        setStartPosition(start);
    }

    public ReadPosition getEnd() {
        return getEndPosition();
    }

    public void setEnd(ReadPosition end) {
        setEndPosition(end);
    }
}
