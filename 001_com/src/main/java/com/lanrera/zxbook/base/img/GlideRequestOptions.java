/*
 * Request options whose overrides only narrow return types: each delegates to the superclass and
 * casts the result to GlideRequestOptions, so chains such as centerCrop().placeholder(id) keep
 * this type. The casts hold only as long as each superclass method returns this object or a copy
 * of it. GlideRequestManager.setRequestOptions converts plain options into this class through
 * apply. Because the class is final, no further subclass can change the runtime type that the
 * casts expect.
 */
package com.lanrera.zxbook.base.img;

import android.graphics.Bitmap;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

	/**
	 * The annotation limits the multiplier to the range 0 to 1, which is the fraction of the
	 * target size to load at.
	 */
	@Override
	@CheckResult
	public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
		return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}

	/**
	 * When true, the request is served from cache only and never fetched from its source.
	 */
	@Override
	@CheckResult
	public final GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
		return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
	}

	@Override
	@CheckResult
	public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
		return (GlideRequestOptions) super.diskCacheStrategy(strategy);
	}

	@Override
	@CheckResult
	public final GlideRequestOptions priority(@NonNull Priority priority) {
		return (GlideRequestOptions) super.priority(priority);
	}

	@Override
	@CheckResult
	public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
		return (GlideRequestOptions) super.placeholder(resourceId);
	}

	@Override
	@CheckResult
	public final GlideRequestOptions error(@DrawableRes int resourceId) {
		return (GlideRequestOptions) super.error(resourceId);
	}

	@Override
	@CheckResult
	public final GlideRequestOptions skipMemoryCache(boolean skip) {
		return (GlideRequestOptions) super.skipMemoryCache(skip);
	}

	/**
	 * Uses a fixed width and height in pixels instead of the size taken from the target view.
	 */
	@Override
	@CheckResult
	public final GlideRequestOptions override(int width, int height) {
		return (GlideRequestOptions) super.override(width, height);
	}

	/**
	 * The signature key is mixed into cache keys, so changing it makes earlier cached results
	 * miss.
	 */
	@Override
	@CheckResult
	public final GlideRequestOptions signature(@NonNull Key signature) {
		return (GlideRequestOptions) super.signature(signature);
	}

	/**
	 * Returns a copy typed as this class; later changes to the copy leave this object as it was.
	 */
	@Override
	@CheckResult
	public final GlideRequestOptions clone() {
		return (GlideRequestOptions) super.clone();
	}

	/**
	 * T ties the value's type to the option's declared type.
	 */
	@Override
	@CheckResult
	public final <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
		return (GlideRequestOptions) super.set(option, value);
	}

	@Override
	@CheckResult
	public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
		return (GlideRequestOptions) super.decode(resourceClass);
	}

	@Override
	@CheckResult
	public final GlideRequestOptions format(@NonNull DecodeFormat format) {
		return (GlideRequestOptions) super.format(format);
	}

	/**
	 * Keeps decoded bitmaps out of the hardware config; ZxGlideModule sets this in the default
	 * options.
	 */
	@Override
	@CheckResult
	public final GlideRequestOptions disallowHardwareConfig() {
		return (GlideRequestOptions) super.disallowHardwareConfig();
	}

	@Override
	@CheckResult
	public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
		return (GlideRequestOptions) super.downsample(strategy);
	}

	@Override
	@CheckResult
	public final GlideRequestOptions optionalCenterCrop() {
		return (GlideRequestOptions) super.optionalCenterCrop();
	}

	@Override
	@CheckResult
	public final GlideRequestOptions centerCrop() {
		return (GlideRequestOptions) super.centerCrop();
	}

	@Override
	@CheckResult
	public final GlideRequestOptions optionalFitCenter() {
		return (GlideRequestOptions) super.optionalFitCenter();
	}

	@Override
	@CheckResult
	public final GlideRequestOptions optionalCenterInside() {
		return (GlideRequestOptions) super.optionalCenterInside();
	}

	/**
	 * Entry point for bitmap transformations such as CustomRadiusTransform or
	 * RoundedCornersTransform.
	 */
	@Override
	@CheckResult
	public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
		return (GlideRequestOptions) super.transform(transformation);
	}

	/**
	 * Merges the given options into this one; GlideRequestManager uses it to convert plain
	 * RequestOptions.
	 */
	@Override
	@CheckResult
	public final GlideRequestOptions apply(@NonNull RequestOptions options) {
		return (GlideRequestOptions) super.apply(options);
	}

	/**
	 * After lock, further changes are refused unless autoClone was used, in which case each change
	 * works on a copy.
	 */
	@Override
	public final GlideRequestOptions lock() {
		return (GlideRequestOptions) super.lock();
	}

	@Override
	public final GlideRequestOptions autoClone() {
		return (GlideRequestOptions) super.autoClone();
	}
}
