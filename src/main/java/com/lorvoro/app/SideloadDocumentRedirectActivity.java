/*
 * Imports an opened document into the sideload library and launches the reader on it. onCreate
 * checks the launch URI and provisioning, shows a progress dialog and starts SideloadTask. In the
 * background the task copies or locates the file, builds a SideLoadedItem, scans it, grants a
 * sideloaded entitlement for the current profile and returns a ProductModel from the database or
 * one built from the item. Back on the main thread a callback either opens the reader or shows a
 * toast, and both paths dismiss the dialog and finish the activity.
 */
package com.lorvoro.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.model.sideloaded.SideLoadedItem;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.ContentUtil;
import com.lorvoro.view.SafeToast;

import app.entitlements.Entitlements;
import app.entitlements.ProfileManager;
import app.resources4.StringResources;
import drm.SideLoadingUtils;
import storage.AppFolder;
import app.support.FileUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Called when a supported file is opened: imports it as a sideloaded item
 * and opens it in the reader.
 *
 */
@SuppressWarnings("nls")
public class SideloadDocumentRedirectActivity extends Activity {
	private LoadingDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		Log.d("SideloadDocumentRedirectActivity", "onCreate: path=" + intent.getData().getPath());
		final boolean validate = IntentUtils.validateLaunchUri(
				this, getIntent().getData(), "launch_sideload");
		if (!validate) {
			finish();
			return;
		}

		// Unless feature 16 is set, an unprovisioned device gets an application restart instead,
		// and no dialog or task is started.
		if (!NookApplication.hasFeature(16) && !NookSystemUtils.isDeviceProvisioned(this)) {
			// not provisioned yet: restart the application instead
			NookSystemUtils.restartApplication(this, this, false, false);
			return;
		}

		// Shown before the task starts and dismissed only in dismissProgressAndFinish, which both
		// callbacks reach.
		progressDialog = LoadingDialog.show(SideloadDocumentRedirectActivity.this, "",
				getString(StringResources.reader_opening_book_dialog), true, false);

