/*
 * Shows an audiobook's bookmarks as a paginated RecyclerView list, with one row layout for
 * bookmarks that carry a note and another for those without. Positions past the end of the list
 * get a blank filler row of item height. The constructor reads the popover flag, page size and row
 * height from resources and builds the contents list that maps a bookmark's part and chapter to a
 * chapter index. onBindViewHolder fills each row and wires its add-note, tap, long-press and swipe
 * delete or clear-note actions, which edit the shared bookmarks list and report changes through
 * AudioBookUtils. Click listeners must be set before holders are created, because holders read
 * them once at construction.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.bnaudiobooksdk.AudiobookViewIds;
import com.lorvoro.bnaudiobooksdk.BoolResources;
import com.lorvoro.bnaudiobooksdk.DimenResources;
import com.lorvoro.bnaudiobooksdk.DimenResources2;
import com.lorvoro.bnaudiobooksdk.LayoutRes2;
import com.lorvoro.bnaudiobooksdk.ResourceIds;
import com.lorvoro.lib.widget.SwipeRevealLayout;
import com.lorvoro.lib.widget.SwipeRevealManager;

import app.library.model.Audiobook;
import app.library.model.Bookmark;
import app.library.model.ChapterPosition;

import java.util.ArrayList;

public class BookmarkAdapter extends PaginatedAdapter {
    private final Audiobook book;
    private Context context;
    /**
     * Set to mutual exclusive in the constructor; every bound row with a reveal container
     * registers its layout here, keyed by its position as a string.
     */
    private SwipeRevealManager revealHelper;
    /**
     * Held by reference, not copied, so removeBookmark and clearNote change the caller's list as
     * well.
     */
    private ArrayList<Bookmark> bookmarks;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private BookmarkActionListener listener;
    /**
     * Built once from the book and used only to turn a bookmark's part and chapter into an
     * absolute chapter index during binding.
     */
    private ArrayList chapters;
    /**
     * Resource flag passed to formatTimestamp for both the start and the end time of a bookmark.
     */
    final private boolean showPopover;

    /**
     * This adapter only ever reports EDIT_MODE to the action listener.
     */
    public enum BookmarkMode {
        VIEW_MODE,
        EDIT_MODE;
    }


    public interface BookmarkActionListener{
        /**
         * Called with EDIT_MODE and isChecked true when the add-note button is tapped on either
         * row type.
         */
        void onAction(Bookmark target, BookmarkMode mode, boolean isChecked);
    }

    /**
     * pageSize and itemHeight are inherited fields; they are filled here from resources and drive
     * the filler rows and getPageOffset.
     */
    public BookmarkAdapter(Context context, ArrayList<Bookmark> bookmarks, Audiobook book) {
        this.context = context;
        this.book = book;
        this.bookmarks = bookmarks;
        revealHelper = new SwipeRevealManager();
        revealHelper.setMutualExclusive(true);

        showPopover = this.context.getResources().getBoolean(BoolResources.show_audiobook_content_and_bookmark_popover);
        pageSize = this.context.getResources().getInteger(DimenResources2.number_of_bookmark_contents_holder);
        itemHeight = this.context.getResources().getDimensionPixelSize(DimenResources.bookmark_item_container_height);

        chapters = AudioBookUtils.buildContentsItems(this.book);
    }

    private void onNoteEditClick(Bookmark bookmark, View view) {
        if (this.listener != null) {
            this.listener.onAction(bookmark, BookmarkMode.EDIT_MODE, true);
        }
    }

    private void onNoteRowClick(NoteViewHolder holder, View view){
        clickListener.onClick(holder.itemView);
    }
    /**
     * Returns true when no long-click listener is set, so the long press is still consumed.
     */
    private boolean onNoteRowLongClick(NoteViewHolder holder, View view) {
        if (longClickListener != null){
            return longClickListener.onLongClick(holder.itemView);
        }

        return true;

    }
    private void onBookmarkEditClick(Bookmark bookmark, View view) {
        if (this.listener != null){
            this.listener.onAction(bookmark, BookmarkMode.EDIT_MODE, true);
        }
    }

    private void onBookmarkRowClick(BookmarkViewHolder holder, View view){
        clickListener.onClick(holder.itemView);
    }
    private boolean onBookmarkRowLongClick(BookmarkViewHolder holder, View view) {
        if (longClickListener != null) {
            return longClickListener.onLongClick(holder.itemView);
        }
        return true;
    }

    @Override
    public ArrayList<Bookmark> getItems() {
        return bookmarks;
    }

    /**
     * Builds a replacement Bookmark with the same local id, track, end position and sequence, a
     * null note and the current wall-clock time as start, and hands it to addBookmarkIfAbsent. The
     * list entry is then changed to match and rebound; with the note gone, getItemViewType now
     * returns the noteless type 3, so the row switches layout.
     */
    public void clearNote(int adapterPosition) {
        Bookmark bookmark = getItems().get(adapterPosition);
        long start = System.currentTimeMillis();
        Bookmark bk = new Bookmark(bookmark.getLocalId(),bookmark.getTrack(), start, bookmark.getEndPosition(),  null, bookmark.getSequence());
        AudioBookUtils.addBookmarkIfAbsent(context, book, bk, false);
        bookmark.setNote(null);
        bookmark.setStartPosition(start);
        notifyItemChanged(adapterPosition);
    }

    /**
     * The removed bookmark goes straight to sendRemoveBookmark; the full data-set change after the
     * removal notice rebinds every row, so the last-row divider and the position keys of the
     * reveal layouts follow the shift.
     */
    public void removeBookmark(int adapterPosition) {
        AudioBookUtils.sendRemoveBookmark(context, book, getItems().remove(adapterPosition));
        notifyItemRemoved(adapterPosition);
        notifyDataSetChanged();
    }

    /**
     * Gives a scroll offset from the row's index within its page. With page size 5, item height
     * 100 and position 7: 7 % 5 = 2, and 100 * (5 - 2 - 1.5) = 150.
     */
    public int getPageOffset(int currentPosition) {
        int itemCountPerPage = currentPosition % (getPageSize());
        return (int) (getItemHeight()*(getPageSize() - itemCountPerPage - 1.5f));
    }

    class NoteViewHolder extends RecyclerView.ViewHolder {
        private TextView chapterName;
        private TextView elapsedView;
        private TextView createdView;
        private TextView noteBody;
        private ImageButton addNoteButton;
        private SwipeRevealLayout revealLayout;
        private TextView deleteView;
        private TextView clearNoteView;
        private View bottomDivider;
        private LinearLayout topWrapper;

        NoteViewHolder(View itemView) {
            super(itemView);
            // The tag lets listeners that receive only the item view get back to this holder.
            itemView.setTag(this);
            itemView.setOnClickListener(BookmarkAdapter.this.clickListener);
            itemView.setOnLongClickListener(BookmarkAdapter.this.longClickListener);
            chapterName = itemView.findViewById(AudiobookViewIds.tv_chapter_name);
            elapsedView = itemView.findViewById(AudiobookViewIds.tv_time_elapsed);
            createdView = itemView.findViewById(AudiobookViewIds.tv_time_created);
            deleteView = itemView.findViewById(AudiobookViewIds.tv_delete);
            clearNoteView = itemView.findViewById(AudiobookViewIds.tv_clear_note);
            noteBody = itemView.findViewById(AudiobookViewIds.tv_note_body);
            addNoteButton = itemView.findViewById(AudiobookViewIds.btn_add_note);
            revealLayout = itemView.findViewById(AudiobookViewIds.srl_container);
            bottomDivider = itemView.findViewById(AudiobookViewIds.bottom_divider);
            topWrapper = itemView.findViewById(AudiobookViewIds.top_wrapper);
        }

        /**
         * NO_POSITION is skipped, so a tap that arrives while the holder is detached or its
         * position is pending removes nothing.
         */
        private void onDeleteClick(View view) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            removeBookmark(adapterPosition);
        }

        /**
         * Clears the note and resets the start time on the list entry, sends it through
         * addBookmarkIfPresent and hides the note views at once; clearNote then stamps a second
         * start time, sends a replacement through addBookmarkIfAbsent and rebinds the row.
         */
        private void onClearNoteClick(View view) {
            int adapterPosition = getAdapterPosition();
            getItems().get(adapterPosition).setNote(null);
            getItems().get(adapterPosition).setStartPosition(System.currentTimeMillis());
            AudioBookUtils.addBookmarkIfPresent(context,book,  getItems().get(adapterPosition), false);
            noteBody.setText(null);
            noteBody.setVisibility(View.GONE);
            clearNoteView.setVisibility(View.GONE);
            clearNote(adapterPosition);
            notifyItemChanged(adapterPosition);
        }

        /**
         * Only rows whose layout has a reveal container are wired. The layout is closed without
         * animation so a recycled row never shows up swiped open, and the delete and clear-note
         * handlers are set again on every bind.
         */
        void bindPosition(int position){
            if (revealLayout != null) {
                revealHelper.attachLayout(revealLayout, String.valueOf(position));
                revealLayout.close(false);
                clearNoteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(this::onDeleteClick);
                clearNoteView.setOnClickListener(this::onClearNoteClick);
            }
        }
    }

    class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private TextView chapterName;
        private TextView elapsedView;
        private TextView createdView;

        private ImageButton addNoteButton;
        private SwipeRevealLayout revealLayout;
        private TextView deleteView;
        private TextView clearNoteView;

        private View bottomDivider;

        private LinearLayout topWrapper;

        /**
         * Also used for the blank FrameLayout filler rows, where every view lookup finds nothing;
         * onBindViewHolder returns before touching those fields for filler positions.
         */
        BookmarkViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            itemView.setOnClickListener(BookmarkAdapter.this.clickListener);
            itemView.setOnLongClickListener(BookmarkAdapter.this.longClickListener);
            chapterName = itemView.findViewById(AudiobookViewIds.tv_chapter_name);
            elapsedView = itemView.findViewById(AudiobookViewIds.tv_time_elapsed);
            createdView = itemView.findViewById(AudiobookViewIds.tv_time_created);
            deleteView = itemView.findViewById(AudiobookViewIds.tv_delete);
            clearNoteView = itemView.findViewById(AudiobookViewIds.tv_clear_note);
            addNoteButton = itemView.findViewById(AudiobookViewIds.btn_add_note);
            revealLayout = itemView.findViewById(AudiobookViewIds.srl_container);
            bottomDivider = itemView.findViewById(AudiobookViewIds.bottom_divider);
            topWrapper = itemView.findViewById(AudiobookViewIds.top_wrapper);
        }

        private void onDeleteClick(View view) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            removeBookmark(adapterPosition);
        }

        private void onClearNoteClick(View view) {
            int adapterPosition = getAdapterPosition();
            getItems().get(adapterPosition).setNote(null);
            getItems().get(adapterPosition).setStartPosition(System.currentTimeMillis());
            AudioBookUtils.addBookmarkIfPresent(context,book,  getItems().get(adapterPosition), false);
            clearNoteView.setVisibility(View.GONE);
            clearNote(adapterPosition);
            notifyItemChanged(adapterPosition);
        }

        /**
         * Same wiring as the note row, but the clear-note action stays hidden because this row has
         * no note.
         */
        void bindPosition(int position){
            if (revealLayout != null) {
                revealHelper.attachLayout(revealLayout, String.valueOf(position));
                revealLayout.close(false);
                clearNoteView.setVisibility(View.GONE);
                deleteView.setOnClickListener(this::onDeleteClick);
                clearNoteView.setOnClickListener(this::onClearNoteClick);
            }
        }
    }

    public void setBookmarks(ArrayList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener){
        this.longClickListener = listener;
    }

    public void setActionListener(BookmarkActionListener listener){
        this.listener = listener;
    }

    /**
     * Type 1 marks filler positions past the bookmark list, 2 a bookmark with a note and 3 one
     * without; these values must match the constants in onCreateViewHolder and the check in
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= getItems().size())
            return 1;

        final int noNoteViewType = 3;
        final int noteViewType = 2;

        int type = noNoteViewType;
        if (getItems().get(position).hasNote()){
            type = noteViewType;
        }
        return type;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderRaw, int position) {
        // Filler rows have nothing to bind.
        if (position >= getItems().size())
            return;

        Bookmark bookmark = getItems().get(position);
        String chapterString = "";
        ChapterPosition track = bookmark.getTrack();

        // Uses the download item's title at that index when the index is in range and the title is
        // non-empty.
        int chapterIndex = AudioBookUtils.getChapterAbsIndex(chapters,track.getPart(), track.getChapter());
        if (chapterIndex < book.getDownloadItems().size() && !TextUtils.isEmpty(book.getDownloadItems().get(chapterIndex).getTitle())) {
            chapterString = book.getDownloadItems().get(chapterIndex).getTitle();
        }
        // Fallback naming: index 0 becomes the introduction string, any other index fills the
        // current-chapter string, so index 4 yields that string with 4.
        if (TextUtils.isEmpty(chapterString)) {
            if (chapterIndex != 0) {
                chapterString = context.getResources().getString(ResourceIds.current_chapter, chapterIndex);
            } else {
                chapterString = context.getResources().getString(ResourceIds.chapter_name_introduction);
            }
        }

        // The track position is scaled by 1000 before formatDuration, while start and end
        // positions are passed to formatTimestamp unchanged.
        String totalTimeStr = AudioBookUtils.formatDuration(track.getPosition() * 1000);
        String startTimeString = AudioBookUtils.formatTimestamp(showPopover, bookmark.getStartPosition());
        String endTimeString = "";
        // An end position of 0 means the bookmark has no end time, and the end string stays empty.
        if (bookmark.getEndPosition() != 0) {
            endTimeString = AudioBookUtils.formatTimestamp(showPopover, bookmark.getEndPosition());
        }


        // Every type other than 2 is treated as a noteless row; type 1 never gets here because of
        // the early return above.
        if (holderRaw.getItemViewType() != 2) {
            BookmarkViewHolder holder = (BookmarkViewHolder) holderRaw;
            holder.chapterName.setText(chapterString);
            holder.elapsedView.setText(totalTimeStr);
            holder.createdView.setText(startTimeString);
            holder.bindPosition(position);
            if (holder.bottomDivider != null) {
                // Only the last bookmark shows the bottom divider.
                holder.bottomDivider.setVisibility(position == getItems().size()-1 ? View.VISIBLE : View.GONE);
            }
            holder.addNoteButton.setOnClickListener(v -> this.onBookmarkEditClick(bookmark, v));
            holder.topWrapper.setOnClickListener(v -> this.onBookmarkRowClick(holder, v));
            holder.topWrapper.setOnLongClickListener(v -> this.onBookmarkRowLongClick(holder, v));
        } else {
            NoteViewHolder holder = ((NoteViewHolder)holderRaw);
            holder.noteBody.setText(bookmark.getNote());
            holder.chapterName.setText(chapterString);
            holder.elapsedView.setText(totalTimeStr);
            // Note rows show the end time when there is one and the start time otherwise; noteless
            // rows always show the start time.
            if (endTimeString.isEmpty()) {
                holder.createdView.setText(startTimeString);
            } else {
                holder.createdView.setText(endTimeString);
            }
            holder.noteBody.setVisibility(View.VISIBLE);
            if (holder.bottomDivider != null) {
                holder.bottomDivider.setVisibility(position == getItems().size()-1 ? View.VISIBLE : View.GONE);
            }
            holder.bindPosition(position);
            holder.addNoteButton.setOnClickListener(v -> this.onNoteEditClick(bookmark, v));
            holder.topWrapper.setOnClickListener(v -> this.onNoteRowClick(holder, v));
            holder.topWrapper.setOnLongClickListener(v -> this.onNoteRowLongClick(holder, v));
        }
    }

    /**
     * The default case builds a full-width FrameLayout of item height for filler positions,
     * wrapped in a BookmarkViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final int noNoteViewType = 3;
        final int noteViewType = 2;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case noteViewType:
                View view = inflater.inflate(LayoutRes2.bookmark_item_note, parent, false);
                holder = new NoteViewHolder(view);
                break;
            case noNoteViewType:
                view = inflater.inflate(LayoutRes2.bookmark_item_noteless, parent, false);
                holder = new BookmarkViewHolder(view);
                break;
            default:
                view = new FrameLayout(parent.getContext());
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getItemHeight()));
                holder = new BookmarkViewHolder(view);
                break;
        }
        return holder;
    }
}
