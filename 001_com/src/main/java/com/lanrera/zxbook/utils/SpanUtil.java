/*
 * Builds styled text in segments: each segment's text gets the spans that were pending when the
 * next segment starts or when build is called. SpanBuilder holds the current segment text, its
 * pending style fields and the growing SpannableStringBuilder. applySpans appends the current
 * text, attaches a span for each style that differs from its "unset" value over just that range,
 * and resets that style. For example, newBuilder("Hi").setForegroundColor(red).append("
 * there").build() gives "Hi there" with red only on 0..2. Styles therefore never carry over from
 * one segment to the next.
 */
package com.lanrera.zxbook.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.lanrera.android.util.AppHelper;

/**
 * 保存了文本和文本效果，搭配工具类SpanUtil.SpanBuilder进行链式配置
 * 再通过build生成效果
 */
public class SpanUtil {

    /**
     * 构建文本效果
     */
    public static SpanBuilder newBuilder(@NonNull CharSequence text) {
        // Only starts the first segment; nothing is appended to the result until append or build
        // runs.
        return new SpanBuilder(text);
    }

    /**
     * 帮助构建同配置的文本段
     */
    public static class SpanBuilder {
        /**
         * Marker for an unset color: applySpans adds a color span only when the value differs from
         * it, so a color exactly equal to this marker is never applied.
         */
        private int defaultColor = 0x12000000;
        private SpannableStringBuilder spannable;
        private CharSequence text;
        /**
         * Reset to SPAN_EXCLUSIVE_EXCLUSIVE after every segment, so text inserted later at either
         * edge of a range does not take on its spans.
         */
        private int spanFlags;
        @ColorInt
        private int foregroundColor;
        @ColorInt
        private int backgroundColor;
        @ColorInt
        private int quoteColor;
        private float relativeSize;
        private float scaleX;
        private boolean hasStrikethrough;
        private boolean hasUnderline;
        private boolean hasSuperscript;
        private boolean hasSubscript;
        private boolean hasBold;
        private boolean hasItalic;
        private boolean hasBoldItalic;
        private String typeface;
        private Layout.Alignment alignment;
        private boolean hasImageResource;
        private Bitmap imageBitmap;
        private boolean hasImageDrawable;
        private Drawable imageDrawable;
        private boolean hasImageUri;
        private Uri imageUri;
        private boolean hasImageResId;
        @DrawableRes
        private int imageResId;
        private ClickableSpan clickableSpan;
        private String url;
        private boolean hasBlur;
        private BlurMaskFilter.Blur blurStyle;
        private float blurRadius;
        private boolean hasLeadingMargin;
        private int leadingMarginFirst;
        private int leadingMarginRest;
        private boolean hasBullet;
        private int bulletColor;
        private int bulletGapWidth;

        private SpanBuilder(@NonNull CharSequence text) {
            this.text = text;
            spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            foregroundColor = defaultColor;
            backgroundColor = defaultColor;
            quoteColor = defaultColor;
            // -1 marks the size and the horizontal scale as unset, so neither RelativeSizeSpan nor
            // ScaleXSpan is added unless it is changed.
            relativeSize = -1.0F;
            scaleX = -1.0F;
            spannable = new SpannableStringBuilder();
        }

        public SpanBuilder setForegroundColor(@ColorInt int color) {
            foregroundColor = color;
            return this;
        }

        /**
         * Closes the current segment first, applying its pending styles to the old text, and only
         * then makes the new text current, so styles set after this call style the new text.
         */
        public SpanBuilder append(@NonNull CharSequence text) {
            applySpans();
            this.text = text;
            return this;
        }

        /**
         * Closes the last segment and returns the builder itself, so later changes to the returned
         * object show in the text.
         */
        public SpannableStringBuilder build() {
            applySpans();
            return spannable;
        }

