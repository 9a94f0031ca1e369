package com.telsator.net;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The reader's settings. Each key names its entry in DMSettings.plist (keyName, under the dict
 * path) and holds its current value; DMSettingsLoader writes the plist's values in, and the
 * getters of DMSettingsLoader read them. Without a plist, each key keeps the value given here.
 */
public enum SettingKeys {
    ACTION_BAR_DISABLED("ActionBarDisabled", false),
    ACTION_BUTTONS("ActionButtons", list("Home", "TOC", "Help", "FlipView", "Share", "Bookmarks")),
    ACTIONS("Actions", list("Share")),
    ALLOW_UPSCALE("AllowUpscale", true),
    AUTO_FLIP("AutoFlip", false),
    AUTO_HIDE_ENABLED("AutoHideEnabled", true),
    BOTTOM_ZONE_ENABLED("BottomZoneEnabled", false),
    BOTTOM_ZONE_HEIGHT("BottomZoneHeight", 60),
    BUTTON_LIMIT("ButtonLimit", 4),
    FADING_EDGES("FadingEdges", true),
    FIT_MODE("FitMode", "Fit page"),
    FULLSCREEN_FREE_ROTATION("FullscreenFreeRotation", true),
    GESTURE_TOUCH_ENABLED("GestureTouchEnabled", true),
    HEADER_ENABLED("HeaderEnabled", true),
    HELP_PAGE("HelpPage", ""),
    HORIZONTAL_VIEW_HOLDER("HorizontalViewHolder", false),
    KEEP_AUDIO_PLAYING("KeepAudioPlaying", false),
    LABEL_GALLERY_ENABLED("LabelGalleryEnabled", false),
    LEFT_ZONE_WIDTH("LeftZoneWidth", 60),
    NO_ANIMATIONS("NoAnimations", false),
    ORIENTATION("Orientation", "Portrait"),
    PADDING_LEFT("PaddingLeft", 0),
    PADDING_RIGHT("PaddingRight", 0),
    PAGE_GESTURES("PageGestures", true),
    PAGE_SHARING_OPTION("PageSharingOption", "none"),
    PARTIAL_PAGE_SHARING_ENABLED("PartialPageSharingEnabled", false),
    RESERVE_BAR_AREA("ReserveBarArea", false),
    REVERSED_ORDER("ReversedOrder", false),
    RIGHT_TO_LEFT("RightToLeft", false),
    RIGHT_ZONE_WIDTH("RightZoneWidth", 60),
    SCRUBBER_ENABLED("ScrubberEnabled", true),
    SHARE_CLIPPING_ENABLED("ShareClippingEnabled", false),
    SHARE_MODE("ShareMode", "none"),
    SHOW_BOTTOM_BAR("ShowBottomBar", true),
    SHOW_DOWNLOAD_PROGRESS("ShowDownloadProgress", true),
    SHOW_PAGE_NUMBERS("ShowPageNumbers", true),
    SHOW_SYSTEM_UI("ShowSystemUI", true),
    SHOW_THUMBNAILS("ShowThumbnails", true),
    SHOW_TOP_BAR("ShowTopBar", true),
    SIDE_ZONES_ENABLED("SideZonesEnabled", false),
    SUPPRESS_EDGE_TAP("SuppressEdgeTap", false),
    SWIPE_ENABLED("SwipeEnabled", true),
    THUMB_HEIGHT("ThumbHeight", 200),
    THUMB_WIDTH("ThumbWidth", 150),
    TOC_PAGE("TOCPage", ""),
    TOOLBAR_ITEMS("ToolbarItems", list("Home", "TOC", "FlipView", "Help")),
    TOP_ZONE_ENABLED("TopZoneEnabled", false),
    TOP_ZONE_HEIGHT("TopZoneHeight", 60),
    TRANSPARENT_BACKGROUND("TransparentBackground", false),
    VERTICAL_NAVIGATION("VerticalNavigation", true),
    VIDEO_ORIENTATION("VideoOrientation", "Landscape"),
    WEBLINK_WIDE_VIEWPORT("WeblinkWideViewport", false),
    WEBLINK_ZOOM("WeblinkZoom", true);

    /** The key's name in the plist. */
    final String keyName;
    /** The dict path of the key in the plist ("Root" for the top level). */
    final String path;
    /** The current value; DMSettingsLoader's getters cast it to the type asked for. */
    Object value;
    /** The value restoreDefault goes back to: the plist's value once loaded, else the one above. */
    Object defaultValue;
    private Object valueBeforeOverride;
    private boolean overridden;

    SettingKeys(String keyName, Object defaultValue) {
        this.keyName = keyName;
        this.path = "Root";
        this.defaultValue = defaultValue;
        this.value = copy(defaultValue);
    }

    private static ArrayList<String> list(String... entries) {
        return new ArrayList<String>(Arrays.asList(entries));
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        return value instanceof ArrayList ? new ArrayList<String>((ArrayList<String>) value) : value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void restoreDefault() {
        this.value = copy(defaultValue);
    }

    /** Overrides the value for one issue (its metadata); clearOverride puts the earlier value back. */
    public void applyValue(Object value) {
        if (!overridden) {
            valueBeforeOverride = this.value;
            overridden = true;
        }
        this.value = value;
    }

    public void clearOverride() {
        if (overridden) {
            this.value = valueBeforeOverride;
            valueBeforeOverride = null;
            overridden = false;
        }
    }
}
