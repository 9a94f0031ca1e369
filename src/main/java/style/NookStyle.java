/*
 * Provides shared static helpers that style an Activity's action bar or toolbar, status bar and
 * text fonts, plus a LayoutInflater factory that swaps widgets and applies a font named in layout
 * XML. Fonts flow from a family name through mapFamilyToFile and resolveFontPath to an asset path
 * such as "fonts/Jost-Bold.ttf". getFontContext then picks the partner or application context
 * whose assets hold that path, and getTypeface loads and caches the result. The font cache and the
 * partner font list are static state shared by every caller. Toolbar helpers expect setupToolbar
 * or setupToolbarTabs to run first, because those install the toolbar as the support action bar.
 */
package style;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdGridView;
import com.lorvoro.lib.epdcommon.view.EpdListView;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import app.resources5.ColorRes;
import app.resources5.Dimens;
import app.resources5.DrawableRes2;
import app.resources5.ViewIds;
import app.resources5.StringResources;
import app.resources5.StyleableIds;
import debug.DebugConfig;

public abstract class NookStyle {

    private final static String LOG_TAG = "NookStyle";
    /**
     * Family names accepted by getTypeface, matched exactly and case-sensitively; each entry pairs
     * by index with fontFiles, so both arrays must keep the same length and order (for example,
     * index 36 "lato_black" maps to "LatoBlack").
     */
    private final static String [] fontNames = {  
        "Roboto", "roboto","RobotoLight", "robot_light", "RobotoMedium", "roboto_medium",
        "RobotoSemiBold", "roboto_semibold", "Baskervville", "baskervville", "Gelasio", "gelasio",
        "GelasioMedium", "gelasio_medium", "GelasioSemiBold", "gelasio_semibold", "Merriweather", "merriweather",
        "MerriweatherLight", "merriweather_light", "LimeRock", "limerock", "Jost", "jost",
        "JostLight", "jost_light", "JostMedium", "jost_medium", "JostSemiBold", "jost_semibold", 
        "lato", "Lato", "lato_medium", "LatoMedium", "lato_semibold", "LatoSemibold", "lato_black",
        "LatoBlack", "lato_heavy", "LatoHeavy", "Crimson Text", "CrimsonText", "crimson_text",
        "Gentium Book", "GentiumBook", "gentium_book", "gentium book", "OpenDyslexic","Open Dyslexic",
        "opendyslexic", "open dyslexic"
    };

    /**
     * Asset base names parallel to fontNames; entries already ending in ".ttf" are used whole, and
     * the others get a style suffix in resolveFontPath.
     */
    private final static String [] fontFiles = {  
        "Roboto", "Roboto","RobotoLight", "RobotoLight", "RobotoMedium", "RobotoMedium",
        "RobotoSemiBold", "RobotoSemiBold", "Baskervville","Baskervville", "Gelasio", "Gelasio",
        "GelasioMedium", "GelasioMedium", "GelasioSemiBold", "GelasioSemiBold", "Merriweather", "Merriweather",
        "MerriweatherLight", "MerriweatherLight", "LimeRock-Regular.ttf", "LimeRock-Regular.ttf", "Jost", "Jost",
        "JostLight","JostLight", "JostMedium", "JostMedium", "JostSemiBold", "JostSemiBold",
        "Lato", "Lato", "LatoMedium", "LatoMedium", "LatoSemibold", "LatoSemibold",
        "LatoBlack", "LatoBlack", "LatoHeavy", "LatoHeavy", "CrimsonText", "CrimsonText",
        "CrimsonText", "GentiumBook", "GentiumBook", "GentiumBook", "GentiumBook", "OpenDyslexic",
        "OpenDyslexic", "OpenDyslexic", "OpenDyslexic"
    };

    /**
     * Maps a resolved asset path such as "fonts/Lato-Regular.ttf" to its loaded Typeface, so each
     * font file is read from assets only once per process.
     */
    private final static HashMap typefaceCache = new HashMap();
    /**
     * Asset names under "fonts" in the partner context, listed lazily on the first getFontContext
     * call in EPD mode; it stays null if listing fails, so the listing is tried again on the next
     * call.
     */
    private static String[] sPartnerFonts = null;

