/*
 * Runs download work as a queued background job, with onHandleWork routing each intent by its job
 * extra to start a download, change the state of unfinished downloads, or finish a completed one.
 * Starting a download turns intent extras into a row in the downloads provider: a type code, a
 * MIME type, a destination and numbered HTTP header columns. It also records the EAN in a shared
 * in-progress list, so a repeat request is dropped. Finishing a download branches on that type
 * code to hand a package to another service, unzip an archive, or inject a license into an ebook,
 * optionally copy it to external storage and check its MD5 hashes, then record the path and hashes
 * in the product tables and broadcast completion. Failures are reported through
 * broadcastFailedDownload, which may retry once per EAN, shows an error dialog with feedback text,
 * and broadcasts a failure intent.
 */
package com.bn.nook.downloads.admin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceWrapper;

import app.download.DownloadRequestHandler;
import app.drm.BookFileNames;
import app.drm.DownloadBookInfo;
import app.drm.DrmResult;
import app.drm.FeedbackReport;

import app.resources4.StringResources;

import auth.AuthenticationManager;

import cloud.dalvarel.LicensePrefs;
import cloud.dalvarel.ServiceCodes;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.BookDirectories;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.DownloadUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.util.ReaderUtils;
import com.draverel.util.AdobeNativeInterface;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.LocalyticsUtils;
import com.lorvoro.view.SafeToast;

import downloads.DownloadsContract;

import entitlement.ProductExtraInfoUris;
import entitlement.ProductUris;

import app.adept.epub.AdeptLicense;

import app.annotations2.BookFiles;

import app.support.FileUtils2;

import prefs.BytesStringCodec;

import status.DownloadStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import debug.DebugConfig;
import packages.AppPackages;

/**
 * Work arrives through the static enqueueWork and is handled in onHandleWork. The static lists at
 * the end of the class keep their contents across jobs for as long as the process lives.
 */
public class DownloadAdminService extends JobIntentServiceWrapper
{
    /**
     * A Handler built without a looper binds to the thread that creates the service. postToast
     * uses it to show toasts from the job's worker thread.
     */
    final Handler handler = new Handler();

    /**
     * An inner class, not a static nested one, so that toString can load localized strings through
     * the enclosing service. Its error code becomes the status given to broadcastFailedDownload,
     * where 1, 2, 3, 4 and 10 all fall in the ingestion range below 12 and select the
     * hash-specific descriptions there.
     */
    private class DownloadMismatchException
        extends Exception
    {

        /**
         * Passed unchanged as the failure status by the catch block in handleDownloadCompleted.
         */
        public int getErrorCode()
        {
            return errorCode;
        }

        @Override
        public String toString()
        {
            // This text is the failure message for a mismatch. Mismatch codes are integrity
            // failures, so broadcastFailedDownload leaves it out of the dialog body and passes it
            // into the product info block instead.
            StringBuilder stringbuilder = new StringBuilder();
            // The version string is parsed from the file name alone, not read from the file's
            // contents.
            stringbuilder.append(getString(StringResources.feedback_category_problems_data_fileVersion, new Object[] {
                FileUtils2.getVersionString(FileUtils2.getFileName(filePath))
            }));
            stringbuilder.append("\n");
            stringbuilder.append(getString(StringResources.feedback_category_problems_data_server_filemd5, new Object[] {
                serverMd5
            }));
            stringbuilder.append("\n");
            // Every throw site in this class passes a report; the else branch keeps toString
            // usable when none is given.
            if (details != null)
            {
                stringbuilder.append(details);
            } else
            {
                stringbuilder.append(getString(StringResources.feedback_no_extra_info));
            }
            stringbuilder.append("\n");
            // The time is taken each time the text is built, not when the exception was created,
            // so the two toString calls in the catch block can show slightly different times.
            stringbuilder.append(getString(StringResources.feedback_category_problems_data_download_time, new Object[] {
                new Date(System.currentTimeMillis())
            }));
            return stringbuilder.toString();
        }

        private FeedbackReport details;
        private int errorCode;
        private String filePath;
        private String serverMd5;

        /**
         * md5 is the server content hash given by the caller, code is the failure status, and path
         * is the file whose name supplies the version line.
         */
        public DownloadMismatchException(String md5, int code, FeedbackReport feedbackreport, String path)
        {
            super("Download file MD5 mismatch");
            serverMd5 = md5;
            errorCode = code;
            details = feedbackreport;
            filePath = path;
        }
    }

