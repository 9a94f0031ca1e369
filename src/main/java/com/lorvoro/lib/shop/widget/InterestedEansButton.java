package com.lorvoro.lib.shop.widget;

import java.util.Arrays;

/** A product button that follows the downloads of the EANs it names. */
public interface InterestedEansButton {
    String[] getInterestedEans();

    default boolean isInterestedIn(String ean) {
        return ean != null && Arrays.asList(getInterestedEans()).contains(ean);
    }
}
