package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.AppResources;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * Pink theme with a full-page scene image. Background and minor colors stay PinkTheme's, while
 * primary, menu background, popup, ad background and bookmark icons are scene-specific.
 */
public class PinkSceneTheme extends PinkTheme {

    @Override
    public int getSceneBackgroundRes() {
        // Orientation is read on every call, so callers must query again after rotation to get the
        // matching image.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return AppResources.DrawableIds.ic_bg_pink_scene_land;
        } else {
            return AppResources.DrawableIds.ic_bg_pink_scene_port;
        }
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtil.getDrawable(AppResources.DrawableIds.ic_bookmark_removed_pink_scene);
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtil.getDrawable(AppResources.DrawableIds.ic_bookmark_added_pink_scene);
    }

    @Override
    public int getAdBackgroundColor() {
        return ResourceUtil.getColor3(AppResources.ColorRes2.reader_bottom_ad_bg_pink_scene);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(AppResources.ColorRes2.reader_primary_pink_scene);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(AppResources.ColorRes2.reader_menu_bg_pink_scene);
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(AppResources.DrawableIds.bg_reader_menu_popup_pink_scene);
    }
}
