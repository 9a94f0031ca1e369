/*
 * Binds a book's highlight and note rows to list items. The constructor or swapCursor copies every
 * cursor row into a NoteItem and closes the cursor, and for audiobooks sorts the items by
 * absOffset. getView fills one of two row layouts: audiobook rows show chapter title, note,
 * position and update time, while other rows show colored highlight text, note and page number.
 * Search text from the hosting activity's intent is bolded, the row menu button passes its item to
 * the OnMenuClickListener, and a version icon opens a lower-version or migration error dialog.
 */
package app.highlights;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.library.model.AudiobooksBridge;
import app.library.model.Bookmark;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.app.util.ProductChapterUtils;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.bnaudiobooksdk.ResourceIds;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.highlightsnotes.HighlightsAndNotesActivity;
import com.lorvoro.view.NookAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

import reader.theme.ReaderCommonUIUtils;

public class HighlightsNotesAdapter extends BaseAdapter {
    private static final String TAG = "HighlightsPerBookCursorAdapter";
    private Context context;
    /**
     * Holder of the row bound by the latest getView call; it is reassigned on each call, so it is
     * valid only within that call.
     */
    private ViewHolder2 holder;
	private final LayoutInflater inflater;
	/**
	 * Fixed row height in pixels applied by getView; 0 or less keeps each row's own layout height.
	 */
	private int itemHeight = 0;
	private final OnMenuClickListener menuListener;
	/**
	 * Raw list of NoteItem rebuilt by loadItems; an index in this list is the adapter position.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Copied into each NoteItem when it is built. It is still 0 when the constructor loads the
	 * first cursor, so setMode affects only items from a later swapCursor.
	 */
	private int mode;
    private ProductModel product;
	/**
	 * Audiobook contents list built once in the constructor; it stays null for other products and
	 * is read only on the audiobook path.
	 */
	private ArrayList chapters;
    /**
     * Bookmark per noteId for audiobook rows, so the chapter lookup runs once per note; swapCursor
     * does not clear it.
     */
    private HashMap resolvedCache = new HashMap();

	/**
	 * One annotation row copied out of the cursor, so items stay usable after the cursor is
	 * closed.
	 */
	static class NoteItem {
		final long noteId;
		final long lastUpdated;
		final long created;
		final int bookDna;
		/**
		 * Not final, because the audiobook path of getView resets it from whether the note text is
		 * non-empty.
		 */
		boolean hasNote;
		final String ean;
		final String startLocation;
		final String endLocation;
		final String note;
		final String highlightText;
		final String pageNumber;
		final String color;
		final int fileVersion;
		final String deviceModel;
		final String startLocationJson;
		final int lastValidatedVersion;
		final int mode;
		/**
		 * Absolute chapter index set by getView on the audiobook path; it is -1 until the row has
		 * been bound.
		 */
		int chapterIndex;

		NoteItem(Cursor c, int mode) {
			// Reads the cursor's current row by column name; the caller positions the cursor.
			noteId = c.getLong(c.getColumnIndex("_id"));
			lastUpdated = c.getLong(c.getColumnIndex("lastupdated"));
			created = c.getLong(c.getColumnIndex("created"));
			bookDna = c.getInt(c.getColumnIndex("bookdna"));
			hasNote = c.getInt(c.getColumnIndex("hasNote")) == 1;
			ean = c.getString(c.getColumnIndex("ean"));
			startLocation = c.getString(c.getColumnIndex("startlocation"));
			endLocation = c.getString(c.getColumnIndex("enlocation"));
			note = c.getString(c.getColumnIndex("note"));
			highlightText = c.getString(c.getColumnIndex("highlighttext"));
			pageNumber = c.getString(c.getColumnIndex("pagenumber")) ;
            String originalColor = c.getString(c.getColumnIndex("color"));
            color = normalizeColor(originalColor);
			fileVersion = c.getInt(c.getColumnIndex("fileVersion"));
			deviceModel = c.getString(c.getColumnIndex("deviceModel"));
			startLocationJson = c.getString(c.getColumnIndex("startlocation"));
			lastValidatedVersion = c.getInt(c.getColumnIndex("lastValidatedVersion"));
			this.mode = mode;
			this.chapterIndex = -1;
		}

