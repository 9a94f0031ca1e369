/*
 * Extends Glide's RequestBuilder, where each override calls the superclass method and casts the
 * result back to GlideRequestBuilder. Chained calls therefore keep this type and its
 * TranscodeType. GlideRequestManager.as creates instances, passing itself as the manager. Every
 * cast relies on the superclass returning this builder or a copy of it, whose runtime class is
 * still GlideRequestBuilder.
 */
package com.bn.nook.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Class to allow for the additional methods to be created that will return
 * the GlideRequestBuilder class instead of its superclass.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements  Cloneable  {

    /**
     * The constructor is package-private, so builders are created inside this package, as
     * GlideRequestManager.as does, rather than by outside callers.
     */
    GlideRequestBuilder(@NonNull com.bumptech.glide.Glide glide,
                        @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass,
                        @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        // Adds a listener alongside any already registered, unlike listener, which replaces them.
        return (GlideRequestBuilder<TranscodeType>) super.addListener(listener);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder's options; later calls can still override
        // what they set.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // Returns a copy, so later changes to it leave this builder as it was; the cast holds
        // because the copy keeps this class.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        // Replaces any previously registered listeners with this one; pass null to clear them.
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(
            @Nullable @DrawableRes @RawRes Integer resourceId) {
        // Accepts a drawable or raw resource ID; the annotations let lint flag other kinds of
        // integer.
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Generic overload for any model type that Glide has a loader registered for.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> lock() {
        // Has no @CheckResult, so ignoring its result draws no lint warning, unlike the other
        // chained calls here.
        return (GlideRequestBuilder<TranscodeType>) super.lock();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> centerInside() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height are the target size in pixels for decoding, replacing the size the
        // target view would report.
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }
    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // Y ties the value's type to the option's declared type, so a mismatched pair fails to
        // compile.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from=0.0, to=1.0) float multiplier) {
        // The multiplier must lie between 0.0 and 1.0, as annotated; for example, 0.5 on a 200×100
        // target requests 100×50.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(multiplier);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // Takes a Bitmap transformation, applied after decoding and before the result is
        // delivered.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }
}
