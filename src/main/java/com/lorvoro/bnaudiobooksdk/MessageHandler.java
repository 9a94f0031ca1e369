/*
 * Forwards every message this Handler receives, on its looper's thread, to the single listener
 * given at construction, which must not be null.
 */
package com.lorvoro.bnaudiobooksdk;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    private MessageListener listener;

    interface MessageListener {
        void onMessage(Message message);
    }

    MessageHandler(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        this.listener.onMessage(msg);
    }
}
