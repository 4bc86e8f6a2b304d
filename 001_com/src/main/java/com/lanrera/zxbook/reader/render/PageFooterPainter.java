/*
 * Draws the bottom strip of a reader page: a battery icon with a fill bar scaled to the current
 * charge, and the device time beside it. It can add a right-aligned page counter or custom text,
 * and optionally a centred note icon with a fixed label. Colours, font and screen size are read
 * from ReadingConfig on every draw, and all spacings are resolved from dimension resources once
 * per instance. The shared Rect and the text Paint are mutated during a draw, so drawFooter resets
 * their state at its start.
 */
package com.lanrera.zxbook.reader.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.BatteryBroadcastReceiver;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.Date;

/**
 * 页脚绘制类
 */
public class PageFooterPainter {

    /**
     * Its colour is overwritten with the note-label colour at the end of a draw with drawPiano,
     * and is set again at the start of the next drawFooter.
     */
    private Paint textPaint;
    private Paint batteryPaint;
    /**
     * Reused for the battery outline, then the shrunk fill bar, then the note icon bounds, to
     * avoid allocating during each draw.
     */
    private Rect batteryRect;
    private int timeOffsetX = ResourceUtil.getDimensionPixelSize(R.dimen.distance_10);
    private int iconBottomGap = ResourceUtil.getDimensionPixelSize(R.dimen.distance_8);
    private int iconWidth88 = ResourceUtil.getDimensionPixelSize(R.dimen.distance_88);
    private int pageNumberOffset = ResourceUtil.getDimensionPixelSize(R.dimen.distance_30);
    //页脚基线
    private int footerBaseline = ResourceUtil.getDimensionPixelSize(R.dimen.distance_12);
    //左右边距
    private int leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.distance_20);
    private int rightMargin = ResourceUtil.getDimensionPixelSize(R.dimen.distance_20);
    //页脚电池左边距，时间左边距
    private int batteryLeftGap = ResourceUtil.getDimensionPixelSize(R.dimen.distance_6);
    //页脚底部
    private int footerBottomGap = ResourceUtil.getDimensionPixelSize(R.dimen.distance_11);
    //电池位图的padding
    private int batteryPaddingLeft = ResourceUtil.getDimensionPixelSize(R.dimen.distance_2);
    private int batteryPaddingTop = ResourceUtil.getDimensionPixelSize(R.dimen.distance_2);
    private int batteryPaddingRight = ResourceUtil.getDimensionPixelSize(R.dimen.distance_4);
    private int batteryPaddingBottom = ResourceUtil.getDimensionPixelSize(R.dimen.distance_2);

    public PageFooterPainter() {
        textPaint = new Paint();
        textPaint.setUnderlineText(false);
        textPaint.setStrikeThruText(false);
        textPaint.setLinearText(false);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ResourceUtil.getDimensionPixelSize(R.dimen.distance_12));

        batteryPaint = new Paint();
        batteryPaint.setUnderlineText(false);
        batteryPaint.setStrikeThruText(false);
        batteryPaint.setLinearText(false);
        batteryPaint.setAntiAlias(true);
        batteryPaint.setTypeface(Typeface.DEFAULT_BOLD);

        batteryRect = new Rect();
    }

    /**
     * Passing page number 0 and empty text hits the early return in drawFooter, so only the
     * battery and time are drawn.
     */
    public void draw(Canvas canvasInfo) {
        drawFooter(canvasInfo, 0, 0, false, "");
    }

    /**
     * When totalPages is nonzero, "pageNumber/totalPages" is shown on the right; otherwise
     * footerText is shown there. Drawing stops after the time only when pageNumber is 0 and
     * footerText is empty.
     */
    public void drawFooter(Canvas canvasInfo, int pageNumber, int totalPages, boolean drawPiano, String footerText) {
        // 字体设置，颜色
        batteryPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getBatteryColor());
        textPaint.setTypeface(ReadingConfig.getInstance().getFont().getTypeface());
        textPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getFooterTextColor());

        int pageWidth = ReadingConfig.getInstance().getScreenWidthPixels();
        int pageHeight = ReadingConfig.getInstance().getScreenHeightPixels();

        // 画电池
        Drawable battery = ResourceUtil.getDrawable(ReadingConfig.getInstance().getThemeStyle().getBatteryDrawableRes());
        int bitmapWidth = battery.getIntrinsicWidth();
        int bitmapHeight = battery.getIntrinsicHeight();
        int batteryRectLeft = leftMargin;
        // The icon's bottom edge sits footerBottomGap above the page bottom, with its intrinsic
        // size taken as-is.
        int batteryRectTop = pageHeight - footerBottomGap - bitmapHeight;
        batteryRect.set(batteryRectLeft, batteryRectTop, batteryRectLeft + bitmapWidth, batteryRectTop + bitmapHeight);
        canvasInfo.save();
        battery.setBounds(batteryRect);
        battery.draw(canvasInfo);
        canvasInfo.restore();
        //以下两段：按data的宽度比例来设置显示的电池颜色条的宽度
        batteryRect.left += batteryPaddingLeft;
        batteryRect.top += batteryPaddingTop;
        batteryRect.right -= batteryPaddingRight;
        batteryRect.bottom -= batteryPaddingBottom;

        // Integer math scales the inner width by the charge percentage. For example, an inner
        // width of 40 at level 75 gives 40 × 75 / 100 = 30 px, and level 0 leaves an empty bar.
        int colorWidth = batteryRect.width() * BatteryBroadcastReceiver.getInstance().getLevel() / 100;
        batteryRect.right = batteryRect.left + colorWidth;
        canvasInfo.drawRect(batteryRect, batteryPaint);

        // 画时间
        int timeX = leftMargin + bitmapWidth + batteryLeftGap;
        int timeY = pageHeight - footerBaseline;
        // The time format follows the device's 12- or 24-hour setting through the app context.
        String time = DateFormat.getTimeFormat(AppHelper.getContext()).format(new Date());
        drawTextSkipHyphen(canvasInfo, timeX, timeY, time.toCharArray(), 0, time.length(), textPaint);
        if (pageNumber == 0 && TextUtils.isEmpty(footerText)) {
            return;
        }

        if (totalPages != 0) {
            // 画当前页
            String pageNumberString = pageNumber + "/" + totalPages;
            float pageNumberWidth = textPaint.measureText(pageNumberString);
            // Text is right-aligned by subtracting its measured width from the right edge. For
            // example, 1080 − 60 − 90 gives x = 930.
            float pageNumberX = (int) (pageWidth - rightMargin - pageNumberWidth);
            drawTextSkipHyphen(canvasInfo, (int) pageNumberX, timeY, pageNumberString.toCharArray(), 0,
                    pageNumberString.length(), textPaint);
        } else {
            float pageNumberWidth = textPaint.measureText(footerText);
            float pageNumberX = (int) (pageWidth - rightMargin - pageNumberWidth);
            drawTextSkipHyphen(canvasInfo, (int) pageNumberX, timeY, footerText.toCharArray(), 0,
                    footerText.length(), textPaint);
        }
        //画音符
        if (drawPiano) {
            // 画音符
            Drawable pianoDrawable = ResourceUtil.getDrawable(ReadingConfig.getInstance().getThemeStyle().getPianoDrawableRes());
            int pianoBitmapWidth = pianoDrawable.getIntrinsicWidth();
            int pianoBitmapHeight = pianoDrawable.getIntrinsicHeight();
            // The note icon is placed left of centre by half of iconWidth88, then shifted right by
            // timeOffsetX, e.g. 540 − 44 + 10 = 506 when the width is 1080 and the dimensions
            // resolve to 88 and 10.
            int pianoStartLeft = pageWidth / 2 - iconWidth88 / 2 + timeOffsetX;
            int pianoStartTop = pageHeight - iconBottomGap - pianoBitmapHeight;
            batteryRect.set(pianoStartLeft, pianoStartTop, pianoStartLeft + pianoBitmapWidth,
                    pianoStartTop + pianoBitmapHeight);
            canvasInfo.save();
            pianoDrawable.setBounds(batteryRect);
            pianoDrawable.draw(canvasInfo);
            canvasInfo.restore();

            // 画音符标题
            textPaint.setColor(ReadingConfig.getInstance().getThemeStyle().getPianoTextColor());

            String pianoString = "加入书架";
            // The label uses the same centred start as the icon but a larger offset, so it begins
            // to the right of the icon.
            drawTextSkipHyphen(canvasInfo, pageWidth / 2 - iconWidth88 / 2 + pageNumberOffset, timeY,
                    pianoString.toCharArray(), 0, pianoString.length(), textPaint);
        }
    }

    // 绘制文本时去掉软连字符
    private void drawTextSkipHyphen(Canvas canvas, int x, int y, char[] text, int index, int count,
                                    Paint paint) {
        // The loop stops at the first soft hyphen (U+00AD); without one, the text is drawn
        // straight from the given array.
        boolean hasHyphen = false;
        for (int i = index; i < index + count; i++) {
            if (text[i] == '\u00ad') {
                hasHyphen = true;
                break;
            }
        }
        if (!hasHyphen) {
            canvas.drawText(text, index, count, x, y, paint);
        } else {
            // Characters other than soft hyphens are copied forward, and j ends as the number of
            // characters drawn.
            char[] data = new char[count];
            int j = 0;
            for (int i = index; i < index + count; i++) {
                if (text[i] != '\u00ad') {
                    data[j] = text[i];
                    j++;
                }
            }
            canvas.drawText(data, 0, j, x, y, paint);
        }
    }
}
