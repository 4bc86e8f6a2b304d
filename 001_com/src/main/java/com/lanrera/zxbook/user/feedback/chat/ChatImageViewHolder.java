/*
 * Binds a chat row whose item text is an image URL. The row's root view is the image: the URL is
 * loaded into it, and a tap opens a full-screen viewer for the same URL.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.view.ImageViewerActivity;

/**
 * 当只有图片的时候
 */
public class ChatImageViewHolder extends BaseViewHolder<ChatTextItem> {
    private ImageView imageView;

    public ChatImageViewHolder(View item) {
        super(item);
        // The row's root view must itself be an ImageView, or this cast throws ClassCastException.
        this.imageView = (ImageView) item;
    }

    @Override
    protected void bind(final ChatTextItem item, int position) {
        // With null or empty text, nothing is loaded and no click listener is set.
        if (!TextUtils.isEmpty(item.text)) {
            ImageUtils.loadUrl(imageView, item.text);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewerActivity.start(imageView.getContext(), item.text);
                }
            });
        }
    }
}
