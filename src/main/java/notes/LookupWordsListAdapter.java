/*
 * Feeds a ListView one row per looked-up word from the ArrayList the caller passes in. getView
 * makes a row through the view holder only when no recycled view is offered, and keeps that holder
 * as the view's tag. It then fills in the page label, the time, the word, and the start of its
 * definition with the word picked out in colour.
 */
package notes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import app.resources2.ColorRes;
import model.LookupWord;
import reader.theme.ReaderCommonUIUtils;

/**
 * The looked-up words as a ListView shows them off EPD: rows as LookupWordsAdapter binds them, and
 * clicks left to the list's own item click listener.
 */
public class LookupWordsListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<LookupWord> items;
    private final LayoutInflater inflater;

    public LookupWordsListAdapter(Context context, ArrayList<LookupWord> items) {
        this.context = context;
        // The list is held, not copied, so the count and rows follow whatever the caller later
        // adds or removes.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LookupWord getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not LookupWord.getItemId, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LookupWordsAdapter.LookupWordViewHolder holder;
        if (convertView == null) {
            holder = LookupWordsAdapter.LookupWordViewHolder.Companion.create(inflater, parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (LookupWordsAdapter.LookupWordViewHolder) convertView.getTag();
        }
        LookupWord item = getItem(position);
        holder.getPageNumberView().setText(item.getPageNumberText(context));
        // getLabelAdded returns the stored timestamp as is, which may be null, and
        // TextUtils.isEmpty treats null and "" alike.
        String addLabel = item.getLabelAdded(context);
        // An empty label collapses the time view instead of leaving a gap.
        if (TextUtils.isEmpty(addLabel)) {
            holder.getTimeView().setVisibility(View.GONE);
        } else {
            holder.getTimeView().setText(addLabel);
            // VISIBLE must be set again because a recycled row may still be GONE from an earlier
            // empty label.
            holder.getTimeView().setVisibility(View.VISIBLE);
        }
        holder.getLookupWordView().setText(item.getLookupWord());
        holder.getHighlightContentView().setText(ReaderCommonUIUtils.highlightText(item.getContent(),
                item.getLookupWord(), context.getResources().getColor(ColorRes.reader_settings_default)));
        return convertView;
    }
}
