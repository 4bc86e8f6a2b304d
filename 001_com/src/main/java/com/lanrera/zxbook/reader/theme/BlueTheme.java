/*
 * Blue reading theme: DayTheme with all four base colors and the popup background replaced by blue
 * resources. The final colors ReaderTheme derives from them (accent, base text, page number,
 * clock) turn blue with them.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class BlueTheme extends DayTheme {
    @Override
    protected int resolveBgColor() {
        return ResourceUtil.getColor3(R.color.reader_bg_blue);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_blue);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_blue);
    }

    @Override
    protected int resolveMinorColor() {
        return ResourceUtil.getColor3(R.color.reader_minor_blue);
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_blue);
    }
}
