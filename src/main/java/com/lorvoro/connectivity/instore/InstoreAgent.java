/*
 * Runs one background thread that, on a provisioned device, reads stored authentication, asks a
 * web service for the store id and, when the agent was started without a store id, reports status
 * to a second web service before notifying a listener. Callers construct the agent with a context
 * and listener, call startAgent, and read the results through the getters once onComplete fires.
 * The worker thread's fields (state, store id, auth strings, last update time) are the shared
 * state: the worker writes them and the outer getters read them from the caller's thread. A later
 * startAgent replaces the worker, so the getters read the newest thread.
 */
package com.lorvoro.connectivity.instore;

import auth.AuthenticationManager;
import auth.DeviceData;
import auth.UserData;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.DeviceManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tasks.TaskRunner;

public class InstoreAgent {
    private static final String LOGTAG = "InstoreAgent";
    private Context context;
    /**
     * Created on the thread that constructs the agent, so onComplete runs on that thread's Looper;
     * the no-argument Handler constructor needs a Looper on that thread.
     */
    private Handler handler = new Handler();
    private Listener listener;
    private AgentThread worker;
    /**
     * Static, so it applies to every agent at once.
     */
    private static boolean logEnabled = true;

    public static enum State {
           IDLE,
           RUNNING,
           STORE_FOUND,
           STATUS_UPDATED,
           UNPROVISIONED,
           FAILED
    }

    public static interface Listener {
        void onComplete(InstoreAgent instoreAgent);
    }

    private class AgentThread extends Thread {
        /**
         * Volatile because interrupt sets it on the caller's thread while run reads it on the
         * worker.
         */
        private volatile boolean cancelled;
        private String deviceAuth;
        private long lastUpdate;
        private String storeId;
        private InstoreAgent.State state;
        private String userAuth;

        public AgentThread() {
            super("InstoreAgent");
            this.state = InstoreAgent.State.IDLE;
            this.storeId = null;
            this.lastUpdate = 0;
            this.cancelled = false;
        }

