/*
 * Background job service that checks a reader's synced user data against the content file version
 * on the device: the last reading position, bookmarks and highlight annotations. Each item that
 * still matches is rewritten through the content provider with the local file version. enqueueWork
 * is the entry point, and it splits oversized annotation intents into two jobs. onHandleWork then
 * reads the ean and local file version from the extras and dispatches on the intent action. For
 * list types the order is fixed: init the shared AnalyticsManager counters, migrate each eligible
 * item (bumping those counters), report the success percentage, then broadcast completion. Items
 * that fail get lastValidatedVersion set to the local version, so the same local version never
 * retries them.
 */
package com.bn.nook.reader.lib.ugc;

import nook.data.AnnotationsContract;
import nook.data.BookmarksContract;
import nook.data.DocumentEngine;
import nook.data.LastReadingContract;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceWrapper;

import app.entitlements.ProfileManager;
import app.reader.ReadingProgress;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.draverel.util.AdobeReaderEngine;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;

import reader.annotation.Annotation2;
import reader.annotation.BookmarkData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every job is enqueued under the same job id, 90000, so all migration actions go through one
 * JobIntentService, which hands them to onHandleWork one at a time on its worker thread.
 */
public class UGCMigrationService extends JobIntentServiceWrapper
{
	/**
	 * Only annotation-migration intents whose extras serialize to more than 800 * 1024 bytes are
	 * split. All other intents, including large bookmark intents, are enqueued unchanged. The
	 * application context is passed to JobIntentService rather than the caller's context.
	 */
	public static void enqueueWork(Context context, Intent intent) 
	{
		if ("com.bn.nook.intent.action.migrate.epub.annotations".equals(intent.getAction()) && (UGCMigrationService.isLargeBundle(intent.getExtras()))) 
		{
			enqueueSplitAnnotations(context, intent);
		} 
		else 
		{
			JobIntentService.enqueueWork(context.getApplicationContext(), UGCMigrationService.class, 90000, intent);
		}
	}

	/**
	 * The list is split once, and the same Intent object is enqueued twice, with its "annotations"
	 * extra replaced between the two calls. All other extras, such as ean and file version, ride
	 * along unchanged in both jobs. A half that is still large is not split again, because this
	 * calls JobIntentService directly rather than enqueueWork.
	 */
	private static void enqueueSplitAnnotations(Context context, Intent intent) 
	{
		ArrayList<Annotation2> annotations = intent.getParcelableArrayListExtra("annotations");

		ArrayList<Annotation2> firstHalfAnnotations = splitAnnotationHalf(annotations, true);
		ArrayList<Annotation2> secondHalfAnnotations = splitAnnotationHalf(annotations, false);

		intent.putParcelableArrayListExtra("annotations", firstHalfAnnotations);
		JobIntentService.enqueueWork(context.getApplicationContext(), UGCMigrationService.class, 90000, intent);

		intent.putParcelableArrayListExtra("annotations", secondHalfAnnotations);
		JobIntentService.enqueueWork(context.getApplicationContext(), UGCMigrationService.class, 90000, intent);
	}

	/**
	 * Returns a new list copied from one half of the input. The first half covers indices 0 to
	 * size/2 - 1 and the second covers size/2 to size - 1, so an odd element goes to the second
	 * half. For example, with size 5 the first half gets indices 0..1 and the second gets 2..4.
	 * With size 1 the first half is empty, and with size 0 both halves are empty because the loop
	 * end is -1.
	 */
	private static ArrayList<Annotation2> splitAnnotationHalf(ArrayList<Annotation2> annotations, boolean firstHalf) 
	{
		int startIndex = 0;
		int endIndex = firstHalf ? annotations.size() / 2 - 1 : annotations.size() - 1;
		ArrayList<Annotation2> halfAnnotations = new ArrayList<Annotation2>();
		if (!firstHalf) 
		{
			startIndex = annotations.size() / 2;
		}
		for (int i = startIndex; i <= endIndex; i++) 
		{
			halfAnnotations.add(annotations.get(i));
		}
		return halfAnnotations;
	}

	static boolean isLargeBundle(Bundle extras) 
	{
		// Roughly 800kb
		return (getBundleSize(extras) > 800 * 1024);
	}

