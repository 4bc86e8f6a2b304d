/*
 * Full-screen image viewer started with a single image url. It loads that url when it is
 * non-empty, and any tap on the container closes the screen.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class ImageViewerActivity extends SwipeBackActivity {

    @BindView(R.id.image)
    ImageView mImageView;
    @BindView(R.id.container)
    View mContainer;

    /**
     * The url travels under the "img_url" extra, which initView reads back.
     */
    public static void start(Context context, String imgUrl) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("img_url", imgUrl);
        context.startActivity(intent);
    }

    /**
     * Layout resource that holds the image and the container.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activitiy_image_viewer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        String imgUrl = getIntent().getStringExtra("img_url");
        Logger2.debug(tag, "ImageViewerActivity --- initView(), imgUrl = " + imgUrl);
        // A missing or empty url leaves the image view unloaded, but tapping still closes the
        // screen.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadUrl(mImageView, imgUrl);
        }
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onPostCreate() {}
}
