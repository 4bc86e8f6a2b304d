/*
 * Connects ImageViewerActivity's two view fields to views found by id in a given root view, and
 * clears them again on unbind.
 */
package com.lanrera.zxbook.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ImageViewerActivity_ViewBinding implements Unbinder {
  private ImageViewerActivity target;

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a wrong view type fails here.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewerActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mContainer = null;
  }
}
