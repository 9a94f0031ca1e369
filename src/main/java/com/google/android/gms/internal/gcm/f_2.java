/*
 * Handler bound to a given looper that dispatches messages exactly as Handler does.
 * dispatchMessage is final, so subclasses cannot change dispatch.
 */
package com.google.android.gms.internal.gcm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class f_2 extends Handler {
    private static volatile g_2 zzdj;

    public f_2(Looper looper) {
        super(looper);
    }

    public f_2(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @Override // android.os.Handler
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }
}
