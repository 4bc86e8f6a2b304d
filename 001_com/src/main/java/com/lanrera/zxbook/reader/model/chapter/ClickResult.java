package com.lanrera.zxbook.reader.model.chapter;

/**
 * What a tap on an EPUB page hit, from the layout engine's click code.
 */
public class ClickResult {
    public enum ClickResultType {
        None, Text, Image, Link
    }

    private final ClickResultType type;

    private ClickResult(ClickResultType type) {
        this.type = type;
    }

    /** The engine's code: 1 text, 2 image, 3 link, anything else nothing. */
    public static ClickResult parse(int code) {
        ClickResultType[] types = ClickResultType.values();
        return new ClickResult(code > 0 && code < types.length ? types[code] : ClickResultType.None);
    }

    public ClickResultType getType() {
        return type;
    }
}