		// AsyncTask runs these callbacks from onPostExecute on the main thread, so they can launch
		// the reader and show a toast directly.
		new SideloadTask(SideloadDocumentRedirectActivity.this, intent.getData(), new SideloadTask.Callback() {
			@Override
			public void onSuccess(ProductModel product) {
				ReaderUtils.launchReader2(SideloadDocumentRedirectActivity.this, product);
				finishFromTask(SideloadDocumentRedirectActivity.this);
			}

			@Override
			public void onFailure() {
				SafeToast.makeText(SideloadDocumentRedirectActivity.this,
						SideloadDocumentRedirectActivity.this.getString(StringResources.unable_to_open_book),
						Toast.LENGTH_LONG).show();
				finishFromTask(SideloadDocumentRedirectActivity.this);
			}
		}).execute();
	}

	/**
	 * Static entry point the callbacks use to close the activity they were created in.
	 */
	static void finishFromTask(SideloadDocumentRedirectActivity activity) {
		activity.dismissProgressAndFinish();
	}

	private void dismissProgressAndFinish() {
		// The dialog is dismissed only while it still shows and the activity is not already
		// finishing; finish is called in every case.
		if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
			progressDialog.dismiss();
		}
		this.finish();
	}

	/**
	 * Resolve file path from URI.
	 *
	 * @param contentResolver The content resolver.
	 * @param uri             The URI from which to resolve file path from.
	 * @return Returns the file path, or an empty string, if unable to be resolved.
	 */
	static String resolveFilePath(ContentResolver contentResolver, Uri uri) {
		return queryDataPath(contentResolver, uri);
	}

	/**
	 * Queries the URI for the data path.
	 *
	 * @param contentResolver  The content resolver
	 * @param uri              The URI
	 * @return                 The path or an empty string
	 */
	private static String queryDataPath(ContentResolver contentResolver, Uri uri) {
		// Reads the _data column of the first row only. With no row, a null cursor, or a query or
		// column error (logged), the path stays empty; a row whose value is null yields null,
		// which callers' isEmpty checks also treat as unresolved. The cursor is closed in every
		// case.
		String path = "";
		Cursor cursor = null;

		try {
			cursor = contentResolver.query(uri, new String[] { "_data" }, null, null, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				path = cursor.getString(cursor.getColumnIndex("_data"));
			}
		} catch (Exception e) {
			Log.e("SideloadDocumentRedirectActivity", "getFilePathFromUri", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return path;
	}

	/**
	 * Holds the context weakly so a destroyed activity can be collected while the copy runs;
	 * doInBackground then returns null.
	 */
	static class SideloadTask extends AsyncTask<Void, Void, ProductModel> {
		interface Callback {
			void onSuccess(ProductModel product);
			void onFailure();
		}

		WeakReference contextRef;
		Uri uri;
		Callback listener;

		public SideloadTask(Context context, Uri uri, Callback listener) {
			contextRef = new WeakReference(context);
			this.uri = uri;
			this.listener = listener;
		}

		@Override
		protected ProductModel doInBackground(Void... aVoid) {
			// A null URI or a collected context ends the task with null, which onPostExecute
			// reports as failure.
			if (uri == null) {
				return null;
			}
			Context context = (Context) contextRef.get();
			if (context == null) {
				return null;
			}
			SideLoadedItem sideLoadedItem;
			final File sdcardDir = Environment.getExternalStorageDirectory();
			final String sdcardPath = sdcardDir.getAbsolutePath();

			// Under scoped storage the content is copied into the sideload folder under the app's
			// main file path; otherwise the task first tries to use the file where it is.
			if (IntentUtils.isScopedStorage()) {
				try {
					File bookFolder;
					String fileName = null;
					InputStream inputStream;
					String filePath = uri.getPath();

					// The name comes from the URI path when its type is supported; otherwise the
					// two strings returned for the URI are joined, first then second.
					if (SideLoadingUtils.isSupportedType(filePath)) {
						fileName = SideLoadingUtils.getFileName(filePath);
					} else {
						Pair<String, String> pair = SideLoadingUtils.getDisplayNameFromUri(context, uri);
						if (pair != null) {
							fileName = pair.first + pair.second;
						}
					}

					final File sideloadFolder = new File(NookApplication.getMainFilePath() + AppFolder.SIDELOAD_FOLDER);
					// A name that resolves outside the sideload folder, such as one starting with
					// ../, is refused before anything is written.
					if (!TextUtils.isEmpty(fileName)
							&& !isInsideFolder(sideloadFolder, new File(sideloadFolder, fileName))) {
						sideLoadedItem = null;
						Log.e("SideloadDocumentRedirectActivity", "File name from URI is outside the sideload folder : " + uri);
					} else if (!TextUtils.isEmpty(fileName)) {
						// Despite its name, bookFolder is the destination file; only its parent
						// directories are created.
						bookFolder = new File(sideloadFolder, fileName);

						Log.d("SideloadDocumentRedirectActivity", "URI: " + uri);
						// exists() checks the file, so mkdirs runs whenever the file is new; an
						// existing file is overwritten by the FileOutputStream.
						if (!bookFolder.exists()) {
							Log.d("SideloadDocumentRedirectActivity", "directory doesn't exist");
							bookFolder.getParentFile().mkdirs();
						}

						inputStream = context.getContentResolver().openInputStream(uri);
						BufferedOutputStream bufferedOutputStream = null;
						// The nested finally blocks close the input first and still close, and so
						// flush, the buffered output if closing the input throws.
						try {
							bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(bookFolder));
							FileUtils2.copyStream(inputStream, bufferedOutputStream);
						} finally {
							try {
								if (inputStream != null) {
									inputStream.close();
								}
							} finally {
								if (bufferedOutputStream != null) {
									bufferedOutputStream.close();
								}
							}
						}

						// extract the file and get metadata
						sideLoadedItem = SideLoadingUtils.createItemByType(context, bookFolder.getAbsolutePath(), sdcardPath);
					} else {
						sideLoadedItem = null;
						Log.e("SideloadDocumentRedirectActivity", "Couldn't able to get file name from URI : " + uri);
					}
				} catch (IOException ioe) {
					// An IOException here, including one from the canonical path lookup in
					// isInsideFolder, is logged and leaves no item, so the task returns null.
					sideLoadedItem = null;
					Log.d("SideloadDocumentRedirectActivity", "Exception while creating sideload product", ioe);
				}
			} else {
				/** attempt to resolve file path */
				String filePath = null;
				// file: URIs give their path directly and content: URIs are asked for their _data
				// path; any other scheme leaves the path null.
				if ("file".equals(uri.getScheme())) {
					filePath = uri.getPath();
				} else if ("content".equals(uri.getScheme())) {
					filePath = SideloadDocumentRedirectActivity.resolveFilePath(context.getContentResolver(), uri);
				}

				CrashTracker.leaveBreadcrumb("SideloadDocumentRedirectActivity " + uri + ", path: " + filePath);

				// An empty or null path means the file could not be located, so its content is
				// copied in through the URI instead.
				if (TextUtils.isEmpty(filePath)) {
					// copy file to internal directory
					sideLoadedItem = SideLoadingUtils.copyFromUri(context, uri, sdcardPath);
				} else {
					// create a sideload item metadata model
					sideLoadedItem = SideLoadingUtils.createItemByType(context, filePath, sdcardPath);
				}
			}

			if (sideLoadedItem != null) {
				Log.d("SideloadDocumentRedirectActivity", "ean: " + sideLoadedItem.getEan() + ", path: " + sideLoadedItem.getFilePath());
				// Once an item exists it is scanned, entitled for the current profile and then
				// looked up as a product by its EAN.
				SideLoadingUtils.scanFile(context, sideLoadedItem, SideLoadingUtils.contentUri, sdcardPath, sideLoadedItem.getFilePath(), null);
				Entitlements.setSideLoadedEntitlement(true,
						ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId(), sideLoadedItem.getEan());
				ProductModel product = ProductUtils.getProductFromDatabase(context, sideLoadedItem.getEan());
				// A missing or non-rentable database product is replaced by one built from the
				// item's own metadata and file length.
				if (product == null || !product.isRentable()) {
					Log.d("SideloadDocumentRedirectActivity", "Manual ParcelableProduct " + sideLoadedItem.getFilePath());
					String launcherName = ReaderUtils.launcherTypeToName(ContentUtil.detectContentType(sideLoadedItem.getFilePath()));

					product = new ParcelableProduct.ProductBuilder().
							setEan(sideLoadedItem.getEan()).
							setLocalFilePathRaw(sideLoadedItem.getFilePath()).
							setLauncherType(launcherName).
							setCoverImageUri(sideLoadedItem.getLocalCoverImagePath()).
							setThumbImageUri(null).
							setProductType(0).
							setFormatCode("RU").
							setAuthor(sideLoadedItem.getAuthor()).
							setPublisher(sideLoadedItem.getPublisher()).
							setIsSample(false).
							setTitle(sideLoadedItem.getTitle()).
							setFileSize((int) new File(sideLoadedItem.getFilePath()).length()).
							setPublicationDate(0L).
							setIsSideloaded(true).
							setLockerStatus(0).
							setDateLastAccessed(System.currentTimeMillis()).
							setMarkAsRead(false).
							build();
				}
				return product;
			}

			return null;
		}

		/**
		 * Compares canonical paths, so .. and symbolic links are resolved first, and adds a
		 * trailing separator to the folder: for folder /a/side the prefix is /a/side/, so
		 * /a/side2/b is not taken as inside.
		 */
		private static boolean isInsideFolder(File folder, File file) throws IOException {
			final String folderPath = folder.getCanonicalPath();
			final String filePath = file.getCanonicalPath();
			final String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
			return filePath.startsWith(prefix);
		}

		@Override
		protected void onPostExecute(ProductModel product) {
			if (listener != null) {
				// Success needs a non-null product that reports rentable; anything else goes to
				// onFailure.
				if (product != null && product.isRentable()) {
					listener.onSuccess(product);
				} else {
					listener.onFailure();
				}
			}
		}
	}
}
