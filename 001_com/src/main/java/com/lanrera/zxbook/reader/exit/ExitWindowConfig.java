package com.lanrera.zxbook.reader.exit;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.lanrera.zxbook.R;

/**
 * The kinds of exit window the server sends (RecommendDialogBean.WindowContentBean.windowType)
 * and how each looks.
 */
public class ExitWindowConfig {
    public enum WindowType {
        MAIN(1, false, 0xFFFF6B35), LINK(2, true, 0xFF4A90E2), RECEIVE(3, false, 0xFFF04B3C),
        REDEEM(4, false, 0xFF7B61FF), LARGE_TITLE(5, true, 0xFFFF6B35);

        private final int type;
        private final boolean withoutPackage;
        private final int buttonColor;
        public final int posterRes = R.drawable.reader_exit_poster;

        WindowType(int type, boolean withoutPackage, int buttonColor) {
            this.type = type;
            this.withoutPackage = withoutPackage;
            this.buttonColor = buttonColor;
        }

        /** The type with this id, or null for an id the reader doesn't know. */
        public static WindowType fromType(int type) {
            for (WindowType t : values()) {
                if (t.type == type) {
                    return t;
                }
            }
            return null;
        }

        /** A window that links somewhere or only informs carries no recharge package. */
        public boolean isWithoutPackage() {
            return withoutPackage;
        }

        public Drawable getButtonBackground() {
            GradientDrawable d = new GradientDrawable();
            d.setColor(buttonColor);
            d.setCornerRadius(48);
            return d;
        }
    }
}
