/*
 * Picks a catalog theme by code: 1 gives the reader-based theme, 2 night, any other value light.
 */
package com.lanrera.zxbook.book.catalog;

public abstract class CatalogThemeFactory {

    public static CatalogTheme create(int theme) {
        switch (theme) {
            case 1:
                return new ReaderThemeCatalogTheme();
            case 2:
                return new NightCatalogTheme();
            default:
                return new LightCatalogTheme();
        }
    }
}
