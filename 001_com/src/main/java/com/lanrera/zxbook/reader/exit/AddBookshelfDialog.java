/*
 * Bottom-anchored dialog that asks the reader to add the current book to the shelf, showing its
 * cover, title and chapter name with cancel and confirm buttons. newInstance packs the three
 * strings into the fragment arguments and shows the dialog at once. onCreate reads the strings
 * back, and onCreateView fills the views and wires both buttons to the Callback. onStart stretches
 * the window to the full screen width. The cover is fetched by Glide as a bitmap, resized and
 * transformed, then redrawn by roundCorners before it reaches the ImageView.
 */
package com.lanrera.zxbook.reader.exit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.RoundedCornersTransform;
import com.lanrera.zxbook.utils.ScreenUtil;

public class AddBookshelfDialog extends BaseDialogFragment {

    /**
     * Filled from the arguments in onCreate; each falls back to an empty string when its key is
     * missing.
     */
    private String bookName;
    private String chapterName;
    private String bookCover;
    /**
     * May be set after show returns, because the click handlers read it only when a button is
     * tapped; with no callback set, taps do nothing.
     */
    private Callback callback;

    public static AddBookshelfDialog newInstance(FragmentManager fragmentManager, String bookName, String chapterName, String bookCover) {
        AddBookshelfDialog dialog = new AddBookshelfDialog();
        Bundle args = new Bundle();
        args.putString("book_name", bookName);
        args.putString("chapter_name", chapterName);
        args.putString("book_cover", bookCover);
        dialog.setArguments(args);
        // Showing goes through BaseDialogFragment.show, which commits the transaction
        // asynchronously, so the returned dialog is not yet attached when this method returns.
        dialog.show(fragmentManager, "");
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so that the no-title style and the theme
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonDialogTheme);
        Bundle arguments = getArguments();
        // Without arguments the fields stay null and the dialog is closed at once.
        if (arguments == null) {
            dismiss();
            return;
        }
        bookName = arguments.getString("book_name", "");
        chapterName = arguments.getString("chapter_name", "");
        bookCover = arguments.getString("book_cover", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reader_add_bookshelf, container);
        ImageView bookCoverView = view.findViewById(R.id.iv_book_cover);
        TextView bookNameView = view.findViewById(R.id.tv_book_name);
        TextView chapterNameView = view.findViewById(R.id.tv_chapter_name);
        TextView cancelView = view.findViewById(R.id.tv_cancel);
        TextView confirmView = view.findViewById(R.id.tv_confirm);

        loadCover(bookCover, bookCoverView);
        bookNameView.setText(bookName);
        chapterNameView.setText(chapterName);
        cancelView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancel();
            }
        });

        confirmView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onConfirm();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the window and the root view are checked; if either is missing, the sizing is
        // skipped.
        Window window = getDialog().getWindow();
        View view = getView();
        if (window != null && view != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();

            // The root view matches its parent and the window takes the screen width, so the
            // dialog spans the full width at the bottom instead of the theme's default width.
            viewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(viewLayoutParams);

            params.width = ScreenUtil.getScreenWidth(view.getContext());
            window.setAttributes(params);
        }
    }

    /**
     * Asks Glide for a bitmap resized to the distance_48 by distance_68 dimensions and passed
     * through RoundedCornersTransform. The delivered bitmap is then reshaped by roundCorners and
     * set on the ImageView. A failed load sets nothing, so the view keeps what the layout gave it.
     */
    private void loadCover(String cover, ImageView target) {
        RoundedCornersTransform transform = new RoundedCornersTransform(getContext(), 2);
        int width = (int) AppHelper.getDimension(R.dimen.distance_48);
        int height = (int) AppHelper.getDimension(R.dimen.distance_68);
        RequestOptions requestOptions = new RequestOptions()
                .override(width, height)
                .transform(transform);

        Glide.with(target.getContext())
                .asBitmap()
                .load(cover)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        Bitmap finalBitmap = roundCorners(resource);
                        if (finalBitmap != null) {
                            target.setImageBitmap(finalBitmap);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }
                });
    }

    /**
     * Draws the bitmap through a four-point perspective matrix. The top-left corner moves down and
     * the bottom-left corner moves up by the distance_4 dimension, while the right corners stay
     * put, so the left edge becomes shorter and the cover looks tilted. For a 96 by 136 bitmap and
     * a displacement of 8, the left edge runs from y 8 to y 128 and the right edge still spans 0
     * to 136. The result is a new ARGB_8888 bitmap of the same size whose uncovered corners stay
     * transparent.
     */
    private Bitmap roundCorners(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Corner coordinates as x,y pairs, clockwise from top-left; index 1 is the top-left y and
        // index 7 the bottom-left y.
        float[] src = new float[]{0, 0, bitmapWidth, 0, bitmapWidth, bitmapHeight, 0, bitmapHeight};
        float[] dst = src.clone();
        Paint paint = new Paint();
        // Anti-aliasing and bitmap filtering smooth the slanted edges and the resampled pixels.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        int yDisplace = (int) AppHelper.getDimensionPixelSize(R.dimen.distance_4);
        dst[1] += yDisplace;
        dst[7] -= yDisplace;
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(bitmap, matrix, paint);
        return target;
    }

    /**
     * Implemented by the caller to react to the two buttons; the dialog does not close by itself
     * when either is tapped.
     */
    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