	/**
	 * Measures the serialized size by writing the bundle into a pooled Parcel and reading
	 * dataSize, in bytes. The finally block recycles the parcel even when writeBundle throws, so
	 * the pool entry is never leaked.
	 */
	static int getBundleSize(Bundle bundle)
	{
		Parcel parcel = Parcel.obtain();
		try 
		{
			parcel.writeBundle(bundle);
			return parcel.dataSize();
		} 
		finally 
		{
			parcel.recycle();
		}

	}
	/**
	 * Every branch uses ean and localFileVersion, read once up front. An action that matches none
	 * of the branches is ignored.
	 */
	@Override
	protected void onHandleWork(@NonNull Intent intent) 
	{
		Log.d("UGCMigrationService", "onHandleWork - " + intent.getAction());
		String ean = null;
		int localFileVersion = 0;

		Bundle bundle = intent.getExtras();
		// Bundle contents are unparceled lazily on first access, so a bad parcelable surfaces
		// here. It is only logged, and the branches below then run with ean still null and
		// localFileVersion still 0.
		try
		{
			if (bundle != null)
			{
				ean = bundle.getString("com.bn.intent.extra.getreadposition.ean");
				localFileVersion = bundle.getInt("local.file.version", 0);
			}
		}
		catch (BadParcelableException e)
		{
			Log.e("UGCMigrationService", "Exception while parsing", e);
		}

		
		if ("com.bn.nook.intent.action.migrate.epub.lrp".equals(intent.getAction()))
		{
			if (bundle != null)
			{
				String rmsdkOffset = bundle.getString("com.bn.intent.extra.getreadposition.value");
				int syncedPageNumber = bundle.getInt("com.bn.intent.extra.getreadposition.page.number", -1);
				int syncedContentFileVersion = bundle.getInt("com.bn.intent.extra.getreadposition.file.version", 0);
				String deviceModel = bundle.getString("com.bn.intent.extra.getreadposition.device.model");

				Log.d("UGCMigrationService", "Synchronizing LRP: syncedFileVersion = "+ syncedContentFileVersion + ", localFileVersion = " + localFileVersion);
				Log.d("UGCMigrationService", "Synchronizing LRP: ean = " + ean + ", syncedRmsdkOffset = " + rmsdkOffset + ", syncedPageNumber = " + syncedPageNumber);

				// The decision rests on the synced version alone. A synced version of 0 means
				// unknown and always migrates. A lower version, say synced 3 against local 5,
				// migrates and broadcasts failure if that fails. An equal or higher version is
				// taken as current. If the local version extra was missing (0) and the synced
				// version is positive, the else branch reports success. In the unknown case no
				// failure broadcast is sent from here, because migrateLrp broadcasts only on
				// success.
				if(syncedContentFileVersion == 0)
				{
					migrateLrp(ean,rmsdkOffset,syncedPageNumber,localFileVersion,true);
				}
				else if(syncedContentFileVersion < localFileVersion)
				{
					boolean lrpSyncSuccess =  migrateLrp(ean,rmsdkOffset,syncedPageNumber,localFileVersion,false);

					if(!lrpSyncSuccess)
					{
						sendLrpFailed(deviceModel);
					}
				}
				else
				{
					// don't migrate - we're up-to-date
					sendLrpSuccess(rmsdkOffset);
				}
			}

		}
		else if ("com.bn.nook.intent.action.migrate.epub.bookmarks".equals(intent.getAction()))
		{
			boolean migrateBookmarkSuccess = true;
			
			ArrayList<BookmarkData> bookmarkDataList = intent.getParcelableArrayListExtra("bookmarks");
			// A missing list ends the job with no analytics report and no completion broadcast.
			if (bookmarkDataList == null)
			{
				return;
			}
			else
			{
				String formatType = getFormatType();
				initBookmarkMigrationData(ean, formatType, localFileVersion);
				for (BookmarkData bookmarkData : bookmarkDataList)
				{
					int lrpVersion = bookmarkData.getFileVersion();
					int nbrnVersion = bookmarkData.getLastValidatedVersion();
					// An item is eligible when both of its versions are 0, or when its file
					// version is below the local one and it has not already been validated at the
					// local version. With local 4, an item at fileVersion 2 and lastValidated 4 is
					// skipped, while lastValidated 3 is migrated. A successful migration writes
					// fileVersion = local, which excludes the item next time.
					if ((lrpVersion == 0 && nbrnVersion == 0) || (lrpVersion < localFileVersion && nbrnVersion != localFileVersion))
					{
						if(!migrateBookmark(ean, bookmarkData, localFileVersion))
						{
							// Mark the bookmark as processed by updating its validated version; the rmsdk offset is not changed.
							String rmsdkOffset = bookmarkData.getLocation(); 
							updateBookmarkVersion(ean, rmsdkOffset, localFileVersion);
							migrateBookmarkSuccess = false;
						}
					}
				}
				//report Bookmarks Migration
				reportBookmarksMigration();

				//send success or failure message
				sendBookmarksComplete(migrateBookmarkSuccess);
			}
		}
		else if ("com.bn.nook.intent.action.migrate.epub.annotations".equals(intent.getAction()))
		{
			ArrayList<Annotation2> annotationDataList = intent.getParcelableArrayListExtra("annotations");

			boolean migrateAnnotationSuccess = true;
			if (annotationDataList == null)
			{
				return;
			}
			else
			{
				// With a split intent, each half arrives as its own job and runs this init, loop,
				// report and broadcast sequence separately.
				initAnnotationMigrationData(ean, localFileVersion);

				for (Annotation2 annotationData : annotationDataList)
				{
					int lrpVersion = annotationData.getFileVersion();
					int nbrnVersion = annotationData.getLastValidatedVersion();
					if ((lrpVersion == 0 && nbrnVersion == 0) || (lrpVersion < localFileVersion && nbrnVersion != localFileVersion))
					{
						if(!migrateAnnotation(annotationData,localFileVersion))
						{
							// Marks the row as validated at the local version without moving it,
							// so later runs at this version skip it.
							updateAnnotationVersion(annotationData,localFileVersion);
							migrateAnnotationSuccess = false;
						}
					}
				}
				
				//report annotations migration
				reportAnnotationsMigration();
				
				//send migration status
				sendAnnotationsComplete(migrateAnnotationSuccess);
			}
		}
		else if ("com.bn.nook.intent.action.migrate.drp.bookmarks".equals(intent.getAction()))
		{
			boolean migrateBookmarkSuccess = true;

			ArrayList<BookmarkData> bookmarkDataList = intent.getParcelableArrayListExtra("bookmarks");
			// A missing extra defaults to 0, and every page number then fails the range check in
			// migrateBookmarkByPage.
			int serviceTotalPageCount = intent.getIntExtra("total.page.count",0);
			// Becomes true once any item passes the eligibility test. Unlike the other bookmark
			// branches, this one broadcasts completion only in that case.
			boolean bookmarksAreDetermined = false;

			if (bookmarkDataList == null)
			{
				return;
			}
			else
			{
				initBookmarkMigrationData(ean, "DRP", localFileVersion);
				for (BookmarkData bookmarkData : bookmarkDataList)
				{
					int lrpVersion = bookmarkData.getFileVersion();
					int nbrnVersion = bookmarkData.getLastValidatedVersion();
					if ((lrpVersion == 0 && nbrnVersion == 0) || (lrpVersion < localFileVersion && nbrnVersion != localFileVersion))
					{
						bookmarksAreDetermined = true;
						if(!migrateBookmarkByPage(ean,bookmarkData,localFileVersion,serviceTotalPageCount))
						{
							// Mark the bookmark as processed by updating its validated version; the rmsdk offset is not changed.
							String rmsdkOffset = bookmarkData.getLocation(); 
							updateBookmarkVersion(ean, rmsdkOffset, localFileVersion);
							migrateBookmarkSuccess = false;
						}
					}
				}
				//report bookmarks migration status
				reportBookmarksMigration();
				if (bookmarksAreDetermined)
				{
					//send success or failure message
					sendBookmarksComplete(migrateBookmarkSuccess);
				}
			}
		}
		else if ("com.bn.nook.intent.action.migrate.epub3.lrp".equals(intent.getAction()))
		{
			if (bundle != null)
			{
				String rmsdkOffset = bundle.getString("com.bn.intent.extra.getreadposition.value");
				int syncedPageNumber = bundle.getInt("com.bn.intent.extra.getreadposition.page.number", -1);
				int syncedContentFileVersion = bundle.getInt("com.bn.intent.extra.getreadposition.file.version", 0);
				String deviceModel = bundle.getString("com.bn.intent.extra.getreadposition.device.model");
				// Unlike the EPUB branch, the page count used for the range check comes from the
				// intent, not from the engine.
				int serviceTotalPageCount = intent.getIntExtra("total.page.count", 0);

				if(syncedContentFileVersion == 0)
				{
					migrateEpub3Lrp(ean,rmsdkOffset,syncedPageNumber,serviceTotalPageCount,localFileVersion,true);
				}
				else if(syncedContentFileVersion < localFileVersion)
				{
					boolean lrpSyncSuccess =  migrateEpub3Lrp(ean,rmsdkOffset,syncedPageNumber,serviceTotalPageCount,localFileVersion,false);

					if(!lrpSyncSuccess)
					{
						sendLrpFailed(deviceModel);
					}
				}
				else
				{
					// don't migrate - we're up-to-date
					sendLrpSuccess(rmsdkOffset);
				}
			}
		}
		else if ("com.bn.nook.intent.action.migrate.epub3.bookmarks".equals(intent.getAction()))
		{
			boolean migrateBookmarkSuccess = true;

			ArrayList<BookmarkData> bookmarkDataList = intent.getParcelableArrayListExtra("bookmarks");
			int serviceTotalPageCount = intent.getIntExtra("total.page.count", 0);

			if (bookmarkDataList == null)
			{
				return;
			}
			else
			{
				initBookmarkMigrationData(ean, "EPUB3", localFileVersion);
				for (BookmarkData bookmarkData : bookmarkDataList)
				{
					int lrpVersion = bookmarkData.getFileVersion();
					int nbrnVersion = bookmarkData.getLastValidatedVersion();
					if ((lrpVersion == 0 && nbrnVersion == 0) || (lrpVersion < localFileVersion && nbrnVersion != localFileVersion))
					{
						if(!migrateSyncedBookmark(ean, bookmarkData, serviceTotalPageCount, localFileVersion))
						{
							// Mark the bookmark as processed by updating its validated version; the rmsdk offset is not changed.
							String rmsdkOffset = bookmarkData.getLocation(); 
							updateBookmarkVersion(ean, rmsdkOffset, localFileVersion);
							migrateBookmarkSuccess = false;
						}
					}
				}
				//report Bookmarks Migration
				reportBookmarksMigration();

				//send success or failure message
				sendBookmarksComplete(migrateBookmarkSuccess);
			}
		}
	}

