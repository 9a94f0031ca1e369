/*
 * Background worker that drives app install and uninstall, choosing a branch by the int extra
 * "DOWNLOADED VS INSTALLED". Tag 0 extracts and parses a downloaded APK, records it in the static
 * pendingInstalls map under its ean and launches InstallationActivity. Tag 11 relaunches that
 * install from the map. Tag 3 opens the system uninstall screen. Tag 9 takes a package name from
 * the intent data, matches it to a pending entry, and then updates the downloads and product
 * providers, deletes the files, reports the result and drops the entry. Tag 10 clears the install
 * path after an uninstall and broadcasts completion. Tags 11 and 9 only find data when tag 0 ran
 * earlier in the same process.
 */
package com.bn.nook.downloads.admin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceWrapper;

import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.downloads.admin.ApkParser.ParsedPackage;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import downloads.DownloadsContract;
import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;
import app.entitlements.ProfileManager;

public class StallerService extends JobIntentServiceWrapper {

    /**
     * Maps ean to PendingInstall. It is filled by tag 0, read by tags 11 and 9, and cleared per
     * ean at the end of tag 9. It is a static field held only in memory, so entries do not survive
     * the process.
     */
    private static HashMap pendingInstalls = new HashMap();
    
    /**
     * Remembers, for one ean, the parsed package, the downloaded file it came from and the
     * extracted APK path. Tag 9 uses all three to find rows and delete files.
     */
    public class PendingInstall {
	PendingInstall(ParsedPackage pkg, String sourcePath,
		String apkPath) {
	    this.pkg = pkg;
	    this.sourcePath = sourcePath;
	    this.apkPath = apkPath;
	}
	public ParsedPackage pkg;
	public String sourcePath;
	public String apkPath;
	
    }
    
    /**
     * Installed-state snapshot taken from PackageManager. path is the installed APK's sourceDir
     * and is null if there is no application info.
     */
    private class ApkInfo {
	String path;
	public ApkInfo(String path, String versionName, int versionCode) {
	    this.path = path;
	    this.versionCode = versionCode;
	    this.versionName = versionName;
	}
	String versionName;
	int versionCode;
    }

    /**
     * Throws NameNotFoundException when the package is not installed, which makes tag 9 skip its
     * product updates.
     */
    private ApkInfo getApkInfo(String packageName)
	    throws PackageManager.NameNotFoundException {
	PackageInfo pkgInfo = getPackageManager().getPackageInfo(packageName,
		0);
	if (pkgInfo != null) {
	    String path = null;
	    if (pkgInfo.applicationInfo != null)
		path = pkgInfo.applicationInfo.sourceDir;
	    return new ApkInfo(path, pkgInfo.versionName, pkgInfo.versionCode);
	}
	return null;
    }
    
    /**
     * For example, "9781234" and "-2.5" match, but "1." and "abc" do not. Tag 9 deletes product
     * rows whose ean fails this test.
     */
    public static boolean isNumeric(String value)
    {
	return value.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }
	

    private void triggerInstall(String path) {
	Log.d("StallerService", "triggerInstall: " + path);
	final Intent i = new Intent(StallerService.this,
		InstallationActivity.class);
	i.setData(Uri.parse("file://" + path));
	// NEW_TASK is needed because the activity is started from a service context rather than from
	// an activity.
	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		| Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(i);
    }

    public static void enqueueWork(Context context, Intent paramIntent) {
	CrashTracker.leaveBreadcrumb("StallerService enqueueWork");
	// Work is always queued under the application context with the fixed job ID 40000.
	// JobIntentService expects one job ID for all work of a given service class.
	JobIntentService.enqueueWork(context.getApplicationContext(), StallerService.class, 40000, paramIntent);
    }
    
    private void markInstallationComplete(long parseId) {
	Log.d("StallerService", "updateInstallationComplete: " + parseId);
	Uri uri;
	uri = ContentUris.withAppendedId(DownloadsContract.myDownloadsUri,
		parseId);
	ContentValues values = new ContentValues();
	// Only the row whose _id equals parseId is updated. When tag 9 found no matching download,
	// parseId is 0 and the update targets the row with id 0.
	values.put("install_status", 1003);
	int cnt = getContentResolver().update(uri, values, null, null);
	Log.d("StallerService", "updateInstallationComplete: No. of rows are updated: " + cnt);
    }

