/*
 * Turns a settings provider's numeric values into display names and builds JavaScript call strings
 * for ReaderHelper.loadSettings and ReaderHelper.onLoadComplete. Each value is used as a 1-based
 * index into a table in DrpConstants.DisplayValues, and each name is passed as a single-quoted
 * argument.
 */
package com.bn.nook.reader.util;

import drp.content.DrpConstants;
import readerconfig.ReaderSettingsProvider;

/**
 * Util methods used for loading and onLoadComplete reader settings
 */
public abstract class RequestHelper {

    public static String getBackgroundName(ReaderSettingsProvider settings) {
        // Value 1 maps to element 0; a value of 0 or one past the table length throws
        // ArrayIndexOutOfBoundsException.
        return DrpConstants.DisplayValues.backgroundColors[settings.getBackgroundColor() - 1];
    }

    private static String getLineHeightName(ReaderSettingsProvider settings) {
        return DrpConstants.DisplayValues.zoomLevels[settings.getLineHeight() - 1];
    }

    private static String getMarginName(ReaderSettingsProvider settings) {
        // Unlike the other lookups, margin wraps around: with a three-entry table, margin 4 gives
        // (4-1)%3 = 0, the first entry. Margin 0 still yields -1 and throws.
        return DrpConstants.DisplayValues.paddingSizes[(settings.getMargin() - 1) % DrpConstants.DisplayValues.paddingSizes.length];
    }

    public static String getPublisherFlag(ReaderSettingsProvider settings) {
        // Sent as the first string argument; when publisher settings are off, an empty string is
        // sent.
        return settings.isPublisherSettings() ? "use" : "";
    }

    public static String buildLoadSettingsScript(ReaderSettingsProvider settings) {
        // Argument order is publisher flag, background, text color, line height, margin, giving a
        // string like ReaderHelper.loadSettings('use','a','b','c','d');.
        return "ReaderHelper.loadSettings('" + getPublisherFlag(settings) + "','" + getBackgroundName(settings) + "','" + getTextColorName(settings) + "','" + getLineHeightName(settings) + "','" + getMarginName(settings) + "');";
    }

    public static String buildOnLoadCompleteScript(ReaderSettingsProvider settings, int targetPage) {
        // Any negative page collapses to -1. The page is sent unquoted as a number, so targetPage
        // 12 gives ReaderHelper.onLoadComplete(12,'...
        final String page = targetPage >= 0 ? Integer.toString(targetPage) : "-1";
        final String useSettings = getPublisherFlag(settings);
        final String backgroundName = getBackgroundName(settings);
        final String textColorName = getTextColorName(settings);
        final String lineHeightName = getLineHeightName(settings);
        final String marginName = getMarginName(settings);
        return new StringBuilder("ReaderHelper.onLoadComplete(")
                .append(page)
                .append(",'")
                .append(useSettings)
                .append("','")
                .append(backgroundName)
                .append("','")
                .append(textColorName)
                .append("','")
                .append(lineHeightName)
                .append("','")
                .append(marginName)
                .append("');")
                .toString();
    }

    private static String getTextColorName(ReaderSettingsProvider settings) {
        // The same 1-based rule applies: text color 1 selects foregroundColors[0].
        return DrpConstants.DisplayValues.foregroundColors[settings.getTextColor() - 1];
    }
}