        // Keeps the stored color if it parses, else falls back to the default green.
        private String normalizeColor(String originalColor) {
            String bkgColor = originalColor;
            try {
                // A value without a leading # is taken to carry a two-character prefix, so
                // 0x112233 is checked as #112233; the stored form is what gets returned, and
                // getView repeats this conversion.
                if (!originalColor.startsWith("#")) {
                    bkgColor = "#"+originalColor.substring(2);
                }
                // Used only to validate. Color.parseColor throws IllegalArgumentException on a bad
                // string, and a null originalColor fails earlier with a NullPointerException; both
                // land in the catch.
                Color.parseColor(bkgColor);
            } catch (Exception e) {
                Log.e(TAG, "Can't parse original color string: "
                        +originalColor+". Use default green color.");
                originalColor = "0xA6E0A4";
            }
            return originalColor;
        }
    }

	/**
	 * Receives the anchor view and the item for a row's menu button; the adapter holds one
	 * listener, set at construction.
	 */
	static interface OnMenuClickListener {
		void onMenuClick(View anchorView, NoteItem item);
	}

	/**
	 * The product must be non-null, since isAudiobook is called at once. For audiobooks the
	 * chapter list is built before loadItems, and every cursor row is loaded here while mode is
	 * still 0.
	 */
	public HighlightsNotesAdapter(Context context, Cursor c,
								  boolean autoRequery, ProductModel product,
								  OnMenuClickListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		menuListener = listener;
        this.product = product;
        if(this.product.isAudiobook()){
            chapters = AudioBookUtils.buildContentsItems(ProductChapterUtils.createBookInfo(this.product, context, null));
        }
		loadItems(c);
	}

	private void showPopup(View anchorView, NoteItem item) {
		menuListener.onMenuClick(anchorView, item);
	}

	/**
	 * Chooses the dialog by comparing the row's file version with the mode stored in the item: a
	 * file version below the mode shows the lower-version error, and any other value shows the
	 * migration error.
	 */
	private void onViewClick(NoteItem item, View targetView) {
		if (item.fileVersion < item.mode) {
			ReaderCommonUIUtils.showLowerVersionError(context, item.deviceModel, false);
		} else {
			showMigrationError(context, item.deviceModel, false);
		}
	}


	/**
	 * Takes ownership of the cursor: it reads every row from the first and then closes it, so
	 * callers must not reuse it. An empty cursor leaves the list empty, because isAfterLast is
	 * true at once.
	 */
	private void loadItems(Cursor cursor) {
		items.clear();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			items.add(new NoteItem(cursor, mode));
			cursor.moveToNext();
		}
		cursor.close();

