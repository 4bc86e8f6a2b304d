/*
 * Light catalog theme whose background follows the current reader theme's page number color, read
 * afresh from ReadingConfig on every call.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class ReaderThemeCatalogTheme extends LightCatalogTheme {
    @Override
    public int getBackgroundColor() {
        return getReaderTheme().getPageNumberColor();
    }

    public ReaderTheme2 getReaderTheme(){
       return ReadingConfig.getInstance().getThemeStyle();
    }
}
