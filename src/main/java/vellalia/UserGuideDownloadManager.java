/*
 * Keeps local copies of the user guide and the quick start guide current against a remote
 * manifest. For each guide the device supports that is still INITIAL, run starts a manifest
 * download; the manifest callback resolves that guide's URL and version, then downloads the
 * payload, rebroadcasts an existing file's path when it is not yet in the documents provider, or
 * marks it up to date. A finished payload download stores the version in shared preferences and
 * broadcasts the file path. Per-guide progress lives in the stages map, written from the download
 * callbacks.
 */
package vellalia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore.MediaColumns;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LegalTerm;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumMap;

import org.json.JSONException;
import org.json.JSONObject;

import entitlement.DocUris;

import app.cloud2.DownloadUtils;

import storage.AppFolder;

/**
 * This is responsible for :
 * - Resolving file URI
 * - Downloading both json and payload file if necessary and post a broadcast (once done)
 */
public class UserGuideDownloadManager {
    // ---------------------------------------------------------------------------------------------
    // Constants:
    private static final String TAG = "UserGuideDownloadManager";
    // ---------------------------------------------------------------------------------------------
    private Context context;
    /**
     * Maps each GuideType to its DownloadStage; created on the first run and kept for the
     * instance, so a guide starts again only while its stage is INITIAL, which nothing sets back.
     */
    private EnumMap stages;

    // ---------------------------------------------------------------------------------------------
    // Constructor

    public UserGuideDownloadManager(Context context) {
        this.context = context;
    }

    private void downloadJsonFile(final GuideType guideType) {
        Log.d(TAG, "downloadJsonFile: " + guideType);
        // Each guide fetches the whole manifest on its own and reads only its own entry.
        DownloadUtils.JsonDownloadTask jsDownloadTask = new DownloadUtils.JsonDownloadTask(TAG, DeviceUtils.buildRemoteDocumentManifestUrl(context)) {
            @Override
            protected void onResult(JSONObject json) {
                try {
                    // Compare the version, if needed, download, and broadcast the local file

                    GuideInfo guideInfo = processJsonObject(json, guideType);
                    // Downloads when the file is missing or its stored version differs from the
                    // manifest's; e.g. stored 3 with manifest 4, or no stored version at all, both
                    // download.
                    boolean needsDownload = !guideInfo.fileExists() || !guideInfo.isLocalVersionUpToDate();
                    // The provider check matters only when no download is needed: a current file
                    // missing from the documents provider has its path broadcast again.
                    boolean pushToList = !isPayloadPresent(guideInfo);
                    if(needsDownload) {
                        stages.put(guideType, DownloadStage.DOWNLOADING_PAYLOAD);

                        // and download
                        downloadPayloadFile(guideInfo);
                    } else if(pushToList) {
                        // Broadcast the path of the guide file
                        Intent intent = new Intent("com.bn.nook.intent.GUIDE_DOWNLOAD_COMPLETED");
                        intent.putExtra("com.bn.nook.intent.FILE_PATH", GuideType.localFileOf(guideInfo.type).getAbsolutePath());
                        IntentUtils.sendBroadcast(context, intent);
                    } else {
                        stages.put(guideType, DownloadStage.DONE__UP_TO_DATE);
                    }
                } catch(JSONException ex) {
                    // Raised by processJsonObject when the guide's entry or its url or version key
                    // is missing.
                    stages.put(guideType, DownloadStage.DONE__FAILURE_JASON_PROCESSING);
                    Log.d(TAG, "downloadPayloadFile.main_resolutionSuccess", ex);
                }
            }

            @Override
            protected void onError(Exception ex) {
                stages.put(guideType, DownloadStage.DONE__FAILURE_JASON_DOWNLOAD);
                Log.d(TAG, "downloadJsonFile.main_resolutionException", ex);
            }
        };

        jsDownloadTask.execute();
    }

    /**
     * Moves the stage to DONE__UP_TO_DATE or to a payload failure; the version is saved only on
     * success, so a failed download keeps the old stored version and the next manifest check
     * downloads again.
     */
    private void downloadPayloadFile(final GuideInfo guideInfo) {
        try {
            URL url = guideInfo.buildUrl();
            // The download writes to the same local file that fileExists checks and the broadcast
            // names.
            DownloadUtils.FileDownloadTask fileDownloadTask = new DownloadUtils.FileDownloadTask(TAG, url, GuideType.localFileOf(guideInfo.type)) {
                @Override
                protected void onResult(File destinationFile) {
                    guideInfo.saveLocalVersion();

                    stages.put(guideInfo.type, DownloadStage.DONE__UP_TO_DATE);
                    Log.d(TAG, "downloadPayloadFile.main_resolutionSuccess: " + guideInfo);

                    // Broadcast the path of the downloaded file
                    Intent intent = new Intent("com.bn.nook.intent.GUIDE_DOWNLOAD_COMPLETED");
                    intent.putExtra("com.bn.nook.intent.FILE_PATH", destinationFile.getAbsolutePath());
                    IntentUtils.sendBroadcast(context, intent);
                }

                @Override
                protected void onError(Exception ex) {
                    stages.put(guideInfo.type, DownloadStage.DONE__FAILURE_PAYLOAD_DOWNLOAD);
                    Log.d(TAG, "downloadPayloadFile.main_resolutionException: " + guideInfo.type + ": " + ex.getMessage());
                }
            };

            fileDownloadTask.execute();
        } catch(MalformedURLException ex) {
            // A bad resolved URL fails before any network request is made.
            stages.put(guideInfo.type, DownloadStage.DONE__FAILURE_PAYLOAD_DOWNLOAD_URL);
            Log.d(TAG, "downloadPayloadFile.main_resolutionSuccess", ex);
        }
    }

