/*
 * Process-wide singleton holding the page layers and paints used to build reader pages and to
 * paint extras onto page bitmaps. initialize constructs the image managers, the ReaderModule and
 * ConsumeBillItem initializers, both layers and the paints. reset sets them to null again, and the
 * private getters recreate any missing layer or paint lazily, so drawing still works after reset.
 * drawOn paints the content layer before the overlay layer, so overlay content lands on top; the
 * overlay page is annotated for a worker thread and the content page for the main thread. Most
 * helpers wrap a bitmap in a new Canvas and draw backgrounds, highlights, underlines, bookmark
 * icons, labels or a loading message, with colours and screen size taken from ReadingConfig.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;

import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.image.ZLAndroidImageManager2;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;

public class ReaderDrawHelper {
    private static final ReaderDrawHelper instance = new ReaderDrawHelper();
    private PageLayer contentLayer;
    private PageLayer overlayLayer;
    private Paint selectionPaint;
    private Paint strokePaint;
    private Paint textPaint;
    /**
     * Bookmark-added drawable taken from the theme, kept until resetBackground or reset, so a
     * theme change needs resetBackground for the new drawable to appear.
     */
    private Drawable backgroundDrawable;
    private Bitmap backgroundBitmap;
    /**
     * Resource id that backgroundBitmap was decoded from; 0 means nothing is cached yet.
     */
    private int backgroundResId = 0;
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static ReaderDrawHelper getInstance() {
        return instance;
    }

    private ReaderDrawHelper() {

    }

    /**
     * The getters called here return fields that are already set, so a second initialize keeps the
     * existing overlay layer and paints but replaces the content layer.
     */
    public void initialize() {
        new ZLAndroidImageManager2();
        new ReaderModule.Initializer();
        new ConsumeBillItem.Initializer();
        ZLAndroidImageManager.Instance();
        contentLayer = new PageLayer();
        overlayLayer = getOverlayLayer();
        selectionPaint = getSelectionPaint();
        strokePaint = getStrokePaint();
        textPaint = getTextPaint();
    }

    /**
     * Clears only the bookmark drawable; the decoded page background stays cached by resource id.
     */
    public void resetBackground() {
        backgroundDrawable = null;
    }

    public void reset() {
        contentLayer = null;
        overlayLayer = null;
        selectionPaint = null;
        strokePaint = null;
        textPaint = null;
        backgroundDrawable = null;
        backgroundBitmap = null;
        backgroundResId = 0;
    }

    private PageLayer getContentLayer() {
        if (contentLayer == null) {
            contentLayer = new PageLayer();
        }
        return contentLayer;
    }

    private PageLayer getOverlayLayer() {
        if (overlayLayer == null) {
            overlayLayer = new PageLayer();
        }
        return overlayLayer;
    }

    private Paint getSelectionPaint() {
        if (selectionPaint == null) {
            selectionPaint = new Paint();
        }
        return selectionPaint;
    }

    private Paint getTextPaint() {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The size is 10 times density plus 0.5, for example 20.5 at density 2; drawLabels
            // sets its own size on each call.
            textPaint.setTextSize(10 * ReadingConfig.getInstance().getDensity() + 0.5f);
            textPaint.setAntiAlias(true);
            textPaint.setAlpha(255);
        }
        return textPaint;
    }

    private Paint getStrokePaint() {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setStrokeWidth(ReadingConfig.getInstance().getDensityRounded());
        }
        return strokePaint;
    }

    public void drawOn(Canvas canvas) {
        getContentLayer().draw(canvas);
        getOverlayLayer().draw(canvas);
    }

    @WorkerThread
    public void setOverlayPage(ZLTextPage page) {
        getOverlayLayer().preparePage(page);
    }

    @MainThread
    public void setContentPage(ZLTextPage page) {
        getContentLayer().setPage(page);
    }

    /**
     * The cached drawable is shared, so its bounds are set again on every call before it is drawn
     * into the bitmap.
     */
    public void drawDrawableInRect(Rect rect, Bitmap mBookmarkBitmap) {
        Canvas canvas = new Canvas(mBookmarkBitmap);
        if (backgroundDrawable == null) {
            backgroundDrawable = ReadingConfig.getInstance().getThemeStyle().getBookmarkAddedDrawable();
        }
        backgroundDrawable.setBounds(rect);
        backgroundDrawable.draw(canvas);
    }

    public void drawHighlights(@NonNull List<Rect> highlightRects, Bitmap drawBitmap) {
        if (highlightRects.isEmpty()) {
            return;
        }
        Canvas canvas = new Canvas(drawBitmap);
        // Main theme colour with alpha 76 of 255, about 30 percent. Start and end colours are
        // equal, so each rectangle is filled with one flat colour.
        int startColor = ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.main_theme_color), 76);
        int endColor = startColor;
        for (Rect rect : highlightRects) {
            drawGradientRect(canvas, rect.left, rect.top, rect.right, rect.bottom, startColor, endColor);
        }
    }

    private void drawGradientRect(Canvas canvas, int sx, int sy, int ex, int ey,
                                  int startColor, int endColor) {
        int left = sx;
        int right = ex;
        if (ex < sx) {
            left = ex;
            right = sx;
        }
        int top = sy;
        int bottom = ey;
        if (ey < sy) {
            top = ey;
            bottom = sy;
        }
        LinearGradient gradient = new LinearGradient(
                left, top, right + 1, bottom + 1, startColor, endColor, Shader.TileMode.MIRROR);
        getSelectionPaint().setShader(gradient);
        canvas.drawRect(left, top, right + 1, bottom + 1, selectionPaint);
        getSelectionPaint().setShader(null);
    }

    public void drawUnderlines(Set<Rect> osdLineRects, Bitmap mBookmarkBitmap) {
        if (osdLineRects.isEmpty()) {
            return;
        }
        Canvas canvas = new Canvas(mBookmarkBitmap);
        Paint lineP = getStrokePaint();
        lineP.setColor(ReadingConfig.getInstance().getThemeStyle().getMainThemeColor());
        for (Rect lineRect : osdLineRects) {
            // Each underline runs along the rectangle's bottom edge from left to right + 1, using
            // the theme's main colour on the shared strokePaint.
            canvas.drawLine(lineRect.left, lineRect.bottom, lineRect.right + 1, lineRect.bottom, lineP);
        }
    }

    /**
     * Splits on newlines and then uses paint.breakText to cut each paragraph into pieces that fit
     * width, stopping once maxLines pieces exist. With room for four characters and maxLines 2,
     * "abcdefghij" gives "abcd" and "efgh". An empty paragraph, or one whose first character does
     * not fit, gives index 0 and adds nothing. String.split drops trailing empty strings.
     */
    public static List<String> splitText(String text, int width, int maxLines, Paint paint) {
        List<String> ret = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return ret;
        }
        String[] lines = text.split("\n");

        for (String line : lines) {
            if (ret.size() >= maxLines) {
                break;
            }
            int index = paint.breakText(line, true, width, null);
            while (index > 0 && index <= line.length()) {
                ret.add(line.substring(0, index));
                if (ret.size() >= maxLines || index >= line.length()) {
                    break;
                }
                line = line.substring(index);
                index = paint.breakText(line, true, width, null);
            }
        }

        return ret;
    }

    public void drawBackground(Bitmap drawBitmap) {
        // In up-down or auto-read-move modes the bitmap is cleared to transparent instead of
        // getting the page background.
        if (ReadingConfig.getInstance().isUpDownAnimation() || ReadingConfig.getInstance().isAutoReadMove()) {
            drawBitmap.eraseColor(Color.TRANSPARENT);
        } else {
            getInstance().drawPageBackground(new Canvas(drawBitmap));
        }
    }

    public void drawPageBackground(Canvas canvas) {
        // A nonzero scene resource is decoded once per id and stretched to the configured screen
        // size. Otherwise the canvas's own width and height are filled with the theme's accent
        // colour.
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        int backgroundRes = themeStyle.getSceneBackgroundRes();
        if (backgroundRes != 0) {
            if (backgroundResId != backgroundRes) {
                backgroundResId = backgroundRes;
                backgroundBitmap = BitmapFactory.decodeResource(AppHelper.getContext().getResources(), backgroundResId);
            }
            Rect rect = new Rect();
            rect.right = ReadingConfig.getInstance().getScreenWidthPixels();
            rect.bottom = ReadingConfig.getInstance().getScreenHeightPixels();
            canvas.drawBitmap(backgroundBitmap, null, rect, null);
        } else {
            int color = themeStyle.getAccentColor();
            clearPaint.setColor(color);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), clearPaint);
        }

    }

    public void drawLabels(Map<Rect, Integer> labels, Canvas canvas, float scale) {
        // Each key rectangle gets the theme's thought-count drawable and its integer value drawn
        // centred. A null map draws nothing.
        if (labels == null) {
            return;
        }
        Paint paint = getTextPaint();
        // The text size scales with both density and scale, for example 10 × 3 × 0.5 = 15.
        paint.setTextSize(10 * ReadingConfig.getInstance().getDensity() * scale);
        Rect labelRect;
        for (Iterator<Rect> iterator = labels.keySet().iterator(); iterator.hasNext(); ) {
            labelRect = iterator.next();
            ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
            int labelRes = theme.getThoughtCountRes();
            Drawable labelDrawable = AppHelper.getApplication().getDrawable(labelRes);
            if (labelDrawable != null) {
                labelDrawable.setBounds(labelRect);
                labelDrawable.draw(canvas);
            }
            String drawText = String.valueOf(labels.get(labelRect));
            paint.setColor(theme.getIndicatorColor());
            float startX;
            float startY;
            Rect bounds = new Rect();
            paint.getTextBounds(drawText, 0, drawText.length(), bounds);
            // This centres the text bounds rather than the baseline origin. With the rect centre
            // at (100,50) and bounds centred at (6,-7), the text is drawn at (94,57).
            startX = labelRect.centerX() - bounds.centerX();
            startY = labelRect.centerY() - bounds.centerY();
            canvas.drawText(drawText, startX, startY, paint);
        }

    }

    public void drawLoadingText(Bitmap bitmap) {
        // Draws the loading message centred horizontally. The baseline is (screen height - text
        // height) / 2 + text size, so a 1920 px screen, 40 px bounds and size 42 give 982.
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        p.setTextSize(ResourceUtil.getDimension(R.dimen.distance_14));
        p.setColor(ReadingConfig.getInstance().getThemeStyle().getSelectedIconColor());
        p.setTypeface(ReadingConfig.getInstance().getFont().getTypeface());
        p.setAntiAlias(true);
        Rect bounds = new Rect();
        String loadingTextStr = "正在加载中";
        p.getTextBounds(loadingTextStr, 0, loadingTextStr.length(), bounds);
        c.drawText(loadingTextStr,
                (ReadingConfig.getInstance().getScreenWidthPixels() - bounds.width()) / 2.0f,
                (ReadingConfig.getInstance().getScreenHeightPixels() - bounds.height()) / 2.0f + p.getTextSize(), p);
    }

}
