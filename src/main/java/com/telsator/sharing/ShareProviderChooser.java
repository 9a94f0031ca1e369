/*
 * Finds the activities that accept a send action for one MIME type and offers them in a dialog.
 * The query runs once in the constructor, so the list and hasProviders reflect the apps installed
 * at that moment. Picking a row goes through ProviderClickListener to the given IntentListener;
 * backing out goes to the cancel listener.
 */
package com.telsator.sharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ArrayAdapter;

import com.telsator.digimagsolution.R;
import com.telsator.reader.FlipViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the share provider choice - we have a list of activities that filters
 * on the action "send" - user choice of where to share
 * 
 */

public final class ShareProviderChooser {

    /**
     * Order matters: dialog positions map one to one onto this list.
     */
    ArrayList<ShareProviderInfo> providers = new ArrayList<ShareProviderInfo>();
    Context context;

    /** The name of an action to send, we use the ACTION_SEND constant */
    String action;

    public final void showChooser(int titleId, final IntentListener intentListener,
            DialogInterface.OnCancelListener listener) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(titleId));
        ArrayAdapter<ShareProviderInfo> adapter;
        adapter = new ProviderListAdapter<ShareProviderInfo>(this, context, R.layout.sharing_provider_list_item);
        for (ShareProviderInfo it : providers) {
            adapter.add(it);
        }
        builder.setAdapter(adapter, new ProviderClickListener(this, intentListener));
        builder.setOnCancelListener(listener);
        AlertDialog dialog;
        dialog = builder.create();
        dialog.show();
        return;
    }

    public final boolean hasProviders() {
        return providers.size() > 0;
    }

    public ShareProviderChooser(Context context, String mimeType) {
        this.context = context;
        action = Intent.ACTION_SEND;

        final Intent shareIntent = new Intent(action);
        // The MIME type narrows the query, so only activities whose filters accept that type are
        // listed.
        shareIntent.setType(mimeType);
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list;
        list = pm.queryIntentActivities(shareIntent, 0);
        // Each match keeps just package and activity class name; label and icon are fetched later
        // by the adapter.
        for (ResolveInfo r : list) {
            ShareProviderInfo info = new ShareProviderInfo();
            info.packageName = r.activityInfo.packageName;
            info.className = r.activityInfo.name;
            FlipViewer.logDebug("SharingProviders", "Share app packageName: " + info.packageName
                    + " (classname: " + info.className + ")");
            providers.add(info);
        }
    }
}
