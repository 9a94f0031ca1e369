/*
 * Supplies fallback account, customer and profile identifiers. Each getter reads its own key from
 * the properties store and falls back to a fixed built-in default when that key holds no value.
 */
package com.lorvoro.app;

import android.content.Context;

/**
 * Deferred account/profile/customer values.
 */
public abstract class DeferredConfig {
    private final static long DEFAULT_ACCOUNT_ID = 37866137L;
    private final static String DEFAULT_CUSTOMER_ID = "A10u4WxVPXaLMnm0";
    private final static long DEFAULT_PROFILE_ID = 20071366L;

    public static long getDeferredAccountId(Context ctx) {
        String result = NookPropertiesStore.getProperty(ctx, "deferred_account");
        // Long.parseLong throws NumberFormatException when the stored text is not a decimal long;
        // getDeferredProfileId behaves the same way.
        return result != null ? Long.parseLong(result) : DEFAULT_ACCOUNT_ID;
    }

    public static String getDeferredCustomerId(Context ctx) {
        String result = NookPropertiesStore.getProperty(ctx, "deferred_customer");
        return result != null ? result : DEFAULT_CUSTOMER_ID;
    }

    public static long getDeferredProfileId(Context ctx) {
        String result = NookPropertiesStore.getProperty(ctx, "deferred_profile");
        return result != null ? Long.parseLong(result) : DEFAULT_PROFILE_ID;
    }
}
