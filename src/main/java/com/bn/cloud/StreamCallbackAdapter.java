/*
 * Hands a request's result to a stream callback over two channels. The status and metadata go over
 * Binder through onStream; on success, the payload bytes are served on a local socket named from
 * the status id, by a task on the shared request executor. notifyResult acts once per adapter
 * because it clears the callback afterwards. It and getBinder synchronize on the adapter, so that
 * clearing is seen consistently.
 */
package com.bn.cloud;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.IBinder;
import android.os.RemoteException;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.NookSystemUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

class StreamCallbackAdapter extends BlobCallbackBase {
    private static ExecutorService executor = NookApplication.getRequestExecutor();
    private IStreamCallback callback;

    // Serves the payload once to the client that connects to the named local socket.
    private class LocalSocketWriter implements Runnable {
        private byte[] data;
        private LocalServerSocket server;
        private String sockName;

        /**
         * The socket is bound in the constructor, before the task is submitted, so it is already
         * listening when onStream reports the status. A bind failure surfaces from notifyResult as
         * a RuntimeException.
         */
        public LocalSocketWriter(String sockName, byte[] data) {
            this.sockName = sockName;
            this.data = data;
            try {
                this.server = new LocalServerSocket(sockName);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        protected void finalize() throws IOException {
            if (this.server != null) {
                this.server.close();
            }
        }

        public void run() {
            LocalSocket sock = null;
            OutputStream os = null;
            try {
                try {
                    sock = this.server.accept();
                    // A null payload still accepts one connection and closes it without writing.
                    if (this.data != null) {
                        os = sock.getOutputStream();
                        os.write(this.data);
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (sock != null) {
                            sock.close();
                        }
                        if (this.server != null) {
                            this.server.close();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Throwable th) {
                // The inner handlers catch Exception, so only an Error or another non-Exception
                // throwable reaches this point and ends the process.
                NookSystemUtils.exitProcess("sockName= " + this.sockName);
            }
        }
    }

    public StreamCallbackAdapter(IStreamCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null once a notification has been delivered, since notifyResult clears the callback.
     */
    public IBinder getBinder() {
        synchronized (this) {
            if (this.callback != null) {
                return this.callback.asBinder();
            }
            return null;
        }
    }

    public synchronized void notifyResult(RequestStatusParcel statusParcel, byte[] data, byte[] metadata) {
        if (this.callback != null) {
            LocalSocketWriter writer = null;
            if (statusParcel.isOk()) {
                // For example, a status with id 42 yields the socket name BnCloudReqSvcCb42.
                writer = new LocalSocketWriter("BnCloudReqSvcCb" + statusParcel.id, data);
                executor.submit(writer);
            }
            try {
                // Only the metadata goes over Binder here; when the status is OK, the data bytes
                // go through the socket instead.
                this.callback.onStream(statusParcel, metadata);
            } catch (RemoteException e) {
                if (writer != null) {
                    try {
                        // If the callback cannot be reached, the listening socket is closed rather
                        // than left bound to its name.
                        writer.server.close();
                    } catch (IOException ioe) {
                    }
                }
            } finally {
                // Cleared even when the call fails, so any later notifyResult does nothing.
                this.callback = null;
            }
        }
    }
}
