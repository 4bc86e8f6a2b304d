/*
 * Brown paper texture mode: YellowTheme with an orientation-dependent paper background. It also
 * uses paper-specific ad background, primary, menu background and popup resources, whose names
 * carry "yellow_paper".
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 咖啡纸纹理模式
 */
public class BrownPaperTheme extends YellowTheme {

    /**
     * Package-private, so only code in the theme package can create instances.
     */
    BrownPaperTheme() {
    }

    @Override
    public int getSceneBackgroundRes() {
        // The orientation is read from ReadingConfig on every call.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return R.drawable.ic_bg_brown_paper_land;
        } else {
            return R.drawable.ic_bg_brown_paper_port;
        }
    }

    @Override
    public int getAdBackgroundColor() {
        return ResourceUtil.getColor3(R.color.reader_bottom_ad_bg_yellow_paper);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_yellow_paper);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_yellow_paper);
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_yellow_paper);
    }
}
