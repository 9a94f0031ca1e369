/*
 * Provides static helpers for the setup screens: launching and finishing activities without
 * transition animations, building and selecting spinner entries, sign-in provider checks,
 * two-digit formatting, and e-paper refresh hooks. Every public start method leads to
 * startActivityInternal, either directly or through startClassActivityInternal, with a request
 * code of -1 meaning a plain start. applyEpdRefresh starts an e-paper progress and
 * prepareEpdRefresh schedules its end, so callers pair them around slow work. The class has no
 * fields. The keyboard helpers run their action only from a KeyboardToggler callback.
 */
package com.lorvoro.app.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.NookAlertDialog;

import debug.DebugConfig;
import app.input.KeyboardToggler;

import java.util.Arrays;
import java.util.List;

public abstract class OobeUtils {

    /**
     * A request code below zero means a plain start; zero or more uses startActivityForResult, so
     * the result returns to the original activity.
     */
    private static void startActivityInternal(final Activity originalActivity,
            final boolean callFinish, final Intent intent,
            final int requestCodeOrMinus1) {

        // ORs the no-animation flag into the flags the intent already has instead of replacing
        // them.
        intent.setFlags(intent.getFlags()
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        try {
            if (DebugConfig.enabled) {
                Log.v("Oobe", String.format("original activity: %s; callFinish: %s; about to call startActivity on: %s",
                        originalActivity, callFinish, intent));
            }
            // Logged at debug level in every build, unlike the verbose line above.
            Log.d("Oobe", "requestCodeOrMinus1 = " + requestCodeOrMinus1);
            if (requestCodeOrMinus1 >= 0) {
                originalActivity.startActivityForResult(intent, requestCodeOrMinus1);
            } else {
                originalActivity.startActivity(intent);
            }
            // Finishing comes after the start call, so the next screen is launched before this one
            // closes.
            if (callFinish) {
                originalActivity.finish();
            }
            // Passing 0,0 suppresses the transition animation for both the start and the finish.
            originalActivity.overridePendingTransition(0,0);
        } catch (SecurityException e) {
            if (DebugConfig.enabled) {
                Log.d("Oobe", "start activity failed with SecurityException: " + e.getMessage());
            }
        }
    }

    private static void startClassActivityInternal(final Activity originalActivity,
            final boolean callFinish, final Class activityClass, final Bundle extras, final int requestCodeOrMinus1) {
        final Intent intent = new Intent();
        // Null extras are skipped, so the intent then carries none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setClass makes the intent explicit, aimed at activityClass within this app's package.
        intent.setClass(originalActivity, activityClass);
        startActivityInternal(originalActivity, callFinish, intent, requestCodeOrMinus1);
    }

    /**
     * Copies the window's current attributes so that only the width and a fixed y offset of -200
     * change when they are applied back. The dialog must already have a window.
     */
    public static void setDialogWidth(final NookAlertDialog dialog, final int width) {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width;
        lp.y = -200;
        dialog.getWindow().setAttributes(lp);
    }

    public static <T> ArrayAdapter<T> createSpinnerAdapter(
            final Context context, final List<T> values) {
        // simple_spinner_item draws the closed spinner and the dropdown resource draws the open
        // list; each item is rendered with its toString.
        final ArrayAdapter<T> adapter = new ArrayAdapter<T>(context,
                android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static <T> ArrayAdapter<T> createSpinnerAdapterFromArray(
            final Context context, final T[] values) {
        // Arrays.asList gives a fixed-size view of the array, so calling add or remove on this
        // adapter throws UnsupportedOperationException.
        return createSpinnerAdapter(context, Arrays.asList(values));
    }

    /** The month number in two digits, as card expiry dates show it: 3 gives "03". */
    public static String formatMonth(final int month) {
        // Locale.US keeps ASCII digits whatever the device locale is.
        return String.format(java.util.Locale.US, "%02d", month);
    }

    public static void finishWithResultCode(final Activity activity, final int code) {
        // Finishes with an empty result intent that carries no extra.
        finishWithResultExtra(activity, code, null, null);
    }

    public static void finishWithResultExtra(
            final Activity activity,
            final int resultCode,
            final String key,
            final byte[] extra) {

        final Intent data = new Intent();
        // A null key adds no extra, but a non-null key is stored even when extra is null.
        if (key != null) {
            data.putExtra(key, extra);
        }
        // The result is set before finish so the launching activity receives it.
        activity.setResult(resultCode, data);
        activity.finish();
        activity.overridePendingTransition(0,0);
    }

    public static void hideKeyboardAndFinish(final Activity activity) {
        try {
            // finish is not called directly; it runs only when the toggler invokes this callback.
            final KeyboardToggler toggler = new KeyboardToggler(activity, new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
            toggler.show();
        } catch (IllegalArgumentException e) {
            Log.e("Oobe", "failed to hide keyboard, activity probably finished");
        }
    }

    public static String getSupportedProviderOr(final String providerName,
            final String defaultProvider) {
        // Only googleplus, facebook and apple are returned as given; for example "site" returns
        // defaultProvider. providerName must not be null because equals is called on it.
        if (providerName.equals("googleplus") ||
            providerName.equals("facebook") ||
            providerName.equals("apple")
        ) {
            return providerName;
        }
        return defaultProvider;
    }

    public static <T> T getSelectedSpinnerItem(final Spinner spinner, final List<T> list) {
        // The spinner position is used as the list index, so the list must be in adapter order;
        // INVALID_POSITION (-1) makes get throw IndexOutOfBoundsException.
        return list.get(spinner.getSelectedItemPosition());
    }

    public static String formatTwoDigits(int d) {
        // Prepends "0" whenever d is below 10: 7 gives "07" and 12 gives "12".
        return (d < 10 ? "0" : "") + String.valueOf(d);
    }

    public static EpdUtils.WindowFocusListener applyEpdRefresh(final Activity activity,
            final String description, final EpdUtils.WindowFocusListener listener) {
        // Returns null in both branches, so callers never receive a listener from this method.
        if (!EpdUtils.isEnabled()) {
            return null;
        }
        EpdUtils.startProgress(description);
        EpdUtils.registerFocusListener(activity, listener);
        return null;
    }

    public static boolean isGooglePlusAppleProviderPair(final String provider1, final String provider2) {
        // Symmetric, so either argument order gives the same answer.
        return (isGooglePlus(provider1) && isApple(provider2)) || (isGooglePlus(provider2) && isApple(provider1));
    }

    public static boolean isGooglePlusFacebookProviderPair(final String provider1, final String provider2) {
        return (isGooglePlus(provider1) && isFacebook(provider2)) || (isGooglePlus(provider2) && isFacebook(provider1));
    }

    public static boolean isApple(final String providerId) {
        // The constant comes first in equals, so a null id returns false; the same holds for
        // isSite, isFacebook and isGooglePlus.
        return "apple".equals(providerId);
    }

    public static boolean isSite(final String providerId) {
        return "site".equals(providerId);
    }

    public static boolean isFacebook(final String providerId) {
        return "facebook".equals(providerId);
    }

    public static boolean isGooglePlus(final String providerId) {
        return "googleplus".equals(providerId);
    }

    public static boolean isSupportedProvider(final String providerId) {
        // Accepts the same three providers as getSupportedProviderOr; a null id throws because
        // equals is called on it.
        return providerId.equals("googleplus") ||
            providerId.equals("facebook") ||
            providerId.equals("apple");
    }

    public static void popFragmentBackStack(Fragment fragment) {
        // The pop happens only in the toggler callback, and only while the fragment is still
        // added, because getParentFragmentManager throws IllegalStateException for a fragment that
        // is not attached.
        new KeyboardToggler(fragment.getActivity(), new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.getParentFragmentManager().popBackStack();
                }
            }
        }).show();
    }

    public static String getUpperCaseNameLetters(Object object) {
        // Keeps only the capital letters of the simple class name, for example
        // NullPointerException gives NPE; an anonymous class has an empty simple name and gives
        // "".
        String name = object.getClass().getSimpleName();
        StringBuilder builder = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static <T> void selectSpinnerItem(Spinner spinner, T item) {
        // A linear scan selects the first adapter item that equals item; if no item matches, the
        // selection stays unchanged. Adapter items must not be null because equals is called on
        // them.
        for(int i = 0; i < spinner.getAdapter().getCount(); ++i) {
            if(spinner.getAdapter().getItem(i).equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    public static EpdUtils.WindowFocusListener prepareEpdRefresh(final Activity activity,
            final EpdUtils.WindowFocusListener existingOrNull) {
        if (!EpdUtils.isEnabled()) {
            return null;
        }
        // Schedules the progress end with a delay argument of 500, then returns the caller's
        // listener, or a new one for this activity when none was passed.
        EpdUtils.scheduleProgressEnd(500);
        return (existingOrNull == null) ?
            EpdUtils.createWindowFocusListener(activity) : existingOrNull;
    }

    public static void startActivityAndFinish(final Activity originalActivity,
            final boolean callFinish, final Intent intent) {
        // -1 selects a plain start in startActivityInternal.
        startActivityInternal(originalActivity, callFinish, intent, -1);
    }

    public static void startClassActivity(final Activity originalActivity,
            final boolean callFinish, final Class activityClass) {
        startClassActivityInternal(originalActivity, callFinish, activityClass, null, -1);
    }

    public static void startClassActivityWithExtras(final Activity originalActivity,
            final boolean callFinish, final Class activityClass, final Bundle extras) {
        startClassActivityInternal(originalActivity, callFinish, activityClass, extras, -1);
    }

    public static void startIntentActivityForResult(final Activity originalActivity,
            final boolean callFinish, final Intent intent, final int requestCode) {
        // A negative requestCode here falls back to a plain start.
        startActivityInternal(originalActivity, callFinish, intent, requestCode);
    }

    public static void startClassActivityForResult(final Activity originalActivity,
            final boolean callFinish, final Class activityClass, final Bundle extras,
            final int requestCode) {
        startClassActivityInternal(originalActivity, callFinish, activityClass, extras, requestCode);
    }

}