        private void applySpans() {
            // Start and end are taken around the append, so every span below covers only this
            // segment; an empty segment gives start equal to end.
            int start = spannable.length();
            spannable.append(text);
            int end = spannable.length();
            // Each style is reset right after it is applied, which keeps it from reaching the next
            // segment.
            if (foregroundColor != defaultColor) {
                spannable.setSpan(new ForegroundColorSpan(foregroundColor), start, end, spanFlags);
                foregroundColor = defaultColor;
            }

            if (backgroundColor != defaultColor) {
                spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, spanFlags);
                backgroundColor = defaultColor;
            }

            if (hasLeadingMargin) {
                spannable.setSpan(new LeadingMarginSpan.Standard(leadingMarginFirst, leadingMarginRest), start, end, spanFlags);
                hasLeadingMargin = false;
            }

            // Quote and bullet spans use flags 0 instead of spanFlags.
            if (quoteColor != defaultColor) {
                spannable.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = defaultColor;
            }

            if (hasBullet) {
                spannable.setSpan(new BulletSpan(bulletGapWidth, bulletColor), start, end, 0);
                hasBullet = false;
            }

            // Float equality with -1 works here because the marker is assigned exactly, never
            // computed.
            if (relativeSize != -1.0F) {
                spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, spanFlags);
                relativeSize = -1.0F;
            }

            if (scaleX != -1.0F) {
                spannable.setSpan(new ScaleXSpan(scaleX), start, end, spanFlags);
                scaleX = -1.0F;
            }

            if (hasStrikethrough) {
                spannable.setSpan(new StrikethroughSpan(), start, end, spanFlags);
                hasStrikethrough = false;
            }

            if (hasUnderline) {
                spannable.setSpan(new UnderlineSpan(), start, end, spanFlags);
                hasUnderline = false;
            }

            if (hasSuperscript) {
                spannable.setSpan(new SuperscriptSpan(), start, end, spanFlags);
                hasSuperscript = false;
            }

            if (hasSubscript) {
                spannable.setSpan(new SubscriptSpan(), start, end, spanFlags);
                hasSubscript = false;
            }

            if (hasBold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
                hasBold = false;
            }

            if (hasItalic) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
                hasItalic = false;
            }

            if (hasBoldItalic) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
                hasBoldItalic = false;
            }

            if (typeface != null) {
                spannable.setSpan(new TypefaceSpan(typeface), start, end, spanFlags);
                typeface = null;
            }

            if (alignment != null) {
                spannable.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
                alignment = null;
            }

            // A segment gets one image at most: the bitmap wins over the drawable, then the URI,
            // then the resource id, and only the one used has its fields cleared.
            if (hasImageResource || hasImageDrawable || hasImageUri || hasImageResId) {
                if (hasImageResource) {
                    spannable.setSpan(new ImageSpan(AppHelper.getContext(), imageBitmap), start, end, spanFlags);
                    imageBitmap = null;
                    hasImageResource = false;
                } else if (hasImageDrawable) {
                    spannable.setSpan(new ImageSpan(imageDrawable), start, end, spanFlags);
                    imageDrawable = null;
                    hasImageDrawable = false;
                } else if (hasImageUri) {
                    spannable.setSpan(new ImageSpan(AppHelper.getContext(), imageUri), start, end, spanFlags);
                    imageUri = null;
                    hasImageUri = false;
                } else {
                    spannable.setSpan(new ImageSpan(AppHelper.getContext(), imageResId), start, end, spanFlags);
                    imageResId = 0;
                    hasImageResId = false;
                }
            }

            // The caller's ClickableSpan object is attached as is, so one instance should not be
            // reused for another range.
            if (clickableSpan != null) {
                spannable.setSpan(clickableSpan, start, end, spanFlags);
                clickableSpan = null;
            }

            if (url != null) {
                spannable.setSpan(new URLSpan(url), start, end, spanFlags);
                url = null;
            }

            if (hasBlur) {
                spannable.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), start, end, spanFlags);
                hasBlur = false;
            }

            // Restores the default flags for the next segment.
            spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }
}
