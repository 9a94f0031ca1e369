/*
 * Checks the JavaScript calls built from reader settings. Each names the publisher flag as 'use'
 * or empty, the background and text colours as hex strings, the line height as a percentage and
 * the margin in pixels. The load-complete call puts the page number first.
 */
package com.bn.nook.reader.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import readerconfig.ReaderSettingsProvider;

public class RequestHelperTest {

    /** Settings as the reader keeps them: colour, line height and margin are 1-based. */
    private static ReaderSettingsProvider settings(boolean publisher, int background, int text, int lineHeight, int margin) {
        // Font size and family are fixed, as no script here carries them.
        return new ReaderSettingsProvider() {
            @Override public void setShowArticleTip(boolean show) {}
            @Override public boolean isShowArticleTip() { return false; }
            @Override public boolean isPublisherSettings() { return publisher; }
            @Override public int getBackgroundColor() { return background; }
            @Override public int getTextColor() { return text; }
            @Override public int getLineHeight() { return lineHeight; }
            @Override public int getMargin() { return margin; }
            @Override public int getFontSize() { return 4; }
            @Override public int getFontFamily() { return 3; }
        };
    }

    @Test
    public void onLoadCompleteScriptCarriesThePageAndTheNamedSettings() {
        // Page 12 is kept; background 2 gives #ffebde, text 3 gives #2F0F02, line height 2 gives
        // 150% and margin 3 gives 67px.
        assertEquals("ReaderHelper.onLoadComplete(12,'use','#ffebde','#2F0F02','150%','67px');",
                RequestHelper.buildOnLoadCompleteScript(settings(true, 2, 3, 2, 3), 12));
    }

    @Test
    public void negativePageIsSentAsMinusOneAndMarginWrapsPastTheLastSize() {
        // Page -7 becomes -1, and margin 4, past the last size, gives 17px.
        assertEquals("ReaderHelper.onLoadComplete(-1,'','#ffffff','#1A1A1A','125%','17px');",
                RequestHelper.buildOnLoadCompleteScript(settings(false, 1, 1, 1, 4), -7));
    }

    @Test
    public void loadSettingsScriptNamesTheSameValues() {
        assertEquals("ReaderHelper.loadSettings('','#000000','#A0A0A0','200%','47px');",
                RequestHelper.buildLoadSettingsScript(settings(false, 6, 6, 3, 2)));
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void zeroColourIsNoIndex() {
        // A 1-based colour of 0 gives index -1.
        RequestHelper.getBackgroundName(settings(false, 0, 1, 1, 1));
    }
}