	/**
     * Enables action bar and body font styling by manually setting an appropriate
     * fonts on the calling Activity's action bar text and installs a special
     * LayoutInflater in the Activity that replaces built-in widgets with compatible
     * widgets and applies the font given via the styleable attribute "nookfont"
     * 
     * @param activity
     *           Activity to enable Nook style
     */
    public static void apply(Activity activity) {
        // LayoutInflater.setFactory throws if a factory is already set, so nothing is installed
        // when the inflater already has one, for example from an earlier call.
        if(activity.getLayoutInflater().getFactory() == null) {
            activity.getLayoutInflater().setFactory(new NookStyle.FontViewFactory(activity));
        }
        applyActionBar(activity);
    }

    /**
     * Apply styling to action bar text based on current typography stylings.
     * 
     * @param activity
     *           Activity that hosts the ActionBar
     */
    private static void applyActionBar(Activity activity) {
    	// For an AppCompatActivity the method returns here, skipping the title, up padding and
    	// status bar steps below; setupToolbar styles that kind of activity instead.
    	try {
    		if(activity instanceof AppCompatActivity) {
                // use setupToolbar for appcompat activity
    			return;
            } else if(activity.getActionBar()!=null) {
    			activity.getActionBar().setDisplayShowTitleEnabled(true);
            }
        }catch(Exception e) {
            // A failure while reaching the framework action bar is only logged, and the title and
            // padding styling below still runs.
            Log.d(LOG_TAG, "applyActionBar " +  e.getMessage());
            e.printStackTrace();
        }
        int padding = (int)activity.getResources().getDimension(Dimens.action_bar_padding);
        applyTitleStyle(activity, 0);
        applyUpPadding(activity, padding);

        // Status bar coloring is limited to API 34 and below, and to non-AppCompat activities.
        // Translucency is cleared first so that the solid color set below is drawn.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !(activity instanceof AppCompatActivity)) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(activity.getResources().getColor(ColorRes.status_bar_color));
        }
    }
    
    /**
     * Apply styling to action bar text based on current typography stylings.
     * 
     * @param activity
     *           Activity that hosts the ActionBar
     */
    public static void applyUpActionBar(Activity activity, boolean mRev57Feature) {
        // The title is padded with the text padding, while the up view gets the up padding only
        // when the flag is set; otherwise its left padding is reset to zero.
        int padding = (int)activity.getResources().getDimension(Dimens.action_bar_up_padding);
        applyTitleStyle(activity, (int)activity.getResources().getDimension(Dimens.action_bar_text_padding));
        if (mRev57Feature) {
            applyUpPadding(activity, padding);
        }else {
            applyUpPadding(activity, 0);
        }
    }

    /**
     * Same as applyUpActionBar except that the up view, when the flag is set, is padded with the
     * text padding instead of the up padding.
     */
    public static void applyTextActionBar(Activity activity, boolean mRev57Feature) {
        int padding = (int)activity.getResources().getDimension(Dimens.action_bar_text_padding);
        applyTitleStyle(activity, (int)activity.getResources().getDimension(Dimens.action_bar_text_padding));
        if (mRev57Feature) {
            applyUpPadding(activity, padding);
        } else {
            applyUpPadding(activity, 0);
        }
    }

    /**
     * Equivalent to setupToolbarTabs with the tabs hidden and the title shown.
     */
    public static void setupToolbar(AppCompatActivity activity) {
        setupToolbarTabs(activity, false);
    }

    public static void setupToolbarTabs(AppCompatActivity activity, boolean reveal) {
        // Nothing happens if the layout has no toolbar view. When a toolbar exists, the layout
        // must also contain toolbar_title, because the title view is used without a null check.
        final Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        if(toolbar!=null) {
            toolbar.setVisibility(View.VISIBLE);
            activity.setSupportActionBar(toolbar);
            // style toolbar
            TextView titleView = toolbar.findViewById(ViewIds.toolbar_title);
            // The semibold face is used only outside EPD mode and only when the layout has a logo
            // view; every other case uses regular lato.
            String toolbarFont ="lato";
            if(!EpdUtils.isEnabled() && activity.findViewById(ViewIds.toolbar_logo)!=null)
                toolbarFont ="lato_semibold";
            titleView.setTypeface(getTypeface(toolbarFont, Typeface.NORMAL));
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // The toolbar's own title is copied into the custom title view, and the built-in title
            // display is then turned off, so only the custom TextView shows the text.
            titleView.setText(toolbar.getTitle());
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null) actionBar.setDisplayShowTitleEnabled(false);
            // Revealing the tabs assumes both tab views exist. When hiding, tab2 is looked up only
            // if tab1 exists, so layouts without tabs are fine.
            if(reveal){
            	toolbar.findViewById(ViewIds.toolbar_tab1).setVisibility(View.VISIBLE);
            	toolbar.findViewById(ViewIds.toolbar_tab2).setVisibility(View.VISIBLE);
            	titleView.setVisibility( View.GONE);
            } else {
            	titleView.setVisibility( View.VISIBLE);
            	Button tab1 = toolbar.findViewById(ViewIds.toolbar_tab1);
            	if(tab1!=null) {
                    tab1.setVisibility(View.GONE);
                    toolbar.findViewById(ViewIds.toolbar_tab2).setVisibility(View.GONE);
                }
            }
        }
    }

    public static void applyOobeStyle(Activity activity) {

        // check if com.lorvoro.partner is enabled, yes, hide the status bar.
       try {
          // The component counts as active when its enabled state is DEFAULT or ENABLED. In that
          // case the activity runs without a title bar and in fullscreen. Because
          // requestWindowFeature must run before content is set, this method must be called before
          // setContentView.
          ComponentName cn = new ComponentName("com.lorvoro.partner", "com.lorvoro.partner.OobeLauncherActivity");
          int i = activity.getPackageManager().getComponentEnabledSetting(cn);
          if (PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == i || PackageManager.COMPONENT_ENABLED_STATE_ENABLED == i) {
              Log.d(LOG_TAG, "Active Oobe");
              activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
              activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
              activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
          }
        } catch (IllegalArgumentException e) {
              Log.e(LOG_TAG, "com.lorvoro.partner seems not exists");
              e.printStackTrace();
        }
        // Runs in every case, so the font factory and action bar styling apply whether or not the
        // setup launcher is active.
        apply (activity);
    }

    private static void applyTitleStyle(Activity activity, int padding) {
        TextView actionBarTitle =null;
        // AppCompat toolbars have no fixed title id, so the first TextView child of the action_bar
        // toolbar is taken as the title. The framework action bar title is instead found through
        // its id in the "android" package.
        if(activity instanceof AppCompatActivity) {
            final Toolbar toolbar = (Toolbar) activity.findViewById(ViewIds.action_bar);
            if(toolbar!=null) {
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    if (toolbar.getChildAt(i) instanceof TextView) {
                        actionBarTitle = (TextView) toolbar.getChildAt(i);
                        break;
                    }
                }
            }
        } else {
            actionBarTitle = (TextView)activity.findViewById(activity.getResources().getIdentifier("action_bar_title", "id", "android"));
        }
        if (actionBarTitle != null) {
            Typeface actionBarTitleFont = NookStyle.getTypeface("jost", Typeface.BOLD);
            actionBarTitle.setTypeface(actionBarTitleFont);
            // Long titles are shortened in the middle, keeping both the start and the end of the
            // text visible.
            actionBarTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            // Only the left padding is set; the top, right and bottom padding are reset to zero.
            actionBarTitle.setPadding(padding, 0, 0, 0);
        }
    }

    private static void applyUpPadding(Activity activity, int padding) {
        // Looks up the framework "up" view by name at run time; layouts without it are left
        // unchanged.
        View actionBarTitle = activity.findViewById(activity.getResources().getIdentifier("up", "id", "android"));
        if(actionBarTitle != null)
            actionBarTitle.setPadding(padding, 0, 0, 0);
    }

    /**
     * When ActionBar is overlap with Secondary view, use the dynamic, NON translucent status bar.
     */
    public static void applySecondaryStatusBar(Activity activity) {
        // Same window sequence as in applyActionBar, but with the secondary status bar color and
        // with no check for AppCompat.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(ColorRes.status_bar_secondary_color));
        }
    }

    /**
     * Sets the text built by buildStyledText.
     */
    public static void setStyledText(TextView text, String fullString, String[] styleStrings, String fontName, int fontStyle) {
        text.setText(buildStyledText(fullString, styleStrings, fontName, fontStyle));
    }

    /**
     * Returns null when the asset cannot be loaded. Failures are not cached, so a later call tries
     * again. An empty or null family throws IllegalArgumentException from resolveFontPath, outside
     * the try.
     */
    public static Typeface getTypeface( String name, int style ) {
        String path = resolveFontPath( name, style );
        Typeface face = (Typeface) typefaceCache.get( path );
        if( face == null ) {
            // The context is chosen per path, so a font present in the partner assets is loaded
            // from there and any other font from the application assets.
            Context context = getFontContext(path);
            try {
                face = Typeface.createFromAsset( context.getAssets(), path );
            } catch( RuntimeException ex ) {
                String msg = "createTypeface: " + name + " (" + path + ") with style-" + style + " failed. " + ex.getMessage();
                Log.e(LOG_TAG, msg);
                CrashTracker.leaveBreadcrumb(LOG_TAG + "." + msg);
                return null;
            }
            typefaceCache.put( path, face );
        }
        return face;
    }

    /**
     * Each call creates a new span, but the Typeface inside it comes from the shared cache.
     */
    public static TypefaceSpan createTypefaceSpan( String name, int style ) {
        Typeface typeface = getTypeface( name, style );
        return new CustomTypefaceSpan( name, typeface );
    }

    public static SpannableStringBuilder buildStyledText(String fullString, String[] styleStrings, String fontName, int fontStyle) {
        SpannableStringBuilder sb = new SpannableStringBuilder(fullString);
        // Only the first occurrence of each style string is spanned, and strings not found are
        // skipped. For example, "Tap Next to continue" with {"Next"} gets a span over [4, 8).
        for (String name : styleStrings) {
            int start = fullString.indexOf(name);
            if (start >= 0)
                sb.setSpan(NookStyle.createTypefaceSpan(fontName, fontStyle), start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * Builds "fonts/" plus a base file name and a style suffix. For example, ("jost", BOLD) maps
     * to "Jost" and becomes "fonts/Jost-Bold.ttf", and ("Gentium Book", NORMAL) becomes
     * "fonts/GentiumBookPlus-Regular.ttf".
     */
    private static String resolveFontPath( String family, int style ) {
        String path = "";

        if( TextUtils.isEmpty( family ) ) {
            throw new IllegalArgumentException( "Null font family" );
        }

        path = mapFamilyToFile( family );

        // OpenDyslexic files use the .otf extension, and GentiumBook files take a "Plus" infix;
        // every other family gets a .ttf suffix.
        if ( path.contains("OpenDyslexic") ) {
            if ( style == Typeface.NORMAL ) {
                path += "-Regular.otf";
            } else if ( style == Typeface.BOLD ) {
                path += "-Bold.otf";
            } else if ( style == Typeface.BOLD_ITALIC ) {
                path += "-BoldItalic.otf";
            } else if ( style == Typeface.ITALIC ) {
                path += "-Italic.otf";
            }
        } else if (path.contains("GentiumBook")) {
            if ( style == Typeface.NORMAL ) {
                path += "Plus-Regular.ttf";
            } else if ( style == Typeface.BOLD ) {
                path += "Plus-Bold.ttf";
            } else if ( style == Typeface.BOLD_ITALIC ) {
                path += "Plus-BoldItalic.ttf";
            } else if ( style == Typeface.ITALIC ) {
                path += "Plus-Italic.ttf";
            }

        }
        else {
            // Names that already include ".ttf", such as "LimeRock-Regular.ttf", are used
            // unchanged for every style. An unlisted family maps to an empty name, so only the
            // style suffix is appended.
            if( !path.endsWith( ".ttf" ) ) {
                if ( style == Typeface.NORMAL ) {
                    path += "-Regular.ttf";
                } else if ( style == Typeface.BOLD ) {
                    path += "-Bold.ttf";
                } else if ( style == Typeface.BOLD_ITALIC ) {
                    path += "-BoldItalic.ttf";
                } else if ( style == Typeface.ITALIC ) {
                    path += "-Italic.ttf";
                }
            }
        }


        path = "fonts/" + path;

        return path;
    }

    /**
     * In EPD mode the partner context is tried first. The partner context is returned only when
     * some partner asset name occurs within the path; otherwise the application context is
     * returned.
     */
    public static Context getFontContext(String path) {
        Context fontContext = null;
        // Get partner font first if the path has been changed to partner font
        if (EpdUtils.isEnabled()) {
            fontContext = EpdUtils.getPartnerContext(NookApplication.getContext());
            // The asset listing is done once. After that, the cached list decides the context even
            // when the partner context is null on a later call.
            if (fontContext != null && sPartnerFonts == null) {
                try {
                    sPartnerFonts = fontContext.getAssets().list("fonts");
                } catch (IOException e) {
                    Log.d(LOG_TAG, "getFontContext", e);
                }
                if (DebugConfig.enabled && sPartnerFonts != null) {
                    Log.d(LOG_TAG, "getFontContext: sPartnerFonts = " + Arrays.toString(sPartnerFonts));
                    for(int i=0; i<sPartnerFonts.length; i++) {
                        Log.d(LOG_TAG, "getFontContext: sPartnerFonts[" + i + "] = " + sPartnerFonts[i]);
                    }
                }
            }
        }
        if (fontContext == null) fontContext = NookApplication.getContext();
        if (sPartnerFonts != null) {
            for (String partnerFont : sPartnerFonts) {
                // Uses a substring test, so the partner asset "Jost-Bold.ttf" matches the path
                // "fonts/Jost-Bold.ttf".
                if (path.contains(partnerFont)) {
                    return fontContext;
                }
            }
            fontContext = NookApplication.getContext();
            Log.d(LOG_TAG, "getFontContext: Cannot find font " + path + " in partner");
        }
        return fontContext;
    }

    /**
     * Returns the context's own inflater, installing the font factory on it the first time only,
     * so repeated calls share one factory.
     */
    public static LayoutInflater getInflater(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if(layoutInflater.getFactory() == null) {
            layoutInflater.setFactory(new NookStyle.FontViewFactory(context));
        }
        return layoutInflater;
    }

    /**
     * A linear search that returns the fontFiles entry at the same index as the first exact match.
     * It returns "" for an unknown family instead of throwing.
     */
    private static String mapFamilyToFile( String family ) {
        int index = 0;
        for (String name : fontNames) {
            if (name.equals(family))
                return fontFiles[index];
            index++;
        }
        return "";
    }

    public static void applyActionBarStyle(AppCompatActivity appCompatActivity, boolean showHomeUp){
        // Title styling is applied only when the layout has a logo view. The logo is hidden
        // whenever the up arrow is shown.
        ImageView logo = appCompatActivity.findViewById(ViewIds.toolbar_logo);
        if(logo!=null){
            logo.setVisibility(showHomeUp?View.GONE:View.VISIBLE);
            TextView title = appCompatActivity.findViewById(ViewIds.toolbar_title);
            if(title!=null){
                String toolbarFont ="lato";
                if(!EpdUtils.isEnabled() && !showHomeUp)
                    toolbarFont ="lato_semibold";
                title.setTypeface(getTypeface(toolbarFont, Typeface.NORMAL));
                title.setTextColor(appCompatActivity.getResources().getColor(showHomeUp ? ColorRes.nook_actionbar_title_with_back_key_color
                        : ColorRes.nook_actionbar_title_color));
                // Titles equal to one of three app labels (ignoring case) always get semibold,
                // upper-case text at the main title size. This overrides the font and size chosen
                // just above.
                if(title.getText().toString().equalsIgnoreCase(appCompatActivity.getResources().getString(StringResources.app_label_audiobooks))
                || title.getText().toString().equalsIgnoreCase(appCompatActivity.getResources().getString(StringResources.app_label_readouts))
                || title.getText().toString().equalsIgnoreCase(appCompatActivity.getResources().getString(StringResources.app_label_nook_highlights))) {
                    title.setTypeface(getTypeface("lato_semibold", Typeface.NORMAL));
                    title.setAllCaps(true);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, appCompatActivity.getResources().getDimensionPixelSize(Dimens.nook_actionbar_title));
                } else {
                    // Other titles are upper-cased in EPD mode or when there is no up arrow. They
                    // use the smaller back-key size only when the up arrow is shown.
                    title.setAllCaps(EpdUtils.isEnabled()|| !showHomeUp);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, appCompatActivity.getResources().getDimensionPixelSize(
                            showHomeUp? Dimens.nook_actionbar_title_with_back_key
                                    : Dimens.nook_actionbar_title));
                }
                // In EPD mode, a title without the up arrow sits at the bottom, padded on the left
                // and bottom; with the up arrow it is centered vertically with no padding.
                if(EpdUtils.isEnabled()){
                    title.setGravity(showHomeUp ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM);
                    int titlePadding = showHomeUp ? 0 : appCompatActivity.getResources().getDimensionPixelSize(Dimens.nook_actionbar_text_padding);
                    title.setPadding(titlePadding, 0, 0, titlePadding);
                }
            }
        }

        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(showHomeUp);
            if(EpdUtils.isEnabled()) {
                actionBar.setBackgroundDrawable(ContextCompat.getDrawable(appCompatActivity,
                        showHomeUp ? DrawableRes2.bn_actionbar_bg_secondary : DrawableRes2.bn_actionbar_bg));
            }
        }

        if(EpdUtils.isEnabled()) {
            final Toolbar toolbar = (Toolbar) appCompatActivity.findViewById(ViewIds.toolbar);
            // In EPD mode, the first image button in the toolbar (the navigation button) gets the
            // navigate_up id and no tooltip. The return just ends the search, since this is the
            // last step.
            for (int i = 0; toolbar != null && i < toolbar.getChildCount(); i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof AppCompatImageButton) {
                    v.setId(ViewIds.navigate_up);
                    // disable the tooltip text of the up button
                    TooltipCompat.setTooltipText(v, null);
                    return;
                }
            }
        }
    }

    /**
     * titleSize is in pixels. It is applied after applyActionBarStyle because that method sets the
     * title size itself and would overwrite it.
     */
    public static void applyActionBarTitleSize(AppCompatActivity appCompatActivity, boolean showHomeUp, int titleSize){
        applyActionBarStyle(appCompatActivity, showHomeUp);
        TextView title = appCompatActivity.findViewById(ViewIds.toolbar_title);
        if(title!=null){
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
    }

    /**
     * The steps run in order: install the toolbar, style it for the up arrow, then replace the
     * navigation icon. The back_button id set last replaces any navigate_up id that
     * applyActionBarStyle gave the same button.
     */
    public static void setHomeIcon(AppCompatActivity appCompatActivity, int drawableID){
        Log.d(LOG_TAG, "setDisplayHomeEnableIcon");
        NookStyle.setupToolbar(appCompatActivity);
        Toolbar toolbar = appCompatActivity.findViewById(ViewIds.toolbar);
        applyActionBarStyle(appCompatActivity, true);
        if(toolbar!=null){
            toolbar.setNavigationIcon(drawableID);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof AppCompatImageButton) {
                    v.setId(ViewIds.back_button);
                    break;
                }
            }
        }
    }

    public static void setLogoVisible(AppCompatActivity appCompatActivity, boolean visible){
        ImageView logo = appCompatActivity.findViewById(ViewIds.toolbar_logo);
        if(logo!=null) logo.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public static void setTitleText(AppCompatActivity appCompatActivity, CharSequence text){
        TextView title = appCompatActivity.findViewById(ViewIds.toolbar_title);
        if(title!=null){
            title.setText(text);
        }
    }

    public static void setTitleColor(AppCompatActivity appCompatActivity, int color){
        TextView title = appCompatActivity.findViewById(ViewIds.toolbar_title);
        if(title!=null){
            title.setTextColor(color);
        }
    }

    /**
     * Applies a given Typeface object directly, instead of looking a family up by name. The family
     * string passed to the parent constructor is kept only as a label.
     */
    private static class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface typeface;
        public CustomTypefaceSpan( String family, Typeface typeface ) {
            super( family );
            this.typeface = typeface;
        }
        /**
         * Styles requested by the old paint typeface but missing from the new one are imitated.
         * For example, an old BOLD_ITALIC (3) with a NORMAL (0) font gives fake = 3, which turns
         * on fake bold and a left skew. A null typeface counts as NORMAL.
         */
        private static void applyTypeface( Paint paint, Typeface tf ) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if( old == null ) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }
            int fake = oldStyle & ~(tf == null ? Typeface.NORMAL : tf.getStyle());
            if( (fake & Typeface.BOLD) != 0 ) {
                paint.setFakeBoldText( true );
            }
            if( (fake & Typeface.ITALIC) != 0 ) {
                paint.setTextSkewX( -0.25f );
            }
            paint.setTypeface( tf );
        }
        /**
         * The same typeface rules are used for drawing and for measuring, so measured widths match
         * the drawn text.
         */
        @Override
        public void updateDrawState( TextPaint ds ) {
            applyTypeface( ds, typeface );
        }
        @Override
        public void updateMeasureState( TextPaint paint ) {
            applyTypeface( paint, typeface );
        }
    }

    /**
     *
     *  Replacement factory for inflating layouts that replaces widgets and styles font if required
     *  by xml
     */
    public static class FontViewFactory implements LayoutInflater.Factory {
        private final LayoutInflater inflater;

        /**
         * Keeps the inflater of the construction context; views from other contexts get their own
         * inflater in onCreateView.
         */
        public FontViewFactory(Context context) {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
            View view = null;
            LayoutInflater layoutInflater = null;
            // Compares by identity, so a wrapped or themed context always gets its own inflater.
            if( context == this.inflater.getContext() ) {
                layoutInflater = this.inflater;
            } else {
                // use the context passed to us from the site of the onCreateView request to create
                // an inflater with the correct context, for this we simply request the system service
                // using the requestee's context
                layoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            }
            try {
                try {
                    if(EpdUtils.isEnabled()) {
                        // For example, "ListView" is first tried as
                        // "com.lorvoro.lib.epdcommon.view.EpdListView".
                        String epdName = "Epd" + name;
                        // If the prefixed class exists, it replaces the platform widget. If it
                        // does not, the plain name is tried as given, which succeeds only for
                        // fully qualified names such as androidx classes.
                        try {
                            view = layoutInflater.createView(epdName, "com.lorvoro.lib.epdcommon.view.", attrs);
                            // feature 22 disables scrolling of EPD lists and grids
                            if(view instanceof EpdListView ) {
                                ((EpdListView) view).setNoScroll(NookApplication.hasFeature(22));
                            }
                            if (view instanceof EpdGridView) {
                                ((EpdGridView) view).setNoScroll(NookApplication.hasFeature(22));
                            }
                        } catch (ClassNotFoundException e) {
                            // fall back to the plain class name
                            view = layoutInflater.createView(name, "", attrs);
                        }
                    } else {
                        // Fully qualified names load directly. Short names such as "TextView"
                        // throw ClassNotFoundException and fall through to the "android.widget."
                        // retry below.
                        view = layoutInflater.createView( name, "", attrs );
                    }
                } catch( ClassNotFoundException e ) {
                    // default platform class
                    try {
                        view = layoutInflater.createView( name, "android.widget.", attrs );
                    } catch( ClassNotFoundException ex ) {
                        // Returning null lets LayoutInflater create the view itself, for example
                        // "View" from the "android.view." package. Any other exception below also
                        // returns null.
                        return null;
                    }
                }
                // Covers every TextView subclass, such as Button and EditText. The font comes from
                // the styleable attribute read here, and the style comes from the typeface already
                // set by the XML text style.
                if (view instanceof TextView) {
                    String fontFamily = "";
                    TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.TextView, 0, 0);
                    try {
                        fontFamily = typedArray.getString(StyleableIds.TextView_nookfont);
                    } finally {
                        // The finally block makes sure the TypedArray is recycled even if reading
                        // the attribute throws. A null typeface from getTypeface is passed on
                        // together with the style, so the widget keeps a default face in that
                        // style.
                        int style = Typeface.NORMAL;
                        if( ((TextView) view).getTypeface()!=null ) {
                            style = ((TextView) view).getTypeface().getStyle();
                        }
                        if (!TextUtils.isEmpty(fontFamily)) {
                            Typeface font = NookStyle.getTypeface(fontFamily, style);
                            ((TextView) view).setTypeface(font, style);
                        }
                        typedArray.recycle();
                    }
                }else if(view instanceof Spinner){
                    // Every inflated Spinner gets the shared spinner background, replacing the
                    // default one.
                    view.setBackground(ContextCompat.getDrawable(context, DrawableRes2.spinner_background));
                }
                return view;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
