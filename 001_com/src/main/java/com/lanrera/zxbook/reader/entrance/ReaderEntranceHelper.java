/*
 * Draws the award entrance onto a page bitmap: item text followed by a gift icon, centred
 * horizontally and centred vertically on a line a fixed distance above the bottom edge. It records
 * the union of text and icon as the touch area, which onTouch tests before running login and then
 * the item's jump. setItem must come before drawEntrance, and drawEntrance before onTouch, because
 * the hit area is only as fresh as the last draw. The hasAward flag picks the icon and is inverted
 * for the stats events.
 */
package com.lanrera.zxbook.reader.entrance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PageViewCallbacks;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;

public class ReaderEntranceHelper {
    private Canvas canvas;
    private Paint paint;
    private Rect bounds = new Rect();
    private ReadAwardBean.Item item;
    /**
     * Scales the 14-unit text size to pixels.
     */
    private float density = AppHelper.getContext().getResources().getDisplayMetrics().density;
    /**
     * 是否未达成阅读时长（此时展示商店项）
     */
    private boolean hasAward;


    public void setItem(ReadAwardBean.Item item, boolean hasAward) {
        this.item = item;
        this.hasAward = hasAward;
    }

    public void drawEntrance(Bitmap cache, PageViewCallbacks callback) {
        // Without text or url the hit area is emptied, so later touches miss.
        if (item == null || item.text == null || item.url == null) {
            bounds.setEmpty();
            return;
        }
        if (canvas == null) {
            // Canvas and paint are created once; the colour set here is replaced by the theme
            // colour on every draw.
            canvas = new Canvas();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(14 * density);
            paint.setColor(ResourceUtil.getColor3(R.color.text_color_black_40));
        }
        paint.setColor(ReadingConfig.getInstance().getThemeStyle().getTextColor());
        // All drawing goes into the given cache bitmap.
        canvas.setBitmap(cache);

        String text = item.text;
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int textWidth = (int) paint.measureText(text);

        // Not reached uses the theme's gift icon; reached uses a fixed drawable.
        int icon = hasAward ? ReadingConfig.getInstance().getThemeStyle().getGiftIconRes() :
                R.drawable.ic_gift_bottom_padding;
        Drawable drawable = ResourceUtil.getDrawable(icon);
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        int canvasWidth = cache.getWidth();
        int canvasHeight = cache.getHeight();
        // 计算x的基线
        int textX = (canvasWidth - (textWidth + drawableWidth)) / 2;
        // 计算drawable的left
        int drawableLeft = textX + textWidth;
        // 计算y的基线
        int textY = canvasHeight - getBottomDistance() + textBounds.height() / 2 - textBounds.bottom;
        canvas.drawText(text, textX, textY, paint);

        int textTop = textY + textBounds.top;
        int textBottom = textY + textBounds.bottom;
        // 计算drawable的bounds
        int top = canvasHeight - getBottomDistance() - drawableHeight / 2;
        int right = drawableLeft + drawableWidth;
        int bottom = top + drawableHeight;
        drawable.setBounds(drawableLeft, top, right, bottom);
        drawable.draw(canvas);

        // The hit area spans from the text's left edge to the icon's right edge, and from the
        // higher top to the lower bottom.
        bounds.set(textX, Math.min(textTop, top), right, Math.max(bottom, textBottom));
    }

    public boolean onTouch(Activity activity, int action, float x, float y) {
        Logger2.info(TAG, "onTouch() called with: x = [" + x + "], y = [" + y + "]");
        // Any action inside the area returns true so the caller can consume the gesture, but only
        // ACTION_UP logs and jumps. The jump runs after login through the subscribed completable
        // and reads item when it runs.
        boolean containsPoint = bounds.contains((int) x, (int) y);
        if (containsPoint && action == MotionEvent.ACTION_UP) {
            StatsUtils.onEvent("click_score_entrance_reader", "reader", getStatsParams());
            UserManager.getInstance().loginForAction(activity, () -> {
                if (item != null) {
                    item.jump(activity, "reader");
                }
            }).subscribe();
        }
        return containsPoint;
    }

    public void onShow() {
        StatsUtils.onEvent("show_score_entrance_reader", "reader", getStatsParams());
    }

    @NonNull
    private HashMap<String, String> getStatsParams() {
        HashMap<String, String> params = new HashMap<>();
        // Inverted back so "has_award" means the threshold is reached, matching ReadAwardManager's
        // event parameter.
        params.put("has_award", String.valueOf(!hasAward));
        return params;
    }

    private int getBottomDistance() {
        // The entrance sits closer to the bottom in landscape: distance_40 instead of distance_60.
        return ReadingConfig.getInstance().isReaderLandscape() ?
                ResourceUtil.getDimensionPixelSize(R.dimen.distance_40) :
                ResourceUtil.getDimensionPixelSize(R.dimen.distance_60);
    }

    private static final String TAG = "ReaderEntranceHelper";
}