    /**
     * Reports a failed download: it may retry, show an error dialog, or flag a restricted
     * download, then broadcasts FAILED_DOWNLOAD.
     */
    public static void broadcastFailedDownload(Context context, String ean, int status, String message, String filePath, String url, String category)
    {
        // Every failure intent that gets sent carries the EAN. Status, path, URL, category and
        // error code are added only when they are present.
        Intent intent = (new Intent("com.bn.nook.download.FAILED_DOWNLOAD")).putExtra("com.bn.nook.download.FAILED_EAN", ean);
        int licenseInjectionFailed;
        boolean ingestionError;
        boolean integrityFailure;
        String errorCode;
        String errorDomain;
        // -1102 and -1103 are the statuses handleDownloadCompleted reports when setting the
        // license through DownloadUtility fails.
        if (status == -1102 || status == -1103)
        {
            licenseInjectionFailed = 1;
        } else
        {
            licenseInjectionFailed = 0;
        }
        // Statuses 1 to 11 and 404 count as ingestion errors, and the hash checks produce 1, 2, 3,
        // 4 and 10. For example, status 3 gives ingestionError true, integrityFailure true and the
        // ingestion error domain.
        if (status == 404 || status > 0 && status < 12)
        {
            ingestionError = true;
        } else
        {
            ingestionError = false;
        }
        // An integrity failure keeps the raw message out of the dialog body and hands it to
        // ProductInfoUtils instead.
        if (licenseInjectionFailed != 0 || ingestionError)
        {
            integrityFailure = true;
        } else
        {
            integrityFailure = false;
        }
        // The domain only sets the prefix of the error code string built further down.
        if (ingestionError)
        {
            errorDomain = "com.bn.Ingestion.ErrorDomain #";
        } else
        {
            errorDomain = "com.bn.DownloadAdminService.ErrorDomain #";
        }
        // This is set before any status check, so it happens even for status 0 and for the retry
        // path that returns early.
        AnalyticsManager.getSendFeedbackData().mEAN = ean;
        // Status 0 skips the retry, dialog and 498 handling and broadcasts with neither a status
        // nor an error code.
        if (status != 0)
        {
            intent.putExtra("com.bn.nook.download.FAILED_STATUS", status);
            // Negative statuses (such as -1001, -1104 and -1105 from handleDownloadCompleted),
            // integrity failures, and 489, 491 and 492 take the dialog path. Any other positive
            // status only gets the broadcast, with a special case for 498.
            if (status < 0 || integrityFailure || status == 491 || status == 489 || status == 492)
            {
                int retryable;
                // Only the two license injection statuses, the mismatch code 10 and the key hash
                // code 4 can be retried. For example, status 2 is an integrity failure but cannot
                // be retried, so it goes straight to the dialog.
                if (status == -1102 || status == -1103 || status == 10 || status == 4)
                {
                    retryable = 1;
                } else
                {
                    retryable = 0;
                }
                // retriedEans allows one automatic retry per failure streak. The first retryable
                // failure adds the EAN and returns. The next failure finds it, removes it and
                // falls through to the dialog, so a third failure can retry again.
                boolean alreadyRetried = retriedEans.contains(ean);
                int previousRetries = LocalyticsUtils.getNumberOfDownloadRetries(context, ean);
                // The retry deletes the downloaded file, saves the incremented retry count and
                // hands a DrmResult to CloudHandler.fetchTeltaVia. No dialog is shown and no
                // failure broadcast is sent on this path.
                if (integrityFailure && retryable != 0 && !alreadyRetried)
                {
                    DrmResult drmresult = new DrmResult(ean, status, message, filePath, url, category);
                    LocalyticsUtils.setNumberOfDownloadRetries(context, ean, previousRetries + 1);
                    FileUtils2.deletePath(filePath);
                    Log.d("DownloadAdminService", (new StringBuilder()).append("processFailDownload retryInfo = ").append(drmresult.toString()).toString());
                    retriedEans.add(ean);
                    CloudHandler.fetchTeltaVia(context, drmresult);
                    return;
                }
                if (alreadyRetried)
                {
                    retriedEans.remove(ean);
                }
                String errorDescription;
                // Only ingestion statuses 1, 2, 3, 4, 10 and 404 have a description. Ingestion
                // statuses 5 to 9 and 11, and all non-ingestion statuses, get none.
                if (ingestionError)
                {
                    if (status == 1 || status == 2 || status == 10)
                    {
                        errorDescription = "Please Send Feedback to report this issue: the downloaded product content file hash data does not match.";
                    } else
                    if (status == 3)
                    {
                        errorDescription = "Please Send Feedback to report this issue: the downloaded product license file hash data does not match.";
                    } else
                    if (status == 4)
                    {
                        errorDescription = "Please Send Feedback to report this issue: the downloaded product DRM key hash data does not match.";
                    } else
                    if (status == 404)
                    {
                        errorDescription = "Please Send Feedback to report this issue: the product content file is not available from the cloud.";
                    } else
                    {
                        errorDescription = null;
                    }
                } else
                {
                    errorDescription = null;
                }
                // The error code is the domain followed by the status, except for three remapped
                // statuses. For example, 491 gives the non-ingestion domain followed by -1107, and
                // 404 gives the ingestion domain followed by 9.
                errorCode = errorDomain + status;
                if (status == 489)
                {
                    errorCode = errorDomain + "-1106";
                } else
                if (status == 491)
                {
                    errorCode = errorDomain + "-1107";
                } else
                if (status == 404)
                {
                    errorCode = errorDomain + "9";
                }
                // Builds the feedback text in this order: an optional description, the error code,
                // the raw message unless this is an integrity failure, the product info, then the
                // retry count line.
                StringBuilder stringbuilder = new StringBuilder();
                if (!TextUtils.isEmpty(errorDescription))
                {
                    stringbuilder.append("\n");
                    stringbuilder.append("ErrorDescription = ");
                    stringbuilder.append(errorDescription);
                }
                stringbuilder.append("\n");
                stringbuilder.append("ErrorCode = ");
                stringbuilder.append(errorCode);
                stringbuilder.append("\n");
                if (!TextUtils.isEmpty(message) && !integrityFailure)
                {
                    stringbuilder.append(message);
                    stringbuilder.append("\n");
                }
                // Product info is added only for a valid product. The model is closed right after
                // use, and for integrity failures the message, such as the mismatch report, goes
                // inside the product info.
                ProductModel productmodel = ProductUtils.getProduct(context, ean);
                if (productmodel != null && productmodel.isValid())
                {
                    stringbuilder.append(ProductInfoUtils.getProductInfo(context, productmodel, integrityFailure ? message : null));
                    productmodel.close();
                }
                stringbuilder.append("\n");
                // The dialog shows previousRetries + 1, and the same number is saved. For example,
                // with 0 stored retries the dialog shows 1 and 1 is stored; the retry branch above
                // also saves previousRetries + 1 before it returns.
                String retryCountFormat = context.getString(StringResources.dialog_error_download_num_retry);
                int retryCount = previousRetries + 1;
                stringbuilder.append(String.format(retryCountFormat, new Object[] {
                    Integer.valueOf(retryCount)
                }));
                LocalyticsUtils.setNumberOfDownloadRetries(context, ean, retryCount);
                // Connectivity decides only the message text and the final flag. The error code
                // and feedback text are the same in both calls.
                if (NetworkMonitor.isNetworkAvailable(context))
                {
                    LaunchUtils.showErrorDialogWithFeedback(context, ean, context.getString(StringResources.dialog_error_download_title), context.getString(StringResources.dialog_error_download_msg), 0, errorCode, stringbuilder.toString(), true);
                } else
                {
                    LaunchUtils.showErrorDialogWithFeedback(context, ean, context.getString(StringResources.dialog_error_download_title), context.getString(StringResources.dialog_error_network_msg), 0, errorCode, stringbuilder.toString(), false);
                }
            } else
            {
                // Status 498 shows the blocked-download dialog when DebugConfig.enabled is set.
                // Otherwise it only marks an error as pending through DownloadUtils.
                if (status == 498)
                {
                    if (DebugConfig.enabled)
                    {
                        DownloadUtils.showDownloadBlockedDialog(context);
                    } else
                    {
                        Log.d("DownloadAdminService", "setDownloadFailDueToRestricted");
                        DownloadUtils.setErrorPending(true);
                    }
                }
                // No error code extra is added for these positive statuses.
                errorCode = "";
            }
        } else
        {
            errorCode = "";
        }
        if (!TextUtils.isEmpty(filePath))
        {
            intent.putExtra("com.bn.nook.download.downloaded_file_path", filePath);
        }
        if (!TextUtils.isEmpty(url))
        {
            intent.putExtra("com.bn.nook.download.req_base_url", url);
        }
        if (!TextUtils.isEmpty(category))
        {
            intent.putExtra("com.bn.nook.download.category", category);
        }
        if (!TextUtils.isEmpty(errorCode))
        {
            intent.putExtra("com.bn.nook.download.ERROR_CODE", errorCode);
        }
        // This is reached on every path except the retry branch, which returns before anything is
        // broadcast.
        IntentUtils.sendBroadcast(context, intent);
    }

    /**
     * Sent just before folio extraction, and before license injection for ebooks, so listeners
     * know the file for this EAN is being processed.
     */
    private void broadcastExtracting(String ean, String filePath, String category)
    {
        Intent intent = new Intent("com.bn.nook.download.EXTRACTING_BOOK");
        intent.putExtra("com.bn.nook.download.downloaded_file_path", filePath);
        intent.putExtra("com.bn.nook.download.downloaded_ean", ean);
        intent.putExtra("com.bn.nook.download.category", category);
        IntentUtils.sendBroadcast(this, intent);
    }

    /**
     * Returns the path with _enhsNP inserted before the first dot of the file name when
     * DownloadUtility finds a newsmap XML in the file, and null otherwise. For example,
     * /books/123.epub becomes /books/123_enhsNP.epub, and 123.v2.epub becomes 123_enhsNP.v2.epub
     * because the split is at the first dot.
     */
    private String buildEnhancedPath(String path)
        throws IOException
    {
        if (DownloadUtility.hasNewsmapXml(path))
        {
            int slash = path.lastIndexOf('/');
            String directory = path.substring(0, slash);
            String fileName = path.substring(slash + 1);
            int dot = fileName.indexOf('.');
            String extension = fileName.substring(dot);
            String enhancedBaseName = (new StringBuilder()).append(fileName.substring(0, dot)).append("_enhsNP").toString();
            return (new StringBuilder()).append(directory).append("/").append(enhancedBaseName).append(extension).toString();
        } else
        {
            return null;
        }
    }

    /**
     * Reports a failure with no message, passing the service itself as the context.
     */
    private void failDownload(String ean, int status, String filePath, String url, String category)
    {
        broadcastFailedDownload(this, ean, status, null, filePath, url, category);
    }

    private void failDownloadWithMessage(String ean, int status, String message, String filePath, String url, String category)
    {
        broadcastFailedDownload(this, ean, status, message, filePath, url, category);
    }

