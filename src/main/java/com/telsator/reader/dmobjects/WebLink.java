/*
 * Places a transparent hotspot on the page whose tap opens a web page in an overlay inside the
 * reader view. openWebView builds and configures the WebView, loads url and registers with the
 * store. closeWebView undoes that, and active tracks whether the overlay is open. saveState
 * records active and the WebView state, and createView reopens and restores the overlay from them.
 * Unload and recycle close any open overlay. Static helpers adjust the forward button, check
 * callback names and read query parameters.
 */
package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.digimagsolution.R;
import com.telsator.download.WebDownloadListener;
import com.telsator.webview.PageChromeClient;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gestures.GestureTouchListener;
import com.telsator.reader.gui.DMWebView;
import com.telsator.reader.gui.ParentInterceptTouchListener;
import com.telsator.repositories.RepositoryScope;
import com.telsator.util.SdkVersion;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class WebLink extends DMObject {
	private View hotspot;
	ViewGroup webOverlay;
	DMWebView webView;
	boolean ready;
	boolean active = false;
	String url;
	private boolean zoomEnabled;
	FrameLayout pageLayout;
	String homeUrl;

	public WebLink(final String left, final int top, final int width, final int height, final int id, final RepositoryScope scope, final String home) {
		super(left, top, width, height, id, scope);
		homeUrl = home;
		scope.getSettingsHub();
		// Read from settings once at construction; setZoomEnabled can still change it before the
		// overlay opens.
		zoomEnabled = DMSettingsLoader.getBoolean(SettingKeys.WEBLINK_ZOOM);
	}

	@Override
	public final void onPageInView() {
	}

	@Override
	public final void onPageOutOfView() {
	}

	@Override
	public final Bundle saveState() {
		final Bundle savedWebState = new Bundle();
		final Bundle savedWebViewState = new Bundle();
		// The WebView state is saved only while the overlay is open. Otherwise an empty bundle is
		// stored under the same key.
		if (active) {
			webView.saveState(savedWebViewState);
		}
		savedWebState.putBoolean("IsActive", active);
		savedWebState.putBundle("WebViewState", savedWebViewState);
		return savedWebState;
	}

	final void openWebView() {
		webOverlay = (ViewGroup) View.inflate(repositories.getActivity(), R.layout.weblink_internal, null);
		final ImageView closeButton = (ImageView) webOverlay.findViewById(R.id.weblinkCloseButton);
		final View backButton = webOverlay.findViewById(R.id.weblinkBackButton);
		final View forwardButton = webOverlay.findViewById(R.id.weblinkForwardButton);
		// On this path the back and forward views must be Buttons. They get text labels, and
		// forward starts disabled.
		if (!SdkVersion.isEnabled()) {
			final Button forward = (Button) forwardButton;
			final Button back = (Button) backButton;
			back.setText(R.string.action_back);
			forward.setText(R.string.action_forward);
			forward.setEnabled(false);
		}
		webView = (DMWebView) webOverlay.findViewById(R.id.webLinkWebView);
		webView.setSettingsHub(repositories.getSettingsHub());

		final WebSettings webSettings = webView.getSettings();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		repositories.getSettingsHub();
		if (DMSettingsLoader.getBoolean(SettingKeys.WEBLINK_WIDE_VIEWPORT)) {
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}
		webOverlay.setClickable(true);
		webOverlay.setOnTouchListener(new ParentInterceptTouchListener());
		closeButton.setOnClickListener(new PopupCloseClickListener(this));
		backButton.setOnClickListener(new PopupBackClickListener(this));
		forwardButton.setOnClickListener(new ForwardButtonListener(this));
		webView.setWebViewClient(new WebLinkClient(this));
		webView.setOnTouchListener(new ParentInterceptTouchListener());
		webView.setDownloadListener(new WebDownloadListener(repositories.getActivity()));
		webView.setWebChromeClient(new PageChromeClient(repositories.getActivity()));
		webView.getZoomControls().setEnabled(zoomEnabled);
		webSettings.setSupportZoom(zoomEnabled);
		// Built-in zoom needs API 11 for these calls; pinch zoom stays, and the on-screen zoom
		// buttons are hidden.
		if (SdkVersion.getSdkInt() >= 11) {
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
		}
		webView.loadUrl(url);
		repositories.getReaderSettings().getReaderView().addView(webOverlay);
		repositories.getStore().register(this);
		// Set last, so active is true only once the overlay is attached and registered.
		active = true;
	}

	/** Enables the forward button while the web view can go forward. */
	final void updateButtons(final boolean forwardEnabled) {
		if (webOverlay != null) {
			webOverlay.findViewById(R.id.weblinkForwardButton).setEnabled(forwardEnabled);
		}
	}

	final void closeWebView() {
		// Cleared first. Loading stops before the overlay is removed, and the WebView is destroyed
		// only after it has left the view hierarchy.
		active = false;
		webView.stopLoading();
		repositories.getReaderSettings().getReaderView().removeView(webOverlay);
		webView.destroy();
		webView = null;
		webOverlay = null;
		repositories.getStore().unregister(this);
	}

	@Override
	public final void onPageDisappearing(final FrameLayout parent) {
	}

	@Override
	public final void onPageDisappearingStopped(final FrameLayout parent) {
	}

	private void releaseResources() {
		// Closes the overlay only when it is open, because closeWebView needs a live webView.
		if (active) {
			closeWebView();
		}
		hotspot = null;
		pageLayout = null;
	}

	@Override
	public final void onPageUnload(final FrameLayout frameLayout) {
		releaseResources();
	}

	@Override
	public final void onPageLoad(final FrameLayout parent) {
		FlipViewer.logDebug("WebLink", "onPageLoad() @"+super.getLeft()+","+super.getTop()+" ["+super.getWidth()+"x"+super.getHeight()+"]");
	}

	@Override
	public final void onPageRecycled(final FrameLayout frameLayout) {
		releaseResources();
	}

	@Override
	public final void createView(final FrameLayout frameLayout, final Bundle savedState) {
		pageLayout = frameLayout;
		hotspot = new View(frameLayout.getContext());
		// A resource id of 0 removes any background, leaving the hotspot invisible.
		hotspot.setBackgroundResource(0);
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		hotspot.setLayoutParams(layoutParams);
		hotspot.setOnClickListener(new WebLinkClickListener(this));
		repositories.getSettingsHub();
		if (DMSettingsLoader.getBoolean(SettingKeys.PAGE_GESTURES)) {
			final GestureTouchListener gestureTouch = new GestureTouchListener(repositories.getReaderSettings());
			hotspot.setOnTouchListener(gestureTouch);
		}
		frameLayout.addView(hotspot);
		Bundle savedWebState = new Bundle();
		if (savedState != null) {
			// If active is false, or there is no saved state and the overlay was closed earlier,
			// the overlay stays closed.
			active = savedState.getBoolean("IsActive");
			savedWebState = savedState.getBundle("WebViewState");
		}
		if (active) {
			openWebView();
			// The saved back/forward history and page replace the fresh load of url.
			webView.restoreState(savedWebState);
		}
	}

	public final void setZoomEnabled(final boolean isZoomEnabled) {
		zoomEnabled = isZoomEnabled;
	}

	static void setForwardEnabled(final WebLink webLink, final boolean enabled) {
		final View forwardButton = webLink.webOverlay.findViewById(R.id.weblinkForwardButton);
		// The older layout disables the Button. Otherwise the button is dimmed to half opacity but
		// stays enabled.
		if (!SdkVersion.isEnabled()) {
			((Button) forwardButton).setEnabled(enabled);
			return;
		}
		forwardButton.setAlpha(enabled ? 1.0F : 0.5F);
	}

	public final void setUrl(final String weblinkUrl) {
		url = weblinkUrl;
	}

	public final void setStarted(final boolean started) {
		ready = started;
	}

	/**
	 * Whether a page's callback parameter is a plain (dotted) JavaScript function name, the only
	 * form that is called back.
	 */
	static boolean isCallbackName(final String callback) {
		// Example: "app.onDone" matches, while "alert(1)" or an empty string does not.
		return callback != null && callback.matches( "[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*" );
	}

	static String getQueryParam(final String targetKey, final String url) {
		try {
			// Returns the first parameter with the key. For example, key "cb" in
			// "page?a=1&cb=done" gives "done". A malformed URI or a missing key gives null.
			final List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), (String) null);
			for (NameValuePair param : params) {
				if (param.getName().equals(targetKey)) {
					return param.getValue();
				}
			}
		} catch (URISyntaxException e) {
			// ignore
		}
		return null;
	}
}
