/*
 * Turns a tap in the provider dialog into an explicit share intent for the chosen activity and
 * hands it back to the controller, which fills in the content.
 */
package com.telsator.sharing;

import android.content.DialogInterface;
import android.content.Intent;

import com.telsator.reader.FlipViewer;

final class ProviderClickListener implements DialogInterface.OnClickListener {
    private ShareProviderChooser chooser;
    private IntentListener callback;

    ProviderClickListener(ShareProviderChooser chooser, IntentListener callback) {
        this.chooser = chooser;
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        FlipViewer.logDebug("SharingProviders", "onClick item #" + id);
        // The dialog adapter holds providers in list order, so the tapped position indexes
        // straight into this list.
        final ShareProviderInfo presenter = chooser.providers.get(id);
        Intent shareIntent = new Intent(chooser.action);
        shareIntent.setClassName(presenter.packageName, presenter.className);
        dialog.dismiss();
        /* Send back to controller */
        callback.onIntent(shareIntent);
    }
}
