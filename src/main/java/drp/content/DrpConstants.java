/*
 * Static configuration: a debug switch read by ContentReader, display choice lists, default limits
 * and flags, and orientation names.
 */
package drp.content;

import debug.DebugConfig;

import java.util.Arrays;
import java.util.List;

public abstract class DrpConstants {
    /**
     * Copied once from DebugConfig when the class loads; ContentReader checks it before its DRP
     * logging.
     */
    public static final boolean debugEnabled = DebugConfig.enabled;

    public static abstract class DisplayValues {
        public static final String[] backgroundColors;
        public static final String[] foregroundColors;
        public static final String[] zoomLevels;
        public static final int[] fontSizes;
        public static final String[] paddingSizes;

        static {
            // The background and foreground color tables hold six entries each.
            backgroundColors = new String[]{"#ffffff", "#ffebde", "#dccac0", "#e3e3e3", "#7a7879", "#000000"};
            foregroundColors = new String[]{"#1A1A1A", "#5F4536", "#2F0F02", "#1A1A1A", "#E1DDDE", "#A0A0A0"};
            zoomLevels = new String[]{"125%", "150%", "200%"};
            fontSizes = new int[]{19, 20, 21, 23, 24, 26, 29, 31, 34, 37};
            paddingSizes = new String[]{"17px", "47px", "67px"};
        }
    }

    public static abstract class DefaultSettings {

        /**
         * These are public and not final, so any code can change these defaults at run time, and
         * every reader of the class sees the change.
         */
        public static int heightLimit = 180;
        public static int widthLimit = 130;
        public static boolean enableAnimations = true;
        public static boolean forceRtl = false;
        public static boolean showPageNumbers = true;

    }

    public static abstract class OrientationOptions {
        /**
         * Every allowed orientation is also supported; both lists come from Arrays.asList, so add
         * or remove on them throws.
         */
        public static final List<String> allowedOrientations = Arrays.asList("portrait", "landscape", "auto");

        public static final List<String> supportedOrientations = Arrays.asList("portrait", "landscape", "none", "both", "auto");


    }

}
