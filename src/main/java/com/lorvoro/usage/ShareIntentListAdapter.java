/*
 * Adapts an array of ResolveInfo entries into list rows that show each entry's application label
 * and icon, inflated from the social_share layout. getView recycles rows through a ViewHolder kept
 * in the view tag, so child views are looked up only when a row is first inflated.
 */
package com.lorvoro.usage;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources5.LayoutRes2;
import app.resources5.ViewIds;

public class ShareIntentListAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * Elements are cast to ResolveInfo in getView, so any other element type throws
     * ClassCastException when its row is drawn.
     */
    private Object[] items;

    public ShareIntentListAdapter(Context context, Object[] items) {
        super(context, LayoutRes2.social_share, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    LayoutRes2.social_share, null, true);
            viewHolder.shareAppName = (TextView) convertView.findViewById(ViewIds.shareName);
            viewHolder.shareAppImage = (ImageView) convertView.findViewById(ViewIds.shareImage);
            // The holder saved here is read back when the row is reused, so recycled rows skip
            // findViewById.
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Label and icon come from the owning application's info, not the activity's, so two
        // activities of one app get identical rows.
        viewHolder.shareAppName.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        viewHolder.shareAppImage.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));

        return convertView;
    }

    private static class ViewHolder {
        ImageView shareAppImage;
        TextView shareAppName;
    }
}
