// Stand-in for the DangDang EPUB engine's ComposingFactorOld: the engine's shared layout factors.
package com.dangdang.reader.dread.config;

public class ComposingFactorOld {
    private static final ComposingFactorOld INSTANCE = new ComposingFactorOld();

    public static ComposingFactorOld getInstance() {
        return INSTANCE;
    }
}
