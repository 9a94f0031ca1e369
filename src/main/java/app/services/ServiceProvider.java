/*
 * Supplies the app's shared stores and its book downloader through the AppContext interface,
 * creating each one on its first request and returning that same object afterwards. Every store is
 * built from the application context returned by getContext. The lookup manager also receives this
 * provider itself. The constructor rejects a null Application, so every getter can rely on
 * getContext. Download requests go through an inner class that checks ownership and connectivity
 * before handing an intent to IntentUtils.dispatchIntent.
 */
package app.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.annotations.AnnotationsStorageImpl;
import app.annotations.BookmarkStorage;
import app.annotations.DictionaryHistoryStorage;
import app.annotations.DictionaryLookupStorage;
import app.annotations.ProductFactoryImpl;
import app.annotations.ReadingPointStorageImpl;
import app.cursor.PurchaseDownloadInstallManager;

import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NetworkMonitor;

import nook.data.AnnotationStore;
import nook.data.AppContext;
import nook.data.Book;
import nook.data.BookDownloader;
import nook.data.BookStore;
import nook.data.ChapterStore;
import nook.data.DictionaryManager;
import nook.data.LookupHistoryStore;
import nook.data.ReadingProgressStore;
import nook.data.SelectionListener;

import packages.AppPackages;

public class ServiceProvider implements AppContext {
	/**
	 * Set once by the constructor and never null afterwards; getContext reads it on every call.
	 */
	private Application application = null;
	/**
	 * Each service field starts out null and is filled by its getter on the first call, so later
	 * calls return the cached object.
	 */
	private AnnotationStore annotationStore = null;
	private ChapterStore chapterStore = null;
	private ReadingProgressStore progressStore;
	private BookStore bookStore;
	private BookDownloader downloader = null;
	private LookupHistoryStore lookupHistoryStore = null;
	private DictionaryManager lookupManager = null;

	@Override
	public ReadingProgressStore getProgressStore() {
		if (progressStore == null) {
			progressStore = new ReadingPointStorageImpl(getContext());
		}
		return progressStore;
	}

	@Override
	public DictionaryManager getLookupManager() {
		if (lookupManager == null) {
			// Unlike the other stores, this one is given the provider as well as the context.
			lookupManager = new DictionaryLookupStorage(getContext(), this);
		}
		return lookupManager;
	}

	@Override
	public AnnotationStore getBookmarkStore() {
		if (annotationStore == null) {
			annotationStore = new AnnotationsStorageImpl(getContext());
		}
		return annotationStore;
	}

	@Override
	public BookDownloader getDownloader() {
		if (downloader == null) {
			downloader = new DownloadRequester();
		}
		return downloader;
	}

	@Override
	public LookupHistoryStore getLookupHistoryStore() {
		if (lookupHistoryStore == null) {
			lookupHistoryStore = new DictionaryHistoryStorage(getContext());
		}
		return lookupHistoryStore;
	}

	@Override
	public ChapterStore getChapterStore() {
		if (chapterStore == null) {
			chapterStore = new BookmarkStorage(getContext());
		}
		return chapterStore;
	}

	@Override
	public BookStore getFontStore() {
		if (bookStore == null) {
			bookStore = new ProductFactoryImpl(getContext());
		}
		return bookStore;
	}

	public ServiceProvider(Application application) {
		// Fails at construction time, so a getter never has to deal with a null application.
		if (application == null) {
			throw new IllegalArgumentException("application is null");
		}
		this.application = application;
	}

	/**
	 * Looks up the application context on each call instead of caching it.
	 */
	public Context getContext() {
		return application.getApplicationContext();
	}

	/**
	 * attach registers the listener with the PurchaseDownloadInstallManager singleton,
	 * downloadBook turns a Book into a download-request intent, and removeBook cancels a download
	 * by EAN.
	 */
	private class DownloadRequester implements BookDownloader {

		@Override
		public void attach(Context applicationContext, SelectionListener listener) {
			PurchaseDownloadInstallManager pdim = PurchaseDownloadInstallManager.getInstance();
			pdim.registerCallback(applicationContext, listener);
		}

		@Override
		public void downloadBook(Context context, Book book, String type) {
			// Sample or unowned books are ignored silently, and no listener is told.
			if (book.isOwned() && !book.isSample()) {
				NetworkMonitor monitor = new NetworkMonitor(context);
				// When the device is offline, the activity for AppPackages.ACTION_OFFLINE is
				// opened instead of sending a request.
				if (monitor.isOffline()) {
					context.startActivity(new Intent(AppPackages.ACTION_OFFLINE));
				} else {
					// The item id is always 1 and the category is always "bundled", and the media
					// type is the caller's type argument.
					IntentUtils.dispatchIntent(
							context,
							new Intent("com.bn.nook.download.DOWNLOAD_REQUEST")
									.putExtra("com.bn.nook.download.req_base_url", book.getAuthor())
									.putExtra("com.bn.nook.download.req_ean", book.getPath())
									.putExtra("com.bn.nook.download.req_formatcode", book.getEan2())
									.putExtra("com.bn.nook.download.req_item_id", 1L)
									.putExtra("com.bn.nook.download.req_product_type", book.getFormat())
									.putExtra("com.bn.nook.download.req_media_type", type)
									.putExtra("com.bn.nook.download.category", "bundled"));

				}
			}
		}

		@Override
		public void removeBook(Context context, String ean) {
			// Cancels by EAN alone, with no ownership or connectivity check.
			ProductUtils.cancelDownload(context, ean);
		}
	}
}
