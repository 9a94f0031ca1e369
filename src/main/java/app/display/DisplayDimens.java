/*
 * Holds page sizes, a margin, an offset and a delay as static ints. initialize fills them once,
 * first with defaults and then with device-specific overrides. Each getter calls initialize before
 * returning its field, so reads through a getter never see the unset zero. Reading a public field
 * directly skips that step.
 */
package app.display;

import com.lorvoro.lib.epdcommon.EpdUtils;

public abstract class DisplayDimens {
	
	public static boolean initialized;
    public static int pageDelay;
    public static int pageHeight;
    public static int pageHeightAlt;
    public static int pageHeightMax;
    public static int pageHeightSmall;
    public static int pageMargin;
    public static int pageOffset;
    public static int pageWidth;
    public static int pageWidthAlt;
    public static int pageWidthLarge;
    public static int pageWidthMedium;
    public static int pageWidthSmall;

    public static int getPageWidthMedium(){
    	initialize();
    	return pageWidthMedium;
    }
	
	public static int getPageWidthSmall() {
		initialize();
		return pageWidthSmall;
	}

	public static int getPageWidth(){
		initialize();
		return pageWidth;
	}

	public static int getPageHeightMax() {
		initialize();
		return pageHeightMax;
	}
	
	public static int getPageOffset() {
		initialize();
		return pageOffset;
	}
	
	public static int getPageHeight() {
		initialize();
		return pageHeight;
	}
	
	public static int getPageWidthLarge() {
		initialize();
		return pageWidthLarge;
	}
	
	public static int getPageHeightSmall() {
		initialize();
		return pageHeightSmall;
	}
	
	/**
	 * Synchronized, so a concurrent caller waits and then returns on the flag; every later call
	 * does nothing.
	 */
	public static synchronized void initialize(){
		if(initialized)
			return;
		
		initialized = true;
        pageWidth = 800;
        pageHeight = 1000;
        pageOffset = 0;
        pageWidthMedium = 500;
        pageWidthLarge = 1200;
        pageWidthSmall = 400;
        pageMargin = 50;
        pageHeightSmall = 1000;
        pageWidthAlt = 800;
        pageDelay = 3000;
        pageHeightAlt = 1200;
        pageHeightMax = 1000;
        
        if (EpdUtils.isModel1300()) {
            pageHeight = 1200;
            pageOffset = 270;
        }
        
        // Checked after the model test so it wins: when both hold, pageHeight stays 1200 but
        // pageOffset ends at 500, not 270.
        if (EpdUtils.isEnabled()) {
            pageOffset = 500;
        }
	}
}
