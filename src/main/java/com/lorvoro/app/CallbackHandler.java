/*
 * Handler that runs the base message handling and then passes each message to an optional
 * listener; with a null listener, messages are handled but go nowhere else.
 */
package com.lorvoro.app;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

public class CallbackHandler extends Handler {

    MessageListener listener = null;

    /**
     * The implicit no-argument Handler constructor binds to the calling thread's Looper, so
     * listener callbacks run on that thread.
     */
    public CallbackHandler(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if(listener != null){
            listener.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