	/**
	 * Counts every attempt in mTotalMigrations. It keeps the stored locations if the start is in
	 * range and the text still matches. Otherwise it relocates by text search, but only for
	 * non-PDF, non-DRP books whose highlight has more than two words. Success and failure counters
	 * are split by whether the item's file version is 0 (unknown) or lower. mFailureErrorData
	 * holds only the most recent failure, since each failure overwrites it.
	 */
	private boolean migrateAnnotation(Annotation2 annotationData, int localFileVersion)
	{
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getAnnotationsMigratedData();
		++migratedData.mTotalMigrations;
		
		boolean isMigratedSuccessfully = true;

		//check if location is in range
		boolean isLocationInRange = getBookController().isLocationInRange(annotationData.getStartLocation());

		//check if highlighted text matches

		boolean doesTextMatch = matchesHighlightText(annotationData.getText(), annotationData.getStartLocation(), annotationData.getEndLocation());

		if (isLocationInRange && doesTextMatch)
		{
			Log.d("UGCMigrationService"," Location and text matches for highlight, Updating version");
			//update fileversion in database
			int annotationPageNum = (int)(getBookController().getPageForLocation(annotationData.getStartLocation()) + 1.0);
			updateAnnotationPage(annotationData, localFileVersion, annotationPageNum);
			
			if(annotationData.getFileVersion() == 0)
				++migratedData.mSucceededWithLocationForUnknownVersion;
			else
				++migratedData.mSucceededWithLocationForLowerVersion;
		}
		else // highlight needs realignment at this point bcoz either location is not in the range or text doesn't match
		{
			// PDF and DRP highlights are not searched; they are counted as failed
			if (ReadingProgress.getInstance().isPdf() || ReadingProgress.getInstance().isDrp())
			{
				// Error data is built only when a stored page number exists. A non-numeric value
				// throws inside parseInt, is logged, and leaves the previous error data in place.
				if(!TextUtils.isEmpty(annotationData.getPageNumber()))
				{
					try
					{
						migratedData.mFailureErrorData = buildMigrationErrorData(annotationData.getStartLocation(), Integer.parseInt(annotationData.getPageNumber()));
					}
					catch(Exception ex)
					{
						Log.e("UGCMigrationService","Exception getting annotation page number "+ex);
					}
				}
				if(annotationData.getFileVersion() == 0)
					++migratedData.mFailedWithUnknownVersion;
				else
					++migratedData.mFailedWithLowerVersion;
				isMigratedSuccessfully = false;
			}
			else
			{
				// We need to find the highlight text in the book and find the locations for the same. 
				boolean isMultiWordHightlight = hasMultipleWords(annotationData.getText());
				if (isMultiWordHightlight)
				{
					// One-element arrays serve as out-parameters that searchText fills with the
					// match's offsets and page.
					String[] pageRmsdkOffset = new String[1];
					String[] pageEndRmsdkOffset = new String[1];
					int[] highlightPage = new int[1];
					String[] highlightStartOffset = new String[1];

					Log.d("UGCMigrationService","Searching for the highlight text in book");

					int searchStatus = getBookController().searchText(annotationData.getText(), null, null, 1, 1,pageRmsdkOffset, highlightStartOffset, pageEndRmsdkOffset, highlightPage);

					// A positive status counts as a match. The page written back is
					// highlightPage[0] + 1, the start comes from highlightStartOffset, and the end
					// from pageEndRmsdkOffset.
					if (searchStatus > 0)
					{
						//found
						Log.d("UGCMigrationService","Found highlight text in book, Updating start and end location");
						
						// found the correct highlight text. Update the Start and end location and version in DB.
						
						int annotationPageNum = highlightPage[0] + 1;
						updateAnnotationLocation(annotationData, localFileVersion, annotationPageNum, highlightStartOffset[0], pageEndRmsdkOffset[0]);
						if(annotationData.getFileVersion() == 0)
							++migratedData.mSucceededWithLocationForUnknownVersion;
						else
							++migratedData.mSucceededWithLocationForLowerVersion;
					}
					else
					{
						Log.d("UGCMigrationService","Could not find highlight text in book");

						if(!TextUtils.isEmpty(annotationData.getPageNumber()))
						{
							try
							{
								migratedData.mFailureErrorData = buildMigrationErrorData(annotationData.getStartLocation(), Integer.parseInt(annotationData.getPageNumber()));
							}
							catch(Exception ex)
							{
								Log.e("UGCMigrationService","Exception getting annotation page number "+ex);
							}
						}
						if(annotationData.getFileVersion() == 0)
							++migratedData.mFailedWithUnknownVersion;
						else
							++migratedData.mFailedWithLowerVersion;
						isMigratedSuccessfully = false;
					}
				}
				else
				{
					// Highlights of two words or fewer are not searched; they are counted as failed
					if(!TextUtils.isEmpty(annotationData.getPageNumber()))
					{
						try
						{
							migratedData.mFailureErrorData = buildMigrationErrorData(annotationData.getStartLocation(), Integer.parseInt(annotationData.getPageNumber()));
						}
						catch(Exception ex)
						{
							Log.e("UGCMigrationService","Exception getting annotation page number "+ex);
						}
					}
					if(annotationData.getFileVersion() == 0)
						++migratedData.mFailedWithUnknownVersion;
					else
						++migratedData.mFailedWithLowerVersion;
					isMigratedSuccessfully = false;
				}
			}
		}
		return isMigratedSuccessfully;
	}

