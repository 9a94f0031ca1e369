package com.bn.nook.app;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.h_2;

import f4.l_2;

/**
 * Class to allow for the additional methods to be created that will return
 * the GlideRequestOptions class instead of its superclass.
 */
public final class GlideRequestOptions extends h_2 implements Cloneable {
    /**
     * Each override forwards to the superclass and casts, so chained calls stay typed as
     * GlideRequestOptions. The casts hold only while the superclass returns this object or another
     * of the same class. A new option method in the superclass needs a matching override here, or
     * chains lose this type.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions U() {
        return (GlideRequestOptions) super.U();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions V() {
        return (GlideRequestOptions) super.V();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions Y(int width, int height) {
        return (GlideRequestOptions) super.Y(width, height);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions Z(@DrawableRes int id) {
        return (GlideRequestOptions) super.Z(id);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions a0(@NonNull com.bumptech.glide.h_2 priority) {
        // The priority type here is the library's own, not this file's request options type.
        return (GlideRequestOptions) super.a0(priority);
    }
    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequestOptions f0(@NonNull f4.g_2<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.f0(option, value);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions g0(@NonNull f4.f_2 f) {
        return (GlideRequestOptions) super.g0(f);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions h0(@FloatRange(from = 0.0, to = 1.0) float v) {
        return (GlideRequestOptions) super.h0(v);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions i0(boolean b) {
        return (GlideRequestOptions) super.i0(b);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions j0(@NonNull l_2<Bitmap> l) {
        return (GlideRequestOptions) super.j0(l);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions n0(boolean b) {
        return (GlideRequestOptions) super.n0(b);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions b(@NonNull com.bumptech.glide.request.a_2<?> a) {
        return (GlideRequestOptions) super.b(a);
    }
    @NonNull
    @Override
    public GlideRequestOptions c() {
        // Unlike most overrides here, this has no @CheckResult, so callers may ignore its result.
        return (GlideRequestOptions) super.c();
    }
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // Object.clone keeps the runtime class, so this cast always holds.
        return (GlideRequestOptions) super.clone();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions f(@NonNull Class<?> cls) {
        return (GlideRequestOptions) super.f(cls);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions g(@NonNull h4.j_2 j) {
        return (GlideRequestOptions) super.g(j);
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions h(@NonNull o4.l_2 strategy) {
        return (GlideRequestOptions) super.h(strategy);
    }
    @NonNull
    @Override
    public GlideRequestOptions S() {
        // No @CheckResult here either, so ignoring the result is allowed.
        return (GlideRequestOptions) super.S();
    }
    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions T() {
        return (GlideRequestOptions) super.T();
    }
}
