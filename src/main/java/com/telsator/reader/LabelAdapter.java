/*
 * Supplies one text label per entry of the viewer's sectionIds. The entry at
 * viewer.selectedSection gets state 0 and every other entry gets state 1, both through
 * FlipViewer.setItemState.
 */
package com.telsator.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsator.digimagsolution.R;

public final class LabelAdapter extends BaseAdapter {
      private FlipViewer viewer;

      public LabelAdapter(FlipViewer viewer) {
            this.viewer = viewer;
      }

      @Override
      public final int getCount() {
            FlipViewer.logDebug("FlipViewer", "LabelAdapter.getCount = " + viewer.sectionIds.size());
            return viewer.sectionIds.size();
      }

      /**
       * No item object is exposed; the label text lives only in viewer.sectionIds.
       */
      @Override
      public final Object getItem(int position) {
            return null;
      }

      @Override
      public final long getItemId(int position) {
            return (long)position;
      }

      @Override
      public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            LabelHolder holder;
            FlipViewer.logDebug("FlipViewer", "LabelAdapter.getView position = " + position);
            // New rows are inflated from the activity's inflater with no parent and keep their
            // TextView in a LabelHolder tag; recycled rows reuse that holder.
            if (convertView == null) {
                  LayoutInflater inflater = (LayoutInflater)viewer.repository.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  view = inflater.inflate(R.layout.labelgallery_supporting, null);
                  holder = new LabelHolder();
                  holder.label = (TextView)view.findViewById(R.id.LabelTextView);
                  view.setTag(holder);
            } else {
                  view = convertView;
                  holder = (LabelHolder)convertView.getTag();
            }

            holder.label.setText((CharSequence)viewer.sectionIds.get(position));
            // The state is reapplied on every bind, so a recycled row never keeps the selection
            // look of its earlier position.
            FlipViewer.setItemState((ViewGroup)view, viewer.selectedSection == position ? 0 : 1);
            return view;
      }
}
