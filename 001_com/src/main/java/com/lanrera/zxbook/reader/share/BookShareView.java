/*
 * Renders a book excerpt card. It shows the excerpt, today's date, two text lines, an optional QR
 * code, and a cover image fetched with Glide and drawn with a slight perspective. bind fills every
 * view in one call: the QR bitmap is built on the spot, while the cover arrives later through a
 * Glide target that runs applyCoverMatrix before display. The string fields keep the last bound
 * values. coverMatrix and the two point arrays are rebuilt on every cover load.
 */
package com.lanrera.zxbook.reader.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.RoundedCornersTransform;
import com.lanrera.zxbook.utils.QrCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BookShareView extends LinearLayout {
    private Context context;

    private TextView contentView;
    private ImageView coverView;
    private TextView bookNameView;
    private TextView authorView;
    private ImageView qrCodeView;
    private TextView dateView;
    private LinearLayout qrCodeLayout;

    private String coverUrl;
    private String content;
    private String bookCover;
    private String author;
    private String bookName;

    private Matrix coverMatrix;
    /**
     * Four corners stored as x0,y0,x1,y1,x2,y2,x3,y3 for setPolyToPoly; applyCoverMatrix replaces
     * both arrays.
     */
    private float[] srcPoints = new float[8];
    private float[] dstPoints = new float[8];

    public BookShareView(Context context) {
        this(context, null);
    }

    public BookShareView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.book_share_view, this);

        contentView = findViewById(R.id.tv_content);
        coverView = findViewById(R.id.iv_book_cover);
        bookNameView = findViewById(R.id.tv_book_name);
        authorView = findViewById(R.id.tv_book_author);
        dateView = findViewById(R.id.tv_data);

        qrCodeLayout = findViewById(R.id.ll_qr_code);
        qrCodeView = findViewById(R.id.iv_qr_code);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only logs the raw measure specs; measuring itself is left to LinearLayout.
        Logger2.debug("BookShareView", "onMeasure: width = " + widthMeasureSpec + "  height = " + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    /**
     * content must be non-null: newlines are removed first and then the ends are trimmed, so "a\nb
     * \n" becomes "ab". The second argument is shown in the name view, the fourth in the author
     * view, the third is loaded as the image, and the fifth is encoded as the QR code.
     */
    public void bind(String content, String bookCover, String author, String bookName, String coverUrl) {
        this.content = content.replace("\n", "").trim();
        this.bookCover = bookCover;
        this.author = author;
        this.bookName = bookName;
        this.coverUrl = coverUrl;

        contentView.setText(this.content);

        String data = getData();
        dateView.setText(data);

        bookNameView.setText(this.bookCover);
        authorView.setText(this.bookName);

        // The QR layout is made visible only when the fifth argument is non-empty and an 80 dp
        // square code is produced; otherwise its visibility is left as the layout set it.
        if (!TextUtils.isEmpty(this.coverUrl)) {
            Bitmap bitmap = QrCodeUtil.createQrCode(coverUrl, dpToPx(80), dpToPx(80));
            if (null != bitmap) {
                qrCodeLayout.setVisibility(VISIBLE);
                qrCodeView.setImageBitmap(bitmap);
            }
        }

        // Asks Glide for the cover at coverView's current width and height and applies a
        // rounded-corner transform before the result reaches onResourceReady.
        RequestOptions requestOptions = new RequestOptions()
                .override(coverView.getWidth(), coverView.getHeight())
                .transform(new RoundedCornersTransform(context, 2));
        Glide.with(context)
                .asBitmap()
                .load(author)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Bitmap bitmap = applyCoverMatrix(resource);
                        coverView.setImageBitmap(bitmap);
                    }
                });
    }

    /**
     * Formats the current time as four-digit year, two-digit month and two-digit day with Chinese
     * unit characters, using a new formatter in the default locale and time zone on each call.
     */
    private String getData() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        return date;
    }

    /**
     * Skews the cover by moving only its left edge inward: the top-left corner drops by the
     * distance_4 dimension and the bottom-left corner rises by the same amount. For a 100 × 140
     * bitmap with a padding of 8, the corners map from (0,0),(100,0),(100,140),(0,140) to
     * (0,8),(100,0),(100,140),(0,132), which gives a perspective tilt.
     */
    private Bitmap applyCoverMatrix(Bitmap bitmap) {
        coverMatrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float topPadding = 0;
        Logger2.debug("BookShareView", "setCoverMatrix: width = " + width + "  height = " + height);
        float[] points = {0, 0, width, 0, width, height, 0, height};

        srcPoints = points.clone();
        dstPoints = points.clone();


        // 构造画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        topPadding = AppHelper.getDimensionPixelSize(R.dimen.distance_4);
        dstPoints[1] = dstPoints[1] + topPadding;
        dstPoints[7] = dstPoints[7] - topPadding;


        // With four point pairs, setPolyToPoly builds a full perspective matrix rather than only
        // an affine one.
        coverMatrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        // The target has the same size as the source and starts fully transparent, so the two
        // wedges cut from the left corners stay see-through.
        Bitmap blindBackground = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blindBackground);


        canvas.drawBitmap(bitmap, coverMatrix, paint);
        return blindBackground;


    }

    private int dpToPx(int dp) {
        // Uses the system display density and truncates; at density 2.75, 80 dp becomes 220 px.
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp);
    }

}