	/**
	 * DRP bookmarks store a page index as their location string, so that string is parsed here.
	 * The accepted range is 0 to serviceTotalPageCount - 1. With 200 pages, "0" and "199" pass,
	 * "200" fails, and a non-numeric string stays -1 and fails. On success only the version
	 * columns change, since pageNumber -1 leaves the page column alone. No error data is recorded
	 * on failure.
	 */
	private boolean migrateBookmarkByPage(String ean, BookmarkData bookmarkData, int localFileVersion,int serviceTotalPageCount)
	{
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getBookmarkMigratedData();
		++migratedData.mTotalMigrations;
		
		boolean isMigratedSuccessfully = true;

		int pageNumber = -1;
		try
		{
			pageNumber = Integer.parseInt(bookmarkData.getLocation());
		}
		catch(Exception ex)
		{
			Log.e("UGCMigrationService"," Exception getting bookmark page number "+ex);
		}

		if(pageNumber < 0 || pageNumber >= serviceTotalPageCount)
		{
			if(bookmarkData.getFileVersion() == 0)
				++migratedData.mFailedWithUnknownVersion;
			else
				++migratedData.mFailedWithLowerVersion;
			isMigratedSuccessfully = false;
		}
		else
		{
			updateBookmarkLocation(ean, localFileVersion, bookmarkData.getLocation(), -1);
			
			if(bookmarkData.getFileVersion() == 0)
				++migratedData.mSucceededWithPageNumberForUnknownVersion;
			else
				++migratedData.mSucceededWithPageNumberForLowerVersion;
			
		}

		return isMigratedSuccessfully;
	}

