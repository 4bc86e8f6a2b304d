package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.AppResources;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 蓝色情景模式
 */
public class BlueSceneTheme extends BlueTheme {
    /**
     * Orientation is read on every call, so after a rotation the next call returns the matching
     * landscape or portrait image.
     */
    @Override
    public int getSceneBackgroundRes() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return AppResources.DrawableIds.ic_bg_blue_scene_land;
        } else {
            return AppResources.DrawableIds.ic_bg_blue_scene_port;
        }
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtil.getDrawable(AppResources.DrawableIds.ic_bookmark_removed_blue_scene);
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtil.getDrawable(AppResources.DrawableIds.ic_bookmark_added_blue_scene);
    }

    @Override
    public int getAdBackgroundColor() {
        return ResourceUtil.getColor3(AppResources.ColorRes2.reader_bottom_ad_bg_blue_scene);
    }

    /**
     * Primary and menu colors use scene resources, while background and minor colors are inherited
     * from BlueTheme. Page number and clock therefore follow the scene menu color.
     */
    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(AppResources.ColorRes2.reader_primary_blue_scene);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(AppResources.ColorRes2.reader_menu_bg_blue_scene);
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(AppResources.DrawableIds.bg_reader_menu_popup_blue_scene);
    }
}
