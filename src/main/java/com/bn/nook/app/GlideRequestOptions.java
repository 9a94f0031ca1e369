/*
 * A final subclass of Glide's RequestOptions. Each override calls the superclass method and casts
 * its result back to GlideRequestOptions, so option chains keep this type.
 * GlideRequestManager.setRequestOptions converts plain RequestOptions into this class through
 * apply. The casts rely on the superclass returning this object or a copy of it with the same
 * runtime class.
 */
package com.bn.nook.app;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.Transformation;

/**
 * Class to allow for the additional methods to be created that will return
 * the GlideRequestOptions class instead of its superclass.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions override(int width, int height) {
        // Sets the decode size in pixels; for example, override(300, 400) asks for a 300×400
        // result instead of the target's measured size.
        return (GlideRequestOptions) super.override(width, height);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions placeholder(@DrawableRes int id) {
        // Takes a drawable resource ID shown while the load is in progress.
        return (GlideRequestOptions) super.placeholder(id);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }
    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // The generic Y keeps the value's type matched to the option's, checked at compile time.
        return (GlideRequestOptions) super.set(option, value);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions signature(@NonNull com.bumptech.glide.load.Key f) {
        return (GlideRequestOptions) super.signature(f);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float v) {
        // The annotation limits the multiplier to 0.0 to 1.0; for example, 0.25 shrinks a
        // 400-pixel target to 100.
        return (GlideRequestOptions) super.sizeMultiplier(v);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions skipMemoryCache(boolean b) {
        return (GlideRequestOptions) super.skipMemoryCache(b);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> l) {
        // Applies the Bitmap transformation after decoding; a later transform call replaces this
        // one.
        return (GlideRequestOptions) super.transform(l);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions useAnimationPool(boolean b) {
        return (GlideRequestOptions) super.useAnimationPool(b);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> a) {
        // Copies the set values from the given options into this one. This is the call
        // GlideRequestManager uses to turn plain RequestOptions into GlideRequestOptions.
        return (GlideRequestOptions) super.apply(a);
    }
    @NonNull
    @Override
    public GlideRequestOptions circleCrop() {
        // Unlike most methods here, this lacks @CheckResult, so lint gives no warning if its
        // return value is dropped.
        return (GlideRequestOptions) super.circleCrop();
    }
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // Returns an independent copy whose runtime class stays GlideRequestOptions, so the cast
        // holds and edits to the copy leave this instance unchanged.
        return (GlideRequestOptions) super.clone();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions decode(@NonNull Class<?> cls) {
        return (GlideRequestOptions) super.decode(cls);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy j) {
        // Chooses which decoded or source data Glide keeps in its disk cache for requests using
        // these options.
        return (GlideRequestOptions) super.diskCacheStrategy(j);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }
    @NonNull
    @Override
    public GlideRequestOptions lock() {
        // Locks these options against further changes, for use as shared defaults.
        return (GlideRequestOptions) super.lock();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }
}
