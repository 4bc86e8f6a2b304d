/*
 * Names the three page slots around the reading position: previous, current and next.
 */
package com.lanrera.zxbook.reader.render;

public enum PagePosition {
    PREVIOUS,
    CURRENT,
    NEXT,
}