	/**
	 * Tries three ways in order. For non-DRP books, a location the engine still accepts is kept
	 * and its page stored. Failing that, a stored page number from 1 to pageCount - 1 is mapped
	 * back to an offset. Otherwise the bookmark fails with error data. With pageCount 300, stored
	 * page 300 falls through to failure.
	 */
	private boolean migrateBookmark(String ean, BookmarkData bookmarkData, int localFileVersion)
	{
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getBookmarkMigratedData();
		++migratedData.mTotalMigrations;
		
		boolean isMigratedSuccessfully = true;

		// first get the pageNumber of the bookmark
		int pageNumber = -1;
		try
		{
			pageNumber = Integer.parseInt(bookmarkData.getPageNumber());
		}
		catch(Exception ex)
		{
			Log.e("UGCMigrationService","Empty bookmark page number");
		}

		// page count from the reading progress for DRP, else from the engine
		int pageCount = ReadingProgress.getInstance().isDrp() ? ReadingProgress.getInstance().getTotalPageCount() : getBookController().getPageCount();
		
		boolean isClientSideProcessing = !ReadingProgress.getInstance().isDrp();
		if (isClientSideProcessing && getBookController().isLocationInRange(bookmarkData.getLocation()))
		{
			//Find the corresponding page number for Adobe engine for a given rmsdk offset.
			int adobePageNumber = (int) (getBookController().getPageForLocation(bookmarkData.getLocation()) + 1);
			updateBookmarkLocation(ean, localFileVersion, bookmarkData.getLocation(),adobePageNumber); 
			
			if(bookmarkData.getFileVersion() == 0)
				++migratedData.mSucceededWithLocationForUnknownVersion;
			else
				++migratedData.mSucceededWithLocationForLowerVersion;
		}
		else if(pageNumber > 0 && pageNumber < pageCount)// if locations are not matching get offset on the basis of page number
		{
			// DRP rows keep their existing location. For other formats the engine resolves the
			// zero-based page (pageNumber - 1), and a null result counts as a failure.
			String rmsdkOffset = ReadingProgress.getInstance().isDrp() ? bookmarkData.getLocation() : getBookController().getLocationForPage(pageNumber - 1);
			if(null == rmsdkOffset)				
			{
				if(bookmarkData.getFileVersion() == 0)
					++migratedData.mFailedWithUnknownVersion;
				else
					++migratedData.mFailedWithLowerVersion;
				isMigratedSuccessfully = false;
			}
			else
			{
				// The row is found by its old offset, and the new offset is written in its place.
				updateBookmarkOffset(ean, localFileVersion, bookmarkData.getLocation(),rmsdkOffset, -1);
				
				if(bookmarkData.getFileVersion() == 0)
					++migratedData.mSucceededWithPageNumberForUnknownVersion;
				else
					++migratedData.mSucceededWithPageNumberForLowerVersion;
			}
		}
		else
		{
			//update error data
			migratedData.mFailureErrorData = buildMigrationErrorData(bookmarkData.getLocation(), pageNumber);
			
			if(bookmarkData.getFileVersion() == 0)
				++migratedData.mFailedWithUnknownVersion;
			else
				++migratedData.mFailedWithLowerVersion;
			isMigratedSuccessfully = false;
		}

		return isMigratedSuccessfully;
	}

	/**
	 * Only the stored page number is checked, against 1 to serviceTotalPageCount inclusive. On
	 * success the offset and page are left as they are and only the version columns are updated.
	 */
	private boolean migrateSyncedBookmark(String ean, BookmarkData bookmarkData, int serviceTotalPageCount, int localFileVersion)
	{
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getBookmarkMigratedData();
		++migratedData.mTotalMigrations;
		
		boolean isMigratedSuccessfully = true;

		// first get the pageNumber of the bookmark
		int pageNumber = -1;
		try
		{
			pageNumber = Integer.parseInt(bookmarkData.getPageNumber());
		}
		catch(Exception ex)
		{
			Log.e("UGCMigrationService"," Exception getting Synced bookmark page number "+ex);
		}

		//Check if the page numbers are within the range
		if(pageNumber > 0 && pageNumber <= serviceTotalPageCount)
		{
			// keep the offset and only update the file version
			updateBookmarkLocation(ean, localFileVersion, bookmarkData.getLocation(),-1);
			if(bookmarkData.getFileVersion() == 0)
				++migratedData.mSucceededWithPageNumberForUnknownVersion;
			else
				++migratedData.mSucceededWithPageNumberForLowerVersion;
		}
		else
		{
			if(bookmarkData.getFileVersion() == 0)
				++migratedData.mFailedWithUnknownVersion;
			else
				++migratedData.mFailedWithLowerVersion;
			isMigratedSuccessfully = false;
		}
		return isMigratedSuccessfully;
	}

