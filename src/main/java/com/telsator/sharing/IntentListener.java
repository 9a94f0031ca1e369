package com.telsator.sharing;

import android.content.Intent;

/**
 * Callback that receives an intent.
 */
public interface IntentListener {

    /**
     * Receives the intent.
     * @param intent
     */
    void onIntent(Intent intent);
}