        /**
         * Reads the whole response body as text, appending a newline after every line, so a
         * non-empty result always ends with one. The read runs inside TaskRunner.callWithRetry
         * with 4 and 2000; errors are logged and rethrown from the callable so the retry helper
         * sees them, and the finally block closes the stream and disconnects on every path.
         */
        private String fetchUrl(final String urlString) {
            return (String) TaskRunner.callWithRetry(new Callable() {
                @Override
                public String call() throws IOException {
                    HttpURLConnection connection = null;
                    InputStream dataInputStream = null;
                    try {
                        connection = (HttpURLConnection) new URL(urlString).openConnection();
                        // Timeouts are in milliseconds, so connecting and each read may take up to
                        // 20 seconds.
                        connection.setConnectTimeout(20000);
                        connection.setReadTimeout(20000);
                        connection.connect();
                        dataInputStream = connection.getInputStream();
                        BufferedReader r = new BufferedReader(new InputStreamReader(dataInputStream));
                        StringBuilder total = new StringBuilder();
                        while (true) {
                            String line = r.readLine();
                            if (line == null) {
                                break;
                            }
                            total.append(line + "\n");
                        }
                        return total.toString();
                    } catch (Exception e) {
                        if (InstoreAgent.isLogging()) {
                            Log.e(InstoreAgent.LOGTAG, "getContent: " + e.toString());
                        }
                        throw e;
                    } finally {
                        if (dataInputStream != null) {
                            dataInputStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }, 4, 2000);
        }

        /**
         * Returns true only when the user data is non-null and successful with a non-null username
         * and an account id, and the device data is non-null and successful with a non-null user
         * id. userAuth is stored as soon as the user data succeeds, so it can be set even when
         * this later returns false.
         */
        private boolean checkAuth() {
            AuthenticationManager authManager = AuthenticationManager.create(InstoreAgent.this.context);
            UserData userAuthData = authManager.getDevice();
            if (userAuthData == null) {
                Log.e(InstoreAgent.LOGTAG, "Unexpected: User Auth data is null");
                return false;
            } else if (userAuthData.isSuccess()) {
                this.userAuth = userAuthData.getUsername();
                if (this.userAuth == null || !userAuthData.hasAccountId()) {
                    Log.e(InstoreAgent.LOGTAG, "No valid User Auth");
                    return false;
                }
                DeviceData sAuth = authManager.getAccount();
                if (sAuth == null) {
                    Log.e(InstoreAgent.LOGTAG, "Unexpected: device auth data is null");
                    return false;
                } else if (sAuth.isSuccess()) {
                    this.deviceAuth = sAuth.getUserId();
                    if (this.deviceAuth != null) {
                        return true;
                    }
                    Log.e(InstoreAgent.LOGTAG, "No valid Device Auth");
                    return false;
                } else {
                    Log.e(InstoreAgent.LOGTAG, "Unexpected: device auth data is 'not OK'");
                    return false;
                }
            } else {
                Log.e(InstoreAgent.LOGTAG, "Unexpected: User Auth data is 'not OK'");
                return false;
            }
        }

        private long readLastUpdate() {
            return this.lastUpdate;
        }

        private InstoreAgent.State readState() {
            return this.state;
        }

        private String readStoreId() {
            return this.storeId;
        }

        /**
         * An empty response leaves storeId unchanged; a non-empty one is handed to parseStoreId.
         */
        private void obtainStoreId() throws Exception {
            if (InstoreAgent.isLogging()) {
                Log.i(InstoreAgent.LOGTAG, "Obtaining store id...");
            }
            try {
                String result = fetchUrl("http://my.bookshop.example/ebooks/getstoreid.xml");
                if (!TextUtils.isEmpty(result)) {
                    if (InstoreAgent.isLogging()) {
                        Log.i(InstoreAgent.LOGTAG, " response: " + result);
                    }
                    parseStoreId(result);
                }
            } catch (Exception e) {
                if (InstoreAgent.isLogging()) {
                    Log.e(InstoreAgent.LOGTAG, "obtainStoreId: " + e.toString());
                }
                throw e;
            }
        }

        /**
         * Walks the XML until END_DOCUMENT (1), inspecting START_TAG (2) events with tag names
         * compared ignoring case. A success tag whose text is not Y clears storeId and throws; the
         * first storeId tag sets storeId from its text and ends the parse. Example: success Y
         * followed by storeId 42 yields "42". Without a storeId tag, storeId keeps its previous
         * value.
         */
        private void parseStoreId(String storeIdXml) throws
            Exception {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(new ByteArrayInputStream(storeIdXml.getBytes()), "UTF-8");
            int event = xpp.getEventType();
            while (event != 1) {
                if (event == 2) {
                    if (xpp.getName().equalsIgnoreCase("success")) {
                        if (!xpp.nextText().equalsIgnoreCase("Y")) {
                            if (InstoreAgent.isLogging()) {
                                Log.d(InstoreAgent.LOGTAG, "ERROR: Cannot verify store ID");
                            }
                            setStoreId(null);
                            throw new Exception("Cannot verify store ID");
                        }
                    } else if (xpp.getName().equalsIgnoreCase("storeId")) {
                        setStoreId(xpp.nextText());
                        return;
                    }
                }
                event = xpp.next();
            }
        }

        /**
         * Wall-clock milliseconds returned by getLastUpdate; it stays 0 until a status update
         * completes.
         */
        private void markUpdated() {
            this.lastUpdate = System.currentTimeMillis();
        }

        private void setState(InstoreAgent.State state) {
            if (InstoreAgent.isLogging()) {
                Log.d(InstoreAgent.LOGTAG, "Status changed from " + this.state + " to " + state);
            }
            this.state = state;
        }

        private void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        private void updateStoreStatus() {
            if (InstoreAgent.isLogging()) {
                Log.i(InstoreAgent.LOGTAG, "Updating Store Status...");
            }
            // The environment id, the device serial number and the current store id are appended
            // as query parameters.
            String updateStoreUrl = "http://status.bookshop.example/ebooks/UpdateInStoreStatus.xml?";
            // The tested literal is non-empty, so this branch is always taken.
            if (!TextUtils.isEmpty("001")) {
                updateStoreUrl = updateStoreUrl + "envId=001&";
                updateStoreUrl = (updateStoreUrl + "deviceID=" + DeviceManager.getSerialNumber(InstoreAgent.this.context)) + "storeId=" + readStoreId();
            }
            try {
                fetchUrl(updateStoreUrl);
            } catch (Exception e) {
                if (InstoreAgent.isLogging()) {
                    Log.e(InstoreAgent.LOGTAG, "updateStoreStatus: " + e.toString());
                }
                throw e;
            }
        }

        /**
         * The flag is set before Thread.interrupt, but run reads it only once at its start, so a
         * worker already past that check still notifies the listener.
         */
        public void interrupt() {
            if (InstoreAgent.isLogging()) {
                Log.i(InstoreAgent.LOGTAG, "Cancelled");
            }
            this.cancelled = true;
            super.interrupt();
        }

        synchronized boolean isState(InstoreAgent.State s) {
            return s.equals(this.state);
        }

        /**
         * Does nothing if cancelled before it starts; otherwise every outcome, failure included,
         * ends with a posted onComplete.
         */
        public void run() {
            if (!this.cancelled) {

                try {
                    if (InstoreAgent.isLogging()) {
                        Log.d(InstoreAgent.LOGTAG, "RUNNING");
                    }
                    setState(InstoreAgent.State.RUNNING);
                    // Measured before obtainStoreId, from the id given to startAgent, so only a
                    // start with a null or empty id sends the status update. Example:
                    // startAgent(null) ends in STATUS_UPDATED, while startAgent("42") stops at
                    // STORE_FOUND.
                    boolean storeIdMissing = TextUtils.isEmpty(readStoreId());
                    if (NookSystemUtils.isDeviceProvisioned(InstoreAgent.this.context)) {
                        // The result only affects logging; the store id lookup goes ahead either
                        // way.
                        if(!checkAuth()) {
                            if (InstoreAgent.isLogging()) {
                                Log.d(InstoreAgent.LOGTAG, " ERROR get device and user data.");
                            }
                        }
                        obtainStoreId();
                        // Reached even when the response was empty and the store id did not
                        // change.
                        setState(InstoreAgent.State.STORE_FOUND);
                        if (storeIdMissing) {
                            updateStoreStatus();
                            markUpdated();
                            setState(InstoreAgent.State.STATUS_UPDATED);
                        }
                    } else {
                        setState(InstoreAgent.State.UNPROVISIONED);
                    }
                } catch (Exception e2) {
                    Log.e(InstoreAgent.LOGTAG, e2.toString());
                    // Any exception in the try leaves the state at RUNNING or STORE_FOUND, which
                    // this turns into FAILED.
                    if (isState(InstoreAgent.State.RUNNING) || isState(InstoreAgent.State.STORE_FOUND)) {
                        setState(InstoreAgent.State.FAILED);
                    }
                } finally {
                    // the listener is always notified on the handler's thread
                    InstoreAgent.this.handler.post(new Runnable() {
                        public void run() {
                            InstoreAgent.this.listener.onComplete(InstoreAgent.this);
                        }
                    });
                }
            }
        }
    }

    public InstoreAgent(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only a live worker is interrupted; a finished one keeps its results readable.
     */
    public void cancel() {
        if (this.worker != null && this.worker.isAlive()) {
            this.worker.interrupt();
        }
    }

    /**
     * This and the getters below it, other than getState, read the worker directly, so they expect
     * startAgent to have been called.
     */
    public String getDeviceAuth() {
        return this.worker.deviceAuth;
    }

    public State getState() {
        // Reports IDLE before the first startAgent.
        return this.worker == null ? State.IDLE : this.worker.readState();
    }

    public String getStoreId() {
        return this.worker.readStoreId();
    }

    public long getLastUpdate() {
        return this.worker.readLastUpdate();
    }

    public String getUserAuth() {
        return this.worker.userAuth;
    }

    /**
     * Interrupts any live worker without waiting for it, then starts a fresh thread seeded with
     * storeId, since a Thread can run only once. The replaced thread may still post onComplete,
     * and the getters then read the new worker's values.
     */
    public void startAgent(String storeId) {
        if (this.worker != null && this.worker.isAlive()) {
            this.worker.interrupt();
        }
        this.worker = new AgentThread();
        // Seeded before start so that run's storeIdMissing check sees this value.
        this.worker.setStoreId(storeId);
        this.worker.start();
    }

    private static boolean isLogging() {
        return logEnabled;
    }
}