    /**
     * Returns the MD5 of the license's document key, or null. Each entry of the vector is tried as
     * a pass hash, then the reader engine's own pass hash. The license-check userflow is ended on
     * success and failed on every null return.
     */
    private static String getDRMKeyHash(String s, Vector<String> vector)
    {
        CrashTracker.beginUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_CHECK_LICENSE.toString());
        try
        {
            // A license that cannot be parsed, like any other exception in this block, is caught
            // below and yields null.
            AdeptLicense adeptlicense = AdeptLicense.fromString(s);
            String s2 = NookApplication.getReaderEngine().getUserPassHash();
            Iterator<String> iterator = vector.iterator();
            // flag holds only the result of the latest decryption attempt. If an entry decrypts
            // but its hash is null, the loop goes on to the next entry.
            boolean flag = false;
            while (iterator.hasNext())
            {
                String s3 = iterator.next();
                // Each stored entry is decoded from its string form to bytes before it is tried as
                // the pass hash.
                flag = adeptlicense.decryptWithPassHash(BytesStringCodec.stringToBytes(s3));
                if (flag)
                {
                    String s4 = NookSystemUtils.computeMd5(BytesStringCodec.bytesToString(adeptlicense.getDocKey()).getBytes());
                    if (s4 != null)
                    {
                        CrashTracker.endUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_CHECK_LICENSE.toString());
                        return s4;
                    }
                } else
                {
                    CrashTracker.leaveBreadcrumb("getDRMKeyHash: Decrypt failed(db)");
                    Log.e("DownloadAdminService", "getDRMKeyHash: Decrypt failed(db)");
                }
            }
            // The engine's pass hash is tried only when the last vector attempt failed, or the
            // vector was empty, and that hash is non-empty.
            if (!flag && !TextUtils.isEmpty(s2))
            {
                if (adeptlicense.decryptWithPassHash(BytesStringCodec.stringToBytes(s2)))
                {
                    String s1 = NookSystemUtils.computeFileMd5(BytesStringCodec.bytesToString(adeptlicense.getDocKey()));
                    if (s1 != null)
                    {
                        CrashTracker.endUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_CHECK_LICENSE.toString());
                        return s1;
                    }
                } else
                {
                    CrashTracker.leaveBreadcrumb("getDRMKeyHash: Decrypt failed(RMSDK)");
                    Log.e("DownloadAdminService", "getDRMKeyHash: Decrypt failed(RMSDK)");
                }
            }
        }
        catch (Exception exception)
        {
            // The exception is logged and left as a breadcrumb, then control falls through to the
            // failed userflow and the null return.
            String s5 = (new StringBuilder()).append("getDRMKeyHash: Exception: ").append(exception).toString();
            CrashTracker.leaveBreadcrumb(s5);
            Log.e("DownloadAdminService", s5);
        }
        CrashTracker.failUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_CHECK_LICENSE.toString());
        return null;
    }

    /**
     * Queues one download in the downloads provider from the intent's extras. A request whose EAN
     * is still in progress is dropped. Otherwise the EAN is recorded, and a row is inserted or,
     * for product type 3000, an existing row with the same URL is reset. The request handler is
     * then bound and the product's stored file path is cleared.
     */
    private void handleDownload(Intent intent)
    {
        // downloadingEans is static and starts as null, so this seeding runs once per process and
        // rebuilds the list from the provider after the process restarts.
        if (downloadingEans == null)
        {
            // Wrapped as a synchronized list, so each single add, remove or contains call is
            // synchronized.
            downloadingEans = Collections.synchronizedList(new ArrayList());
            Log.d("DownloadAdminService", "new Map object is created");
            // Reads the type code and title of rows with status below 200. Only rows whose type
            // code is in ServiceCodes.codes are counted as in progress.
            Cursor pendingCursor = getContentResolver().query(DownloadsContract.myDownloadsUri, new String[] {
                "notificationextras", "title"
            }, "status < '200'", null, null);
            if (pendingCursor != null)
            {
                if (pendingCursor.moveToFirst())
                {
                    do
                    {
                        String typeCode = pendingCursor.getString(0);
                        if (ServiceCodes.codes.contains(typeCode))
                        {
                            // Titles are stored as the EAN plus an ePub extension, as in the
                            // insert below, so stripping the extension gives back the EAN.
                            String pendingEan = BookFileNames.stripExtension(pendingCursor.getString(1));
                            if (!TextUtils.isEmpty(pendingEan))
                            {
                                downloadingEans.add(pendingEan);
                                Log.d("DownloadAdminService", (new StringBuilder()).append("ean added to Map :").append(pendingEan).toString());
                            }
                        }
                    } while (pendingCursor.moveToNext());
                }
                pendingCursor.close();
            }
        } else
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("Map object exists , length:").append(downloadingEans.size()).toString());
        }
        // A missing EAN becomes the literal text null. It is used in the row title but never added
        // to the in-progress list, so such requests are never dropped as duplicates.
        String ean = intent.getStringExtra("com.bn.nook.download.req_ean");
        long itemId = intent.getLongExtra("com.bn.nook.download.req_item_id", 0L);
        if (TextUtils.isEmpty(ean))
        {
            ean = "null";
        }
        String url = intent.getStringExtra("com.bn.nook.download.req_base_url");
        // Without a base URL nothing is queued and no failure is broadcast; the request is only
        // logged.
        if (TextUtils.isEmpty(url))
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("onHandle() : Url is null, can't proceed, for ean :").append(ean).toString());
            return;
        }
        // The hint is the URL's last path segment when that segment contains a dot, and the URL's
        // hash code as text otherwise. For example, .../files/book.epub gives book.epub, while
        // .../files/12345 gives String.valueOf(url.hashCode()).
        String hint = Uri.parse(url).getLastPathSegment();
        if (hint.indexOf('.') < 0)
        {
            hint = String.valueOf(url.hashCode());
        }
        // The characters % / : ? = & are left as they are, so an already-encoded URL keeps its
        // escapes and query separators while characters such as spaces are percent-encoded.
        String encodedUrl = Uri.encode(url, "%/:?=&");
        Log.d("DownloadAdminService", (new StringBuilder()).append("Encoded DownloadURL : ").append(encodedUrl).toString());
        // A completed row for this EAN removes an old in-progress entry first, so a finished book
        // can be downloaded again.
        if (isDownloadFinished(ean))
        {
            downloadingEans.remove(ean);
        }
        // This is the duplicate guard: a second request for an EAN still in the list is ignored
        // without a broadcast.
        if (downloadingEans.contains(ean))
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("BNContentUrl is already in Map :").append(encodedUrl).toString());
            return;
        }
        if (!ean.equals("null"))
        {
            downloadingEans.add(ean);
        }
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("uri", encodedUrl);
        // isDownloadFinished, handleDownloadControl and the seeding query above all match rows on
        // this title form.
        contentvalues.put("title", BookFileNames.withEpubExtension(ean));
        // Destination 10 is the default. Product types 4 and 3000 replace it further down.
        contentvalues.put("destination", Integer.valueOf(intent.getIntExtra("com.bn.nook.download.destination", 10)));
        String relativePath = intent.getStringExtra("com.bn.nook.download.realtive_path");
        // An empty relative path falls back to DownloadUtils' default. Product types 4 and 3000
        // overwrite it anyway.
        if (TextUtils.isEmpty(relativePath))
        {
            relativePath = DownloadUtils.getDefaultDownloadPath();
        }
        contentvalues.put("relative_path", relativePath);
        String mediaType = intent.getStringExtra("com.bn.nook.download.req_media_type");
        Log.d("DownloadAdminService", (new StringBuilder()).append("MediaType for this request ?: ").append(mediaType).toString());
        boolean zippedContent = intent.getBooleanExtra("com.bn.nook.download.req_zipped_content", false);
        Log.d("DownloadAdminService", (new StringBuilder()).append("IS this a AMV/TELSATOR(directory) Content?: ").append(zippedContent).toString());
        int productType = intent.getIntExtra("com.bn.nook.download.req_product_type", -1);
        Log.d("DownloadAdminService", (new StringBuilder()).append("productType = ").append(productType).toString());
        // The product type picks the type code stored in notificationextras, which
        // handleDownloadCompleted later branches on, and the MIME type. Unknown types, including
        // the default -1, get code 1 and ePub.
        if (productType == 1)
        {
            String formatCode = intent.getStringExtra("com.bn.nook.download.req_formatcode");
            Log.d("DownloadAdminService", (new StringBuilder()).append("Format Code : ").append(formatCode).toString());
            boolean ruFormat = "RU".equals(formatCode);
            Log.d("DownloadAdminService", (new StringBuilder()).append("Let's check : did it match ? ").append(ruFormat).toString());
            // For type 1, format code RU maps the media type through ServiceCodes and sets no MIME
            // type. Otherwise the code is 1, with an ePub or PDF MIME type, changed to code 4 for
            // zipped content while keeping that MIME type.
            if (ruFormat)
            {
                String mappedTypeCode = ServiceCodes.mapTypeToCode(mediaType);
                Log.d("DownloadAdminService", (new StringBuilder()).append("Type returned here : ").append(mappedTypeCode).toString());
                contentvalues.put("notificationextras", mappedTypeCode);
            } else
            {
                contentvalues.put("notificationextras", "1");
                contentvalues.put("mimetype", "application/epub");
                if ("pdf".equalsIgnoreCase(mediaType))
                {
                    contentvalues.put("mimetype", "application/pdf");
                }
                if (zippedContent)
                {
                    contentvalues.put("notificationextras", "4");
                }
            }
        } else
        if (productType == 2)
        {
            // For type 2, zipped content gets code 4, plus a folio MIME type only when the media
            // type is afs. Unzipped content gets code 1 and ePub.
            if (zippedContent)
            {
                contentvalues.put("notificationextras", "4");
                if ("afs".equalsIgnoreCase(mediaType))
                {
                    contentvalues.put("mimetype", "application/folio");
                }
            } else
            {
                contentvalues.put("notificationextras", "1");
                contentvalues.put("mimetype", "application/epub");
            }
        } else
        if (productType == 3)
        {
            contentvalues.put("notificationextras", "9");
            contentvalues.put("mimetype", "application/epub");
        } else
        if (productType == 4)
        {
            // Type 4 gets code 3, a zip MIME type and install_status 1000, and its fixed
            // destination and relative path replace the values set earlier.
            contentvalues.put("notificationextras", "3");
            contentvalues.put("mimetype", "application/zip");
            contentvalues.put("install_status", Integer.valueOf(1000));
            contentvalues.put("destination", Integer.valueOf(10));
            contentvalues.put("relative_path", "/peldavex/");
        } else
        if (productType == 3000)
        {
            // Type 3000 gets code 10, the MIME type from the intent, destination 5 and the same
            // fixed relative path. It may reuse an existing row further down instead of inserting
            // one.
            contentvalues.put("notificationextras", "10");
            contentvalues.put("mimetype", intent.getStringExtra("com.bn.nook.download.req_mime_type"));
            contentvalues.put("destination", Integer.valueOf(5));
            contentvalues.put("relative_path", "/peldavex/");
        } else
        {
            contentvalues.put("notificationextras", "1");
            contentvalues.put("mimetype", "application/epub");
        }
        // The hint is non-empty in both cases above, so this guard skips it only if the segment
        // itself is empty.
        if (!TextUtils.isEmpty(hint))
        {
            contentvalues.put("hint", hint);
        }
        // Headers are stored as "Name: value" strings in the numbered columns http_header_0 to
        // http_header_4. The environment and category slots are filled only when a value exists.
        String akamaiEnv = DeviceManager.getAkamaiEnv(this);
        Log.d("DownloadAdminService", (new StringBuilder()).append("akamai env: ").append(akamaiEnv).toString());
        if (!TextUtils.isEmpty(akamaiEnv))
        {
            putHttpHeader(contentvalues, 0, "BN-Environment", akamaiEnv);
        }
        String category = intent.getStringExtra("com.bn.nook.download.category");
        if (!TextUtils.isEmpty(category))
        {
            putHttpHeader(contentvalues, 1, "BN-Category", category);
            // The category is also stored in its own column, apart from the header.
            contentvalues.put("bn_category", category);
        }
        // The device auth token is DeviceData's user id, the account (user) token UserData's user name.
        String deviceToken = AuthenticationManager.create(this).getAccount().getUserId();
        String accountToken = AuthenticationManager.create(this).getDevice().getUsername();
        // For deferredSignIn the device token header is written even when the token is empty, and
        // no account token header is sent. In every other case each token header is written only
        // when its token is non-empty.
        if ("deferredSignIn".equalsIgnoreCase(category))
        {
            putHttpHeader(contentvalues, 2, "BN-Device-Token", deviceToken);
        } else
        {
            if (!TextUtils.isEmpty(deviceToken))
            {
                putHttpHeader(contentvalues, 2, "BN-Device-Token", deviceToken);
            }
            if (!TextUtils.isEmpty(accountToken))
            {
                putHttpHeader(contentvalues, 3, "BN-Account-Token", accountToken);
            }
        }
        // The item id header is always written, as 0 when the extra is missing.
        putHttpHeader(contentvalues, 4, "BN-Item-ID", String.valueOf(itemId));
        int otaRowId;
        Uri downloadUri;
        // Type 3000 queries for rows with the same encoded URL. The last row returned has its
        // status set to 190 and is used instead of a new insert; when no row matches, otaRowId
        // stays -1.
        if (productType == 3000)
        {
            ContentResolver contentresolver = getContentResolver();
            Uri downloadsUri = DownloadsContract.myDownloadsUri;
            Cursor cursor = contentresolver.query(downloadsUri, null, "uri= ?", new String[] {
                encodedUrl
            }, null);
            if (cursor != null && cursor.moveToLast())
            {
                otaRowId = cursor.getInt(cursor.getColumnIndex("_id"));
                Log.d("DownloadAdminService", (new StringBuilder()).append("should update OTA:").append(otaRowId).toString());
                ContentValues statusValues = new ContentValues();
                statusValues.put("status", Integer.valueOf(190));
                ContentResolver contentresolver1 = getContentResolver();
                long rowId = otaRowId;
                contentresolver1.update(ContentUris.withAppendedId(downloadsUri, rowId), statusValues, null, null);
                downloadUri = ContentUris.withAppendedId(downloadsUri, rowId);
            } else
            {
                downloadUri = null;
                otaRowId = -1;
            }
            if (cursor != null)
            {
                cursor.close();
            }
        } else
        {
            downloadUri = null;
            otaRowId = -1;
        }
        // Every other case inserts the new row. A full database is logged, with the free space
        // left as a breadcrumb, and downloadUri stays null.
        if (otaRowId == -1)
        {
            try
            {
                downloadUri = getContentResolver().insert(DownloadsContract.myDownloadsUri, contentvalues);
            }
            catch (SQLiteFullException sqlitefullexception)
            {
                CrashTracker.leaveBreadcrumb((new StringBuilder()).append("SQLiteFullException received. Available space is ").append(DeviceUtils.getAvailableSpace(Environment.getDataDirectory().getPath())).toString());
                Log.e("DownloadAdminService", (new StringBuilder()).append("Failed to insert in download provider").append(sqlitefullexception).toString());
            }
        }
        int downloadId;
        try
        {
            // A null URI or a non-numeric last segment throws here, and the id becomes -1. The id
            // is used only in the breadcrumb below.
            downloadId = Integer.parseInt(downloadUri.getLastPathSegment());
        }
        catch (Exception exception)
        {
            Log.d("DownloadAdminService", "Failed to get download id");
            downloadId = -1;
        }
        // Called whether or not a row was written.
        DownloadRequestHandler.getInstance().bindService2();
        Log.d("DownloadAdminService", (new StringBuilder()).append("DownloadProvider returned Uri: ").append(downloadUri != null ? downloadUri.toString() : "null").toString());
        // Empties the product's stored file path while the new download runs; processPostDownload
        // writes the new path when it finishes.
        ContentValues clearedPath = new ContentValues();
        clearedPath.put("_data", "");
        int updatedRows = getContentResolver().update(ProductUris.PRODUCTS_URI, clearedPath, "ean = ?", new String[] {
            ean
        });
        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownload: No. of rows updated for ean ").append(ean).append(": ").append(updatedRows).toString());
        CrashTracker.leaveBreadcrumb((new StringBuilder()).append("Start download, ean:").append(ean).append(", downloadId:").append(downloadId).toString());
    }

    /**
     * Applies a control value to unfinished rows (status below 200). Without an EAN, only controls
     * 0 and 1 are accepted, and they apply to every such row. With an EAN, 0 and 1 set the control
     * column, and 2 marks that EAN's row deleted and drops the EAN from the in-progress list.
     */
    private void handleDownloadControl(Intent intent)
    {
        ContentValues contentvalues = new ContentValues();
        int control = intent.getIntExtra("com.bn.nook.download.EXTRA_CONTROL", -1);
        // -1 means the extra was missing, so nothing is changed.
        if (control == -1)
        {
            Log.d("DownloadAdminService", "handleDownloadControl, can't process without control value.");
            return;
        }
        String ean = intent.getStringExtra("com.bn.nook.download.ean");
        int updatedRows;
        if (TextUtils.isEmpty(ean))
        {
            if (control == 0)
            {
                contentvalues.put("control", Integer.valueOf(0));
            } else
            {
                if (control != 1)
                {
                    Log.d("DownloadAdminService", "handleDownloadControl, can't process without ean value.");
                    return;
                }
                contentvalues.put("control", Integer.valueOf(1));
            }
            updatedRows = getContentResolver().update(DownloadsContract.myDownloadsUri, contentvalues, "status < ?", new String[] {
                "200"
            });
            Log.d("DownloadAdminService", (new StringBuilder()).append("DownloadControl - Update #:").append(updatedRows).append(", ").append(control).toString());
            return;
        }
        if (control == 0)
        {
            contentvalues.put("control", Integer.valueOf(0));
        } else
        if (control == 1)
        {
            contentvalues.put("control", Integer.valueOf(1));
        } else
        if (control == 2)
        {
            contentvalues.put("deleted", Integer.valueOf(1));
            removeDownloadingEan(ean);
        }
        // Rows are matched by title, the EAN plus an ePub extension as written in handleDownload,
        // and only while they are unfinished.
        updatedRows = getContentResolver().update(DownloadsContract.myDownloadsUri, contentvalues, "title =? AND status < ?", new String[] {
            BookFileNames.withEpubExtension(ean), "200"
        });
        if (control == 2)
        {
            removeDownloadingEan(ean);
        }
        Log.d("DownloadAdminService", (new StringBuilder()).append("DownloadControl - Update #:").append(updatedRows).append(", ").append(ean).append(", ").append(control).toString());
    }

    /**
     * Processes one finished download and returns its EAN so onHandleWork can remove it from the
     * in-progress list. Status 200 branches on the type code. Any other status is reported as a
     * failure for codes 1, 3, 4, 5 and 9, and as an unsuccessful OTA broadcast for code 10.
     */
    private String handleDownloadCompleted(Intent intent)
    {
        try
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: ").append(intent).toString());
            String filePath = intent.getStringExtra("com.bn.nook.download.downloaded_file_path");
            String url = intent.getStringExtra("com.bn.nook.download.req_base_url");
            // A missing status extra defaults to 0 and so takes the failure branch.
            int status = intent.getIntExtra("com.bn.nook.download.downloading_status", 0);
            String typeCode = intent.getStringExtra("notificationextras");
            String ean = intent.getStringExtra("com.bn.nook.download.downloaded_ean");
            String category = intent.getStringExtra("com.bn.nook.download.category");
            int destination = intent.getIntExtra("com.bn.nook.download.destination", 10);
            String contentMd5 = intent.getStringExtra("com.bn.nook.download.content_md5");
            CrashTracker.leaveBreadcrumb((new StringBuilder()).append("Handle download completed:").append(ean).toString());
            if (status == 200)
            {
                Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: downloadedFilePath = ").append(filePath).toString());
                Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: reqUri = ").append(url).toString());
                if (TextUtils.isEmpty(filePath))
                {
                    // -1104 and -1105 are negative, so broadcastFailedDownload shows the error
                    // dialog for them without retrying.
                    failDownloadWithMessage(ean, -1104, "handleDownloadCompleted: Get null downloaded path!", null, null, category);
                    return ean;
                }
                File file = new File(filePath);
                Log.d("DownloadAdminService", "handleDownloadCompleted: Checking if file is of size 0 or not...");
                // Only a file that exists and is empty fails here; a path to a missing file passes
                // this check.
                if (file.exists() && file.length() == 0L)
                {
                    failDownloadWithMessage(ean, -1105, "handleDownloadCompleted: Zero file size after downloaded!", filePath, null, category);
                    file.delete();
                    return ean;
                }
                // The user-trigger row for the EAN is deleted before any type-specific processing,
                // whether or not that processing later fails.
                if (ean != null)
                {
                    String eanArgs[] = {
                        ean
                    };
                    getContentResolver().delete(DownloadsContract.userTriggerInfoUri, "ean=?", eanArgs);
                }
                // Code 3, set for product type 4 in handleDownload, announces completion to the
                // main app package and reuses the incoming intent to queue StallerService with the
                // file path, a 0 flag and the EAN. No product tables are updated here.
                if ("3".equals(typeCode))
                {
                    Intent completedIntent = new Intent("com.bn.nook.download.DOWNLOAD_COMPLETED");
                    completedIntent.putExtra("com.bn.nook.download.downloaded_ean", ean);
                    completedIntent.putExtra("com.bn.nook.download.req_product_type", 4);
                    completedIntent.setPackage(AppPackages.MAIN);
                    IntentUtils.sendBroadcast(this, completedIntent);
                    intent.setClass(this, StallerService.class);
                    intent.putExtra("APP FILE PATH", filePath);
                    intent.putExtra("DOWNLOADED VS INSTALLED", 0);
                    intent.putExtra("com.bn.nook.download.ean", ean);
                    StallerService.enqueueWork(NookApplication.getContext(), intent);
                } else
                if ("4".equals(typeCode))
                {
                    FileOutputStream fileoutputstream = null;
                    try
                    {
                        String mainFilePath = NookApplication.getMainFilePath();
                        StringBuilder folioDirBuilder = new StringBuilder(mainFilePath);
                        broadcastExtracting(ean, filePath, category);
                        folioDirBuilder.append("/B&N Downloads/Magazines/").append(ean);
                        // A path containing adaptivestoragesupport only posts a toast; extraction
                        // still runs.
                        if (filePath.contains("adaptivestoragesupport"))
                        {
                            postToast(getString(StringResources.adoptive_storage_not_eligible));
                        }
                        Log.x("DownloadAdminService", "WW: Before unzipping...");
                        long unzipStart = System.currentTimeMillis();
                        String folioDir = folioDirBuilder.toString();
                        String extractedPath = DownloadUtility.extractFolioBook(filePath, folioDir, false);
                        Log.x("DownloadAdminService", (new StringBuilder()).append("WW: Unzipping time = ").append(System.currentTimeMillis() - unzipStart).append(" ms").toString());
                        Log.d("DownloadAdminService", (new StringBuilder()).append("WW: Result of unzipping = ").append(extractedPath).toString());
                        // An empty extraction result is reported as -1001 even though no exception
                        // was thrown.
                        if (TextUtils.isEmpty(extractedPath))
                        {
                            failDownload(ean, -1001, filePath, null, category);
                        } else
                        {
                            String nomediaPath = (new StringBuilder()).append(extractedPath).append("/.nomedia").toString();
                            // The stream is opened only to create the file. It is closed in
                            // finally, and a failure to close is only logged.
                            fileoutputstream = new FileOutputStream(nomediaPath);
                            processPostDownload(new DownloadBookInfo(ean, extractedPath, category, typeCode, contentMd5, null));
                        }
                    }
                    catch (IOException ioexception)
                    {
                        String errorMessage = (new StringBuilder()).append("handleDownloadCompleted: Error in handling WW contents: ").append(ioexception.toString()).toString();
                        Log.bugReport(NookApplication.getContext(), "DownloadAdminService", errorMessage);
                        Log.e("DownloadAdminService", errorMessage);
                        // A failure to extract or to create the .nomedia file becomes a -1001
                        // failure whose message is the exception text.
                        failDownloadWithMessage(ean, -1001, ioexception.toString(), filePath, null, category);
                    }
                    finally
                    {
                        if (fileoutputstream != null)
                        {
                            try
                            {
                                fileoutputstream.close();
                            }
                            catch (IOException ioexception1)
                            {
                                Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: ").append(ioexception1.toString()).toString());
                            }
                        }
                    }
                } else
                if ("1".equals(typeCode) || "9".equals(typeCode))
                {
                    try
                    {
                        // The same vector goes into the report, to getDRMKeyHash as pass hashes to
                        // try, and to setRMSDKLicense.
                        Vector<String> vector = ReaderUtils.getRecentFiles(this);
                        String s8 = LicensePrefs.getLicense(this, ean);
                        // PDF handling is decided only by the path's ending, ignoring case.
                        boolean isPdf = filePath.toLowerCase().endsWith("pdf");
                        // The hashes worked out here go in fileMD5/licenseFileMD5/keyMD5, the cloud's in the injection ones.
                        FeedbackReport feedbackreport = new FeedbackReport(vector, "", "", "", LicensePrefs.getFileMd5(NookApplication.getContext(), ean), LicensePrefs.getLicenseMd5(NookApplication.getContext(), ean), LicensePrefs.getKeyMd5(NookApplication.getContext(), ean), LicensePrefs.getFileVersion(NookApplication.getContext(), ean));
                        // Without a stored license, only the file hash is computed and checked, in
                        // the else branch below.
                        if (s8 != null && s8.length() > 0)
                        {
                            feedbackreport.licenseFileMD5 = NookSystemUtils.computeMd5(s8.getBytes());
                            // A null license hash is reported but does not stop processing. It may
                            // still fail the license comparison further down.
                            if (feedbackreport.licenseFileMD5 == null)
                            {
                                Log.bugReport(NookApplication.getContext(), "DownloadAdminService", (new StringBuilder()).append("Got license, but fail to generate L-MD5, ean:").append(ean).toString());
                            }
                            feedbackreport.keyMD5 = getDRMKeyHash(s8, vector);
                            if (feedbackreport.keyMD5 == null)
                            {
                                Log.bugReport(NookApplication.getContext(), "DownloadAdminService", (new StringBuilder()).append("Fail to generate K-MD5, ean:").append(ean).append("\n").append(s8).toString());
                            }
                            if (!TextUtils.isEmpty(filePath))
                            {
                                feedbackreport.fileMD5 = NookSystemUtils.computeFileMd5(filePath);
                                broadcastExtracting(ean, filePath, category);
                                String externalPath = LaunchUtils.getExternalStoragePath(this);
                                CrashTracker.beginUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_INJECT_LICENSE.toString());
                                // Set once the license has been written into the ePub archive itself
                                boolean flag = false;
                                // For ePub files the license is first added to a copy of the
                                // archive under the EAN's ePub name, and the copy is renamed over
                                // the original. PDFs skip straight to the DownloadUtility license
                                // call.
                                if (!isPdf)
                                {
                                    try
                                    {
                                        String s10 = DownloadUtility.appendLicenseToZip(filePath, s8.getBytes(), BookFileNames.withEpubExtension(ean));
                                        if ((new File(s10)).renameTo(new File(filePath)))
                                        {
                                            Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: Processed File path: ").append(filePath).toString());
                                            flag = true;
                                        } else
                                        {
                                            Log.e("DownloadAdminService", "handleDownloadCompleted: Rename zip FAILED!");
                                        }
                                    }
                                    catch (IOException ioexception2)
                                    {
                                        String s23 = (new StringBuilder()).append("handleDownloadCompleted: IOException when appending license to the ePub book, ean: ").append(ean).append(", e = ").append(ioexception2).toString();
                                        Log.bugReport(NookApplication.getContext(), "DownloadAdminService", s23);
                                        Log.e("DownloadAdminService", s23);
                                    }
                                    if (!flag)
                                    {
                                        Log.w("DownloadAdminService", "handleDownloadCompleted: Inject license by Zip IO failed!");
                                    }
                                }
                                // If the archive route failed, or the file is a PDF, the license
                                // is set through DownloadUtility.setRMSDKLicense with the matching
                                // MIME type. A non-zero result ends processing for this download.
                                if (!flag)
                                {
                                    if (!TextUtils.isEmpty(externalPath))
                                    {
                                        filePath.contains(externalPath);
                                    }
                                    String s11 = "application/epub+zip";
                                    if (isPdf)
                                    {
                                        s11 = "application/pdf";
                                    }
                                    int j = DownloadUtility.setRMSDKLicense(this, filePath, s11, s8, vector);
                                    if (j != 0)
                                    {
                                        String s16 = AdobeNativeInterface.getDocumentErrorMessage();
                                        if (!TextUtils.isEmpty(s16))
                                        {
                                            String s17 = (new StringBuilder()).append("handleDownloadCompleted: RMSDK Error Message: ").append(s16).toString();
                                            Log.bugReport(NookApplication.getContext(), "DownloadAdminService", s17);
                                            Log.e("DownloadAdminService", s17);
                                        }
                                        int k;
                                        // A result of -1102 is passed on unchanged, and any other
                                        // non-zero result becomes -1103; broadcastFailedDownload
                                        // can retry both. For example, a result of -5 is reported
                                        // as -1103.
                                        if (j == -1102)
                                        {
                                            k = j;
                                        } else
                                        {
                                            k = -1103;
                                        }
                                        String s20 = getString(StringResources.feedback_category_problems_data_fileVersion, new Object[] {
                                            FileUtils2.getVersionString(FileUtils2.getFileName(filePath))
                                        });
                                        // The message is the file version line followed by the
                                        // report text. broadcastFailedDownload puts it into the
                                        // product info because these statuses are integrity
                                        // failures.
                                        String s21 = (new StringBuilder()).append(s20).append("\n").append(feedbackreport).toString();
                                        failDownloadWithMessage(ean, k, s21, filePath, null, category);
                                        CrashTracker.failUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_INJECT_LICENSE.toString());
                                        // The finally block still runs on this return and clears
                                        // the stored license and hashes for the EAN.
                                        return ean;
                                    }
                                }
                                CrashTracker.endUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_INJECT_LICENSE.toString());
                                // Destination 14 forces the external copy even when SD card
                                // support is off. Destination 11 never copies, and a file already
                                // under the external path is left where it is.
                                boolean externalDestination = destination == 14;
                                String movedPath = null;
                                if (destination != 11 && !filePath.contains(externalPath) && (LaunchUtils.isSdCardEnabled(this) || externalDestination))
                                {
                                    Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: extPath = ").append(externalPath).toString());
                                    if (!TextUtils.isEmpty(externalPath))
                                    {
                                        File externalDir = new File(externalPath);
                                        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: exists? ").append(externalDir.exists()).append(", isDirectory? ").append(externalDir.isDirectory()).append(", canWrite? ").append(externalDir.canWrite()).toString());
                                        // The file is copied only into an existing, writable
                                        // directory. On success the internal file is deleted; on
                                        // failure the file stays where it was and processing
                                        // continues.
                                        if (externalDir.exists() && externalDir.isDirectory() && externalDir.canWrite())
                                        {
                                            String fileName = FileUtils2.getFileName(filePath);
                                            File sourceFile = new File(filePath);
                                            File targetFile = new File((new StringBuilder()).append(externalDir).append("/").append(fileName).toString());
                                            boolean copied;
                                            try
                                            {
                                                FileUtils2.copyFile(sourceFile, targetFile);
                                                copied = true;
                                            }
                                            catch (IOException ioexception3)
                                            {
                                                Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: ").append(ioexception3.toString()).toString());
                                                copied = false;
                                            }
                                            Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: fileName = ").append(fileName).append(", SD card path = ").append(targetFile.getAbsolutePath()).append(", copied = ").append(copied).toString());
                                            if (copied)
                                            {
                                                movedPath = targetFile.getAbsolutePath();
                                                sourceFile.delete();
                                            } else
                                            {
                                                Log.e("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: Move to SD failed to '").append(targetFile.getAbsolutePath()).append("'").toString());
                                            }
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(movedPath))
                                {
                                    ContentValues contentvalues = new ContentValues();
                                    contentvalues.put("_data", movedPath);
                                    // Download rows still hold the old path, so they are repointed
                                    // at the copy before filePath switches to it.
                                    int updatedRows = getContentResolver().update(DownloadsContract.allDownloadsUri, contentvalues, "_data = ?", new String[] {
                                        filePath
                                    });
                                    Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: # of rows updated with path in Download DB = ").append(updatedRows).toString());
                                    filePath = movedPath;
                                }
                                // The hash checks run on the final location, after any move.
                                // verifyMd5 covers the file hash, and the checks below cover the
                                // license and key hashes.
                                verifyMd5(contentMd5, feedbackreport, filePath);
                                // An empty expected license hash skips the check. A mismatch
                                // throws code 3, which broadcastFailedDownload treats as an
                                // ingestion error with the license description, without a retry.
                                if (TextUtils.isEmpty(feedbackreport.injectionLicenseMD5))
                                {
                                    Log.d("DownloadAdminService", (new StringBuilder()).append("EMPTY License MD5 from Cloud, Calculated License-MD5: ").append(feedbackreport.licenseFileMD5).toString());
                                } else
                                if (!feedbackreport.injectionLicenseMD5.equals(feedbackreport.licenseFileMD5))
                                {
                                    throw new DownloadMismatchException(contentMd5, 3, feedbackreport, filePath);
                                }
                                // The key hash is checked the same way with code 4, which
                                // broadcastFailedDownload can retry once per EAN.
                                if (!TextUtils.isEmpty(feedbackreport.injectionDrmKeyMD5))
                                {
                                    if (!feedbackreport.injectionDrmKeyMD5.equals(feedbackreport.keyMD5))
                                    {
                                        throw new DownloadMismatchException(contentMd5, 4, feedbackreport, filePath);
                                    }
                                } else
                                {
                                    Log.d("DownloadAdminService", (new StringBuilder()).append("EMPTY DRM Key MD5 from Cloud, calculated DrmKey-MD5: ").append(feedbackreport.keyMD5).toString());
                                }
                            }
                        } else
                        if (!TextUtils.isEmpty(filePath))
                        {
                            feedbackreport.fileMD5 = NookSystemUtils.computeFileMd5(filePath);
                            verifyMd5(contentMd5, feedbackreport, filePath);
                        }
                        // For code 9, the file is renamed with the _enhsNP suffix when
                        // buildEnhancedPath returns a path. A failed rename keeps the old path and
                        // is only logged.
                        if ("9".equals(typeCode))
                        {
                            String enhancedPath = buildEnhancedPath(filePath);
                            if (enhancedPath == null)
                            {
                                Log.d("DownloadAdminService", "Returned value is null, rename might not be required");
                            } else
                            if (!(new File(filePath)).renameTo(new File(enhancedPath)))
                            {
                                Log.d("DownloadAdminService", "Error in renaming newspaper epub!!!!!!");
                            } else
                            {
                                Log.d("DownloadAdminService", (new StringBuilder()).append("Renamed Newspaper File path :").append(enhancedPath).toString());
                                filePath = enhancedPath;
                            }
                        }
                        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: fileMD5=").append(feedbackreport.injectionFileMD5).append(" calculatedFileMD5=").append(feedbackreport.fileMD5).toString());
                        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: licenseMD5=").append(feedbackreport.injectionLicenseMD5).append(" calculatedLicenseMD5=").append(feedbackreport.licenseFileMD5).toString());
                        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: keyMD5=").append(feedbackreport.injectionDrmKeyMD5).append(" calculatedKeyMD5=").append(feedbackreport.keyMD5).toString());
                        // The report travels with the book info so that processPostDownload can
                        // store its hashes and file version.
                        DownloadBookInfo downloadbookinfo = new DownloadBookInfo(ean, filePath, category, typeCode, contentMd5, feedbackreport);
                        // PDFs go to BookDirectories.postProcessPdf when feature 68 is on;
                        // everything else goes straight to processPostDownload.
                        if (isPdf && NookApplication.hasFeature(68))
                        {
                            BookDirectories.postProcessPdf(this, downloadbookinfo);
                        } else
                        {
                            processPostDownload(downloadbookinfo);
                        }
                    }
                    catch (DownloadMismatchException downloadmismatchexception)
                    {
                        // A mismatch leaves the file on disk and reports the exception's code and
                        // text.
                        Log.e("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: ").append(downloadmismatchexception.toString()).toString());
                        failDownloadWithMessage(ean, downloadmismatchexception.getErrorCode(), downloadmismatchexception.toString(), filePath, null, category);
                    }
                    catch (Throwable throwable)
                    {
                        // Any other throwable deletes the file, unless it was a
                        // FileNotFoundException, then reports -1001 with the exception text.
                        if (!(throwable instanceof FileNotFoundException))
                        {
                            FileUtils2.deletePath(filePath);
                        }
                        Log.bugReport(NookApplication.getContext(), "DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: ").append(Log.getStackTraceString(throwable)).toString());
                        Log.e("DownloadAdminService", "handleDownloadCompleted", throwable);
                        failDownloadWithMessage(ean, -1001, throwable.toString(), filePath, null, category);
                    }
                    finally
                    {
                        LicensePrefs.removeLicense(this, ean);
                        LicensePrefs.removeFileMd5(this, ean);
                        LicensePrefs.removeLicenseMd5(this, ean);
                        LicensePrefs.removeKeyMd5(this, ean);
                        LicensePrefs.removeFileVersion(this, ean);
                    }
                } else
                if ("5".equals(typeCode) || "6".equals(typeCode) || "7".equals(typeCode))
                {
                    // Codes 5, 6 and 7 unzip into the default book directory for the EAN. The MD5
                    // of BookFiles' path for the EAN is only logged, and a null extraction result
                    // ends without a failure broadcast.
                    String mainFilePath = NookApplication.getMainFilePath();
                    StringBuilder assetDirBuilder = (new StringBuilder(mainFilePath)).append(BookFileNames.defaultDir).append(ean);
                    String assetDir = assetDirBuilder.toString();
                    String extractedPath = DownloadUtility.extractFolioBook(filePath, assetDir, true);
                    Log.d("DownloadAdminService", (new StringBuilder()).append("Result of Cloud asset(").append(typeCode).append(") unzip :").append(extractedPath).toString());
                    String calculatedMd5 = NookSystemUtils.computeFileMd5(BookFiles.getBookPath(ean));
                    Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: calculatedFileMD5 = ").append(calculatedMd5).toString());
                    if (extractedPath != null)
                    {
                        processPostDownload(new DownloadBookInfo(ean, extractedPath, category, typeCode, contentMd5, null));
                    }
                } else
                if ("10".equals(typeCode))
                {
                    // Code 10 deletes its provider row through the intent's data URI and
                    // broadcasts a successful result with the file path.
                    Uri uri = intent.getData();
                    getContentResolver().delete(uri, null, null);
                    Intent otaIntent = new Intent("com.bn.nook.action.OTA_DL_COMPLETE");
                    Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: Download OTA package: ").append(filePath).toString());
                    otaIntent.putExtra("com.bn.nook.extra.OTA_DL_RESULT", true);
                    otaIntent.putExtra("com.bn.nook.extra.OTA_DL_PATH", filePath);
                    IntentUtils.sendBroadcast(this, otaIntent);
                }
            } else
            {
                String failureMessage = (new StringBuilder()).append("handleDownloadCompleted: Failed. type: ").append(typeCode).append(", status:").append(status).toString();
                Log.d("DownloadAdminService", failureMessage);
                Log.bugReport(NookApplication.getContext(), "DownloadAdminService", failureMessage);
                // Codes 1, 4, 5 and 9 report the failure with the request URL, and code 3 reports
                // it without. Codes 6 and 7 are only logged and bug-reported.
                if ("1".equals(typeCode) || "4".equals(typeCode) || "9".equals(typeCode) || "5".equals(typeCode))
                {
                    failDownload(ean, status, filePath, url, category);
                } else
                if ("3".equals(typeCode))
                {
                    failDownload(ean, status, filePath, null, category);
                } else
                if ("10".equals(typeCode))
                {
                    Intent otaIntent = new Intent("com.bn.nook.action.OTA_DL_COMPLETE");
                    otaIntent.putExtra("com.bn.nook.extra.OTA_DL_RESULT", false);
                    IntentUtils.sendBroadcast(this, otaIntent);
                }
            }
            return ean;
        }
        catch (Throwable throwable1)
        {
            // Lets checked exceptions, such as an IOException from cloud asset extraction, escape
            // without a throws clause. The EAN is then not returned, so onHandleWork's removal
            // call is not reached.
            throw rethrowUnchecked(throwable1);
        }
    }

    /**
     * Returns true when any row whose title is the EAN plus an ePub extension has a status that
     * DownloadStatus counts as completed. It returns false when no row matches or the query gives
     * a null cursor.
     */
    private boolean isDownloadFinished(String ean)
    {
        String columns[] = {
            "status"
        };
        Cursor cursor = getContentResolver().query(DownloadsContract.myDownloadsUri, columns, "title= ?", new String[] {
            BookFileNames.withEpubExtension(ean)
        }, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                if (DownloadStatus.isCompleted(cursor.getInt(0)))
                {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }
        return false;
    }

    private void showToast(CharSequence charsequence)
    {
        // Uses the application context rather than the service. It is meant to run on the
        // handler's thread through postToast.
        SafeToast.makeText(getApplicationContext(), charsequence, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes "name: value" into the column http_header_<slot>. For example, putHttpHeader(values,
     * 4, "X", "7") sets http_header_4 to "X: 7". Reusing a slot replaces the earlier header.
     */
    private static void putHttpHeader(ContentValues contentvalues, int slot, String name, String value)
    {
        String header = (new StringBuilder()).append(name).append(": ").append(value).toString();
        contentvalues.put((new StringBuilder()).append("http_header_").append(slot).toString(), header);
    }

    /**
     * Records a successfully processed download. It clears the retry tracking for the EAN, writes
     * the path, download time, file version and installed app version to the product row, upserts
     * the hashes into the extra-info table, and announces completion. It is static and takes its
     * context from the application class rather than from the service.
     */
    public static void processPostDownload(DownloadBookInfo downloadbookinfo)
    {
        String ean = downloadbookinfo.ean;
        String path = downloadbookinfo.path;
        String category = downloadbookinfo.category;
        String typeCode = downloadbookinfo.type;
        String contentMd5 = downloadbookinfo.contentMd5;
        FeedbackReport feedbackreport = downloadbookinfo.feedbackReport;
        Context context = NookApplication.getContext();
        // A null path cannot make a File, so the log shows length 0 instead.
        if (path != null)
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("bookEan: ").append(ean).append(", bookPath: ").append(path).append(", length: ").append((new File(path)).length()).toString());
        } else
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("bookEan: ").append(ean).append(", bookPath: ").append(path).append(", length: 0").toString());
        }
        CrashTracker.leaveBreadcrumb((new StringBuilder()).append("processPostDownload:").append(ean).toString());
        CrashTracker.beginUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_POST_PROCESSOR.toString());
        Log.d("DownloadAdminService", (new StringBuilder()).append("processPostDownload: Download (").append(typeCode).append(", ").append(ean).append(", ").append(category).append(") - ").append(path).toString());
        // deferredSignIn downloads get this extra broadcast as well as the normal completion one
        // below.
        if ("deferredSignIn".equalsIgnoreCase(category))
        {
            Intent intent = new Intent("com.bn.nook.intent.SAMPLE_DOWNLOAD_COMPLETED");
            intent.putExtra("com.bn.nook.intent.FILE_PATH", path);
            intent.putExtra("com.bn.nook.download.downloaded_ean", ean);
            IntentUtils.sendBroadcast(context, intent);
        }
        // A success resets both the stored retry count and the one-retry marker, so a later
        // failure starts its retry tracking fresh.
        if (!TextUtils.isEmpty(ean))
        {
            LocalyticsUtils.removeNumberOfRetries(context, ean);
        }
        retriedEans.remove(ean);
        Cursor cursor;
        int appVersionCode;
        // Codes 5, 6 and 7 read appVersionCode from the product row, and with several matching
        // rows the last one wins. No row, or a null cursor, leaves -1, which skips the
        // installedVersionCode column.
        if (("5".equals(typeCode) || "6".equals(typeCode) || "7".equals(typeCode)) && (cursor = context.getContentResolver().query(ProductUris.PRODUCTS_URI, new String[] {
            "appVersionCode"
        }, "ean = ?", new String[] {
            ean
        }, null)) != null)
        {
            appVersionCode = -1;
            while (cursor.moveToNext())
            {
                appVersionCode = cursor.getInt(0);
                Log.d("DownloadAdminService", (new StringBuilder()).append("processPostDownload: GpbAppVersionCode: ").append(appVersionCode).toString());
            }
            cursor.close();
        } else
        {
            appVersionCode = -1;
        }
        ContentValues contentvalues = new ContentValues();
        // _data is written even when the path is null, which replaces the value cleared in
        // handleDownload.
        contentvalues.put("_data", path);
        contentvalues.put("fileDownloadTime", Long.valueOf(System.currentTimeMillis()));
        if (feedbackreport != null)
        {
            contentvalues.put("fileVersion", feedbackreport.fileVersion);
        }
        if (appVersionCode != -1)
        {
            contentvalues.put("installedVersionCode", Integer.valueOf(appVersionCode));
        }
        int updatedRows = context.getContentResolver().update(ProductUris.PRODUCTS_URI, contentvalues, "ean=?", new String[] {
            ean
        });
        Log.d("DownloadAdminService", (new StringBuilder()).append("processPostDownload: No. of rows updated for ").append(ean).append(": ").append(updatedRows).toString());
        // A missing product row is only logged; the hashes and the broadcast still follow.
        if (updatedRows <= 0)
        {
            Log.e("DownloadAdminService", (new StringBuilder()).append("processPostDownload: Can't find ").append(ean).append(" in database").toString());
        }
        ContentValues extraInfoValues = new ContentValues();
        if (!TextUtils.isEmpty(contentMd5))
        {
            extraInfoValues.put("serverContentMD5", contentMd5);
        }
        if (feedbackreport != null)
        {
            // fileMd5 falls back to hashing the file at the path when the report has none. Without
            // a report, only the server hash is stored, if present.
            if (!TextUtils.isEmpty(feedbackreport.fileMD5))
            {
                extraInfoValues.put("fileMd5", feedbackreport.fileMD5);
            } else
            if (!TextUtils.isEmpty(path))
            {
                extraInfoValues.put("fileMd5", NookSystemUtils.computeFileMd5(path));
            }
            if (!TextUtils.isEmpty(feedbackreport.licenseFileMD5))
            {
                extraInfoValues.put("licenseMD5", feedbackreport.licenseFileMD5);
            }
            if (!TextUtils.isEmpty(feedbackreport.keyMD5))
            {
                extraInfoValues.put("keyMD5", feedbackreport.keyMD5);
            }
            if (!TextUtils.isEmpty(feedbackreport.injectionFileMD5))
            {
                extraInfoValues.put("injectionFileMD5", feedbackreport.injectionFileMD5);
            }
            if (!TextUtils.isEmpty(feedbackreport.injectionLicenseMD5))
            {
                extraInfoValues.put("injectionLicenseMD5", feedbackreport.injectionLicenseMD5);
            }
            if (!TextUtils.isEmpty(feedbackreport.injectionDrmKeyMD5))
            {
                extraInfoValues.put("injectionDrmKeyMD5", feedbackreport.injectionDrmKeyMD5);
            }
        }
        // This is an upsert. It first updates by EAN, and inserts with the EAN added only when no
        // row was updated; nothing is written when there are no values.
        if (extraInfoValues.size() > 0 && context.getContentResolver().update(ProductExtraInfoUris.buildUri(), extraInfoValues, "ean=?", new String[] {
            ean
        }) == 0)
        {
            extraInfoValues.put("ean", ean);
            if (context.getContentResolver().insert(ProductExtraInfoUris.buildUri(), extraInfoValues) == null)
            {
                Log.d("DownloadAdminService", (new StringBuilder()).append("Failed to insert extra book hash info, ean:").append(ean).toString());
            }
        }
        // Type 6 assets are scanned in place (a media-mounted broadcast for their folder) instead of
        // broadcasting DOWNLOAD_COMPLETED.
        if ("6".equals(typeCode))
        {
            DownloadUtility.notifyMediaMounted(context, "/data/cloud_assets/books/");
        } else
        {
            Intent intent1 = new Intent("com.bn.nook.download.DOWNLOAD_COMPLETED");
            intent1.putExtra("com.bn.nook.download.downloaded_file_path", path);
            intent1.putExtra("com.bn.nook.download.downloaded_ean", ean);
            intent1.putExtra("com.bn.nook.download.category", category);
            intent1.setPackage(AppPackages.MAIN);
            // Only code 5 completions carry the media type extra, with the value DICT.
            if ("5".equals(typeCode))
            {
                intent1.putExtra("com.bn.nook.download.req_media_type", "DICT");
            }
            IntentUtils.sendBroadcast(context, intent1);
        }
        // The userflow is ended only here, so an exception above leaves it open.
        CrashTracker.endUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_POST_PROCESSOR.toString());
    }

    private void removeDownloadingEan(String ean)
    {
        List list = downloadingEans;
        // Does nothing before the list is seeded or for a null EAN; otherwise it removes the first
        // matching entry.
        if (list != null && ean != null)
        {
            boolean removed = list.remove(ean);
            Log.d("DownloadAdminService", (new StringBuilder()).append("cleanupDownloadingMap: Remove ean: ").append(ean).append(" success? ").append(removed).toString());
        }
    }

    /**
     * Checks the computed file MD5 against the ingestion MD5 in the report and then against the
     * server content MD5. An empty expected value skips that check.
     */
    private void verifyMd5(String serverMd5, FeedbackReport feedbackreport, String filePath)
        throws DownloadMismatchException
    {
        if (TextUtils.isEmpty(feedbackreport.injectionFileMD5))
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("EMPTY Ingestion MD5, downloadFile-MD5: ").append(feedbackreport.fileMD5).toString());
        } else
        if (!feedbackreport.injectionFileMD5.equals(feedbackreport.fileMD5))
        {
            // When the ingestion hash equals the server hash, both expected values agree and only
            // the file differs, which is reported as 10 and can be retried. For example, ingestion
            // abc, server abc, file xyz gives 10, while ingestion abc, server def, file xyz gives
            // 1.
            if (feedbackreport.injectionFileMD5.equals(serverMd5))
            {
                throw new DownloadMismatchException(serverMd5, 10, feedbackreport, filePath);
            } else
            {
                throw new DownloadMismatchException(serverMd5, 1, feedbackreport, filePath);
            }
        }
        // This is reached only when the ingestion check passed or was skipped. A file that matches
        // the ingestion hash but not the server hash, or has no ingestion hash to compare, gives
        // 2.
        if (TextUtils.isEmpty(serverMd5))
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("EMPTY Akamai MD5, downloadFile-MD5: ").append(feedbackreport.fileMD5).toString());
        } else
        if (!serverMd5.equals(feedbackreport.fileMD5))
        {
            throw new DownloadMismatchException(serverMd5, 2, feedbackreport, filePath);
        }
    }

    public static void enqueueWork(Context context, Intent intent)
    {
        CrashTracker.leaveBreadcrumb("DownloadAdminService enqueueWork");
        // The job id 10000 must stay the same for every enqueue of this service class. The
        // application context is used in place of the caller's.
        JobIntentService.enqueueWork(context.getApplicationContext(), DownloadAdminService.class, 10000, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        CrashTracker.leaveBreadcrumb("DownloadAdminService onHandleWork");
        // 0 starts a download, 6 applies a control, and 5 finishes a download and then drops its
        // EAN from the in-progress list. Any other value, including a missing extra (-1), is
        // ignored.
        int job = intent.getIntExtra("DOWNLOAD VS MEDIASCANNED", -1);
        if (job == 0)
        {
            handleDownload(intent);
        } else
        if (job == 6)
        {
            handleDownloadControl(intent);
        } else
        if (job == 5)
        {
            String ean = handleDownloadCompleted(intent);
            removeDownloadingEan(ean);
        }
    }

    void postToast(CharSequence charsequence)
    {
        // Can be called from the worker thread; the toast is shown on the handler's thread.
        handler.post(() -> showToast(charsequence));
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
        throws T
    {
        // The unchecked cast lets the compiler accept the throw. The original throwable is
        // rethrown unchanged, and no value is ever returned.
        throw (T) throwable;
    }

    /**
     * EANs whose failure has already started one automatic retry. An entry is removed on the next
     * failure in broadcastFailedDownload or on success in processPostDownload.
     */
    private static List retriedEans = new ArrayList();
    private static int requestId = 1;
    /**
     * EANs with a queued or running download, or null until handleDownload seeds it from the
     * provider. Entries are removed when completion handling returns or when control 2 deletes the
     * download.
     */
    protected static List downloadingEans;

}
