/*
 * Declares what a reader view offers callers: current page and whether a next exists, per-page
 * offset, title, spine index and bookmark flag, the WebView, spine items, layout kind and media
 * overlay control.
 */
package epub;

import android.webkit.WebView;

import java.util.List;

import org.readium.sdk.android.SpineItem;

public interface ReaderController {
	public Integer getCurrentPage();
	public void setMediaOverlayEnabled(boolean enabled);
	public boolean isMediaOverlayPlaying();
	public boolean hasNextPage();
	public WebView getWebView();
	public int getPageOffset(int pageIndex);
	public String getPageTitle(int pageIndex);
	public List<SpineItem> getSpineItems2();
	public boolean isReflowable();
	public int getSpineIndex(int pageIndex);
	public boolean isPageBookmarked(int pageIndex);
	public boolean isFixedLayout2();
}
