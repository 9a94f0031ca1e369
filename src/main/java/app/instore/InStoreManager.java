/*
 * Tracks an in-store reading session and, when a long enough read is reported, asks the cloud for
 * a book's download URLs and license, then queues that download. startDownload marks a request
 * begun on the cloud handler and sends it from a new thread. Each sent request is first recorded
 * in pendingDownloads under its request id string, so the response and error callbacks can recover
 * the EAN and drop the entry. A parsed response is handed to the cloud service handler's download
 * queue, while failures send a failed-download intent for the EAN. A session change to a new
 * established id, or to id 0, deletes the downloaded in-store files on a background thread.
 */
package app.instore;

import android.content.Context;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.google.protobuf.InvalidProtocolBufferException;

import app.resources4.StringResources;
import app.support.FileUtils2;
import app.cloud.CloudServiceHandler;
import com.bn.cloud.CloudApi.CloudResponse;
import cloudclient.CloudRequestTask;
import debug.DebugConfig;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class InStoreManager extends SessionManager {
    /**
     * Anonymous CloudRequestTask subclass that routes the error message, error and response
     * callbacks back into this manager; it also supplies the context, fresh request ids and the
     * cloud service handler used throughout.
     */
    private CloudRequestTask cloudHandler;
    /**
     * Id of the last session given to onSessionStateChange; starts at 0, the value that method
     * treats as invalid.
     */
    private long sessionId;
    /**
     * Last state code stored by onSessionStateChange; starts at 2, which that method logs as
     * "none".
     */
    private int sessionState;

    /**
     * Requests sent but not yet answered. Vector's own methods lock on the vector, so single
     * add/remove calls from the sender thread and the callbacks are serialized; the initial
     * capacity of 5 grows as needed.
     */
    private Vector pendingDownloads = new Vector(5);

    /**
     * Links a request id string to the EAN it asked about, so a response carrying only the id can
     * be tied back to a book.
     */
    private static class PendingDownload {
        String ean;
        long readSeconds;
        String requestId;

        /**
         * Argument order is request id, then EAN, then read seconds, which differs from the field
         * order; doDownload passes them in this order.
         */
        PendingDownload(String id, String e, long r) {
            ean = e;
            readSeconds = r;
            requestId = id;
        }
    }

    InStoreManager(CloudService aService, BnCloudRequestClient aClient) {
        this.cloudHandler = new CloudRequestTask(aService, aClient, "InStoreManager") {
            @Override
            protected String getErrorMessage() {
                return loadErrorMessage();
            }

            @Override
            protected boolean onRequestError(long requestId, CloudResponse cloudResponse, GpbCommons.Error error) {
                return handleErrorResponse(requestId, cloudResponse, error);
            }

            @Override
            protected void onResponse(long requestId, String aRequestIdString, byte[] byteArray) {
                handleResponse(requestId, aRequestIdString, byteArray);
            }
        };
        // Fresh managers start with no session (id 0, state 2) until onSessionStateChange or
        // onRead supplies one.
        this.sessionId = 0L;
        this.sessionState = 2;

        if(DebugConfig.enabled) {
            Log.d("InStoreManager", "InStoreManager created: session id = " + this.sessionId + " state = " + this.sessionState);
        }

    }

    /**
     * builds the cloud request for the download URLs and license of the given EAN
     */
    private BnCloudRequest buildDownloadUrlRequest(String ean, String requestIdString) {
        if(DebugConfig.enabled) {
            Log.d("InStoreManager", "createGetDownloadURL called: ean = " + ean + " requestIdStr = " + requestIdString);
        }
        // The request carries only the EAN; the book's URLs and license come back in the response.
        GpbPurchase.InStoreUrlsAndLicenseRequestV1.Builder builder = GpbPurchase.InStoreUrlsAndLicenseRequestV1.newBuilder();
        builder.setEan(ean);
        // The request id string stored in the PendingDownload is attached here; the response and
        // error handlers look entries up by the string they receive.
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "GetInStoreUrlsAndLicense", "1", builder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH, requestIdString);
    }

    private String loadErrorMessage() {
        return this.cloudHandler.getContext().getResources().getString(StringResources.title_instore_error);
    }

    // finds the pending download with the given request id and removes it from the pending list
    private PendingDownload findDownloadRequest(String requestId) {
        if(DebugConfig.enabled) {
            Log.d("InStoreManager", "getDownloadRequest: looking for request with id = " + requestId);
        }

        // Holding the vector's lock for the whole scan blocks the Vector add/remove calls made on
        // other threads, so the list cannot change under the iterator.
        synchronized(pendingDownloads) {
        Iterator iterator = pendingDownloads.iterator();

        while(true) {
            PendingDownload download;
            do {
                // Running out of entries means no pending request has this id, for example one
                // already answered or cleared by clearPending; callers must handle the null.
                if(!iterator.hasNext()) {
                    if(DebugConfig.enabled) {
                        Log.d("InStoreManager", "getEANForDownloadRequest: request id not found!!!!!");
                    }
                    return null;
                }

                download = (PendingDownload)iterator.next();
            }	 while(!requestId.equals(download.requestId));

            if(DebugConfig.enabled) {
                Log.d("InStoreManager", "getDownloadRequest: found matching request : ean = " + download.ean);
            }

            // Removal goes through the vector rather than the iterator, which is safe here only
            // because the method returns at once and the iterator is never used again.
            pendingDownloads.remove(download);

            return download;
        }
        }
    }

    /**
     * requests urls for downloading
     */
    private void startDownload(final String ean, final long readSeconds) {
        if(DebugConfig.enabled) {
            Log.d("InStoreManager", "getURLToDownload: calling execute on cloud request handler: ean = " + ean + " readSeconds = " + readSeconds);
        }

        // Marked begun on the caller's thread before the worker starts; doDownload's finally block
        // always calls endRequest.
        cloudHandler.beginRequest();
        // The cloud call runs on its own thread so onRead and onReadTest return without waiting on
        // the network.
        Thread aThread = new Thread(() -> doDownload(ean, readSeconds));
        aThread.start();
    }

    private void doDownload(final String ean, final long readSeconds) {
        PendingDownload aDownloadRequest = null;

        try{
            String requestIdString = cloudHandler.newRequestId();
            aDownloadRequest = new PendingDownload(requestIdString, ean, readSeconds);

            // Recorded before sending, so a response that arrives quickly still finds its entry
            // instead of being logged as ABORTED.
            this.pendingDownloads.add(aDownloadRequest);

            // The numeric id returned here is only logged; lookups use requestIdString.
            long aDownloadRequestId = cloudHandler.sendRequest(buildDownloadUrlRequest(ean, requestIdString));

            if(DebugConfig.enabled) {
                Log.d("InStoreManager", "createGetDownloadURRequest completed. requestId = " + aDownloadRequestId);
            }
        } catch(Exception e) {
            Log.e("InStoreManager", "doDownload failed due to exception: ", e);
            // Any failure before or during sending reports the EAN as failed, and the entry is
            // dropped so no later callback matches it.
            this.cloudHandler.getCloudServiceHandler().sendFailedDownloadIntent(cloudHandler.getContext(), ean);

            if(aDownloadRequest != null) {
                pendingDownloads.remove(aDownloadRequest);
            }
        } finally{
            Log.i("InStoreManager", "getURLToDownload Operation End!");
            cloudHandler.endRequest();
        }


    }

    /*
        Deletes the downloaded in-store files; the first file whose name contains "epib"
        also removes the EPIB folder and its launch log
     */
    private void removeInStoreFiles() {
        // The deletion is bracketed by beginRequest and endRequest like a cloud request.
        cloudHandler.beginRequest();
        File aDownloadsDir = new File(NookApplication.getMainFilePath() + "/com.bn.nook.reader.activities/files/instore");
        boolean hasDeletedEpibPath = false;
        // listFiles returns null when the directory is missing or cannot be read, in which case
        // nothing is deleted.
        File[] aFilesList = aDownloadsDir.listFiles();
        if(aFilesList != null && aFilesList.length > 0) {
            if(DebugConfig.enabled) {
                Log.d("InStoreManager", "found " + aFilesList.length + " files. Removing them.");
            }
            // Only direct entries are visited; a non-empty subdirectory makes delete return false
            // and is logged as not deleted.
            for(File aFile: aFilesList) {
                String aFileName = aFile.getName();
                //remove the EPIB folder and launch log
                if(!hasDeletedEpibPath) {
                    // Lowercasing makes the match case-insensitive: "Book_EPIB.zip" becomes
                    // "book_epib.zip", contains "epib", so the EPIB folder is cleared and the
                    // launch log removed once.
                    aFileName = aFileName.toLowerCase();
                    if (aFileName.contains("epib")) {
                        try {
                            File epibDir = new File(NookApplication.getMainFilePath() + "/epib");
                            FileUtils2.deleteDirectoryEntries(epibDir, false);

                            File launchLog = new File("/data/logs/epib_launch.log");
                            if (launchLog.exists()) {
                                launchLog.delete();
                            }
                        } catch (Throwable losethis) {
                            // no worries if we can't delete

                        }
                        // Set even when the cleanup threw, so the EPIB cleanup runs at most once
                        // per call and later names are no longer lowercased.
                        hasDeletedEpibPath = true;
                    }
                }
                //delete downloaded files regardless
                if(!aFile.delete()) {
                    Log.e("InStoreManager", "removeInStoreFiles: file:" + aFile.getAbsolutePath() + " with name = "+ aFileName +" could not be deleted !!!!!!!!!!!!!!");

                } else if(DebugConfig.enabled) {
                    Log.d("InStoreManager", "file:" + aFile.getAbsolutePath() + " with name = "+ aFileName +" deleted");
                }
            }
        }

        cloudHandler.endRequest();
    }

    /**
     * handles an error response from the cloud
     */
    private boolean handleErrorResponse(long requestId, CloudResponse cloudResponse, GpbCommons.Error anErrorPayload) {
        // The error code is compared case-insensitively; for this code the entry is only dropped
        // and no failed-download intent is sent.
        if(anErrorPayload != null && anErrorPayload.getErrorCode().equalsIgnoreCase("LY1001")) {
            InStoreManager.PendingDownload aDownload = this.findDownloadRequest(cloudResponse.getIdentifier());
            this.pendingDownloads.remove(aDownload);
        } else {
            // findDownloadRequest also removes the entry, so a later response with the same id is
            // not matched.
            InStoreManager.PendingDownload aDownload = this.findDownloadRequest(cloudResponse.getIdentifier());
            if(aDownload != null) {
                this.cloudHandler.getCloudServiceHandler().sendFailedDownloadIntent(this.cloudHandler.getContext(), aDownload.ean);
            } else {
                Log.e("InStoreManager", "handleBnCloudErrorResponse: could not find entry for requestId = " + requestId);
            }
        }

        // Every error callback ends the request, whether or not an entry was found.
        this.cloudHandler.endRequest();
        return false;
    }

    private void handleResponse(long requestId, String requestIdString, byte[] payload) {
        if(DebugConfig.enabled) {
            Log.i("InStoreManager", "handleBnCloudResponse called for requestId = " + requestId);
        }

        Context aContext = this.cloudHandler.getContext();
        // The string id, not the numeric requestId, is the key used when the request was recorded.
        InStoreManager.PendingDownload aDownload = this.findDownloadRequest(requestIdString);
        if(aDownload != null) {
            if(DebugConfig.enabled) {
                Log.i("InStoreManager", "found matching download request");
            }

            try {
                GpbPurchase.InStoreUrlsAndLicenseResponseV1 aDownloadUrlsAndLicenseResp = GpbPurchase.InStoreUrlsAndLicenseResponseV1.parseFrom(payload);
                if(DebugConfig.enabled) {
                    Log.i("InStoreManager", "processDownloadURLResponse: resp download urlCount = " + aDownloadUrlsAndLicenseResp.getDownloadUrlsCount());
                }

                Log.e("InStoreManager", "InStoreUrlsAndLicense Response : MediaDrmId = " + aDownloadUrlsAndLicenseResp.getMediaDrmId());
                // The EAN is passed both as text and parsed to a long; an EAN that is not all
                // digits makes parseLong throw, which the catch below turns into a failed-download
                // intent.
                this.cloudHandler.getCloudServiceHandler().queueDownloadWithUrls(aContext, aDownloadUrlsAndLicenseResp.getEan(), aDownloadUrlsAndLicenseResp.getDownloadUrlsList(), Long.parseLong(aDownloadUrlsAndLicenseResp.getEan()), aDownloadUrlsAndLicenseResp.getLicenseFile(), "instore", 1, aDownloadUrlsAndLicenseResp.getMediaType(), aContext.getPackageName(), CloudService.class.getCanonicalName(), !CloudServiceHandler.isSyncing);
            } catch(Throwable t) {
                // Parse errors are logged with their stack trace, anything else only by its string
                // form; both cases report the download as failed.
                if(t instanceof InvalidProtocolBufferException) {
                    Log.e("InStoreManager", "Cannot parse LicenseURLV1 response", (InvalidProtocolBufferException)t);
                } else {
                    Log.e("InStoreManager", "handleBnCloudResponse: Throwable thrown during processing of InStoreUrlsAndLicenseResponseV1 !!!!!!!!!!!: " + t);
                }

                this.cloudHandler.getCloudServiceHandler().sendFailedDownloadIntent(aContext, aDownload.ean);
            }

            // endRequest runs only for a matched response; an unmatched one is only logged.
            this.cloudHandler.endRequest();
        } else {
            Log.e("InStoreManager", "did not find matching download request. ABORTED !!!!!!");
        }
    }

    private void scheduleFileRemoval() {
        if(DebugConfig.enabled) {
            Log.d("InStoreManager", "removeInStoreFiles called: Dir = /com.bn.nook.reader.activities/files/instore");
        }

        // Deletion runs on its own thread so onSessionStateChange returns without waiting on file
        // I/O.
        Thread aThread = new Thread(() -> removeInStoreFiles());
        aThread.start();
    }

    @Override
    public void clearPending() {
        // Responses that arrive after this find no entry and are logged as not found.
        this.pendingDownloads.clear();
    }

    @Override
    public void onRead(long aSessionId, String aEan, long aReadSeconds) {
        if(DebugConfig.enabled) {
            Log.d("InStoreManager", "onRead called: sessionId = " + aSessionId + " ean = " + aEan + " state =  readSeconds = " + aReadSeconds);
        }

        if(this.sessionId != aSessionId) {
            if(DebugConfig.enabled) {
                Log.d("InStoreManager", "session id mismatches !!!!!!!!: Existing = " + this.sessionId + " sent = " + aSessionId);
            }

            // A read from another session adopts its id with state 3; for example, with id 5
            // stored, onRead(7, ...) stores 7 and, since 3 is not the established state, deletes
            // no files unless the id is 0.
            this.onSessionStateChange(aSessionId, 3);
        }

        // Reads of 0 or 1 second start no download; 2 seconds or more do.
        if(aReadSeconds > 1L) {
            if(DebugConfig.enabled) {
                Log.d("InStoreManager", "read seconds valid. Getting URL to download.");
            }

            this.startDownload(aEan, aReadSeconds);
        }

    }

    @Override
    public void onReadTest(String ean) {
        if(DebugConfig.enabled) {
            Log.d("InStoreManager", "onReadTest called: ean = " + ean);
        }
        // The test path skips the session check and uses a fixed 1000 read seconds, well above the
        // threshold onRead applies.
        this.startDownload(ean, 1000L);
    }

    @Override
    public void onSessionStateChange(long aSessionId, int sessionState) {
        if(DebugConfig.enabled) {
            Log.d("InStoreManager", "sessionStateChange called: session id = " + aSessionId + " state = " + sessionState);
        }

        // State codes as logged here: 0 terminated, 1 established, 2 none, 3 mismatched session
        // ids.
        if(sessionState == 0) {
            if(DebugConfig.enabled) {
                Log.d("InStoreManager", "session state is terminated... ");
            }
        } else if(sessionState == 1) {
            if(DebugConfig.enabled) {
                Log.d("InStoreManager", "session state is established");
            }

            // Establishing a session under a new id clears files left by the previous one;
            // re-establishing the stored id keeps them.
            if(aSessionId != this.sessionId) {
                this.scheduleFileRemoval();
            }
        } else if(sessionState == 3) {
            if(DebugConfig.enabled) {
                Log.d("InStoreManager", "session state is mismatched session ids");
            }
        } else if(sessionState == 2 && DebugConfig.enabled) {
            Log.d("InStoreManager", "session state is none");
        }

        // An id of 0 clears the files whatever the state code.
        if(aSessionId == 0L) {
            if (DebugConfig.enabled) {
                Log.d("InStoreManager", "Invalid session ID !!!!!!!!: Terminating currrent session: existing = " + this.sessionId + " sent = " + aSessionId);
            }

            this.scheduleFileRemoval();
        }

        // Both values are stored in every case, including id 0.
        this.sessionId = aSessionId;
        this.sessionState = sessionState;
    }

}
