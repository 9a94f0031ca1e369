/*
 * Runs a content item inside a runtime loaded by reflection from a dex file in the app's assets,
 * and ties that runtime to the activity lifecycle. onCreate copies two assets into the files
 * directory, stores their paths in shared preferences and registers a broadcast receiver; the
 * first onResume of each activity creates the runtime wrapper and forwards onCreate and onResume
 * to it. onStart and onRestart bind to FavaCommandService, which exchanges numbered messages with
 * the activity through replyMessenger and messageHandler. The loaded class, the dex flag and the
 * wrapper are static, so the dex is loaded once per process while each new activity makes its own
 * wrapper. onPause records a reading position for the launching EAN and starts syncs; onDestroy
 * notifies the service, unbinds and unregisters the receiver.
 */
package com.lorvoro.fava;

import app.product.cursor.ProductCache;

import app.entitlements.ProfileManager;

import nook.data.LastReadingContract;

import app.library.model.AudiobooksBridge;

import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.util.DexClassLoaderUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.NewBookEanCache;
import com.bn.nook.util.SyncUtils;
import com.lorvoro.app.CallbackHandler;
import com.lorvoro.fava.services.FavaCommandService;

import debug.DebugConfig;

import res.Layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bn.nook.cloud.iface.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class AppEntry extends Activity {
    /**
     * Gates the verbose log lines; errors and lifecycle notes such as bind failures are logged
     * regardless.
     */
    private static final boolean debugLogging = DebugConfig.enabled;
    /**
     * Set only once loadClass returns the wrapper class; stays true for the life of the process,
     * so later activities skip reloading the dex.
     */
    private static boolean dexLoaded;
    private static Object wrapperInstance;
    private static Class wrapperClass;
    /**
     * Passed to the runtime both through shared preferences and as the third argument of the
     * wrapper's onCreate.
     */
    private final String extraArgs = "-nodebug";
    private String xmlPath;
    private String rootDir;
    private boolean launchFromWidget = false;
    /**
     * Set in onServiceConnected and cleared on disconnect, on message 6 and in onDestroy; message
     * 6 unbinds only while it is true.
     */
    private boolean serviceBound;
    /**
     * Null until the service connects and again after onServiceDisconnected, so each sender must
     * check it or catch the resulting exception.
     */
    private Messenger serviceMessenger;
    /**
     * Handles the two actions registered in onCreate: one finishes this activity, the other
     * forwards message 7 to the service. If the service is not yet connected, no message is sent.
     * A RemoteException is rethrown as a RuntimeException.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.lorvoro.fava.action.FINISH_FAVA_ACTIVITY":
                    finish();
                    break;
                case "com.lorvoro.fava.action.START_RECORDING":
                    try {
                        Message sendMsg = Message.obtain(null, 7);
                        sendMsg.replyTo = replyMessenger;
                        if (serviceMessenger != null)
                            serviceMessenger.send(sendMsg);
                    } catch (RemoteException e) {
                        throw new RuntimeException(e);
                    }
                    break;
            }
        }
    };
    /**
     * Receives the service's replies. Message 3 opens an image picker whose result returns to
     * onActivityResult with request code 0. Message 6 sends message 2, unbinds and then forwards
     * onPause to the wrapper; setting serviceConnection to null there makes onDestroy skip its own
     * unbind.
     */
    private final CallbackHandler.MessageListener messageHandler = new CallbackHandler.MessageListener() {
        @Override
        public void onMessage(Message msg) {

            if (AppEntry.debugLogging)
                Log.d("Fava", "handleMessage: " + msg);
            switch (msg.what) {
                case 3:
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 0);
                    break;
                case 6:
                    Log.d("Fava", "Stop Fava Command Service");
                    try {
                        if (serviceBound) {
                            try {
                                Message sendMsg = Message.obtain(null, 2);
                                sendMsg.replyTo = replyMessenger;
                                serviceMessenger.send(sendMsg);
                            } catch (RemoteException e) {
                                Log.e("Fava", "handleMessage: " + e);
                            }

                            unbindService(serviceConnection);
                            serviceConnection = null;
                            serviceBound = false;
                        }
                    } catch (Exception e) {
                        Log.e("Fava", "unbindService", e);
                    }

                    try {
                        if (dexLoaded) {
                            Method onPause = wrapperClass.getMethod("onPause");
                            invokeOnWrapper(onPause);
                        }
                    } catch (Exception e) {
                        Log.e("Fava", "Error when triggering onPause", e);
                    }
                    break;
            }

        }
    };
    /**
     * Must stay declared below messageHandler: field initializers run in order, so placing it
     * earlier would wrap a null listener. Each outgoing message carries it as replyTo, which
     * routes the service's replies to messageHandler.
     */
    private final Messenger replyMessenger = new Messenger(new CallbackHandler(this.messageHandler));

    /**
     * On connection it wraps the binder in serviceMessenger and sends message 1 with
     * replyMessenger, so the service learns where to reply before anything else is sent.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("Fava", "onServiceConnected");
            serviceMessenger = new Messenger(service);
            serviceBound = true;

            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e("Fava", "ServiceConnection.onServiceConnected: " + e);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.i("Fava", "ServiceConnection.onServiceDisconnected");
            serviceMessenger = null;
            serviceBound = false;
        }
    };

    /**
     * openFileOutput writes into getFilesDir(), which is rootDir, so the existence check and the
     * write refer to the same file. A file whose length equals in.available() is left as it is;
     * otherwise the asset is copied in 1024-byte chunks. Both streams are closed in finally blocks
     * even when the copy fails.
     */
    private void copyAsset(String filename) throws IOException {
        InputStream in;
        OutputStream out;
        in = getAssets().open(filename);
        try {
            final String strFilePath = this.rootDir + "/" + filename;
            File file = new File(strFilePath);
            if (file.exists() && file.length() == in.available()) {
                if (debugLogging)
                    Log.d("Fava", "Skipping copy...");
                return;
            }
            out = openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Returns the method's result, or null when the dex is not loaded or the call throws;
     * exceptions are logged, never propagated. A call with no extra arguments passes an empty
     * array, which takes the first branch and still calls a no-argument method.
     */
    private Object invokeOnWrapper(Method method, Object... args) {
        if (!dexLoaded)
            return null;

        Object retObj = null;

        try {
            if (args != null)
                retObj = method.invoke(wrapperInstance, args);
            else
                retObj = method.invoke(wrapperInstance);
        } catch (Exception e) {
            Log.e("Fava", "invokeMethod", e);
        }
        return retObj;
    }

    /**
     * The dex is installed and the class loaded only on the first call in the process, but a new
     * wrapper is created for this activity on every call. On any Throwable, dexLoaded and
     * wrapperInstance keep their previous values; onResume finishes the activity when dexLoaded is
     * still false.
     */
    private void loadDexAndCreateWrapper() {
        try {
            if (!dexLoaded) {
                ClassLoader loader = DexClassLoaderUtils.installDexFromAssets(this, "Fava", "com.adobe.air.dex");

                wrapperClass = loader.loadClass("com.adobe.air.AndroidActivityWrapper");

                if (wrapperClass != null) {
                    dexLoaded = true;
                }
            }

            // CreateAndroidActivityWrapper is called as a static method (null receiver) with this
            // activity as its only argument.
            Method method = wrapperClass.getMethod("CreateAndroidActivityWrapper", Activity.class);

            wrapperInstance = (Object) method.invoke(null, this);

        } catch (Throwable le) {
            Log.e("Fava", "loadDexAndCreateActivityWrapper", le);
        }
    }

    /**
     * Writes the same record to both the local and the client URI, in that order.
     */
    private void saveAllLrp() {
        saveLrp(LastReadingContract.LOCAL_CLIENT_URI);
        saveLrp(LastReadingContract.CLIENT_URI);
    }

    /**
     * Upserts the row matching the launching EAN and current profile. For EAN "X" and profile 5
     * the selection args are {"X", "5"}. If the query finds a row, it is updated; otherwise a row
     * is inserted. In both cases the stored offset is "-1" and lastupdated is the current time.
     * The product cache entry for that EAN and profile is then evicted, so later reads go back to
     * the provider.
     */
    private void saveLrp(Uri uri) {
        String ean = getIntent().getStringExtra("EAN");
        ContentResolver cr = getContentResolver();
        long profileId = ProfileManager.getCurrentProfileIdOrDefault(this);

        String[] whereValues = {ean, Long.toString(profileId)};

        Log.d("Fava", "saveLRP: ean = " + ean + ", profileID = " + profileId);
        Cursor cursor = cr.query(uri, null, "ean = ? AND profileId = ?", whereValues, null);

        long now = System.currentTimeMillis();

        ContentValues values = new ContentValues();

        values.put("ean", ean);
        values.put("offsetrmsdk", "-1");
        values.put("lastupdated", now);

        if (cursor.getCount() > 0) {
            int updated = cr.update(uri, values, "ean = ? AND profileId = ?", whereValues);
            Log.d("Fava", "lrp update = " + updated + " uri = " + uri);
        } else {
            Uri res = cr.insert(uri, values);
            Log.d("Fava", "lrp insert = " + res + " uri = " + uri);
        }
        ProductCache.INSTANCE.evictWithProfile(ean, profileId);
        cursor.close();
    }

    /**
     * Only request code 0, the image pick started by message 3, is handled; with debug logging on
     * it prints the picked item's URI and column names, and it otherwise has no effect.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ContentResolver cr;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (AppEntry.debugLogging)
                        Log.d("Fava", intent.getData().toString());
                    cr = getContentResolver();
                    Cursor cursor = cr.query(intent.getData(), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst())
                        for (int i = 0; i < cursor.getColumnCount(); ++i)
                            if (AppEntry.debugLogging)
                                Log.d("Fava", cursor.getColumnName(i));
                    if (cursor != null)
                        cursor.close();
                    break;
            }
        }
    }

    /**
     * Widget launches close through ReaderUtils; other launches just finish.
     */
    public void onBackPressed() {
        Log.d("Fava", "onBackPressed");

        if (launchFromWidget)
            ReaderUtils.closeActivity(this);
        else
            finish();
    }

    /**
     * Forwards the new configuration to the wrapper only after the dex has loaded; lookup or call
     * failures are logged.
     */
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppEntry.debugLogging)
            Log.d("Fava", "onConfigurationChanged: " + newConfig.orientation);

        try {
            if (dexLoaded) {
                Method onConfigurationChanged = wrapperClass.getMethod("onConfigurationChanged", Configuration.class);
                invokeOnWrapper(onConfigurationChanged, newConfig);
            }
        } catch (Exception e) {
            Log.e("Fava", "onConfigurationChanged", e);
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        // The keep-screen-on flag is added before super.onCreate, so the window has it from
        // creation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        AudiobooksBridge.hardStop(this);

        if (AppEntry.debugLogging)
            Log.d("Fava", "onCreate(" + this + "): savedInstanceState = " + savedInstanceState);
        // rootDir is the app's private files directory; for a root R, xmlPath becomes
        // "R/application.xml", the file that copyAsset writes.
        this.rootDir = getFilesDir().getPath();
        this.xmlPath = this.rootDir + "/application.xml";
        setContentView(Layout.mainros);
        // The wrapper of an earlier activity in this process is not this one's; onResume makes this
        // activity its own.
        wrapperInstance = null;

        if (getIntent() != null) {
            this.launchFromWidget = getIntent().getBooleanExtra("launch_from_widget", false);
            Log.d("Fava", "mLaunchFromWidget = " + this.launchFromWidget);
        }

        // A failed asset copy is only logged; onCreate goes on, and the wrapper is created later
        // in onResume regardless.
        try {
            copyAsset("application.xml");
            copyAsset("Fava.swf");

        } catch (IOException e) {
            Log.e("Fava", "onCreate", e);
        }

        SharedPreferences prefs = getSharedPreferences("AirApp_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_xml_path", this.xmlPath);
        editor.putString("app_root_dir", this.rootDir);
        editor.putString("app_extra_args", this.extraArgs);
        // commit writes synchronously, so the three values are stored before onCreate returns.
        editor.commit();
        getWindow().setSoftInputMode(3);
        getWindow().getDecorView().setSystemUiVisibility(4102);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvoro.fava.action.FINISH_FAVA_ACTIVITY");
        filter.addAction("com.lorvoro.fava.action.START_RECORDING");
        // Paired with unregisterReceiver in onDestroy.
        IntentUtils.registerReceiver(this, this.actionReceiver, filter);
    }

    public void onDestroy() {
        super.onDestroy();
        if (AppEntry.debugLogging)
            Log.d("Fava", "onDestroy(" + this + ")");

        // When the service never connected, serviceMessenger is null; the resulting exception is
        // caught and logged, and the unbind below still runs.
        try {
            Message sendMsg = Message.obtain(null, 5);
            sendMsg.replyTo = replyMessenger;
            serviceMessenger.send(sendMsg);
        } catch (Exception e) {
            Log.d("Fava", "onDestroy", e);
        }

        // Skipped after message 6 has already unbound and nulled the connection; unbinding a
        // connection that is not bound throws IllegalArgumentException, which is logged.
        if (this.serviceConnection != null) {
            try {
                unbindService(this.serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.d("Fava", "onDestroy", e);
            }
            serviceBound = false;
        }

        unregisterReceiver(this.actionReceiver);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through onBackPressed so widget launches close through ReaderUtils.
            // The event is consumed here, so it is not handled again on key up.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each pass saves the reading position, syncs, reloads the new-book cache before dropping this
     * EAN from it, then asks for a user sync and a sideload scan. Only NullPointerException is
     * caught, and it stops the remaining steps.
     */
    public void onPause() {
        super.onPause();

        if (AppEntry.debugLogging)
            Log.d("Fava", "onPause(" + this + ")");

        try {
            saveAllLrp();
            SyncUtils.syncAll();
            NewBookEanCache.getInstance().reloadFromProvider();
            String mEan = getIntent().getStringExtra("EAN");
            if (mEan != null) {
                NewBookEanCache.getInstance().remove(mEan);
            }
            CloudHandler.triggerUserSync(this);
            IntentUtils.sendBroadcast(this, new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT"));
        } catch (NullPointerException e) {
            Log.d("Fava", "onPause", e);
        }
    }

    /**
     * Binds to the service before super.onRestart, then forwards onRestart to the wrapper when the
     * dex is loaded. onStart also binds with the same connection.
     */
    public void onRestart() {
        try {
            Intent intent = new Intent(this, com.lorvoro.fava.services.FavaCommandService.class);
            Log.d("Fava", "onRestart: uri = " + getIntent().getDataString());
            intent.setData(getIntent().getData());
            bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d("Fava", "Error on bindService", e);
        }

        super.onRestart();
        if (AppEntry.debugLogging)
            Log.d("Fava", "onRestart(" + this + ")");

        try {
            if (dexLoaded) {
                Method onRestart = wrapperClass.getMethod("onRestart");
                invokeOnWrapper(onRestart);
            }
        } catch (Exception e) {
            Log.e("Fava", "onRestart", e);
        }
    }

    public void onResume() {
        super.onResume();
        // The wrapper's onCreate and onResume are forwarded only on the resume that makes this
        // activity's wrapper. Later resumes of the same activity skip both calls.
        if (wrapperInstance == null) {
            loadDexAndCreateWrapper();

            if (!dexLoaded) {
                finish();
                return;
            }

            try {
                // The wrapper's onCreate receives this activity and a five-element array: the XML
                // path, the root directory, the extra arguments and two flag strings.
                Method onCreate = wrapperClass.getMethod("onCreate", Activity.class, String[].class);
                String[] args = {this.xmlPath, this.rootDir, this.extraArgs, "true", "false"};

                invokeOnWrapper(onCreate, this, args);
                Method onResume = wrapperClass.getMethod("onResume");

                invokeOnWrapper(onResume);
            } catch (Exception e) {
                Log.e("Fava", "onResume", e);
            }
        }
        if (AppEntry.debugLogging)
            Log.d("Fava", "onResume(" + this + ")");
    }

    /**
     * Binding starts on every onStart; the data URI of the launching intent is copied onto the
     * bind intent, so the service receives it.
     */
    public void onStart() {
        try {
            Intent intent = new Intent(this, com.lorvoro.fava.services.FavaCommandService.class);
            Log.d("Fava", "onStart: uri = " + getIntent().getDataString());
            intent.setData(getIntent().getData());
            bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.d("Fava", "Error on bindService", e);
        }
        super.onStart();
        if (AppEntry.debugLogging)
            Log.d("Fava", "onStart(" + this + ")");
    }

    public void onStop() {
        super.onStop();
        if (AppEntry.debugLogging)
            Log.d("Fava", "onStop(" + this + ")");
    }
}
