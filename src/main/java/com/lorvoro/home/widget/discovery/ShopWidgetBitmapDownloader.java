/*
 * Gets a file for one image URL through a shared FileDownloadManager, using a cached copy when
 * present, and passes the local path, and optionally a decoded Bitmap, to the subclass's
 * onBitmapReady. loadBitmap either decodes a cache hit at once or starts a download with this
 * object as the callback. decodeAndDeliver then either decodes on the data executor and delivers
 * through onPostExecute, or delivers the path with a null bitmap. On download errors it retries up
 * to three times, with growing delays scheduled on the main looper.
 */
package com.lorvoro.home.widget.discovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.filedownloadservice.FileDownloadManager;
import com.bn.nook.filedownloadservice.InstantDownloadCallback;

import java.net.URL;

import netutils.UrlUtils;

public abstract class ShopWidgetBitmapDownloader extends InstantDownloadCallback{
	/**
	 * The manager is static and shared by all instances; it is taken from the context of the first
	 * instance constructed.
	 */
	private static FileDownloadManager fileDownloadManager;
	Context context;
	URL url;
	boolean decodeAsync;
	private int retryCount = 0;
	protected ShopWidgetBitmapDownloader(String u, Context c, boolean async) {
		context = c;
		url = UrlUtils.toUrl(u);
		decodeAsync = async;
		if (fileDownloadManager == null) {
			fileDownloadManager = FileDownloadManager.getInstance(context);
		}
	}
	/**
	 * When decodeAsync is false, onBitmapReady gets a null bitmap and the subclass must load the
	 * path itself; onPostExecute runs on the UI thread.
	 */
	private void decodeAndDeliver(final String path) {
		if (this.decodeAsync) {
			new AsyncTask<Object, Object, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Object... params) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inMutable = true;
					return BitmapFactory.decodeFile(path, options);
				}

				@Override
				protected void onCancelled(Bitmap result) {
					super.onCancelled(result);
					if (result != null) {
						result.recycle();
					}
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					onBitmapReady(path, result);
				}

			}.executeOnExecutor(NookApplication.getDataExecutor());
		} else {
			onBitmapReady(path, null);
		}
		this.retryDownloader = null;
	}
	protected abstract void onBitmapReady(String url, Bitmap bitmap);
	@Override
	public boolean isCached(String p1)
	{
		return false;
	}

	@Override
	public void onDownloadComplete(String url, String file)
	{
		decodeAndDeliver(file);
		Log.d("ShopWidgetController", "fileDownloadComplete url = " + url);
	}

	@Override
	public void onDownloadError(final String url, String p2)
	{
		Log.d("ShopWidgetController", "fileDownloadFailed url = " + url + " errorText = " + p2);
		// retryCount is never reset, so the errors trigger retries after 1s, 2s and 3s, and the
		// fourth error stops; that makes four download attempts in total.
		retryCount++;
		// MAX retry 3 times
		if (retryCount < 4) {
			// The delayed runnable reaches this instance through retryDownloader, which is cleared
			// on delivery or when retries run out.
			this.retryDownloader = this;
			Log.d("ShopWidgetBitmapDownloader", "Get bitmap fail, retry after second:" + retryCount);
			Handler handler = new Handler(context.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getRetryDownloader(ShopWidgetBitmapDownloader.this)
									.loadBitmap();
				}
			}, retryCount * 1000);
		} else {
			this.retryDownloader = null;
		}
	}

	/**
	 * A cache hit is decoded and delivered straight from this call; a miss returns at once and the
	 * result arrives later through onDownloadComplete or onDownloadError.
	 */
	public void loadBitmap() {
		String file = fileDownloadManager.lookupInCache(url.toString());
		if (TextUtils.isEmpty(file)) {
			Log.i("ShopWidgetController", "get Bitmap from remote");
			fileDownloadManager.downloadFile(url.toString(), this);
		} else {
			Log.i("ShopWidgetController", "get Bitmap from local");
			decodeAndDeliver(file);
		}
	}
	
	private ShopWidgetBitmapDownloader retryDownloader;
	
	static ShopWidgetBitmapDownloader getRetryDownloader(ShopWidgetBitmapDownloader downloader) {
		return downloader.retryDownloader;
	}
	
}