	/**
	 * Same three-way strategy as migrateBookmark, for a single reading position. That is why
	 * counters are set to 1 rather than incremented, and why the percentage is 0 or 100. This
	 * method broadcasts success itself, leaves the failure broadcast to the caller, and reports
	 * the LRP analytics before returning.
	 */
	private boolean migrateLrp(String lrpEan, String syncedRmsdkOffset, int syncedPageNumber, int localFileVersion, boolean isLocalVersionUnknown)
	{
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getLRPMigratedData();
		migratedData.mUGCType = "LRP";
		migratedData.mEan = lrpEan;
		migratedData.mFormatType = getFormatType();
		migratedData.mLatestVersion = localFileVersion;
		migratedData.mLocalVersion = localFileVersion;

		// page count from the reading progress for DRP, else from the engine
		int pageCount = ReadingProgress.getInstance().isDrp() ? ReadingProgress.getInstance().getTotalPageCount() : getBookController().getPageCount();

		boolean isMigratedSuccessfully = true;
		boolean isClientSideProcessing = !ReadingProgress.getInstance().isDrp();
		if (isClientSideProcessing && getBookController().isLocationInRange(syncedRmsdkOffset))
		{
			// Passing no offset keeps the stored reading offset and changes only fileVersion and
			// deviceModel.
			updateEbookVersion(lrpEan, localFileVersion);
			sendLrpSuccess(syncedRmsdkOffset);
			if(isLocalVersionUnknown)
				migratedData.mSucceededWithLocationForUnknownVersion = 1;
			else
				migratedData.mSucceededWithLocationForLowerVersion = 1;
			migratedData.mSucceededPercentage = 100;
		}
		else if(syncedPageNumber > 0 && syncedPageNumber < pageCount)// if locations are not matching get offset on the basis of page number
		{
			String rmsdkOffset = ReadingProgress.getInstance().isDrp() ? syncedRmsdkOffset : getBookController().getLocationForPage(syncedPageNumber - 1);
			if(null == rmsdkOffset) 
			{
				if(isLocalVersionUnknown)
					migratedData.mFailedWithUnknownVersion = 1;
				else
					migratedData.mFailedWithLowerVersion = 1;
				migratedData.mSucceededPercentage = 0;
				isMigratedSuccessfully = false;
			}
			else
			{
				updateEbookVersionForEan(lrpEan, localFileVersion, rmsdkOffset);
				sendLrpSuccess(rmsdkOffset);
				if(isLocalVersionUnknown)
					migratedData.mSucceededWithPageNumberForUnknownVersion = 1;
				else
					migratedData.mSucceededWithPageNumberForLowerVersion = 1;
				migratedData.mSucceededPercentage = 100;
			}
		}
		else// record failure
		{
			migratedData.mFailureErrorData = buildMigrationErrorData(syncedRmsdkOffset, syncedPageNumber);
			
			if(isLocalVersionUnknown)
				migratedData.mFailedWithUnknownVersion = 1;
			else
				migratedData.mFailedWithLowerVersion = 1;
			migratedData.mSucceededPercentage = 0;
			isMigratedSuccessfully = false;
		}
		AnalyticsManager.reportLRPMigratedData();
		return isMigratedSuccessfully;
	}

	/**
	 * Accepts any synced page from 1 to serviceTotalPageCount inclusive. On success it keeps the
	 * synced offset and broadcasts it. Unlike migrateLrp, no error data is built on failure.
	 */
	private boolean migrateEpub3Lrp(String lrpEan, String syncedRmsdkOffset, int syncedPageNumber, int serviceTotalPageCount, int localFileVersion, boolean isLocalVersionUnknown)
	{
		// only the page numbers are compared
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getLRPMigratedData();
		migratedData.mUGCType = "LRP";
		migratedData.mEan = lrpEan;
		migratedData.mFormatType = "EPUB3";
		migratedData.mLatestVersion = localFileVersion;
		migratedData.mLocalVersion = localFileVersion;

		boolean isMigratedSuccessfully = true;
		if(syncedPageNumber > 0 && syncedPageNumber <= serviceTotalPageCount)
		{
			updateEbookVersion(lrpEan, localFileVersion);
			sendLrpSuccess(syncedRmsdkOffset);
			if(isLocalVersionUnknown)
				migratedData.mSucceededWithPageNumberForUnknownVersion = 1;
			else
				migratedData.mSucceededWithPageNumberForLowerVersion = 1;
			migratedData.mSucceededPercentage = 100;
		}
		else
		{
			if(isLocalVersionUnknown)
				migratedData.mFailedWithUnknownVersion = 1;
			else
				migratedData.mFailedWithLowerVersion = 1;
			isMigratedSuccessfully = false;
			migratedData.mSucceededPercentage = 0;
		}
		
		AnalyticsManager.reportLRPMigratedData();
		
		return isMigratedSuccessfully;
	}

	/**
	 * Every location, page and text lookup in this service goes through this one engine instance.
	 */
	public static DocumentEngine getBookController()
	{
		return AdobeReaderEngine.getInstance();
	}

	private void updateEbookVersion(String ean, int localFileVersion)
	{
		updateEbookVersionForEan(ean, localFileVersion, null);
	}

	/**
	 * Updates the last-reading row matched by the current profile id and ean. The offset column is
	 * written only when an offset is given. An update that matches no rows is not reported, since
	 * the count is only logged when positive.
	 */
	private void updateEbookVersionForEan(String ean, int localFileVersion, String rmsdkOffset)
	{
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("fileVersion", localFileVersion);
		values.put("deviceModel", DeviceUtils.getModelName());
		if (rmsdkOffset != null)
		{
			values.put("offsetrmsdk", rmsdkOffset);
		}
		long profileId = ProfileManager.getCurrentProfileInfo2(cr).getProfileId();
		String where = "profileId= ? AND ean= ?";
		String[] whereArgs = { String.valueOf(profileId), ean };
		int count = cr.update(LastReadingContract.CLIENT_URI, values, where, whereArgs);
		if (count > 0)
		{
			Log.d("UGCMigrationService", " Updated file version and device model for ean " + ean);
		}
	}

	private void updateAnnotationPage(Annotation2 annotationData, int fileVersion, int pageNumber)
	{
		updateAnnotationLocation(annotationData, fileVersion, pageNumber, null, null);
	}

