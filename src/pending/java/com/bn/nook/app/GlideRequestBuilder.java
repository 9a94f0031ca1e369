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

import com.bumptech.glide.h_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.m_2;

/**
 * Class to allow for the additional methods to be created that will return
 * the GlideRequestBuilder class instead of its superclass.
 */
public class GlideRequestBuilder<TranscodeType> extends l_2<TranscodeType> implements  Cloneable  {

    /**
     * Package-private; in this file set it is created only by GlideRequestManager.
     */
    GlideRequestBuilder(@NonNull com.bumptech.glide.c glide,
                        @NonNull m_2 requestManager,
                        @NonNull Class<TranscodeType> transcodeClass,
                        @NonNull Context context) {
        // All four arguments go unchanged to the superclass.
        super(glide, requestManager, transcodeClass, context);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> o0(@Nullable com.bumptech.glide.request.g_2<TranscodeType> listener) {
        // Every override below only narrows the return type to GlideRequestBuilder so chained
        // calls keep this type. The casts hold only while the superclass returns this builder or
        // another of the same class.
        return (GlideRequestBuilder<TranscodeType>) super.o0(listener);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> b(@NonNull com.bumptech.glide.request.a_2<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.b(requestOptions);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> d() {
        return (GlideRequestBuilder<TranscodeType>) super.d();
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so this cast always holds.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> f(@NonNull Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.f(resourceClass);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> g(@NonNull h4.j_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.g(strategy);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> h(@NonNull o4.l_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.h(strategy);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> B0(@Nullable com.bumptech.glide.request.g_2<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.B0(listener);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> C0(@Nullable Bitmap bitmap) {
        // The bitmap, Uri, resource id, object and string overloads below all accept null.
        return (GlideRequestBuilder<TranscodeType>) super.C0(bitmap);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> D0(@Nullable Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.D0(uri);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> E0(
            @Nullable @DrawableRes @RawRes Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.E0(resourceId);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> F0(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.F0(model);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> G0(@Nullable String string) {
        return (GlideRequestBuilder<TranscodeType>) super.G0(string);
    }
    @NonNull
    @Override
    public GlideRequestBuilder<TranscodeType> S() {
        // Unlike its neighbours, this has no @CheckResult, so callers may ignore its result.
        return (GlideRequestBuilder<TranscodeType>) super.S();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> T() {
        return (GlideRequestBuilder<TranscodeType>) super.T();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> U() {
        return (GlideRequestBuilder<TranscodeType>) super.U();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> V() {
        return (GlideRequestBuilder<TranscodeType>) super.V();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> Y(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.Y(width, height);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> Z(@DrawableRes int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.Z(resourceId);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> a0(@NonNull h_2 priority) {
        // The priority type here is the library's own, not this file's request options type.
        return (GlideRequestBuilder<TranscodeType>) super.a0(priority);
    }
    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequestBuilder<TranscodeType> f0(@NonNull f4.g_2<Y> option, @NonNull Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(option, value);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> g0(@NonNull f4.f_2 signature) {
        return (GlideRequestBuilder<TranscodeType>) super.g0(signature);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> h0(@FloatRange(from=0.0, to=1.0) float multiplier) {
        // The annotation limits the multiplier to 0.0 through 1.0 inclusive.
        return (GlideRequestBuilder<TranscodeType>) super.h0(multiplier);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> i0(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.i0(flag);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> j0(@NonNull f4.l_2<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.j0(transformation);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> n0(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.n0(flag);
    }
}
