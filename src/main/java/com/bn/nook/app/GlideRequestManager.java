/*
 * Replaces what Glide's RequestManager hands out with this package's types. as(...) builds
 * GlideRequestBuilder instances, the asX and load overloads cast what the superclass returns, and
 * setRequestOptions keeps the stored default options as GlideRequestOptions.
 */
package com.bn.nook.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Class to allow for the additional methods to be created that will return
 * the GlideRequestBuilder class instead of the superclass's builder.
 */
public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull com.bumptech.glide.Glide glide,
                               @NonNull Lifecycle lifecycle,
                               @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every builder is created here with the inherited glide and context fields and this
        // manager. The asBitmap, asDrawable, asFile and load casts below depend on the superclass
        // routing through this method.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The superclass builds this through as(Bitmap.class), so the result is a
        // GlideRequestBuilder and the cast holds.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.asFile();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Load overloads start from a Drawable builder, which is why these return
        // GlideRequestBuilder<Drawable> whatever the model type.
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options that are already GlideRequestOptions are stored as given. Plain RequestOptions
        // are copied onto a fresh GlideRequestOptions via apply, so later chained calls on the
        // stored options keep the subclass type.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }
}
