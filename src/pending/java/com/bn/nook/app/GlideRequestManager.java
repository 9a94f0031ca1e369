package com.bn.nook.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.m_2;
import com.bumptech.glide.manager.l_2;
import com.bumptech.glide.request.h_2;

import java.io.File;

/**
 * Class to allow for the additional methods to be created that will return
 * the GlideRequestBuilder class instead of the superclass's builder.
 */
public class GlideRequestManager extends m_2 {
    public GlideRequestManager(@NonNull com.bumptech.glide.c glide,
                               @NonNull l_2 lifecycle,
                               @NonNull com.bumptech.glide.manager.r_2 treeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequestBuilder<ResourceType> d(@NonNull Class<ResourceType> resourceClass) {
        // Builds the subclass directly, so builders made here are always GlideRequestBuilder. The
        // casts in the methods below hold only if the superclass creates their builders through
        // this method.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Bitmap> e() {
        return (GlideRequestBuilder<Bitmap>) super.e();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> j() {
        return (GlideRequestBuilder<Drawable>) super.j();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<File> l() {
        return (GlideRequestBuilder<File>) super.l();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> r(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.r(bitmap);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> s(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.s(resourceId);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<Drawable> t(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.t(string);
    }

    @Override
    protected void y(@NonNull h_2 options) {
        // Options of another class are merged into a new GlideRequestOptions through b(), so
        // super.y always receives this subclass.
        if (options instanceof GlideRequestOptions) {
            super.y(options);
        } else {
            // The caller's object is not stored itself; a GlideRequestOptions built from it is.
            super.y(new GlideRequestOptions().b(options));
        }
    }
}
