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

public class DownloadAdminService extends JobIntentServiceWrapper
{
    final Handler handler = new Handler();

    /**
     * Thrown when a computed MD5 does not match the server's value. errorCode is 1, 2 or 10 for
     * the file, 3 for the license and 4 for the DRM key.
     */
    private class DownloadMismatchException
        extends Exception
    {

        public int getErrorCode()
        {
            return errorCode;
        }

        @Override
        public String toString()
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(getString(StringResources.feedback_category_problems_data_fileVersion, new Object[] {
                FileUtils2.getVersionString(FileUtils2.getFileName(filePath))
            }));
            stringbuilder.append("\n");
            stringbuilder.append(getString(StringResources.feedback_category_problems_data_server_filemd5, new Object[] {
                serverMd5
            }));
            stringbuilder.append("\n");
            if (details != null)
            {
                stringbuilder.append(details);
            } else
            {
                stringbuilder.append(getString(StringResources.feedback_no_extra_info));
            }
            stringbuilder.append("\n");
            // This stamps the time the report text is built, not the time the file finished
            // downloading.
            stringbuilder.append(getString(StringResources.feedback_category_problems_data_download_time, new Object[] {
                new Date(System.currentTimeMillis())
            }));
            return stringbuilder.toString();
        }

        private FeedbackReport details;
        private int errorCode;
        private String filePath;
        private String serverMd5;

