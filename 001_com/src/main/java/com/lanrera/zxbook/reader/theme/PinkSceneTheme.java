/*
 * Pink variant that supplies a scene background drawable. It swaps in its own primary colour, menu
 * background, popup background, bookmark icons and ad background. Page background, minor colour
 * and battery icon still come from PinkTheme.
 */
package com.lanrera.zxbook.reader.theme;

import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

public class PinkSceneTheme extends PinkTheme {

    @Override
    public int getSceneBackgroundRes() {
        // Orientation is read from ReadingConfig on every call, so the returned id follows the
        // current landscape setting; an id cached earlier can go stale. Either id is non-zero, so
        // isCustomBackground is true.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return R.drawable.ic_bg_pink_scene_land;
        } else {
            return R.drawable.ic_bg_pink_scene_port;
        }
    }

    @Override
    public Drawable getBookmarkRemovedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.ic_bookmark_removed_pink_scene);
    }

    @Override
    public Drawable getBookmarkAddedDrawable() {
        return ResourceUtil.getDrawable(R.drawable.ic_bookmark_added_pink_scene);
    }

    @Override
    public int getAdBackgroundColor() {
        return ResourceUtil.getColor3(R.color.reader_bottom_ad_bg_pink_scene);
    }

    @Override
    protected int resolvePrimaryColor() {
        return ResourceUtil.getColor3(R.color.reader_primary_pink_scene);
    }

    @Override
    protected int resolveMenuBgColor() {
        return ResourceUtil.getColor3(R.color.reader_menu_bg_pink_scene);
    }

    @Override
    public Drawable getPopupBackgroundDrawable() {
        return ResourceUtil.getDrawable(R.drawable.bg_reader_menu_popup_pink_scene);
    }
}
