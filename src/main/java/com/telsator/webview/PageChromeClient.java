/*
 * Handles web view callbacks: JavaScript alerts become native dialogs titled by the page's origin,
 * and exceeded web database quotas are raised to a fixed value.
 */
package com.telsator.webview;

import static com.telsator.reader.FlipViewer.logDebug;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.telsator.digimagsolution.R;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("deprecation")
public final class PageChromeClient extends WebChromeClient
{
	@Override
	public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
	{
		logDebug("DMWebChromeClient", "We exceeded the quota");
		// The new quota is a fixed figure, whatever estimated size the page asked for.
		quotaUpdater.updateQuota(100000);
	}

	private Context context;

	public PageChromeClient(Context context)
	{
		this.context = context;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	{
		String title = getAlertTitle(url);
		// The dialog cannot be cancelled, so the page waits until OK confirms the result;
		// returning true tells the web view the alert was handled.
		new AlertDialog.Builder(view.getContext())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsResultConfirmListener(result))
				.setCancelable(false)
				.create()
				.show();
		return true;
	}	
	
	private String getAlertTitle(String url)
	{
		String title = "";
		if (url.startsWith("file://"))
		{
	        title = context.getString(R.string.webview_alert_title_localhost);
		}
		else
		{
			try
			{
				URL urlObj = new URL(url);
				// Only protocol and host reach the title; path, query and port are dropped.
				String host = urlObj.getProtocol() + "://" + urlObj.getHost();
		        title = context.getString(R.string.webview_alert_title, host);			
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
		}
		
		return title;
	}
}