	/**
	 * Updates the row matched by annotation _id. Setting lastValidatedVersion back to 0 together
	 * with the new fileVersion means the eligibility test later sees fileVersion equal to local
	 * and skips the row. Start and end locations are written only when non-null, which
	 * updateAnnotationPage relies on.
	 */
	private void updateAnnotationLocation(Annotation2 annotationData, int fileVersion, int pageNumber, String startRmsdkOffset, String endRmsdkOffset)
	{
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("pagenumber", pageNumber);
		values.put("fileVersion", fileVersion);
		values.put("deviceModel", DeviceUtils.getModelName());
		values.put("lastValidatedVersion", 0);
		if(startRmsdkOffset != null)
		{
			values.put("startlocation", startRmsdkOffset);
		}
		if(endRmsdkOffset != null)
		{
			values.put("enlocation", endRmsdkOffset);
		}
		cr.update(AnnotationsContract.CLIENT_URI, values, "_id=?", new String[] {Long.toString(annotationData.getId())});
	}

	private void sendLrpSuccess(String rmsdkOffset)
	{
		Intent intent = new Intent("com.bn.nook.intent.action.migrate.lrp.success");
		intent.putExtra("com.bn.intent.extra.getreadposition.value", rmsdkOffset);
		IntentUtils.sendBroadcast(this, intent);
	}

	private void sendLrpFailed(String deviceModel)
	{
		Intent intent = new Intent("com.bn.nook.intent.action.migrate.lrp.failed");
		intent.putExtra("com.bn.intent.extra.getreadposition.device.model", deviceModel);
		IntentUtils.sendBroadcast(this, intent);
	}

	/**
	 * mLatestVersion is set only while it is still 0, so the first value sticks until the object
	 * is cleared. mLocalVersion is overwritten on every call.
	 */
	private void initAnnotationMigrationData(String ean, int localFileVersion)
	{
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getAnnotationsMigratedData();
		migratedData.mUGCType = "ANNOTATION";
		migratedData.mEan = ean;
		migratedData.mFormatType = getFormatType();
		if(migratedData.mLatestVersion == 0)
			migratedData.mLatestVersion = localFileVersion;
		migratedData.mLocalVersion = localFileVersion;
	}
	
	private void reportAnnotationsMigration()
	{
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getAnnotationsMigratedData();
		// With no attempts the object is cleared and nothing is reported, which also discards the
		// fields set by init. This check also keeps the division below from dividing by zero.
		if(migratedData.mTotalMigrations == 0)
		{
			migratedData.clear();
			return;
		}
		// Integer division truncates the result. For example, 3 successes out of 7 attempts gives
		// 300 / 7 = 42.
		migratedData.mSucceededPercentage = 
				(migratedData.mSucceededWithLocationForUnknownVersion +
				migratedData.mSucceededWithPageNumberForUnknownVersion +
				migratedData.mSucceededWithLocationForLowerVersion +
				migratedData.mSucceededWithPageNumberForLowerVersion)*100 / 
				migratedData.mTotalMigrations;
		
		AnalyticsManager.reportAnnotationsMigratedData();
	}

	private void sendAnnotationsComplete(boolean success)
	{
		Intent intent = new Intent("com.bn.nook.intent.action.migrate.annotations.complete");
		intent.putExtra("com.bn.intent.extra.migrate.annotations.success", success);
		IntentUtils.sendBroadcast(this, intent);
	}

	private void initBookmarkMigrationData(String ean,String formatType, int localFileVersion)
	{
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getBookmarkMigratedData();
		migratedData.mUGCType = "BOOKMARK";
		migratedData.mEan = ean;
		migratedData.mFormatType = formatType;
		if(migratedData.mLatestVersion == 0)
			migratedData.mLatestVersion = localFileVersion;
		migratedData.mLocalVersion = localFileVersion;
	}
	
	private void reportBookmarksMigration()
	{
		AnalyticsManager.UGCMigratedData migratedData = AnalyticsManager.getBookmarkMigratedData();
		// Same zero-attempt guard and truncating percentage as the annotation report, applied to
		// the bookmark counters.
		if(migratedData.mTotalMigrations == 0)
		{
			migratedData.clear();
			return;
		}
		migratedData.mSucceededPercentage = 
				(migratedData.mSucceededWithLocationForUnknownVersion +
				migratedData.mSucceededWithPageNumberForUnknownVersion +
				migratedData.mSucceededWithLocationForLowerVersion +
				migratedData.mSucceededWithPageNumberForLowerVersion)*100 / 
				migratedData.mTotalMigrations;
		
		AnalyticsManager.reportBookmarksMigratedData();
	}

	private void sendBookmarksComplete(boolean success)
	{
		Intent intent = new Intent("com.bn.nook.intent.action.migrate.bookmarks.complete");
		intent.putExtra("com.bn.intent.extra.migrate.bookmarks.success", success);
		IntentUtils.sendBroadcast(this, intent);
	}

	/**
	 * Returns false if either the stored text or the book's text between the two offsets is empty.
	 * Otherwise an exact match wins, and failing that a containment check on one line of the
	 * stored text. The second line is used instead of the first when there are at least two lines,
	 * the first is at most 10 characters, and it is no longer than the second. For "Ch. 1\nIt was
	 * a dark night" the second line is searched. Text made only of newlines splits into an empty
	 * array and fails.
	 */
	private boolean matchesHighlightText(String bookmarkText, String rmsdkStartOff, String rmsdkEndOff)
	{
		String bookText = getBookController().getTextBetween(rmsdkStartOff, rmsdkEndOff);
		if (TextUtils.isEmpty(bookmarkText) || TextUtils.isEmpty(bookText))
		{
			return false;
		}
		boolean isEqual = bookmarkText.equals(bookText);
		if (!isEqual)
		{
			String[] lines = bookmarkText.split("\n");
			if (lines.length > 0)
			{
				String line0OrLine1 = lines[0];
				if (lines.length != 1 && lines[0].length() <= 10 && lines[0].length() <= lines[1].length())
				{
					line0OrLine1 = lines[1];
				}
				isEqual = bookText.contains(line0OrLine1);
			}
		}
		return isEqual;
	}