        if(product.isAudiobook()){
            // Audiobook notes are ordered by their absolute offset in the book.
            items.sort((Comparator<NoteItem>) (o1, o2) -> {
                long abs1 = 0;
                try {
                    abs1 = ((Number) new JSONObject(o1.startLocationJson).get("absOffset")).longValue();
                } catch (Exception ignored) {}
                long abs2 = 0;
                try {
                    abs2 = ((Number) new JSONObject(o2.startLocationJson).get("absOffset")).longValue();
                } catch (Exception ignored) {}
                return Long.compare(abs1, abs2);
            });
        }
	}

	/**
	 * Clears and notifies before loading, so the list shows no stale rows while the new cursor is
	 * read; a null cursor leaves the adapter empty. loadItems closes the new cursor.
	 */
	public void swapCursor(Cursor newCursor) {
		items.clear();
		notifyDataSetChanged();

		if (newCursor != null) {
			loadItems(newCursor);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() { return items.size(); }

	@Override
	public Object getItem(int position) { return items.get(position); }

	@Override
	public long getItemId(int position) { return ((NoteItem) items.get(position)).noteId; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The search extra, if any, is bolded in the note and highlight text. context is cast to
        // HighlightsAndNotesActivity, so the adapter works only inside that activity.
        String search = null;
        if(context != null
                && ((HighlightsAndNotesActivity) context).getIntent() != null
                && ((HighlightsAndNotesActivity) context).getIntent().getExtras() != null){
            search = ((HighlightsAndNotesActivity) context).getIntent().getExtras().getString("search");
        }
		View view;
		// A recycled view keeps the layout it was inflated with; this relies on the product, and
		// so the layout, staying the same for the adapter's life.
		if (convertView == null) {
		    if(product.isAudiobook()){
                view = LayoutInflater.from(context).inflate(LayoutRes2.hl_cnp_notes_listitem_audiobook, parent, false);
            }else{
                view = inflater.inflate(LayoutRes2.hl_cnp_notes_listitem, parent, false);
            }
			holder = new ViewHolder2(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder2) view.getTag();
		}

		// Applies a height from setItemHeight to new and recycled rows alike; rows that have no
		// layout params yet are left alone.
		if (itemHeight > 0) {
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null) {
				lp.height = itemHeight;
				view.setLayoutParams(lp);
			}
		}

		NoteItem item = (NoteItem)items.get(position);

        if(product.isAudiobook()){
            // The first bind of a note turns its start location into a chapter track via
            // AudiobooksBridge and caches the Bookmark by noteId; later binds reuse it.
            Bookmark bookmark = (Bookmark) resolvedCache.get(item.noteId);
            if (bookmark == null) {
                bookmark = new Bookmark(item.noteId, ProductChapterUtils.chapterAtPosition(AudiobooksBridge.getBookDuration(item.startLocationJson), product), item.lastUpdated, item.created, item.note);
                resolvedCache.put(item.noteId,bookmark);
            }

            int chapterAbsIndex = AudioBookUtils.getChapterAbsIndex(chapters, bookmark.getTrack().getChapter(), bookmark.getTrack().getPart());
            String chapterTitle = AudioBookUtils.getChapterTitle(chapters, bookmark.getTrack().getChapter(), bookmark.getTrack().getPart());
            item.chapterIndex = chapterAbsIndex;

            // An empty title falls back to a generated name: absolute index 0 gives the
            // introduction string, and any other index is formatted into current_chapter, so index
            // 3 formats it with 3.
            if (chapterTitle == null || chapterTitle.equals("")) {
                if (chapterAbsIndex == 0) {
                    chapterTitle = context.getString(ResourceIds.chapter_name_introduction);
                } else {
                    chapterTitle = context.getResources().getString(ResourceIds.current_chapter, chapterAbsIndex);
                }
            }

            this.holder.highlightContent.setText(chapterTitle);
            if (item.note != null && !item.note.isEmpty()) {
                this.holder.noteContent.setVisibility(View.VISIBLE);
                CharSequence text = item.note;

                if (search != null) {
                    SpannableStringBuilder b = highlightMatch(text.toString(), search);
                    this.holder.noteContent.setText(b);
                } else {
                    this.holder.noteContent.setText(text);
                }
                // hasNote follows the bound text here, overriding the flag read from the cursor.
                item.hasNote = true;

                if (EpdUtils.isEnabled()) {
                    this.holder.noteContent.setMaxLines(2);
                    this.holder.highlightContent.setMaxLines(2);
                }

            } else {
                this.holder.noteContent.setVisibility(View.GONE);
                item.hasNote = false;
            }

            // The track position is scaled by 1000 before formatDuration; this layout puts the
            // formatted update time in pageNumberView and the position in timeLabel.
            String totalDuration = AudioBookUtils.formatDuration((bookmark.getTrack().getPosition() * 1000));
            String pageNumberOfDay = AudioBookUtils.formatTimestamp(true, item.lastUpdated);

            this.holder.pageNumberView.setText(pageNumberOfDay);
            this.holder.timeLabel.setText(totalDuration);
        }else {
            if (EpdUtils.isEnabled()) {
                this.holder.noteContent.setMaxLines(2);
                this.holder.highlightContent.setMaxLines(2);
            }

            // Note text is shown only when the cursor flagged hasNote; otherwise it is set to
            // empty, so a recycled row drops its old note.
            CharSequence text = item.hasNote ? item.note : "";
            if (search != null) {
                SpannableStringBuilder b = highlightMatch(text.toString(), search);
                this.holder.noteContent.setText(b);
            } else {
                this.holder.noteContent.setText(text);
            }

            if (!TextUtils.isEmpty(item.highlightText)) {
                String bkgColor = item.color;
                // Same conversion as normalizeColor: a color without # loses its first two
                // characters and gains #, so 0x112233 becomes #112233.
                if(!bkgColor.startsWith("#")) {
                    bkgColor = "#"+item.color.substring(2);
                }
                Log.d(TAG, "bindView: " + "color = "+item.color+", " + "bkgColor = "+bkgColor);
                this.holder.highlightContent.setBackgroundColor(Color.parseColor(bkgColor));
                // Trims the text and collapses each run of whitespace to one space, so "  a\n  b "
                // becomes "a b".
                CharSequence highlightContent = item.highlightText.trim().replaceAll("\\s+", " ");

                if (search != null) {
                    SpannableStringBuilder b = highlightMatch(highlightContent.toString(), search);
                    this.holder.highlightContent.setText(b);
                } else {
                    this.holder.highlightContent.setText(highlightContent);
                }
            } else {
                // Clears the background and text so a recycled row does not keep an earlier
                // highlight.
                this.holder.highlightContent.setBackgroundColor(0);
                this.holder.highlightContent.setText("");
            }

            String pageNumberStr = context.getResources().getString(
                    StringResources.hl_note_page_number, item.pageNumber);
            this.holder.pageNumberView.setText(pageNumberStr);
        }

		ViewHolder2 hh = this.holder;
		// Set on every bind, so a recycled row's button reports the item now at that position.
		hh.menuButton.setOnClickListener(v -> showPopup(v, item));

		// The icon shows only when the item's mode is non-zero, the file version differs from it
		// and the last validated version equals it. For example, mode 3, fileVersion 2 and
		// lastValidatedVersion 3 show it, and a tap then opens the lower-version error because 2 <
		// 3.
		if (this.holder.versionInfo != null) {
			int cur = item.mode;
			if (cur != 0 && item.fileVersion != cur) {
				if (item.lastValidatedVersion == cur) {
					this.holder.versionInfo.setVisibility(View.VISIBLE);
					this.holder.versionInfo.setOnClickListener(v -> onViewClick(item, v));
				} else {
					this.holder.versionInfo.setVisibility(View.GONE);
				}
			} else {
				this.holder.versionInfo.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Only items built by a later loadItems pick up the new mode; current items keep theirs.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Skips the refresh when the height is unchanged.
	 */
	public void setItemHeight(int h) {
		if (this.itemHeight == h) return;
		this.itemHeight = h;
		notifyDataSetChanged();
	}

	/**
	 * isBookmark picks the bookmark or annotation strings, with param placed into the message, and
	 * the activity must be a FragmentActivity. The negative button carries the yes label and calls
	 * closeActivity; the positive button carries no and only dismisses.
	 */
	public void showMigrationError(Context activity, String param, boolean isBookmark) {
		String title;
		String message;
		if (isBookmark) {
			title = activity.getResources().getString(StringResources.title_bookmark_migration_failed);
			message = activity.getResources().getString(StringResources.msg_bookmark_from_higher_version, param);
		} else {
			title = activity.getResources().getString(StringResources.title_annotation_migration_failed);
			message = activity.getResources().getString(StringResources.msg_annotation_from_higher_version, param);
		}
		final String finalTitle = title;
		final String finalMessage = message;
		final BuilderDialogFragment.DialogBuilder factory =
				(BuilderDialogFragment bdf) -> {
					Dialog dialog = new NookAlertDialog.Builder(activity)
							.setTitle4(finalTitle).setMessage2(finalMessage).setNegativeButton
									(activity.getResources().getString(StringResources.yes), (dialog1, which) -> {
										closeActivity(activity, dialog1, which);
									}).setPositiveButton(activity.getResources().getString(StringResources.no), null).setCancelable(true).create();
					return dialog;
				};

		BuilderDialogFragment.create(((FragmentActivity) activity).getSupportFragmentManager(), null, factory);
	}

	/**
	 * Only a HighlightsAndNotesActivity is told of the confirmation; other contexts, and the
	 * dialog and which arguments, are ignored.
	 */
	private static void closeActivity(Context activity, DialogInterface dialog, int which) {
		if (!(activity instanceof HighlightsAndNotesActivity)) return;
		((HighlightsAndNotesActivity) activity).onMigrationErrorConfirmed();
	}

	/**
	 * Bolds the first case-insensitive occurrence of match in source; a blank match or no
	 * occurrence returns source unstyled. Example: source Hello World with match world gives start
	 * 6 and end 11, so World is bold.
	 */
	private SpannableStringBuilder highlightMatch(String source, String match) {
		SpannableStringBuilder highlighted = new SpannableStringBuilder();
		if (match.length() <= 0 || match.trim().equals("")) {
			highlighted.append(source);
			return highlighted;
		}
		int start = source.toLowerCase().indexOf(match.toLowerCase());
		int end = start + match.length();
		if (start < 0 || end < 0) {
			highlighted.append(source);
			return highlighted;
		}
		if (start >= 0 && end >= 0) {
			highlighted.append(source);
			highlighted.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
		}
		return highlighted;
	}

    /**
     * Caches the row's child views and is stored as the row's tag; a view missing from the
     * inflated layout stays null.
     */
    private class ViewHolder2 {
        TextView noteContent;
        TextView highlightContent;
        ImageView versionInfo;
        TextView pageNumberView;
        View menuButton;
        TextView timeLabel;

        public ViewHolder2(View view) {
            noteContent = (TextView)view.findViewById(ViewIds.hl_cnp_note_item_note_content);
            highlightContent = (TextView)view.findViewById(ViewIds.hl_cnp_note_item_highlight_content);
            menuButton = view.findViewById(ViewIds.hl_menu);
            pageNumberView = (TextView)view.findViewById(ViewIds.hl_cnp_note_item_pageno);
            versionInfo = (ImageView) view.findViewById(ViewIds.hl_cnp_note_item_version_info);
            timeLabel = (TextView)view.findViewById(ViewIds.hl_cnp_note_item_time);
        }
    }
}