    /**
     * Looks for a DocUris row whose DATA column equals the guide's absolute path; a null cursor
     * counts as absent, and the cursor is closed either way.
     */
    private boolean isPayloadPresent(GuideInfo guideInfo) {
        String[] args = new String[] {GuideType.localFileOf(guideInfo.type).getAbsolutePath()} ;
        boolean isPresent = false;
        Cursor cursor = context.getContentResolver().query(DocUris.CONTENT_URI, null, MediaColumns.DATA+"=?", args, null);
        if (cursor != null && cursor.getCount() > 0) {
            isPresent = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isPresent;
    }

    private GuideInfo processJsonObject(JSONObject json, GuideType guideType) throws JSONException {
        Log.d(TAG, "processJsonObject: json = " + json.toString());
        // The manifest entry is keyed by the enum constant's name, e.g. UserGuide.
        JSONObject userGuideJson = json.getJSONObject(GuideType.jsonNameOf(guideType));
        // The url value is a template filled with the lowercase country of residence, the
        // lowercase locale and the device model.
        String templateUrl = userGuideJson.getString("url");
        // Resolve URI
        String resolved = LegalTerm.substituteIntoUriTemplate(templateUrl, DeviceUtils.getCountryOfResidence(context).toLowerCase(), DeviceUtils.getCurrentLocaleAsString(context).toLowerCase(), DeviceUtils.getAndroidSp_ro_product_model());
        String version = userGuideJson.getString("version");
        return new GuideInfo(guideType, version, resolved);
    }

    /**
     * Each guide is fetched only when its device-level availability flag is set.
     */
    private boolean isGuideAvailable(GuideType guideType) {
        return (guideType == GuideType.QuickStartGuide && DeviceUtils.isQuickStartGuideAvailable()) ||
               (guideType == GuideType.UserGuide && DeviceUtils.isUserGuideAvailable());
    }

    public void run() {
        try {
            Log.d(TAG, "run");
            // stages is created lazily, so repeated run calls keep earlier progress.
            if(stages == null) {
                stages = new EnumMap(GuideType.class);
            }
            for (GuideType guideType : GuideType.values()) {
                if (!isGuideAvailable(guideType)) {
                    Log.d(TAG, guideType.name() + "is not available for this device. Not fetching from server");
                    continue;
                }

                if (!stages.containsKey(guideType)) {
                    stages.put(guideType, DownloadStage.INITIAL);
                }

                DownloadStage stage = (DownloadStage) (stages.get(guideType));
                Log.d(TAG, "run: " + guideType.name() + ", stage:" + stage.name());
                if (stage == DownloadStage.INITIAL) {
                    stages.put(guideType, DownloadStage.DOWNLOADING_JSON);
                    downloadJsonFile(guideType);
                }
            }
        } catch(Exception ex) {
            // Any exception ends this pass and is logged; guides not yet reached are left for a
            // later call.
            Log.d(TAG, "run", ex);
        }
    }

    /**
     * Each guide maps to a fixed file name under the app's special folder, a manifest key equal to
     * its name and a preference key of its name plus _version, e.g. UserGuide_version.
     */
    private enum GuideType {
        UserGuide("User_Guide.epub"),
        QuickStartGuide("Quick_Start.epub");

        static String jsonNameOf(GuideType g)
        {
            return g.getJsonName();
        }

        static File localFileOf(GuideType g) {
            return g.getLocalFile();
        }

        static String versionPrefKeyOf(GuideType g) { return g.getVersionPrefKey(); }

        private String filename;

        private GuideType(String filename) {
            this.filename = filename;
        }

        private String getJsonName() {
            return name();
        }

        private File getLocalFile() {
            return new File(NookApplication.getMainFilePath() + AppFolder.SPECIAL_FOLDER + filename);
        }

        private String getVersionPrefKey() {
            return name() + "_version";
        }
    }

    private enum DownloadStage {
        INITIAL,
        DOWNLOADING_JSON,
        DOWNLOADING_PAYLOAD,
        DONE__FAILURE_JASON_DOWNLOAD,
        DONE__FAILURE_JASON_PROCESSING,
        DONE__FAILURE_PAYLOAD_DOWNLOAD_URL,
        DONE__FAILURE_PAYLOAD_DOWNLOAD,
        DONE__UP_TO_DATE
    }

    /**
     * Non-static inner class, so it reads the outer context for the guide_version preferences.
     */
    private class GuideInfo {
        private GuideType type;
        private String version;
        private String url;

        public GuideInfo(GuideType type, String version, String url) {
            this.type = type;
            this.version = version;
            this.url = url;
        }

        private boolean fileExists() {
            return GuideType.localFileOf(type).exists();
        }

        private URL buildUrl() throws MalformedURLException {
            return new URL(url);
        }

        private boolean isLocalVersionUpToDate() {
            String localVersion = context.getSharedPreferences("guide_version", Context.MODE_PRIVATE).getString(GuideType.versionPrefKeyOf(type), null);
            Log.d(TAG, "isLocalVersionUpToDate: " + type + " localVersion: " + localVersion + ", latestVersionInServerland: " + version);
            // No stored version counts as out of date.
            return (localVersion != null) && (localVersion.equals(version));
        }

        private void saveLocalVersion() {
            SharedPreferences settings = context.getSharedPreferences("guide_version", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(GuideType.versionPrefKeyOf(type), version);
            // commit writes synchronously, so the stored version is in place before the stage
            // update and broadcast that follow.
            editor.commit();
        }

        @Override
        public String toString() {
            return "userGuideType=" + type + ", serverlandVersion=" + version + ", downloadUrl=" + url;
        }
    }
}
