package com.lorvoro.productview;

import android.content.Context;

import com.bn.nook.model.product.ProductModel;

import app.resources4.ColorRes;
import app.resources4.StringResources;

/**
 * The status ribbon a cover shows (new, sample, lent, archived, ...), chosen from the badge's
 * {@link BadgeInfo#getTag() tag}, with its label and colours. A borrowed book's ribbon counts the
 * days left of the loan, so its text comes from {@link #getDescription} and its string id is -1.
 */
public enum StatusBadge {
    NEW(StringResources.badge_new, ColorRes.nook_v5_primary_color, ColorRes.solid_white),
    PURCHASED(StringResources.badge_purchased, ColorRes.nook_v5_primary_color, ColorRes.solid_white),
    PREORDERED(StringResources.badge_preorder, ColorRes.nook_v5_primary_color, ColorRes.solid_white),
    NEXT(StringResources.badge_next, ColorRes.nook_v5_primary_color, ColorRes.solid_white),
    WISHLIST(StringResources.badge_wishlist, ColorRes.nook_v5_primary_color, ColorRes.solid_white),
    SAMPLE(StringResources.badge_sample, ColorRes.nook_v5_copy_color, ColorRes.solid_white),
    FREE_TRIAL(StringResources.badge_try_it, ColorRes.nook_v5_copy_color, ColorRes.solid_white),
    IN_STORE(StringResources.badge_read_in_store, ColorRes.nook_v5_copy_color, ColorRes.solid_white),
    LENDABLE(StringResources.badge_lendme, ColorRes.nook_v5_secondary_color, ColorRes.solid_black),
    LENT(StringResources.badge_lent, ColorRes.nook_v5_secondary_color, ColorRes.solid_black),
    LENT_TO_YOU(StringResources.badge_lent_to_you, ColorRes.nook_v5_secondary_color, ColorRes.solid_black),
    RETURNED(StringResources.badge_returned, ColorRes.nook_v5_secondary_color, ColorRes.solid_black),
    BORROWED(-1, ColorRes.nook_v5_secondary_color, ColorRes.solid_black),
    ARCHIVED(StringResources.badge_archived, ColorRes.mid_grey, ColorRes.solid_black),
    UNARCHIVE(StringResources.badge_unarchive, ColorRes.mid_grey, ColorRes.solid_black),
    UNSUPPORTED(StringResources.badge_unsupported, ColorRes.mid_grey, ColorRes.solid_black);

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final int stringId;
    private final int backgroundColorId;
    private final int textColorId;

    StatusBadge(int stringId, int backgroundColorId, int textColorId) {
        this.stringId = stringId;
        this.backgroundColorId = backgroundColorId;
        this.textColorId = textColorId;
    }

    /** The label's string id, or -1 when the text comes from {@link #getDescription}. */
    public int getStringId() {
        return stringId;
    }

    public int getBackgroundColorId() {
        return backgroundColorId;
    }

    public int getTextColorId() {
        return textColorId;
    }

    /** The badge for the item's tag, or null when it shows none. */
    public static StatusBadge from(BadgeInfo badgeInfo) {
        if (badgeInfo == null || badgeInfo.getProduct() == null) {
            return null;
        }
        switch (badgeInfo.getTag()) {
            case NEW: return NEW;
            case PURCHASED: return PURCHASED;
            case PREORDERED: return PREORDERED;
            case NEXT: return NEXT;
            case WISHLIST: return WISHLIST;
            case SAMPLE: return SAMPLE;
            case FREE_TRIAL: return FREE_TRIAL;
            case IN_STORE: return IN_STORE;
            case LENDABLE: return LENDABLE;
            case LENT: return LENT;
            case LENT_TO_YOU: return LENT_TO_YOU;
            case RETURNED: return RETURNED;
            case BORROWED: return BORROWED;
            case ARCHIVED: return ARCHIVED;
            case UNARCHIVE: return UNARCHIVE;
            case UNSUPPORTED: return UNSUPPORTED;
            default: return null;
        }
    }

    /**
     * The text of a badge without a fixed label: the whole days left of a loan (the last day,
     * one day, or several). Null for the other badges, which show their string.
     */
    public String getDescription(Context context, BadgeInfo badgeInfo) {
        if (this != BORROWED || badgeInfo == null || badgeInfo.getProduct() == null) {
            return null;
        }
        ProductModel product = badgeInfo.getProduct();
        long days = (product.getLendEnds() - System.currentTimeMillis()) / DAY_MILLIS;
        if (days <= 0) {
            return context.getString(StringResources.badge_last_day);
        }
        if (days == 1) {
            return context.getString(StringResources.badge_single_day_left);
        }
        return context.getString(StringResources.badge_multi_days_left, (int) days);
    }
}
