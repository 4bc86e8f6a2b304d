/*
 * Request manager that hands out GlideRequestBuilder instead of the stock builder and stores its
 * options as GlideRequestOptions. as is the single place here that creates builders. The casts in
 * asBitmap, asDrawable, load and downloadOnly rely on the superclass versions obtaining their
 * builders through as.
 */
package com.lanrera.zxbook.base.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestManager extends RequestManager {

	public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	@CheckResult
	public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		// Every builder is created with this manager and the inherited glide and context fields.
		return new GlideRequestBuilder<>(glide, this, resourceClass, context);
	}

	@Override
	@CheckResult
	public GlideRequestBuilder<Bitmap> asBitmap() {
		return (GlideRequestBuilder<Bitmap>) super.asBitmap();
	}

	@Override
	@CheckResult
	public GlideRequestBuilder<Drawable> asDrawable() {
		return (GlideRequestBuilder<Drawable>) super.asDrawable();
	}

	@Override
	@CheckResult
	public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
		return (GlideRequestBuilder<Drawable>) super.load(model);
	}

	@Override
	@CheckResult
	public GlideRequestBuilder<File> downloadOnly() {
		return (GlideRequestBuilder<File>) super.downloadOnly();
	}

	/**
	 * Plain options are copied onto a fresh GlideRequestOptions through apply, so the stored
	 * options always have the subclass type and its typed chain calls.
	 */
	@Override
	protected void setRequestOptions(@NonNull RequestOptions options) {
		if (options instanceof GlideRequestOptions) {
			super.setRequestOptions(options);
		} else {
			super.setRequestOptions(new GlideRequestOptions().apply(options));
		}
	}
}
