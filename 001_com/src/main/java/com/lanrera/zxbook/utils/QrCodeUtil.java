/*
 * Renders text as a QR code bitmap using ZXing. The short overload fills in UTF-8, error
 * correction level H, zero margin and black on white, and calls the full overload. That one builds
 * the encoding hints, encodes the text into a bit matrix of the requested size, maps each module
 * to the foreground or background color, and copies the pixels into an ARGB_8888 bitmap. It
 * returns null for empty content, negative sizes or an encoding failure.
 */
package com.lanrera.zxbook.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtil {

    @Nullable
    public static Bitmap createQrCode(String content, int expectedWidth, int expectedHeight) {
        return createQrCode(content, expectedWidth, expectedHeight, "UTF-8", "H", "0", Color.BLACK, Color.WHITE);
    }

    @Nullable
    public static Bitmap createQrCode(String content, int expectedWidth, int expectedHeight,
                                      @Nullable String charset, @Nullable String errorCorrectionLevel, @Nullable String margin,
                                      @ColorInt int foregroundColor, @ColorInt int backgroundColor) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Only negative sizes are rejected here; zero passes on to the encoder.
        if (expectedWidth < 0 || expectedHeight < 0) {
            return null;
        }


        try {
            // A hint whose argument is null or empty is left out, so ZXing uses its own default
            // for it.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(charset)) {
                hints.put(EncodeHintType.CHARACTER_SET, charset);
            }

            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, expectedWidth, expectedHeight, hints);
            // Pixels are stored row by row, so with width 200 the module at x 3, y 2 lands at
            // index 2 * 200 + 3 = 403.
            int[] pixels = new int[expectedWidth * expectedHeight];
            /**
             * 二维矩阵转为一维像素数组
             */
            for (int y = 0; y < expectedHeight; y++) {
                for (int x = 0; x < expectedWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * expectedWidth + x] = foregroundColor;
                    } else {
                        pixels[y * expectedWidth + x] = backgroundColor;
                    }

                }
            }

            Bitmap bitmap = Bitmap.createBitmap(expectedWidth, expectedHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, expectedWidth, 0, 0, expectedWidth, expectedHeight);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

    }
}