        public DownloadMismatchException(String s, int i, FeedbackReport feedbackreport, String s1)
        {
            super("Download file MD5 mismatch");
            serverMd5 = s;
            errorCode = i;
            details = feedbackreport;
            filePath = s1;
        }
    }

    /**
     * Reports a failed download for EAN s with status i: it may retry, show an error dialog, or
     * flag a restricted download, then broadcasts FAILED_DOWNLOAD. s1 is a detail message, s2 the
     * file path, s3 the request URL and s4 the category.
     */
    public static void broadcastFailedDownload(Context context, String s, int i, String s1, String s2, String s3, String s4)
    {
        Intent intent = (new Intent("com.bn.nook.download.FAILED_DOWNLOAD")).putExtra("com.bn.nook.download.FAILED_EAN", s);
        int j;
        boolean flag;
        boolean flag1;
        String s5;
        String s6;
        // -1102 and -1103 are the two codes that the license injection in handleDownloadCompleted
        // reports on failure.
        if (i == -1102 || i == -1103)
        {
            j = 1;
        } else
        {
            j = 0;
        }
        // Ingestion-side failures are 404 and codes 1 to 11, which include the mismatch codes 1,
        // 2, 3, 4 and 10. These are reported under the ingestion error domain instead of this
        // service's domain.
        if (i == 404 || i > 0 && i < 12)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (j != 0 || flag)
        {
            flag1 = true;
        } else
        {
            flag1 = false;
        }
        if (flag)
        {
            s6 = "com.bn.Ingestion.ErrorDomain #";
        } else
        {
            s6 = "com.bn.DownloadAdminService.ErrorDomain #";
        }
        AnalyticsManager.getSendFeedbackData().mEAN = s;
        if (i != 0)
        {
            intent.putExtra("com.bn.nook.download.FAILED_STATUS", i);
            // Only negative codes, integrity failures and statuses 489, 491 and 492 get an error
            // dialog. Other nonzero statuses, such as 498, are broadcast without an ERROR_CODE
            // extra.
            if (i < 0 || flag1 || i == 491 || i == 489 || i == 492)
            {
                int i1;
                if (i == -1102 || i == -1103 || i == 10 || i == 4)
                {
                    i1 = 1;
                } else
                {
                    i1 = 0;
                }
                // Each failing EAN gets at most one automatic retry. A second failure clears the
                // mark, so the failure after that may retry again.
                boolean flag2 = retriedEans.contains(s);
                int k = LocalyticsUtils.getNumberOfDownloadRetries(context, s);
                // Only the license-injection failures (-1102, -1103) and the ingestion codes 10
                // and 4 qualify for a silent retry. The partial file is deleted, the retry count
                // is bumped, and the method returns before any dialog or broadcast.
                if (flag1 && i1 != 0 && !flag2)
                {
                    DrmResult drmresult = new DrmResult(s, i, s1, s2, s3, s4);
                    LocalyticsUtils.setNumberOfDownloadRetries(context, s, k + 1);
                    FileUtils2.deletePath(s2);
                    Log.d("DownloadAdminService", (new StringBuilder()).append("processFailDownload retryInfo = ").append(drmresult.toString()).toString());
                    retriedEans.add(s);
                    CloudHandler.fetchTeltaVia(context, drmresult);
                    return;
                }
                if (flag2)
                {
                    retriedEans.remove(s);
                }
                String s7;
                if (flag)
                {
                    if (i == 1 || i == 2 || i == 10)
                    {
                        s7 = "Please Send Feedback to report this issue: the downloaded product content file hash data does not match.";
                    } else
                    if (i == 3)
                    {
                        s7 = "Please Send Feedback to report this issue: the downloaded product license file hash data does not match.";
                    } else
                    if (i == 4)
                    {
                        s7 = "Please Send Feedback to report this issue: the downloaded product DRM key hash data does not match.";
                    } else
                    if (i == 404)
                    {
                        s7 = "Please Send Feedback to report this issue: the product content file is not available from the cloud.";
                    } else
                    {
                        s7 = null;
                    }
                } else
                {
                    s7 = null;
                }
                // Error code text is domain plus status. For example, 3 gives
                // "com.bn.Ingestion.ErrorDomain #3" and -1104 gives
                // "com.bn.DownloadAdminService.ErrorDomain #-1104". 489, 491 and 404 are remapped
                // to -1106, -1107 and 9.
                s5 = s6 + i;
                if (i == 489)
                {
                    s5 = s6 + "-1106";
                } else
                if (i == 491)
                {
                    s5 = s6 + "-1107";
                } else
                if (i == 404)
                {
                    s5 = s6 + "9";
                }
                StringBuilder stringbuilder = new StringBuilder();
                if (!TextUtils.isEmpty(s7))
                {
                    stringbuilder.append("\n");
                    stringbuilder.append("ErrorDescription = ");
                    stringbuilder.append(s7);
                }
                stringbuilder.append("\n");
                stringbuilder.append("ErrorCode = ");
                stringbuilder.append(s5);
                stringbuilder.append("\n");
                // For integrity failures the message is not appended here. It is passed to
                // ProductInfoUtils below instead.
                if (!TextUtils.isEmpty(s1) && !flag1)
                {
                    stringbuilder.append(s1);
                    stringbuilder.append("\n");
                }
                ProductModel productmodel = ProductUtils.getProduct(context, s);
                if (productmodel != null && productmodel.isValid())
                {
                    stringbuilder.append(ProductInfoUtils.getProductInfo(context, productmodel, flag1 ? s1 : null));
                    productmodel.close();
                }
                stringbuilder.append("\n");
                String s8 = context.getString(StringResources.dialog_error_download_num_retry);
                // This count includes the current attempt and is stored back, so the dialog shows
                // it. For example, one earlier retry gives 2.
                int k1 = k + 1;
                stringbuilder.append(String.format(s8, new Object[] {
                    Integer.valueOf(k1)
                }));
                LocalyticsUtils.setNumberOfDownloadRetries(context, s, k1);
                if (NetworkMonitor.isNetworkAvailable(context))
                {
                    LaunchUtils.showErrorDialogWithFeedback(context, s, context.getString(StringResources.dialog_error_download_title), context.getString(StringResources.dialog_error_download_msg), 0, s5, stringbuilder.toString(), true);
                } else
                {
                    LaunchUtils.showErrorDialogWithFeedback(context, s, context.getString(StringResources.dialog_error_download_title), context.getString(StringResources.dialog_error_network_msg), 0, s5, stringbuilder.toString(), false);
                }
            } else
            {
                if (i == 498)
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
                s5 = "";
            }
        } else
        {
            s5 = "";
        }
        if (!TextUtils.isEmpty(s2))
        {
            intent.putExtra("com.bn.nook.download.downloaded_file_path", s2);
        }
        if (!TextUtils.isEmpty(s3))
        {
            intent.putExtra("com.bn.nook.download.req_base_url", s3);
        }
        if (!TextUtils.isEmpty(s4))
        {
            intent.putExtra("com.bn.nook.download.category", s4);
        }
        if (!TextUtils.isEmpty(s5))
        {
            intent.putExtra("com.bn.nook.download.ERROR_CODE", s5);
        }
        IntentUtils.sendBroadcast(context, intent);
    }

    private void broadcastExtracting(String s, String s1, String s2)
    {
        Intent intent = new Intent("com.bn.nook.download.EXTRACTING_BOOK");
        intent.putExtra("com.bn.nook.download.downloaded_file_path", s1);
        intent.putExtra("com.bn.nook.download.downloaded_ean", s);
        intent.putExtra("com.bn.nook.download.category", s2);
        IntentUtils.sendBroadcast(this, intent);
    }

    /**
     * Returns the path with "_enhsNP" inserted before the first dot of the file name, or null when
     * the book has no newsmap XML. For example, "/a/b/123.epub" gives "/a/b/123_enhsNP.epub". The
     * path must contain a '/' and the file name a '.', otherwise substring throws.
     */
    private String buildEnhancedPath(String s)
        throws IOException
    {
        if (DownloadUtility.hasNewsmapXml(s))
        {
            int i = s.lastIndexOf('/');
            String s1 = s.substring(0, i);
            String s2 = s.substring(i + 1);
            int j = s2.indexOf('.');
            String s3 = s2.substring(j);
            String s4 = (new StringBuilder()).append(s2.substring(0, j)).append("_enhsNP").toString();
            return (new StringBuilder()).append(s1).append("/").append(s4).append(s3).toString();
        } else
        {
            return null;
        }
    }

    private void failDownload(String s, int i, String s1, String s2, String s3)
    {
        broadcastFailedDownload(this, s, i, null, s1, s2, s3);
    }

    private void failDownloadWithMessage(String s, int i, String s1, String s2, String s3, String s4)
    {
        broadcastFailedDownload(this, s, i, s1, s2, s3, s4);
    }

    /**
     * Decrypts the license s with each stored pass hash in turn and returns the MD5 of the
     * document key from the first one that works. Returns null if none works or anything throws.
     */
    private static String getDRMKeyHash(String s, Vector<String> vector)
    {
        CrashTracker.beginUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_CHECK_LICENSE.toString());
        try
        {
            AdeptLicense adeptlicense = AdeptLicense.fromString(s);
            String s2 = NookApplication.getReaderEngine().getUserPassHash();
            Iterator<String> iterator = vector.iterator();
            boolean flag = false;
            while (iterator.hasNext())
            {
                String s3 = iterator.next();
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
            // The reader engine's own pass hash is tried only when the last stored hash failed to
            // decrypt, which includes an empty list.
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
            String s5 = (new StringBuilder()).append("getDRMKeyHash: Exception: ").append(exception).toString();
            CrashTracker.leaveBreadcrumb(s5);
            Log.e("DownloadAdminService", s5);
        }
        // Every successful return ends the user flow. All other paths, including exceptions, fall
        // through here and mark it failed.
        CrashTracker.failUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_CHECK_LICENSE.toString());
        return null;
    }

    /**
     * Queues a new download in the downloads provider unless the same EAN is already in flight.
     */
    private void handleDownload(Intent intent)
    {
        // The in-flight list is built lazily from unfinished provider rows (status below 200) of
        // known service types. The EAN is taken from the title with its extension stripped.
        if (downloadingEans == null)
        {
            downloadingEans = Collections.synchronizedList(new ArrayList());
            Log.d("DownloadAdminService", "new Map object is created");
            Cursor cursor2 = getContentResolver().query(DownloadsContract.myDownloadsUri, new String[] {
                "notificationextras", "title"
            }, "status < '200'", null, null);
            if (cursor2 != null)
            {
                if (cursor2.moveToFirst())
                {
                    do
                    {
                        String s14 = cursor2.getString(0);
                        if (ServiceCodes.codes.contains(s14))
                        {
                            String s17 = BookFileNames.stripExtension(cursor2.getString(1));
                            if (!TextUtils.isEmpty(s17))
                            {
                                downloadingEans.add(s17);
                                Log.d("DownloadAdminService", (new StringBuilder()).append("ean added to Map :").append(s17).toString());
                            }
                        }
                    } while (cursor2.moveToNext());
                }
                cursor2.close();
            }
        } else
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("Map object exists , length:").append(downloadingEans.size()).toString());
        }
        String s = intent.getStringExtra("com.bn.nook.download.req_ean");
        long l = intent.getLongExtra("com.bn.nook.download.req_item_id", 0L);
        // A missing EAN becomes the text "null". It is never added to the in-flight list, so such
        // requests are never deduplicated.
        if (TextUtils.isEmpty(s))
        {
            s = "null";
        }
        String s1 = intent.getStringExtra("com.bn.nook.download.req_base_url");
        if (TextUtils.isEmpty(s1))
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("onHandle() : Url is null, can't proceed, for ean :").append(s).toString());
            return;
        }
        // The file-name hint is the URL's last segment when it has a dot, otherwise the URL's hash
        // code. For example, ".../9781234.epub" gives "9781234.epub".
        String s2 = Uri.parse(s1).getLastPathSegment();
        if (s2.indexOf('.') < 0)
        {
            s2 = String.valueOf(s1.hashCode());
        }
        // '%', '/', ':', '?', '=' and '&' are kept as they are, so already-escaped text and the
        // query structure survive. All other unsafe characters are percent-encoded.
        String s3 = Uri.encode(s1, "%/:?=&");
        Log.d("DownloadAdminService", (new StringBuilder()).append("Encoded DownloadURL : ").append(s3).toString());
        // A finished earlier download of this EAN must not block a new request.
        if (isDownloadFinished(s))
        {
            downloadingEans.remove(s);
        }
        if (downloadingEans.contains(s))
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("BNContentUrl is already in Map :").append(s3).toString());
            return;
        }
        if (!s.equals("null"))
        {
            downloadingEans.add(s);
        }
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("uri", s3);
        contentvalues.put("title", BookFileNames.withEpubExtension(s));
        contentvalues.put("destination", Integer.valueOf(intent.getIntExtra("com.bn.nook.download.destination", 10)));
        String s4 = intent.getStringExtra("com.bn.nook.download.realtive_path");
        if (TextUtils.isEmpty(s4))
        {
            s4 = DownloadUtils.getDefaultDownloadPath();
        }
        contentvalues.put("relative_path", s4);
        String s5 = intent.getStringExtra("com.bn.nook.download.req_media_type");
        Log.d("DownloadAdminService", (new StringBuilder()).append("MediaType for this request ?: ").append(s5).toString());
        boolean flag = intent.getBooleanExtra("com.bn.nook.download.req_zipped_content", false);
        Log.d("DownloadAdminService", (new StringBuilder()).append("IS this a AMV/TELSATOR(directory) Content?: ").append(flag).toString());
        int j = intent.getIntExtra("com.bn.nook.download.req_product_type", -1);
        Log.d("DownloadAdminService", (new StringBuilder()).append("productType = ").append(j).toString());
        // notificationextras carries the type code that handleDownloadCompleted dispatches on: 1
        // book, 3 app zip, 4 zipped folder, 9 newspaper, 10 OTA. The two methods must agree.
        if (j == 1)
        {
            String s6 = intent.getStringExtra("com.bn.nook.download.req_formatcode");
            Log.d("DownloadAdminService", (new StringBuilder()).append("Format Code : ").append(s6).toString());
            boolean flag1 = "RU".equals(s6);
            Log.d("DownloadAdminService", (new StringBuilder()).append("Let's check : did it match ? ").append(flag1).toString());
            if (flag1)
            {
                String s7 = ServiceCodes.mapTypeToCode(s5);
                Log.d("DownloadAdminService", (new StringBuilder()).append("Type returned here : ").append(s7).toString());
                contentvalues.put("notificationextras", s7);
            } else
            {
                contentvalues.put("notificationextras", "1");
                contentvalues.put("mimetype", "application/epub");
                // This put replaces the epub MIME type set just above.
                if ("pdf".equalsIgnoreCase(s5))
                {
                    contentvalues.put("mimetype", "application/pdf");
                }
                if (flag)
                {
                    contentvalues.put("notificationextras", "4");
                }
            }
        } else
        if (j == 2)
        {
            if (flag)
            {
                contentvalues.put("notificationextras", "4");
                if ("afs".equalsIgnoreCase(s5))
                {
                    contentvalues.put("mimetype", "application/folio");
                }
            } else
            {
                contentvalues.put("notificationextras", "1");
                contentvalues.put("mimetype", "application/epub");
            }
        } else
        if (j == 3)
        {
            contentvalues.put("notificationextras", "9");
            contentvalues.put("mimetype", "application/epub");
        } else
        if (j == 4)
        {
            contentvalues.put("notificationextras", "3");
            contentvalues.put("mimetype", "application/zip");
            contentvalues.put("install_status", Integer.valueOf(1000));
            contentvalues.put("destination", Integer.valueOf(10));
            contentvalues.put("relative_path", "/peldavex/");
        } else
        if (j == 3000)
        {
            contentvalues.put("notificationextras", "10");
            contentvalues.put("mimetype", intent.getStringExtra("com.bn.nook.download.req_mime_type"));
            contentvalues.put("destination", Integer.valueOf(5));
            contentvalues.put("relative_path", "/peldavex/");
        } else
        {
            contentvalues.put("notificationextras", "1");
            contentvalues.put("mimetype", "application/epub");
        }
        if (!TextUtils.isEmpty(s2))
        {
            contentvalues.put("hint", s2);
        }
        String s29 = DeviceManager.getAkamaiEnv(this);
        Log.d("DownloadAdminService", (new StringBuilder()).append("akamai env: ").append(s29).toString());
        if (!TextUtils.isEmpty(s29))
        {
            putHttpHeader(contentvalues, 0, "BN-Environment", s29);
        }
        String s9 = intent.getStringExtra("com.bn.nook.download.category");
        if (!TextUtils.isEmpty(s9))
        {
            putHttpHeader(contentvalues, 1, "BN-Category", s9);
            contentvalues.put("bn_category", s9);
        }
        // The device auth token is DeviceData's user id, the account (user) token UserData's user name.
        String s32 = AuthenticationManager.create(this).getAccount().getUserId();
        String s33 = AuthenticationManager.create(this).getDevice().getUsername();
        // Deferred sign-in requests always send the device token, even when it is empty, and never
        // send the account token.
        if ("deferredSignIn".equalsIgnoreCase(s9))
        {
            putHttpHeader(contentvalues, 2, "BN-Device-Token", s32);
        } else
        {
            if (!TextUtils.isEmpty(s32))
            {
                putHttpHeader(contentvalues, 2, "BN-Device-Token", s32);
            }
            if (!TextUtils.isEmpty(s33))
            {
                putHttpHeader(contentvalues, 3, "BN-Account-Token", s33);
            }
        }
        // Header slots 0 to 4 are fixed per header, so a skipped header leaves a gap rather than
        // shifting the others.
        putHttpHeader(contentvalues, 4, "BN-Item-ID", String.valueOf(l));
        int i;
        Uri uri2;
        // For type 3000 the newest existing row with the same URI is reset to status 190 and
        // reused, instead of inserting a duplicate.
        if (j == 3000)
        {
            ContentResolver contentresolver = getContentResolver();
            Uri uri1 = DownloadsContract.myDownloadsUri;
            Cursor cursor = contentresolver.query(uri1, null, "uri= ?", new String[] {
                s3
            }, null);
            if (cursor != null && cursor.moveToLast())
            {
                i = cursor.getInt(cursor.getColumnIndex("_id"));
                Log.d("DownloadAdminService", (new StringBuilder()).append("should update OTA:").append(i).toString());
                ContentValues contentvalues1 = new ContentValues();
                contentvalues1.put("status", Integer.valueOf(190));
                ContentResolver contentresolver1 = getContentResolver();
                long l1 = i;
                contentresolver1.update(ContentUris.withAppendedId(uri1, l1), contentvalues1, null, null);
                uri2 = ContentUris.withAppendedId(uri1, l1);
            } else
            {
                uri2 = null;
                i = -1;
            }
            if (cursor != null)
            {
                cursor.close();
            }
        } else
        {
            uri2 = null;
            i = -1;
        }
        if (i == -1)
        {
            try
            {
                uri2 = getContentResolver().insert(DownloadsContract.myDownloadsUri, contentvalues);
            }
            catch (SQLiteFullException sqlitefullexception)
            {
                CrashTracker.leaveBreadcrumb((new StringBuilder()).append("SQLiteFullException received. Available space is ").append(DeviceUtils.getAvailableSpace(Environment.getDataDirectory().getPath())).toString());
                Log.e("DownloadAdminService", (new StringBuilder()).append("Failed to insert in download provider").append(sqlitefullexception).toString());
            }
        }
        // A failed insert, including a full database, leaves the URI null, and the id is then
        // logged as -1.
        int l2;
        try
        {
            l2 = Integer.parseInt(uri2.getLastPathSegment());
        }
        catch (Exception exception)
        {
            Log.d("DownloadAdminService", "Failed to get download id");
            l2 = -1;
        }
        DownloadRequestHandler.getInstance().bindService2();
        Log.d("DownloadAdminService", (new StringBuilder()).append("DownloadProvider returned Uri: ").append(uri2 != null ? uri2.toString() : "null").toString());
        // Clears the product's stored file path. processPostDownload writes the new path when the
        // download completes.
        ContentValues contentvalues4 = new ContentValues();
        contentvalues4.put("_data", "");
        int i2 = getContentResolver().update(ProductUris.PRODUCTS_URI, contentvalues4, "ean = ?", new String[] {
            s
        });
        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownload: No. of rows updated for ean ").append(s).append(": ").append(i2).toString());
        CrashTracker.leaveBreadcrumb((new StringBuilder()).append("Start download, ean:").append(s).append(", downloadId:").append(l2).toString());
    }

    /**
     * Applies control value 0 or 1 to every unfinished download when no EAN is given. With an EAN
     * it also accepts 2, which marks that EAN's unfinished row deleted.
     */
    private void handleDownloadControl(Intent intent)
    {
        ContentValues contentvalues = new ContentValues();
        int i = intent.getIntExtra("com.bn.nook.download.EXTRA_CONTROL", -1);
        if (i == -1)
        {
            Log.d("DownloadAdminService", "handleDownloadControl, can't process without control value.");
            return;
        }
        String s = intent.getStringExtra("com.bn.nook.download.ean");
        int j;
        if (TextUtils.isEmpty(s))
        {
            if (i == 0)
            {
                contentvalues.put("control", Integer.valueOf(0));
            } else
            {
                if (i != 1)
                {
                    Log.d("DownloadAdminService", "handleDownloadControl, can't process without ean value.");
                    return;
                }
                contentvalues.put("control", Integer.valueOf(1));
            }
            j = getContentResolver().update(DownloadsContract.myDownloadsUri, contentvalues, "status < ?", new String[] {
                "200"
            });
            Log.d("DownloadAdminService", (new StringBuilder()).append("DownloadControl - Update #:").append(j).append(", ").append(i).toString());
            return;
        }
        if (i == 0)
        {
            contentvalues.put("control", Integer.valueOf(0));
        } else
        if (i == 1)
        {
            contentvalues.put("control", Integer.valueOf(1));
        } else
        if (i == 2)
        {
            contentvalues.put("deleted", Integer.valueOf(1));
            removeDownloadingEan(s);
        }
        j = getContentResolver().update(DownloadsContract.myDownloadsUri, contentvalues, "title =? AND status < ?", new String[] {
            BookFileNames.withEpubExtension(s), "200"
        });
        if (i == 2)
        {
            removeDownloadingEan(s);
        }
        Log.d("DownloadAdminService", (new StringBuilder()).append("DownloadControl - Update #:").append(j).append(", ").append(s).append(", ").append(i).toString());
    }

    /**
     * Acts on a finished download according to its type code in notificationextras. It always
     * returns the EAN so the caller can drop it from the in-flight list, even on failure.
     */
    private String handleDownloadCompleted(Intent intent)
    {
        try
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: ").append(intent).toString());
            String s = intent.getStringExtra("com.bn.nook.download.downloaded_file_path");
            String s1 = intent.getStringExtra("com.bn.nook.download.req_base_url");
            int s2 = intent.getIntExtra("com.bn.nook.download.downloading_status", 0);
            String s3 = intent.getStringExtra("notificationextras");
            String s4 = intent.getStringExtra("com.bn.nook.download.downloaded_ean");
            String s5 = intent.getStringExtra("com.bn.nook.download.category");
            int i = intent.getIntExtra("com.bn.nook.download.destination", 10);
            String s7 = intent.getStringExtra("com.bn.nook.download.content_md5");
            CrashTracker.leaveBreadcrumb((new StringBuilder()).append("Handle download completed:").append(s4).toString());
            // Only status 200 counts as success. Any other status goes to the failure branch at
            // the end.
            if (s2 == 200)
            {
                Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: downloadedFilePath = ").append(s).toString());
                Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: reqUri = ").append(s1).toString());
                if (TextUtils.isEmpty(s))
                {
                    failDownloadWithMessage(s4, -1104, "handleDownloadCompleted: Get null downloaded path!", null, null, s5);
                    return s4;
                }
                File file = new File(s);
                Log.d("DownloadAdminService", "handleDownloadCompleted: Checking if file is of size 0 or not...");
                if (file.exists() && file.length() == 0L)
                {
                    failDownloadWithMessage(s4, -1105, "handleDownloadCompleted: Zero file size after downloaded!", s, null, s5);
                    file.delete();
                    return s4;
                }
                if (s4 != null)
                {
                    String as2[] = {
                        s4
                    };
                    getContentResolver().delete(DownloadsContract.userTriggerInfoUri, "ean=?", as2);
                }
                // For type 3 the same intent is forwarded to StallerService, so all of its
                // original extras travel with it.
                if ("3".equals(s3))
                {
                    Intent intent1 = new Intent("com.bn.nook.download.DOWNLOAD_COMPLETED");
                    intent1.putExtra("com.bn.nook.download.downloaded_ean", s4);
                    intent1.putExtra("com.bn.nook.download.req_product_type", 4);
                    intent1.setPackage(AppPackages.MAIN);
                    IntentUtils.sendBroadcast(this, intent1);
                    intent.setClass(this, StallerService.class);
                    intent.putExtra("APP FILE PATH", s);
                    intent.putExtra("DOWNLOADED VS INSTALLED", 0);
                    intent.putExtra("com.bn.nook.download.ean", s4);
                    StallerService.enqueueWork(NookApplication.getContext(), intent);
                } else
                if ("4".equals(s3))
                {
                    FileOutputStream fileoutputstream = null;
                    try
                    {
                        String s12 = NookApplication.getMainFilePath();
                        StringBuilder stringbuilder2 = new StringBuilder(s12);
                        broadcastExtracting(s4, s, s5);
                        stringbuilder2.append("/B&N Downloads/Magazines/").append(s4);
                        if (s.contains("adaptivestoragesupport"))
                        {
                            postToast(getString(StringResources.adoptive_storage_not_eligible));
                        }
                        Log.x("DownloadAdminService", "WW: Before unzipping...");
                        long l = System.currentTimeMillis();
                        String s13 = stringbuilder2.toString();
                        String s14 = DownloadUtility.extractFolioBook(s, s13, false);
                        Log.x("DownloadAdminService", (new StringBuilder()).append("WW: Unzipping time = ").append(System.currentTimeMillis() - l).append(" ms").toString());
                        Log.d("DownloadAdminService", (new StringBuilder()).append("WW: Result of unzipping = ").append(s14).toString());
                        if (TextUtils.isEmpty(s14))
                        {
                            failDownload(s4, -1001, s, null, s5);
                        } else
                        {
                            // The empty .nomedia file keeps the Android media scanner from
                            // indexing the extracted folder.
                            String s15 = (new StringBuilder()).append(s14).append("/.nomedia").toString();
                            fileoutputstream = new FileOutputStream(s15);
                            processPostDownload(new DownloadBookInfo(s4, s14, s5, s3, s7, null));
                        }
                    }
                    catch (IOException ioexception)
                    {
                        String s16 = (new StringBuilder()).append("handleDownloadCompleted: Error in handling WW contents: ").append(ioexception.toString()).toString();
                        Log.bugReport(NookApplication.getContext(), "DownloadAdminService", s16);
                        Log.e("DownloadAdminService", s16);
                        failDownloadWithMessage(s4, -1001, ioexception.toString(), s, null, s5);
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
                if ("1".equals(s3) || "9".equals(s3))
                {
                    try
                    {
                        Vector<String> vector = ReaderUtils.getRecentFiles(this);
                        String s8 = LicensePrefs.getLicense(this, s4);
                        boolean isPdf = s.toLowerCase().endsWith("pdf");
                        // The hashes worked out here go in fileMD5/licenseFileMD5/keyMD5, the cloud's in the injection ones.
                        FeedbackReport feedbackreport = new FeedbackReport(vector, "", "", "", LicensePrefs.getFileMd5(NookApplication.getContext(), s4), LicensePrefs.getLicenseMd5(NookApplication.getContext(), s4), LicensePrefs.getKeyMd5(NookApplication.getContext(), s4), LicensePrefs.getFileVersion(NookApplication.getContext(), s4));
                        if (s8 != null && s8.length() > 0)
                        {
                            feedbackreport.licenseFileMD5 = NookSystemUtils.computeMd5(s8.getBytes());
                            if (feedbackreport.licenseFileMD5 == null)
                            {
                                Log.bugReport(NookApplication.getContext(), "DownloadAdminService", (new StringBuilder()).append("Got license, but fail to generate L-MD5, ean:").append(s4).toString());
                            }
                            feedbackreport.keyMD5 = getDRMKeyHash(s8, vector);
                            if (feedbackreport.keyMD5 == null)
                            {
                                Log.bugReport(NookApplication.getContext(), "DownloadAdminService", (new StringBuilder()).append("Fail to generate K-MD5, ean:").append(s4).append("\n").append(s8).toString());
                            }
                            if (!TextUtils.isEmpty(s))
                            {
                                feedbackreport.fileMD5 = NookSystemUtils.computeFileMd5(s);
                                broadcastExtracting(s4, s, s5);
                                String s9 = LaunchUtils.getExternalStoragePath(this);
                                CrashTracker.beginUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_INJECT_LICENSE.toString());
                                // Set once the license has been written into the ePub archive itself
                                boolean flag = false;
                                // Non-PDF books first get the license written into the zip itself.
                                // The RMSDK path below is only the fallback.
                                if (!isPdf)
                                {
                                    try
                                    {
                                        String s10 = DownloadUtility.appendLicenseToZip(s, s8.getBytes(), BookFileNames.withEpubExtension(s4));
                                        if ((new File(s10)).renameTo(new File(s)))
                                        {
                                            Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: Processed File path: ").append(s).toString());
                                            flag = true;
                                        } else
                                        {
                                            Log.e("DownloadAdminService", "handleDownloadCompleted: Rename zip FAILED!");
                                        }
                                    }
                                    catch (IOException ioexception2)
                                    {
                                        String s23 = (new StringBuilder()).append("handleDownloadCompleted: IOException when appending license to the ePub book, ean: ").append(s4).append(", e = ").append(ioexception2).toString();
                                        Log.bugReport(NookApplication.getContext(), "DownloadAdminService", s23);
                                        Log.e("DownloadAdminService", s23);
                                    }
                                    if (!flag)
                                    {
                                        Log.w("DownloadAdminService", "handleDownloadCompleted: Inject license by Zip IO failed!");
                                    }
                                }
                                if (!flag)
                                {
                                    if (!TextUtils.isEmpty(s9))
                                    {
                                        s.contains(s9);
                                    }
                                    String s11 = "application/epub+zip";
                                    if (isPdf)
                                    {
                                        s11 = "application/pdf";
                                    }
                                    int j = DownloadUtility.setRMSDKLicense(this, s, s11, s8, vector);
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
                                        // Only -1102 is passed through. Any other RMSDK failure
                                        // becomes -1103, so both land in the retry set of
                                        // broadcastFailedDownload.
                                        if (j == -1102)
                                        {
                                            k = j;
                                        } else
                                        {
                                            k = -1103;
                                        }
                                        String s20 = getString(StringResources.feedback_category_problems_data_fileVersion, new Object[] {
                                            FileUtils2.getVersionString(FileUtils2.getFileName(s))
                                        });
                                        String s21 = (new StringBuilder()).append(s20).append("\n").append(feedbackreport).toString();
                                        failDownloadWithMessage(s4, k, s21, s, null, s5);
                                        CrashTracker.failUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_INJECT_LICENSE.toString());
                                        return s4;
                                    }
                                }
                                CrashTracker.endUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_INJECT_LICENSE.toString());
                                boolean flag3 = i == 14;
                                String s18 = null;
                                // The book is moved to the external book path when it is not
                                // already there and the SD card setting is on, or when destination
                                // is 14. Destination 11 never moves.
                                if (i != 11 && !s.contains(s9) && (LaunchUtils.isSdCardEnabled(this) || flag3))
                                {
                                    Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: extPath = ").append(s9).toString());
                                    if (!TextUtils.isEmpty(s9))
                                    {
                                        File file2 = new File(s9);
                                        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: exists? ").append(file2.exists()).append(", isDirectory? ").append(file2.isDirectory()).append(", canWrite? ").append(file2.canWrite()).toString());
                                        if (file2.exists() && file2.isDirectory() && file2.canWrite())
                                        {
                                            String s19 = FileUtils2.getFileName(s);
                                            File file5 = new File(s);
                                            File file3 = new File((new StringBuilder()).append(file2).append("/").append(s19).toString());
                                            boolean flag2;
                                            try
                                            {
                                                // The move is copy then delete. The original is
                                                // removed only after a successful copy, so a failed
                                                // copy leaves the book where it was.
                                                FileUtils2.copyFile(file5, file3);
                                                flag2 = true;
                                            }
                                            catch (IOException ioexception3)
                                            {
                                                Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: ").append(ioexception3.toString()).toString());
                                                flag2 = false;
                                            }
                                            Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: fileName = ").append(s19).append(", SD card path = ").append(file3.getAbsolutePath()).append(", copied = ").append(flag2).toString());
                                            if (flag2)
                                            {
                                                s18 = file3.getAbsolutePath();
                                                file5.delete();
                                            } else
                                            {
                                                Log.e("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: Move to SD failed to '").append(file3.getAbsolutePath()).append("'").toString());
                                            }
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(s18))
                                {
                                    ContentValues contentvalues = new ContentValues();
                                    contentvalues.put("_data", s18);
                                    // Download rows still hold the old path, so they are repointed
                                    // at the copy before s switches to it.
                                    int k = getContentResolver().update(DownloadsContract.allDownloadsUri, contentvalues, "_data = ?", new String[] {
                                        s
                                    });
                                    Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: # of rows updated with path in Download DB = ").append(k).toString());
                                    s = s18;
                                }
                                // Checks run in this order: file MD5 (codes 1, 10, 2), then
                                // license MD5 (3), then DRM key MD5 (4). The first mismatch
                                // decides the reported code.
                                verifyMd5(s7, feedbackreport, s);
                                if (TextUtils.isEmpty(feedbackreport.injectionLicenseMD5))
                                {
                                    Log.d("DownloadAdminService", (new StringBuilder()).append("EMPTY License MD5 from Cloud, Calculated License-MD5: ").append(feedbackreport.licenseFileMD5).toString());
                                } else
                                if (!feedbackreport.injectionLicenseMD5.equals(feedbackreport.licenseFileMD5))
                                {
                                    throw new DownloadMismatchException(s7, 3, feedbackreport, s);
                                }
                                if (!TextUtils.isEmpty(feedbackreport.injectionDrmKeyMD5))
                                {
                                    if (!feedbackreport.injectionDrmKeyMD5.equals(feedbackreport.keyMD5))
                                    {
                                        throw new DownloadMismatchException(s7, 4, feedbackreport, s);
                                    }
                                } else
                                {
                                    Log.d("DownloadAdminService", (new StringBuilder()).append("EMPTY DRM Key MD5 from Cloud, calculated DrmKey-MD5: ").append(feedbackreport.keyMD5).toString());
                                }
                            }
                        } else
                        if (!TextUtils.isEmpty(s))
                        {
                            feedbackreport.fileMD5 = NookSystemUtils.computeFileMd5(s);
                            verifyMd5(s7, feedbackreport, s);
                        }
                        // The newspaper rename happens after all MD5 checks, so the checks run on
                        // the file at its original name.
                        if ("9".equals(s3))
                        {
                            String s22 = buildEnhancedPath(s);
                            if (s22 == null)
                            {
                                Log.d("DownloadAdminService", "Returned value is null, rename might not be required");
                            } else
                            if (!(new File(s)).renameTo(new File(s22)))
                            {
                                Log.d("DownloadAdminService", "Error in renaming newspaper epub!!!!!!");
                            } else
                            {
                                Log.d("DownloadAdminService", (new StringBuilder()).append("Renamed Newspaper File path :").append(s22).toString());
                                s = s22;
                            }
                        }
                        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: fileMD5=").append(feedbackreport.injectionFileMD5).append(" calculatedFileMD5=").append(feedbackreport.fileMD5).toString());
                        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: licenseMD5=").append(feedbackreport.injectionLicenseMD5).append(" calculatedLicenseMD5=").append(feedbackreport.licenseFileMD5).toString());
                        Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: keyMD5=").append(feedbackreport.injectionDrmKeyMD5).append(" calculatedKeyMD5=").append(feedbackreport.keyMD5).toString());
                        DownloadBookInfo downloadbookinfo = new DownloadBookInfo(s4, s, s5, s3, s7, feedbackreport);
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
                        Log.e("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: ").append(downloadmismatchexception.toString()).toString());
                        failDownloadWithMessage(s4, downloadmismatchexception.getErrorCode(), downloadmismatchexception.toString(), s, null, s5);
                    }
                    catch (Throwable throwable)
                    {
                        // On any unexpected error the file is deleted, except when the file itself
                        // was not found.
                        if (!(throwable instanceof FileNotFoundException))
                        {
                            FileUtils2.deletePath(s);
                        }
                        Log.bugReport(NookApplication.getContext(), "DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: ").append(Log.getStackTraceString(throwable)).toString());
                        Log.e("DownloadAdminService", "handleDownloadCompleted", throwable);
                        failDownloadWithMessage(s4, -1001, throwable.toString(), s, null, s5);
                    }
                    finally
                    {
                        // Cached license and hash prefs for this EAN are dropped whatever the
                        // outcome, so a later attempt cannot reuse them.
                        LicensePrefs.removeLicense(this, s4);
                        LicensePrefs.removeFileMd5(this, s4);
                        LicensePrefs.removeLicenseMd5(this, s4);
                        LicensePrefs.removeKeyMd5(this, s4);
                        LicensePrefs.removeFileVersion(this, s4);
                    }
                } else
                if ("5".equals(s3) || "6".equals(s3) || "7".equals(s3))
                {
                    String s23 = NookApplication.getMainFilePath();
                    StringBuilder stringbuilder1 = (new StringBuilder(s23)).append(BookFileNames.defaultDir).append(s4);
                    String s24 = stringbuilder1.toString();
                    String s25 = DownloadUtility.extractFolioBook(s, s24, true);
                    Log.d("DownloadAdminService", (new StringBuilder()).append("Result of Cloud asset(").append(s3).append(") unzip :").append(s25).toString());
                    String s26 = NookSystemUtils.computeFileMd5(BookFiles.getBookPath(s4));
                    Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: calculatedFileMD5 = ").append(s26).toString());
                    // A failed extraction of a cloud asset is only logged. No failure is broadcast
                    // and post-processing is skipped.
                    if (s25 != null)
                    {
                        processPostDownload(new DownloadBookInfo(s4, s25, s5, s3, s7, null));
                    }
                } else
                if ("10".equals(s3))
                {
                    // For an OTA package the download row itself, named by the intent data URI, is
                    // deleted before the result is broadcast.
                    Uri uri = intent.getData();
                    getContentResolver().delete(uri, null, null);
                    Intent intent3 = new Intent("com.bn.nook.action.OTA_DL_COMPLETE");
                    Log.d("DownloadAdminService", (new StringBuilder()).append("handleDownloadCompleted: Download OTA package: ").append(s).toString());
                    intent3.putExtra("com.bn.nook.extra.OTA_DL_RESULT", true);
                    intent3.putExtra("com.bn.nook.extra.OTA_DL_PATH", s);
                    IntentUtils.sendBroadcast(this, intent3);
                }
            } else
            {
                String s21 = (new StringBuilder()).append("handleDownloadCompleted: Failed. type: ").append(s3).append(", status:").append(s2).toString();
                Log.d("DownloadAdminService", s21);
                Log.bugReport(NookApplication.getContext(), "DownloadAdminService", s21);
                // Types 6 and 7 report nothing on failure. Only type 3 omits the request URL.
                if ("1".equals(s3) || "4".equals(s3) || "9".equals(s3) || "5".equals(s3))
                {
                    failDownload(s4, s2, s, s1, s5);
                } else
                if ("3".equals(s3))
                {
                    failDownload(s4, s2, s, null, s5);
                } else
                if ("10".equals(s3))
                {
                    Intent intent2 = new Intent("com.bn.nook.action.OTA_DL_COMPLETE");
                    intent2.putExtra("com.bn.nook.extra.OTA_DL_RESULT", false);
                    IntentUtils.sendBroadcast(this, intent2);
                }
            }
            return s4;
        }
        catch (Throwable throwable1)
        {
            throw rethrowUnchecked(throwable1);
        }
    }

    /**
     * True when any provider row titled "<ean>.epub" has a completed status.
     */
    private boolean isDownloadFinished(String s)
    {
        String as[] = {
            "status"
        };
        Cursor cursor = getContentResolver().query(DownloadsContract.myDownloadsUri, as, "title= ?", new String[] {
            BookFileNames.withEpubExtension(s)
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
        // Duration 0 is Toast.LENGTH_SHORT.
        SafeToast.makeText(getApplicationContext(), charsequence, 0).show();
    }

    /**
     * Stores one request header as a column. For example, slot 4 with "BN-Item-ID" and "0" sets
     * http_header_4 to "BN-Item-ID: 0".
     */
    private static void putHttpHeader(ContentValues contentvalues, int i, String s, String s1)
    {
        String s2 = (new StringBuilder()).append(s).append(": ").append(s1).toString();
        contentvalues.put((new StringBuilder()).append("http_header_").append(i).toString(), s2);
    }

    /**
     * Records a finished download in the products and extra-info tables, clears its retry state,
     * and announces completion.
     */
    public static void processPostDownload(DownloadBookInfo downloadbookinfo)
    {
        String s = downloadbookinfo.ean;
        String s1 = downloadbookinfo.path;
        String s2 = downloadbookinfo.category;
        String s3 = downloadbookinfo.type;
        String s4 = downloadbookinfo.contentMd5;
        FeedbackReport feedbackreport = downloadbookinfo.feedbackReport;
        Context context = NookApplication.getContext();
        if (s1 != null)
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("bookEan: ").append(s).append(", bookPath: ").append(s1).append(", length: ").append((new File(s1)).length()).toString());
        } else
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("bookEan: ").append(s).append(", bookPath: ").append(s1).append(", length: 0").toString());
        }
        CrashTracker.leaveBreadcrumb((new StringBuilder()).append("processPostDownload:").append(s).toString());
        CrashTracker.beginUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_POST_PROCESSOR.toString());
        Log.d("DownloadAdminService", (new StringBuilder()).append("processPostDownload: Download (").append(s3).append(", ").append(s).append(", ").append(s2).append(") - ").append(s1).toString());
        if ("deferredSignIn".equalsIgnoreCase(s2))
        {
            Intent intent = new Intent("com.bn.nook.intent.SAMPLE_DOWNLOAD_COMPLETED");
            intent.putExtra("com.bn.nook.intent.FILE_PATH", s1);
            intent.putExtra("com.bn.nook.download.downloaded_ean", s);
            IntentUtils.sendBroadcast(context, intent);
        }
        if (!TextUtils.isEmpty(s))
        {
            LocalyticsUtils.removeNumberOfRetries(context, s);
        }
        // A successful download clears the one-retry mark, so a later failure can retry again.
        retriedEans.remove(s);
        Cursor cursor;
        int i;
        if (("5".equals(s3) || "6".equals(s3) || "7".equals(s3)) && (cursor = context.getContentResolver().query(ProductUris.PRODUCTS_URI, new String[] {
            "appVersionCode"
        }, "ean = ?", new String[] {
            s
        }, null)) != null)
        {
            i = -1;
            // If several product rows match, the last row's version code is used.
            while (cursor.moveToNext())
            {
                i = cursor.getInt(0);
                Log.d("DownloadAdminService", (new StringBuilder()).append("processPostDownload: GpbAppVersionCode: ").append(i).toString());
            }
            cursor.close();
        } else
        {
            i = -1;
        }
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("_data", s1);
        contentvalues.put("fileDownloadTime", Long.valueOf(System.currentTimeMillis()));
        if (feedbackreport != null)
        {
            contentvalues.put("fileVersion", feedbackreport.fileVersion);
        }
        if (i != -1)
        {
            contentvalues.put("installedVersionCode", Integer.valueOf(i));
        }
        int j = context.getContentResolver().update(ProductUris.PRODUCTS_URI, contentvalues, "ean=?", new String[] {
            s
        });
        Log.d("DownloadAdminService", (new StringBuilder()).append("processPostDownload: No. of rows updated for ").append(s).append(": ").append(j).toString());
        if (j <= 0)
        {
            Log.e("DownloadAdminService", (new StringBuilder()).append("processPostDownload: Can't find ").append(s).append(" in database").toString());
        }
        ContentValues contentvalues1 = new ContentValues();
        if (!TextUtils.isEmpty(s4))
        {
            contentvalues1.put("serverContentMD5", s4);
        }
        if (feedbackreport != null)
        {
            if (!TextUtils.isEmpty(feedbackreport.fileMD5))
            {
                contentvalues1.put("fileMd5", feedbackreport.fileMD5);
            } else
            if (!TextUtils.isEmpty(s1))
            {
                contentvalues1.put("fileMd5", NookSystemUtils.computeFileMd5(s1));
            }
            if (!TextUtils.isEmpty(feedbackreport.licenseFileMD5))
            {
                contentvalues1.put("licenseMD5", feedbackreport.licenseFileMD5);
            }
            if (!TextUtils.isEmpty(feedbackreport.keyMD5))
            {
                contentvalues1.put("keyMD5", feedbackreport.keyMD5);
            }
            if (!TextUtils.isEmpty(feedbackreport.injectionFileMD5))
            {
                contentvalues1.put("injectionFileMD5", feedbackreport.injectionFileMD5);
            }
            if (!TextUtils.isEmpty(feedbackreport.injectionLicenseMD5))
            {
                contentvalues1.put("injectionLicenseMD5", feedbackreport.injectionLicenseMD5);
            }
            if (!TextUtils.isEmpty(feedbackreport.injectionDrmKeyMD5))
            {
                contentvalues1.put("injectionDrmKeyMD5", feedbackreport.injectionDrmKeyMD5);
            }
        }
        // Works as an upsert. The row is inserted with its EAN only when the update matched
        // nothing, and nothing is written when there are no values.
        if (contentvalues1.size() > 0 && context.getContentResolver().update(ProductExtraInfoUris.buildUri(), contentvalues1, "ean=?", new String[] {
            s
        }) == 0)
        {
            contentvalues1.put("ean", s);
            if (context.getContentResolver().insert(ProductExtraInfoUris.buildUri(), contentvalues1) == null)
            {
                Log.d("DownloadAdminService", (new StringBuilder()).append("Failed to insert extra book hash info, ean:").append(s).toString());
            }
        }
        // Type 6 assets are scanned in place (a media-mounted broadcast for their folder) instead of
        // broadcasting DOWNLOAD_COMPLETED.
        if ("6".equals(s3))
        {
            DownloadUtility.notifyMediaMounted(context, "/data/cloud_assets/books/");
        } else
        {
            Intent intent1 = new Intent("com.bn.nook.download.DOWNLOAD_COMPLETED");
            intent1.putExtra("com.bn.nook.download.downloaded_file_path", s1);
            intent1.putExtra("com.bn.nook.download.downloaded_ean", s);
            intent1.putExtra("com.bn.nook.download.category", s2);
            intent1.setPackage(AppPackages.MAIN);
            if ("5".equals(s3))
            {
                intent1.putExtra("com.bn.nook.download.req_media_type", "DICT");
            }
            IntentUtils.sendBroadcast(context, intent1);
        }
        CrashTracker.endUserflow(CrashTracker.DownloadStep.DOWNLOAD_OPERATION_POST_PROCESSOR.toString());
    }

    private void removeDownloadingEan(String s)
    {
        List list = downloadingEans;
        if (list != null && s != null)
        {
            boolean flag = list.remove(s);
            Log.d("DownloadAdminService", (new StringBuilder()).append("cleanupDownloadingMap: Remove ean: ").append(s).append(" success? ").append(flag).toString());
        }
    }

    /**
     * Checks the computed file MD5 against the ingestion MD5 in the report and then against the
     * server content MD5 s. An empty expected value skips that check.
     */
    private void verifyMd5(String s, FeedbackReport feedbackreport, String s1)
        throws DownloadMismatchException
    {
        if (TextUtils.isEmpty(feedbackreport.injectionFileMD5))
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("EMPTY Ingestion MD5, downloadFile-MD5: ").append(feedbackreport.fileMD5).toString());
        } else
        if (!feedbackreport.injectionFileMD5.equals(feedbackreport.fileMD5))
        {
            // When both server values agree, the downloaded file itself differs and code 10 is
            // used, which qualifies for a retry. Otherwise code 1 is used.
            if (feedbackreport.injectionFileMD5.equals(s))
            {
                throw new DownloadMismatchException(s, 10, feedbackreport, s1);
            } else
            {
                throw new DownloadMismatchException(s, 1, feedbackreport, s1);
            }
        }
        if (TextUtils.isEmpty(s))
        {
            Log.d("DownloadAdminService", (new StringBuilder()).append("EMPTY Akamai MD5, downloadFile-MD5: ").append(feedbackreport.fileMD5).toString());
        } else
        if (!s.equals(feedbackreport.fileMD5))
        {
            throw new DownloadMismatchException(s, 2, feedbackreport, s1);
        }
    }

    public static void enqueueWork(Context context, Intent intent)
    {
        CrashTracker.leaveBreadcrumb("DownloadAdminService enqueueWork");
        // JobIntentService requires the same job id for every enqueue of one service class.
        JobIntentService.enqueueWork(context.getApplicationContext(), DownloadAdminService.class, 10000, intent);
    }

    /**
     * The intent extra selects the job: 0 is a new request, 6 a control change, 5 a completed
     * download. Other values are ignored.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        CrashTracker.leaveBreadcrumb("DownloadAdminService onHandleWork");
        int i = intent.getIntExtra("DOWNLOAD VS MEDIASCANNED", -1);
        if (i == 0)
        {
            handleDownload(intent);
        } else
        if (i == 6)
        {
            handleDownloadControl(intent);
        } else
        if (i == 5)
        {
            String s1 = handleDownloadCompleted(intent);
            // Removing the EAN here lets a later request for it be queued again.
            removeDownloadingEan(s1);
        }
    }

    void postToast(CharSequence charsequence)
    {
        // Toasts are posted through the handler so they show on the thread that created the
        // service.
        handler.post(() -> showToast(charsequence));
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
        throws T
    {
        // The cast is erased at run time, so the original throwable is thrown unchanged and can be
        // a checked exception.
        throw (T) throwable;
    }

    /**
     * EANs that have already used their one automatic retry. This list is shared by all instances.
     */
    private static List retriedEans = new ArrayList();
    private static int requestId = 1;
    /**
     * Synchronized list of EANs with an unfinished download. It stays null until the first request
     * is handled.
     */
    protected static List downloadingEans;

}
