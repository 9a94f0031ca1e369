/*
 * Process-wide singleton that binds to an instant download service and forwards download and
 * cache-lookup requests to it over its binder interface. Binding starts in the constructor and is
 * repeated whenever a request finds no connected service; the connection callback stores the
 * service proxy in a shared field and broadcasts a ready action. Requests that arrive before the
 * connection are not queued: downloadFile reports an error to its callback and lookupInCache
 * returns null, while callers can listen for the ready broadcast.
 */
package com.bn.nook.filedownloadservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import packages.AppPackages;

public class FileDownloadManager {
    
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FileDownloadManager instance;

    private Context context;
    private DownloadServiceConnection connection;
    /**
     * Set and cleared by the connection callbacks; each request copies it into a local before the
     * null check, so a disconnect between the check and the call cannot null it mid-use.
     */
    private IInstantDownloadService service;

    private FileDownloadManager(Context callerContext) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // an activity alive.
        context = callerContext.getApplicationContext();
        initService2();
    }

    public static FileDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    instance = new FileDownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent rebinds share one connection object; every call still issues a
     * new bindService request.
     */
    private synchronized void initService2() {
        if (connection == null) {
            connection = new DownloadServiceConnection();
        }
        Intent i = new Intent("com.bn.nook.affiledownloadservice");
        i.setClassName(AppPackages.PACKAGE_NAME, "com.bn.nook.downloads.instant.InstantDownloadService");
        boolean isDownloadServiceBound = context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        Log.d("FileDownloadManager", "initService() bound with " + isDownloadServiceBound);
    }

    /**
     * Nulling the connection after unbinding makes a later initService2 create a fresh one.
     */
    private void releaseService2() {
        context.unbindService(connection);
        connection = null;
        Log.d("FileDownloadManager", "releaseService() unbound.");
    }

    public void downloadFile(String downloadUrl, InstantDownloadCallback callback) {
        if (TextUtils.isEmpty(downloadUrl)) {
            Log.d("FileDownloadManager", "disregarding blank url download request");
        } else {
            try {
                IInstantDownloadService currentService = service;
            	if (null != currentService) {
            		currentService.startDownload(downloadUrl, callback);
            	} else {
                    initService2();
                    // The error is reported at once; the rebind finishes later through
                    // onServiceConnected, and this request is not retried.
                    callback.onDownloadError(downloadUrl, "Service not running");
            	}
        	} catch (RemoteException e1) {
                Log.d("FileDownloadManager", "error in downloadFile", e1);
                try {
                    callback.onDownloadError(downloadUrl, "Remote error");
                } catch (Exception e2) {
                    Log.d("FileDownloadManager", "error in onDownloadError", e2);
                }
        	}
        }
    }

    public String lookupInCache(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.d("FileDownloadManager", "disregarding blank url download request");
            return null;
        } else {
            try {
                IInstantDownloadService currentService = service;
            	if (null != currentService) {
            		return currentService.queryCachePath(url);
            	} else {
            		initService2();
            	}
        	} catch (RemoteException e1) {
                Log.d("FileDownloadManager", "error in isInCache", e1);
        	}
            // Null covers a blank url, a service that is not yet connected and a remote failure,
            // as well as whatever null the service itself returns.
            return null;
        }
    }

    /**
     * Unbinds when the instance is garbage collected; an error from super.finalize is logged
     * rather than propagated.
     */
    public void finalize() {
        try {
        	releaseService2();
        } finally {
            try {
            	super.finalize();
        	} catch (Throwable e) {
                Log.d("FileDownloadManager", "error in finalize", e);
        	}
        }
    }

    private class DownloadServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            service = IInstantDownloadService.Stub.asInterface(serviceBinder);
            // asInterface returns null for a null binder, which is why both outcomes are logged.
            Log.d("FileDownloadManager", "onServiceConnected() " + (null == service ? "service is null" : "service is ready"));
            IntentUtils.sendBroadcast(context, new Intent("com.bn.nook.filedownloadservice.ACTION_FILE_DOWNLOAD_SERVICE_READY"));
        }
        
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            Log.d("FileDownloadManager", "onServiceDisconnected() disconnected");
        }
    }
}