	private void updateAnnotationVersion(Annotation2 annotationData, int localFileVersion)
	{
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues();
		values.put("lastValidatedVersion", localFileVersion);
		cr.update(AnnotationsContract.CLIENT_URI, values, "_id=?", new String[] {Long.toString(annotationData.getId())});
	}

	/**
	 * Rows are matched by ean, the current profile id (concatenated into the clause) and the
	 * current offset, which are passed as arguments. String.valueOf turns a null offset into the
	 * literal "null". Provider exceptions are logged and swallowed, so the caller's loop
	 * continues.
	 */
	private void updateBookmarkVersion(String ean, String rmsdkOffsetStart, int localFileVersion)
	{
		ContentResolver cr = getContentResolver();
		String where = "ean=? AND profileId=" + ProfileManager.getCurrentProfileInfo2(cr).getProfileId() + " AND offsetrmsdk=?";
		String[] whereArgs = { String.valueOf(ean), String.valueOf(rmsdkOffsetStart) };
		ContentValues values = new ContentValues();
		values.put("lastValidatedVersion", localFileVersion);
		try
		{
			cr.update(BookmarksContract.CLIENT_URI, values, where, whereArgs);
		}
		catch (Exception e)
		{
			Log.e("UGCMigrationService", "updateBookmark", e);
		}
	}

	private void updateBookmarkLocation(String ean, int localFileVersion, String currentRmsdkOffset, int pageNumber)
	{
		updateBookmarkOffset(ean, localFileVersion, currentRmsdkOffset, null, pageNumber);
	}

	/**
	 * Rows are matched by their current offset. The new offset is written only when non-null, and
	 * the page is stored as a string unless it is -1. Resetting lastValidatedVersion to 0 with the
	 * new fileVersion keeps the row from being picked up again at this version. Exceptions are
	 * logged and swallowed.
	 */
	private void updateBookmarkOffset(String ean, int localFileVersion, String currentRmsdkOffset, String newRmsdkOffset, int pageNumber)
	{
		ContentResolver cr = getContentResolver();
		String where = "ean=? AND profileId=" + ProfileManager.getCurrentProfileInfo2(cr).getProfileId() + " AND offsetrmsdk=?";
		String[] whereArgs = { String.valueOf(ean), String.valueOf(currentRmsdkOffset) };
		ContentValues values = new ContentValues();
		if (newRmsdkOffset != null)
		{
			values.put("offsetrmsdk", newRmsdkOffset);
		} 
		if(pageNumber != -1)
		{
			values.put("pagenumber", String.valueOf(pageNumber));
		}
		values.put("fileVersion", localFileVersion);
		values.put("deviceModel", DeviceUtils.getModelName());
		values.put("lastValidatedVersion", 0);
		try
		{
			cr.update(BookmarksContract.CLIENT_URI, values, where, whereArgs);
		}
		catch (Exception e)
		{
			Log.e("UGCMigrationService", "updateBookmark", e);
		}
	}
	
	/**
	 * PDF is checked before DRP, so a book flagged as both reports "PDF". Anything else is "EPUB".
	 */
	private String getFormatType()
	{
		if(ReadingProgress.getInstance().isPdf())
		{
			return "PDF";
		}
		else if (ReadingProgress.getInstance().isDrp())
		{
			return "DRP";
		}
		return "EPUB";
	}
	
	/**
	 * Splits on runs of whitespace and needs more than two pieces. "the end" gives 2 and is
	 * rejected, while "at the end" gives 3. Leading whitespace adds an empty first piece, so " a
	 * b" also counts as 3.
	 */
	private boolean hasMultipleWords(String highlightText)
	{
		if (TextUtils.isEmpty(highlightText))
			return false;

		int numWords = highlightText.split("\\s+").length;
		return numWords > 2;
	}
	
	/**
	 * The last page comes from ReadingProgress for DRP and from the engine otherwise. Its location
	 * is looked up only for non-DRP books, at engine page lastPageNumber - 1. In org.json, putting
	 * a null value removes the key, so a null annotation location omits "UGC LOC". If building the
	 * JSON throws, the result is "NA".
	 */
	private String buildMigrationErrorData(String annotationRmsdkLoc, int annotationPage)
	{
		int lastPageNumber;
		String lastPageRmsdkLoc = null;

		if(ReadingProgress.getInstance().isDrp())
			lastPageNumber = ReadingProgress.getInstance().getTotalPageCount();
		else
		{
			lastPageNumber = getBookController().getPageCount();
		}


		if (!ReadingProgress.getInstance().isDrp())
		{
			lastPageRmsdkLoc = getBookController().getLocationForPage(lastPageNumber - 1);
		}

		String migrationErrorData = null;

		try
		{
			JSONObject migrationErrorDataObject = new JSONObject();
			migrationErrorDataObject.put("UGC LOC",annotationRmsdkLoc);
			migrationErrorDataObject.put("UGC PG",annotationPage);
			migrationErrorDataObject.put("LST PG",lastPageNumber);
			if(lastPageRmsdkLoc != null)
			{
				migrationErrorDataObject.put("LST LOC",lastPageRmsdkLoc);
			}
			migrationErrorData = migrationErrorDataObject.toString();
		}
		catch (JSONException e)
		{
			Log.e("UGCMigrationService", " Exception creating migration error data");
			migrationErrorData = "NA";
		}
		return migrationErrorData;
	}
}
