package com.bn.nook.drpcommon;

import java.util.Arrays;
import java.util.List;

import debug.DebugConfig;

/**
 * Various constants specific to the DRP reader.
 */
public abstract class DrpConstants {
    /** whether debug logging is turned on */
    public static final boolean debugEnabled = DebugConfig.debugEnabled;

    /** Various modes of reading */
    public enum ReadingMode {
        ARTICLE_SWIPE,
        PURE_READING,
        RL_COMICS,
        ZOOMVIEW,
    }

    /**
     * Current valid values for settings */
    public static abstract class DisplayThemes {

    /**
     * Entry i here and entry i of textColors form one theme, so both arrays must keep the same
     * length, seven entries now.
     */
    public static final String[] backgroundColors = {
        "#ffffff","#ffebde","#dccac0","#e3e3e3","#7a7879","#000000","#e6ab82"};
    public static final String[] textColors = {
        "#1A1A1A","#5F4536","#2F0F02","#1A1A1A","#E1DDDE","#A0A0A0","#1A1A1A"}; 
           public static final String[] fontScales = 
        {"125%","150%","200%"};
   /**
    * Sizes are in ascending order, from 7 to 49.
    */
   public static final int[] fontSizes = {7,8,9,11,13,15,17,19,21,24,28,32,40,49};
   public static final String[] lineSpacings = {"7%","10%","14%"};
    }
    
        /** Switches for behaviour that depends on the content's own metadata and layout. */
        public static abstract class Features {
            /** Spreads follow the page-spread values of the content's metadata. */
            public static final boolean USE_CONTENT_METADATA = true;
            /** A right-to-left spread of an odd page count gets a trailing blank page. */
            public static final boolean PAD_ODD_RTL_SPREAD = false;
        }

        public enum BulkRemoveAction {
            REMOVE_ALL_BOOKMARKS, REMOVE_ALL_NOTES
        }
        
        public static abstract class OrientationOptions {
            /**
             * Arrays.asList returns fixed-size lists, so add or remove on these throws
             * UnsupportedOperationException. allOrientations holds every basic value plus none and
             * both.
             */
            public static final List basicOrientations =  Arrays.asList("portrait","landscape","auto");
            public static final List allOrientations =  Arrays.asList("portrait","landscape","none","both","auto");
        }

    /**   Default values for preference fields */
    public static abstract class PreferenceDefaults  {

        /** scroll duration in ms */
        public static int scrollDurationMs = 250;
        /** how much total time to spend turning a page, in ms */
        public static int flipDurationMs = 400;
        /** swipe mode default is true */
        public static boolean swipeEnabled = true;
        /** tap to turn default is true */
        public static boolean tapToTurnEnabled = true ;
        public static boolean nightModeEnabled = false ;
        public static boolean hotSpotsModeEnabled = true ;
 
 
        /** distance in pixels a swipe has to travel to turn the page */
        public static int pageTurnThresholdPx = 180 ; 
        /** define the sensitive width on left and right side of touch */
        public static int tapZoneWidthPx = 130 ; 
    }

}
