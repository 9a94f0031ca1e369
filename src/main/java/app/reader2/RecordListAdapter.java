/*
 * Lists recording entries as rows with a name, an avatar and the share of pages recorded, and can
 * add checkboxes that mirror the ListView's checked items. The constructor keeps a cover URL only
 * for rentable products, uses an empty catalog when given null, and may put a narrator entry with
 * profile id "-1" first. isNarratorItem uses that id to hide the progress text.
 */
package app.reader2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;

import app.renravia.AudioRecordCatalog;
import app.renravia.AudioRecordCatalog.RecordingEntry;

import app.reader.listener.ReaderHost;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter {
    private Context context;
    private ReaderHost book;
    private String coverPath;
    private LayoutInflater inflater;
    private AudioRecordCatalog recordList;
    private boolean selectable = false;

    public RecordListAdapter(Context context, ReaderHost book, AudioRecordCatalog recordList, boolean selectable) {
        this.context = context;
        this.book = book;
        ProductModel product = ProductUtils.getProductByEan(context, book.getEan());
        // Non-rentable or unknown products get an empty path, so entries that are not real
        // profiles show no avatar image.
        if (product == null || !product.isRentable()) {
            this.coverPath = "";
        }
        else {
            this.coverPath = product.getImageUrl();
        }
        if (product != null) {
            product.activate();
        }
        this.inflater = LayoutInflater.from(context);
        // A null catalog is replaced so that getCount and the other methods never dereference
        // null.
        this.recordList = recordList == null ? AudioRecordCatalog.createEmpty() : recordList;
        this.selectable = selectable;
        // the narrator entry ("-1") goes first when the list is not used for selection
        if (!selectable && book.shouldShowNarrator()) {
            String title = context.getString(StringResourceIds.sound_menu_narrator_default);
            AudioRecordCatalog.RecordingEntry entry = new AudioRecordCatalog.RecordingEntry("-1", new ArrayList<String>(), title, 0, "");
            // Inserted into the passed-in catalog's own list, so the caller's catalog also gains
            // this entry and every later position shifts by one.
            this.recordList.getEntries().add(0, entry);
        }
    }

    /**
     * Profile ids are parsed as long, so each entry's id must be numeric text, as "-1" for the
     * narrator is. The checkbox state is read from the ListView rather than stored in the entry.
     */
    private void bindView(View view, int position, ListView parent) {
        RecordingEntry entry = recordList.getEntries().get(position);
        ProfileManager.ProfileInfo profileInfo = ProfileManager.getProfileInfoFromId(context, Long.parseLong(entry.profileId));
        String firstName = entry.title;
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if (selectable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.setChecked(parent.isItemChecked(position));
        }
        else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        viewHolder.nameText.setText(firstName);
        // Positive ids show the profile's bitmap; the narrator and other ids not above zero show
        // the cover when a path exists and are cleared otherwise.
        if (Long.parseLong(entry.profileId) > 0) {
            viewHolder.avatar.setImageBitmap(ProfileHelper.profileBitmap(profileInfo, context));
        }
        else if (!TextUtils.isEmpty(this.coverPath)) {
            Glide.with(this.context).load(this.coverPath).into(viewHolder.avatar);
        }
        else {
            viewHolder.avatar.setImageDrawable(null);
        }
        if (this.isNarratorItem(position)) {
            viewHolder.countText.setVisibility(View.GONE);
        }
        else {
            viewHolder.countText.setVisibility(View.VISIBLE);
            viewHolder.countText.setText(this.context.getResources().getString(StringResourceIds.record_view_progress, this.progressPercent(entry)));
        }
    }

    /**
     * Share of pages with a file, truncated: 3 files in a 12-page book give 300 / 12 = 25.
     */
    private int progressPercent(RecordingEntry recordingEntry) {
        return (int)(recordingEntry.audioFiles.size() * 100.0f / book.getPageCount());
    }

    public boolean isNarratorItem(int position) {
        return "-1".equals(this.recordList.getEntries().get(position).profileId);
    }

    /**
     * Inflates a row and attaches its ViewHolder as the tag, which bindView reads back.
     */
    public View createView(ViewGroup parent) {
        View inflate = this.inflater.inflate(LayoutResourceIds.record_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.checkBox = (CheckBox)inflate.findViewById(ViewResourceIds.checkbox);
        viewHolder.avatar = (ImageView)inflate.findViewById(ViewResourceIds.profile_avatar);
        viewHolder.nameText = (TextView)inflate.findViewById(ViewResourceIds.name);
        viewHolder.countText = (TextView)inflate.findViewById(ViewResourceIds.count);
        inflate.setTag(viewHolder);
        return inflate;
    }

    @Override
    public int getCount() {
        return this.recordList.getEntries().size();
    }

    @Override
    public Object getItem(int position) {
        return this.recordList.getEntries().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = createView(parent);
        }
        convertView.setVisibility(View.VISIBLE);
        // The parent is cast to ListView, so this adapter must be attached to a ListView.
        bindView(convertView, position, (ListView) parent);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Child views of one row, created once in createView and reused when the row is recycled.
     */
    public class ViewHolder 
    {
        CheckBox checkBox;
        ImageView avatar;
        TextView nameText;
        TextView countText;

        public void setChecked(boolean checked) {
            this.checkBox.setChecked(checked);
        }
    }
}
