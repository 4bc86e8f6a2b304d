/*
 * Blue scene mode: BlueTheme plus a full-page scene background chosen by reader orientation. It
 * adds scene-specific bookmark, ad and popup visuals, and overrides the primary and menu
 * background colors that ReaderTheme derives base text, page number and clock colors from.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 蓝色情景模式
 */
public class BlueSceneTheme extends BlueTheme {
    @Override
    public int getSceneBackgroundRes() {
        // Orientation is read on each call, so a rotation takes effect the next time the
        // background is requested, not when the theme was created.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return R.drawable.ic_bg_blue_scene_land;
        } else {
            return R.drawable.ic_bg_blue_scene_port;
        }
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.ic_bookmark_removed_blue_scene);
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.ic_bookmark_added_blue_scene);
    }

    @Override
    public int getAdBackgroundColor() {
        return ResourceUtil.getColor3(R.color.reader_bottom_ad_bg_blue_scene);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_blue_scene);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_blue_scene);
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_blue_scene);
    }
}
