/*
 * Applies reader text settings by turning each change into a message, codes 27 to 35, sent to the
 * activity's handler. The getters read straight from the activity's user preferences, and several
 * setters and getters work on a preference other than their name: getFontSize returns the stored
 * margin and getPageTurnMode the stored line spacing. applySettings and resetSettings send without
 * comparing. setFontName compares the theme name but skips updateReadingState.
 */
package reader.content;

import com.bn.nook.cloud.iface.Log;

import app.reader.listener.ReaderSettings;
import addons.AddOnManager;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;

/**
 * Each setter maps its argument through ReaderCommonUIUtils and compares the result with the
 * current value from getUserPreferences(). It sends its handler message with the raw argument only
 * when they differ or the current value is unset (-1 or null).
 */
public class ReaderTextSettings implements ReaderSettings {
	
	/**
	 * Every method goes through reader.getActivity(), so the add-on manager needs an activity
	 * before any call.
	 */
	private AddOnManager reader;
	
	public ReaderTextSettings(AddOnManager reader) {
		this.reader = reader;
	}
	
	/**
	 * Sets state 7 only when the presenter exists and the reader is ready. Callers
	 * run it before comparing, so it happens even when no message is sent.
	 */
	private void updateReadingState() {
		if(reader.getActivity().getReaderPresenter() != null && reader.getActivity().isReady()) {
  		reader.setState(7);
  	}
	}

	@Override
	public void setBrightness(int brightness) {
		// Compared as doubles with !=, so only an exact match skips the message: a requested 1.2
		// against a stored 1.2 sends nothing, and a stored -1 always sends 28.
		double requestedScale = ReaderCommonUIUtils.getFontSize(brightness);
		double currentScale = reader.getActivity().getUserPreferences().getFontScale();
		
		updateReadingState();

		if (currentScale == -1 || requestedScale != currentScale)
        {
          if (DebugFlags.DEBUG) {
          	Log.v("TextSettings", " [READER]      [RequestedFontSize] " + requestedScale
              + " [CurrentFontSize] " + currentScale);
          }
          reader.getActivity().sendHandlerMessage(28, brightness, 0, null);
        }
	}

	@Override
	public double getScale() {
		return reader.getActivity().getUserPreferences().getFontScale();
	}

	/**
	 * setColorMode is the only synchronized method, so its calls run one at a time but can overlap
	 * the other setters.
	 */
	@Override
	public synchronized void setColorMode(int margin) { 
		int requestedMargin = ReaderCommonUIUtils.getMarginIndex(margin);
		// Compared against the stored margin, while message 31 carries the unmapped argument.
		int currentMargin = reader.getActivity().getUserPreferences().getMargin();
		
		updateReadingState();
		
		if (currentMargin == -1 || currentMargin != requestedMargin)
        {
          if (DebugFlags.DEBUG) {
          	Log.v("TextSettings", " [READER] [RequestedMargin] " + requestedMargin
              + " [CurrentMargin] " + currentMargin);
          }
          reader.getActivity().sendHandlerMessage(31, margin, 0, null);
        }
	}

	@Override
	public String getFontName() {
		// Returns the stored justification.
		return reader.getActivity().getUserPreferences().getJustification();
	}
	
	@Override
	public String getLanguage() {
		// Returns the stored font style.
		return reader.getActivity().getUserPreferences().getFontStyle();
	}
	
	@Override
	public String getTheme() {
		return reader.getActivity().getUserPreferences().getThemeName();
	}
	
	@Override
	public boolean isNightMode() {
		// Returns the activity's restore-pending flag.
		return reader.getActivity().isRestorePendingSet();
	}

	@Override
	public void setMargin(int alignment) {
		// The mapped alignment must be non-null whenever a justification is stored, since
		// compareTo is called with it.
		String requestedJustification = ReaderCommonUIUtils.getTextAlignment(alignment);
		String currentJustification = reader.getActivity().getUserPreferences().getJustification();
		
		updateReadingState();

		// A stored null counts as unset and always sends message 30.
		if (currentJustification == null || currentJustification.compareTo(requestedJustification) != 0)
        {
          if (DebugFlags.DEBUG) {
          	Log.v("TextSettings", " [READER]      [RequestedJustification] " + requestedJustification
              + " [CurrentJustification] " + currentJustification);
          }
          reader.getActivity().sendHandlerMessage(30, alignment, 0, null);
        }
	}

	@Override
	public void setLineSpacing(int fontFamily) {
		// The mapped family name is compared with the stored font style, and a change sends
		// message 27.
		String requestedFontStyle = ReaderCommonUIUtils.getFontFamilyName(fontFamily);
        String currentFontStyle = reader.getActivity().getUserPreferences().getFontStyle();
        
        updateReadingState();
        
        if (currentFontStyle == null || currentFontStyle.compareTo(requestedFontStyle) != 0)
          {
            if (DebugFlags.DEBUG) {
            	Log.v("TextSettings", " [READER]      [RequestedFontStyle] " + requestedFontStyle
                + " [CurrentFontStyle] " + currentFontStyle);
            }
            reader.getActivity().sendHandlerMessage(27, fontFamily, 0, null);
          }
	}

	@Override
	public void setFontName(String fontName) {
		String themeName = fontName;
		
		// No unset check here: the stored theme name must be non-null, and the new name travels as
		// the message object with both ints 0.
		if (!reader.getActivity().getUserPreferences().getThemeName().equals(themeName))
          this.reader.getActivity().sendHandlerMessage(29, 0, 0, themeName);
		
	}

	@Override
	public void setPageTurnMode(int lineSpacing) {
		
		// Mapped through getMarginSize and compared with the stored line spacing; a stored -1
		// counts as unset and sends 32.
		int requestedLineSpacing = ReaderCommonUIUtils.getMarginSize(lineSpacing);
        int currentLineSpacing = reader.getActivity().getUserPreferences().getLineSpacing();
        
        updateReadingState();
        
        if (currentLineSpacing == -1 || currentLineSpacing != requestedLineSpacing)
          {
            if (DebugFlags.DEBUG) {
            	Log.v("TextSettings", " [READER] [RequestedLineSpacing] " + requestedLineSpacing
                + " [CurrentLineSpacing] " + currentLineSpacing);
            }
            reader.getActivity().sendHandlerMessage(32, lineSpacing, 0, null);
          }
	}
	
	@Override
	public void applySettings(int fontSize, int lineSpacing, String fontName , int lineMargin,
      int colorMode, int pageTurnMode) {
    // Sends all six values at once in a LayoutSettings object, with no comparison and no state
    // update.
    this.reader.getActivity().sendHandlerMessage(34, 0, 0, new LayoutSettings(fontSize, lineSpacing, fontName, lineMargin, colorMode, pageTurnMode));
  }
	
	@Override
	public void resetSettings() {
		// The reading state is set before message 35, and no value is compared first.
		updateReadingState();
	    
	    reader.getActivity().sendHandlerMessage(35, 0, 0, null);
	}

	@Override
	public int getFontSize() {
		// Returns the stored margin.
		return reader.getActivity().getUserPreferences().getMargin();
	}

	@Override
	public int getPageTurnMode() {
		// Returns the stored line spacing.
		return reader.getActivity().getUserPreferences().getLineSpacing();
	}

	@Override
	public boolean isTwoPage() {
		return reader.getActivity().getUserPreferences().isTwoPage();
	}
	
}