    /**
     * Drops the first 8 characters, the length of a "package:" prefix. For example,
     * "package:com.example.app" gives "com.example.app".
     */
    String extractPackageName(String inputData) {
	return inputData.substring(8);
    }

    @Override
    protected void onHandleWork(Intent intent) {
	CrashTracker.leaveBreadcrumb("StallerService onHandleWork");
	// Tag 0 runs after a download completes. It needs both ean and file path, and without them it
	// returns quietly.
	if (intent.getIntExtra("DOWNLOADED VS INSTALLED", -1)
		 == 0) {
	    Log.d(
		    "StallerService",
		    "onHandleIntent: Installation Request direct from DOWNLOAD COMPLETED");
	    String appFilePath = intent.getStringExtra("APP FILE PATH");
	    String ean = intent.getStringExtra("com.bn.nook.download.ean");

	    if (TextUtils.isEmpty(ean) || TextUtils.isEmpty(appFilePath))
		return;

	    // The APK is located inside the downloaded file and parsed before any install is
	    // attempted, so that tag 9 can later match the installed package name.
	    final String apkPath = DownloadUtility.findApkInZip(this, appFilePath);
	    final ParsedPackage pkg = DownloadUtility.parseFileInfo(apkPath);

	    Log.d("StallerService", "onHandleIntent: ean = " + ean
		    + ", downloadedAppPath = "+ appFilePath
		    + ", apkPath = " + apkPath
		    + ", pkg = " + pkg);
		    
	    PendingInstall pendingInstall = new PendingInstall(pkg, appFilePath, apkPath);
	    // A repeated ean replaces its earlier entry, so only the latest download of an ean is
	    // remembered.
	    pendingInstalls.put(ean, pendingInstall);

	    triggerInstall(apkPath);

	} else if (intent.getIntExtra("DOWNLOADED VS INSTALLED", -1)
		 == 11) {

	    String ean = intent.getStringExtra("com.bn.nook.download.ean");

	    Log.d("StallerService",
		    "onHandleIntent: ACTION_INSTALLATION. ean = " + ean);
	    if (TextUtils.isEmpty(ean)) {
		Log.d("StallerService",
			"onHandleIntent: ACTION_INSTALLATION. Empty ean!");
		return;
	    }
	    // Tag 11 can only retry an install already recorded by tag 0. An unknown ean, or an entry
	    // without an APK path, is logged and ignored.
	    PendingInstall found = (PendingInstall) pendingInstalls.get(ean);
	    if (found == null || TextUtils.isEmpty(found.apkPath)) {
		Log.d("StallerService",
			"onHandleIntent: ACTION_INSTALLATION. Empty apkPath!");
		return;
	    }
	    Log.d("StallerService",
		    "onHandleIntent: ACTION_INSTALLATION. ean = " + ean
			    + " pkg = " + found.pkg);
	    triggerInstall(found.apkPath);
	} else if (intent.getIntExtra("DOWNLOADED VS INSTALLED", -1)
		 == 3) {
	    // Tag 3 starts the system uninstall UI with a package: URI. The result arrives later as
	    // tag 10.
	    String pkgName = intent.getStringExtra("pkg.uninstallation.name");
	    Log.d("StallerService", "onHandleIntent: Uninstalling "
		    + pkgName);
	    if (!TextUtils.isEmpty(pkgName)) {
		Intent intentNOOKStallerService = new Intent(
			"android.intent.action.DELETE");
		intentNOOKStallerService
			.setData(Uri.parse("package:" + pkgName));
		intentNOOKStallerService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentNOOKStallerService);
	    } else {
		Log.d("StallerService",
			"onHandleIntent: Cannot uninstall, package name is null!");
	    }
	} else if (intent.getIntExtra("DOWNLOADED VS INSTALLED", -1)
		 == 9) {
	    // Tag 9 handles a package that has been installed. The pending install is found by package
	    // name, because the intent data carries no ean.
	    final String uriData = intent.getData().toString();
	    final String packageName = extractPackageName(uriData);
	    String ean = null;
	    String sourcePath = null;
	    String pkgPath = null;
	    // Takes the first entry whose parsed package name matches. With no match, ean, sourcePath
	    // and pkgPath stay null for the rest of the branch.
	    for (Iterator it = pendingInstalls.entrySet().iterator(); it.hasNext();) {
		Map.Entry entry = (Map.Entry) it.next();
		PendingInstall pending = (PendingInstall) entry.getValue();
		if (packageName.equals(pending.pkg.packageName)) {
		    sourcePath = pending.sourcePath;
		    pkgPath = pending.apkPath;
		    ean = (String) entry.getKey();
		    break;
		}
	    }

	    Log.d("StallerService", "onHandleIntent: source path = " + sourcePath);
	    Log.d("StallerService", "onHandleIntent: package path = " + pkgPath);
	    Log.d("StallerService", "onHandleIntent: package name = " + packageName);
	    Log.d("StallerService", "onHandleIntent: ean = " + ean);
	    
	    // Finds the download row by its stored file path. String.valueOf turns a null path into
	    // the text "null".
	    Cursor cur = getContentResolver().query(
		    DownloadsContract.myDownloadsUri,
		    new String[] { "_id" },
		    "_data= ?", new String[] { String.valueOf(sourcePath) },
		    null);
	    
	    long parseId = 0;
	    // If several rows match, the last one read wins. parseId stays 0 when none match.
	    if (cur != null && cur.getCount() > 0) {
	    	while (cur.moveToNext()) {
	    	    parseId = cur.getLong(0);
	    	    Log.d("StallerService", "onHandleIntent: row ID = " + parseId);
	    	}
	    }
	    
	    try {
	    	if (cur != null)
	    	    cur.close();
	    	
	    	// If the package is not installed, the exception jumps to the catch, which skips every
	    	// provider update below. The file deletion, reporting and cleanup after the catch
	    	// still run.
	    	ApkInfo aInfo = getApkInfo(packageName);
	    	Log.d("StallerService", "onHandleIntent: path: " + aInfo.path);
	    	Log.d("StallerService", "onHandleIntent: VersionName: " + aInfo.versionName);
	    	Log.d("StallerService", "onHandleIntent: VesionCode: " + aInfo.versionCode);
	    	
	    	// Looks up product rows carrying this package name, then removes those whose ean is
	    	// not numeric.
	    	cur = getContentResolver().query(ProductUris.PRODUCTS_URI,
	    			new String[] { "ean" }, "packageName= ?",
	    			new String[] { packageName }, null);
	
	    	if (cur != null && cur.getCount() > 0) {
	    	    Log.d("StallerService", "onHandleIntent: App installed but try to delete entry: " + packageName + " APP_PACKAGE_NAME match for " + cur.getCount());
	    
	    	    String data;
	    	    while (cur.moveToNext()) {
	    		data = cur.getString(cur.getColumnIndex("ean"));
	    		boolean isNumeric = isNumeric(data);
	    		Log.d("StallerService", "onHandleIntent: data = " + data);
	    		
	    		if (!isNumeric) {
	    		    Log.d("StallerService", "onHandleIntent: delete this entry at data = " + data);
	    		    int nDeleted = getContentResolver().delete(ProductUris.PRODUCTS_URI, "ean= ?", new String[]{ data });
	    		    Log.d("StallerService", "onHandleIntent: No. of rows are deleted in Products: " + nDeleted);
	    		    // Entitlements for that ean are deleted only when a product row was actually
	    		    // removed, and only for the current profile's id.
	    		    if (nDeleted > 0) {
	    			nDeleted = getContentResolver().delete(ClientEntitlementUris.EXTERNAL_CONTENT_URI,
	    										    "ean= ? AND profileId= ? ", 
													    new String[]{ data, String.valueOf(ProfileManager.getCurrentProfileInfo2(getContentResolver()).getProfileId()) });
					Log.d("StallerService", "onHandleIntent: No. of rows are deleted in Entitlements: " + nDeleted);
	    		    }
	    		}
	    	    }
	    	} else {
	    	    Log.d("StallerService", "onHandleIntent: no race condition case for " + packageName);
	    	}
	    	
		    if (cur != null)
	    		cur.close();
	    
	    	String gpbAppVersionCode = null;
	    	// If several rows match, the last version code read wins. It stays null when the ean
	    	// has no row or is null.
	    	cur = getContentResolver().query(ProductUris.appVersionsUri,
	    			new String[] { "appVersionCode" }, "ean= ?",
	    			new String[] { String.valueOf(ean) }, null);
	
	    	ContentValues values;

	    	values = new ContentValues();

	    	if (cur != null) {
	    	    while (cur.moveToNext()) {
	    		gpbAppVersionCode = cur.getString(cur.getColumnIndex("appVersionCode"));
			
	    		Log.d("StallerService", "onHandleIntent: GPB App version code = " + gpbAppVersionCode);
	    	    }

	    	    cur.close();
	    	}
	    
	    	// The recorded installed state combines the path and version name from PackageManager
	    	// with the version code read from appVersionsUri, not with PackageManager's
	    	// versionCode.
	    	values.put("_data", aInfo.path);
	    	values.put("installedVersionString", aInfo.versionName);
	    	values.put("installedVersionCode", gpbAppVersionCode);
	    	values.put("packageName", packageName);
	
	    	int cnt = getContentResolver()
	    		.update(ProductUris.installStateUri,
	    			values,
	    			"ean = ?", new String[] { String.valueOf(ean) });
	    	Log.d("StallerService", "onHandleIntent: Installation. No. of rows updated: " + cnt);
	    } catch (PackageManager.NameNotFoundException e) {
		Log.d("StallerService", "onHandleIntent", e);
	    }

	    // Now the installation has been complete, we don't need those files any more
	    if (!TextUtils.isEmpty(pkgPath) && new File(pkgPath).delete())
		Log.d("StallerService", "onHandleIntent: File is deleted. " + pkgPath);
	    else
		Log.d("StallerService", "onHandleIntent: File cannot be deleted. " + pkgPath);

	    // Both the extracted APK and the downloaded source file are removed. Each delete is
	    // attempted only for a non-empty path, and a failure is just logged.
	    if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).delete())
		Log.d("StallerService", "onHandleIntent: APK is deleted. " + sourcePath);
	    else
		Log.d("StallerService", "onHandleIntent: APK cannot be deleted. " + sourcePath);

	    // Report the installation result
	    CloudHandler.reportInstallResult(this, ean, packageName, 1);

	    // Remove ean from ongoing ean list
	    if (ean != null && DownloadAdminService.downloadingEans != null) {
		// The log line also records the boolean result of removing the ean from
		// DownloadAdminService's in-progress list.
		Log.d("StallerService", "onHandleIntent: Ean removed: " + ean + ", " + DownloadAdminService.downloadingEans.remove(ean));
	    }

	    // The download row is marked as installed before the pending entry is dropped, so that a
	    // later tag 9 for the same package no longer matches it.
	    markInstallationComplete(parseId);
	    pendingInstalls.remove(ean);

	    // notify providers
	    getApplicationContext().getContentResolver().notifyChange(ProductUris.PRODUCTS_URI, null);
	    // Observers of both providers are notified after all writes, so they reload once the
	    // deletions and updates are in place.
	    getApplicationContext().getContentResolver().notifyChange(ClientEntitlementUris.EXTERNAL_CONTENT_URI, null);
	
	} else if (intent.getIntExtra("DOWNLOADED VS INSTALLED", -1)
		 == 10) {
	    // Tag 10 runs after a package has been fully removed. It clears the stored install path
	    // for every product row with that package name.
	    Log.d("StallerService",
		    "onHandleIntent: Application Uninstalltion fininshed...Now check what's the result");

	    final String uriData = intent.getData().toString();
	    final String packageName = extractPackageName(uriData);

	    Log.d("StallerService",
		    "onHandleIntent: Uninstalled Package: " + packageName);
	    Log.d("StallerService",
		    "onHandleIntent: Uninstalltion successfull!");

	    ContentValues values = new ContentValues();
	    // The null is cast to String so that the put(String, String) overload is chosen.
	    values.put("_data", (String) null);

	    CrashTracker.leaveBreadcrumb("ACTION_PACKAGE_FULLY_REMOVED Package: " + packageName);
	    int cnt = getContentResolver()
		    .update(ProductUris.installStateUri,
			    values,
			    "packageName = ?", new String[] { packageName });
	    Log.d("StallerService", "onHandleIntent: Uninstalltion. No. of rows updated: " + cnt);
	    
	    // Listeners get the package name and result code 2, sent through
	    // IntentUtils.sendBroadcast.
	    Intent notifyUninstall = new Intent("com.bn.nook.app_uninstall_COMPLETED");
	    notifyUninstall.putExtra("pkg.uninstallation.name", packageName);
	    notifyUninstall.putExtra("com.bn.stallation_RESULT_CODE",
		    2);
		
	    IntentUtils.sendBroadcast(this, notifyUninstall);

	    // notify providers
	    getApplicationContext().getContentResolver().notifyChange(ProductUris.PRODUCTS_URI, null);
	    getApplicationContext().getContentResolver().notifyChange(ClientEntitlementUris.EXTERNAL_CONTENT_URI, null);
	}
    }
}
