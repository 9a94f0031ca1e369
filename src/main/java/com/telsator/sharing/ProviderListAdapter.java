/*
 * Renders each share provider row in the chooser dialog with the installed app's icon and label.
 * Provider entries carry only package and class names, so each row looks both up through the
 * PackageManager of the chooser's context when the row is drawn.
 */
package com.telsator.sharing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsator.digimagsolution.R;
import com.telsator.reader.FlipViewer;

final class ProviderListAdapter<T> extends ArrayAdapter<ShareProviderInfo> {
    private ShareProviderChooser controller;
    private int layoutResId;
    private LayoutInflater inflater;

    public ProviderListAdapter(ShareProviderChooser controller, Context context, int layoutId) {
        super(context, 0);
        this.controller = controller;
        this.layoutResId = layoutId;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses a recycled row when the list supplies one; otherwise inflates the layout given at
        // construction, without attaching it to the parent.
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }
        TextView appName;
        ImageView image;

        // The layout must hold an ImageView and a TextView under these ids; a view of another type
        // surfaces as an IllegalStateException.
        try {
            image = (ImageView) view.findViewById(R.id.activityIconView);
            appName = (TextView) view.findViewById(R.id.activityNameView);

        } catch (ClassCastException e) {
            FlipViewer.logDebug("SharingProviders", "You must supply a resource ID for a TextView and ImageView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView and ImageView", e);
        }

        final ShareProviderInfo item = getItem(position);
        
        try {
            PackageManager pm = controller.context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(item.packageName, 0);
            String applicationName = pm.getApplicationLabel(appInfo).toString();

            Drawable applicationIcon = pm.getApplicationIcon(item.packageName);

            image.setImageDrawable(applicationIcon);
            appName.setText(applicationName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }
}
