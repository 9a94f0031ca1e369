package notes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

import app.reader.listener.SettingChangeListener;
import app.reader.listener.ViewStateListener;
import model.Note;

/**
 * The highlights and notes as a ListView shows them off EPD: each row is made and bound by a
 * NotesRecyclerAdapter, and a row click goes to the list's own item click listener.
 */
public class FullName extends BaseAdapter {
    private final NotesRecyclerAdapter rows;

    public FullName(Context context, CopyOnWriteArrayList<Note> items, int fileVersion) {
        // A list has no pages; one row a page keeps the row adapter's paging out of the way.
        rows = new NotesRecyclerAdapter(context, items, fileVersion, 1);
    }

    @Override
    public int getCount() {
        return rows.getItemCount();
    }

    @Override
    public Note getItem(int position) {
        return rows.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotesRecyclerAdapter.NoteViewHolder holder;
        if (convertView == null) {
            holder = rows.onCreateViewHolder(parent, 0);
            holder.itemView.setTag(holder);
            AdapterView<?> list = (AdapterView<?>) parent;
            rows.setItemClickListener((adapterView, view, pos, id) -> list.performItemClick(view, pos, id));
        } else {
            holder = (NotesRecyclerAdapter.NoteViewHolder) convertView.getTag();
        }
        rows.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public void setMenuListener(ViewStateListener listener) {
        rows.setMenuListener(listener);
    }

    public void setNoteClickListener(SettingChangeListener listener) {
        rows.setToggleListener(listener);
    }

    /** The position after the last note that lies before the given page. */
    public int findPositionByPage(int page) {
        int position = rows.findCurrentNotePosition(page);
        notifyDataSetChanged();
        return position;
    }
}
