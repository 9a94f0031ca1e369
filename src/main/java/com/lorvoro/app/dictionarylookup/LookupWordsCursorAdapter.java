/*
 * Lists the current profile's looked-up words for an AdapterView. It reads a cursor from the
 * dictionary lookup history provider into a static word list that every instance shares. The
 * static helpers build queries and deletes scoped to the profile and keep that list in step.
 * swapCursor replaces the cursor, rebuilds the list and refreshes the view. On EPD devices the
 * count is padded to whole pages, and the padding rows are drawn invisible.
 */
package com.lorvoro.app.dictionarylookup;

import nook.data.DictionaryLookupHistoryContract;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.entitlements.ProfileManager;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;

import java.util.ArrayList;

public class LookupWordsCursorAdapter extends BaseAdapter {
    private Cursor cursor;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Cached profile id, fetched from ProfileManager whenever it is still zero or negative and
     * then reused by every query and delete.
     */
    private static long profileId = -1;
    
    /**
     * Rows per page for EPD padding; the constructor sets it to 14 or 12 on some models and
     * otherwise leaves it as it was.
     */
    public static int pageSize = 10;
    
    /**
     * Static, so every adapter and the static delete helpers read and change the same list, which
     * mirrors the lookupword column of the current cursor.
     */
    private static ArrayList lookupWords = new ArrayList();
    
	LookupWordsCursorAdapter(Context context, Cursor c) {
		this.context = context;
		this.cursor = c;
		
		// The list is rebuilt from the cursor's rows, and a null or empty cursor leaves it empty.
		lookupWords.clear();
        if(cursor!=null && cursor.moveToFirst()) {
            do{
            	lookupWords.add(cursor.getString(cursor.getColumnIndex("lookupword")));
            } while(cursor.moveToNext());
        }
		inflater = LayoutInflater.from(this.context);
		
		if (EpdUtils.isModel1300()) {
            pageSize = 14;
        } else if (EpdUtils.isModel1100() || EpdUtils.isModel1000()) {
        	pageSize = 12;
        }
	}
	
    /**
     * Deletes every row for the current profile, clears the shared list and returns the provider's
     * deleted-row count.
     */
    static int deleteAllLookups(Context ctx) {
		ContentResolver cr = ctx.getContentResolver();
        final String[] whereArgs = new String[] {
        		String.valueOf(LookupWordsCursorAdapter.getProfileId(ctx))
				};
        
        lookupWords.clear();
        return cr.delete(DictionaryLookupHistoryContract.CONTENT_URI, 
                        "profileId=?", 
                        whereArgs);
	}

	/**
	 * Deletes the rows that match both the word and the profile, passing the ean as a URI query
	 * parameter, and removes the first equal word from the shared list.
	 */
	static int deleteLookup(Context ctx, String word, String ean) {
		ContentResolver cr = ctx.getContentResolver();
        final String[] whereArgs = new String[] {
        		word,
        		String.valueOf(LookupWordsCursorAdapter.getProfileId(ctx))
				};
        
        //Also include the ean as part of Uri.
        Uri eanBasedUri = DictionaryLookupHistoryContract.CONTENT_URI.buildUpon().appendQueryParameter(
        															"ean", ean).build();
        
        lookupWords.remove(word);
        return cr.delete(eanBasedUri, 
                        "lookupword=? AND profileId=?", 
                        whereArgs);
	}

	static long getProfileId(Context ctx) {
		if (profileId <= 0) {
			profileId = ProfileManager.getCurrentProfileInfo2(ctx.getContentResolver()).getProfileId();
		}
		return profileId;
	}

	/**
	 * Returns the full row for one word in the current profile, ordered by word without regard to
	 * case; the caller closes the cursor.
	 */
	static Cursor queryLookupWord(Context ctx, String word) {
		ContentResolver cr = ctx.getContentResolver();
		final String[] projection = new String[] {
				"_id", "lookupword", "book_title", "ean", "pagenumber", "lastupdated", "bookdna",
				"lookup_context", "rmsdk_start_loc", "rmsdk_end_loc"
		};
        final String selectionClause = "lookupword=? AND profileId=?";
        final String[] selectionArgs = new String[] {
        		word,
        		String.valueOf(LookupWordsCursorAdapter.getProfileId(ctx))
        };
        
        final String orderBy = "lookupword COLLATE NOCASE ASC"; 
		return cr.query(
        		DictionaryLookupHistoryContract.CONTENT_URI,
                projection,
                selectionClause,
                selectionArgs,
                orderBy);
	}

	/**
	 * The sort clause comes from the activity's delete helper, so the list follows the order
	 * chosen in its menu; only _id, ean and lookupword are fetched.
	 */
	static Cursor queryLookupWordList(LookupWordListActivity ctx) {
        ContentResolver cr = ctx.getContentResolver();
	    String sortOrder = ctx.getDeleteHelper().getSortOrderClause();

        final String[] projection = new String[] {"_id", "ean", "lookupword"};
        final String selectionClause = "profileId=?";
        final String[] selectionArgs = new String[] {
        		String.valueOf(LookupWordsCursorAdapter.getProfileId(ctx))
        };
        
        Log.d("LookupWordsCursorAdapter", "queryDictionaryLookupWordsDB: profile ID = " + LookupWordsCursorAdapter.getProfileId(ctx));
        Cursor cursor = cr.query(
                DictionaryLookupHistoryContract.CONTENT_URI,
                projection,
                selectionClause,
                selectionArgs,
                sortOrder);
        
        return cursor;
	}
	
	
    /**
     * Closes the previous cursor before taking the new one, so callers must not use the old cursor
     * afterwards; the word list is then rebuilt and the view notified.
     */
    public void swapCursor(Cursor c) {
        if(cursor!=null) {
            cursor.close(); 
        }
    	cursor = c;
    	
        if(cursor!=null && cursor.moveToFirst()) {
            lookupWords.clear();
            do{
            	lookupWords.add(cursor.getString(cursor.getColumnIndex("lookupword")));
            } while(cursor.moveToNext());
        }else {
        	lookupWords.clear();
        }
        
    	notifyDataSetChanged();
    }
    
    public Cursor getCursor() {
		return cursor;
	}

	@Override
	public int getCount() {
		if (EpdUtils.isEnabled()) {
            // Rounds up to whole pages: e.g. 23 words with pageSize 10 give ceil(2.3) = 3 pages,
            // so 30 rows, and positions 23 to 29 are padding. No words give 0.
            return pageSize * (int)Math.ceil((float)lookupWords.size() / (float)pageSize);
		} else {
			return lookupWords.size();
		}
	}

	@Override
	public Object getItem(int position) {
        // Padding positions past the list return null here, and getItemId returns Long.MIN_VALUE
        // for them.
        if (position < lookupWords.size()) {
            return lookupWords.get(position);
        } else {
            return null;
        }
	}

	@Override
	public long getItemId(int position) {
        if (position < lookupWords.size()) {
            return position;
        } else {
            return Long.MIN_VALUE;
        }
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        // Padding rows get a null item and are made invisible, so they keep their space in the
        // layout.
        final String item = position < lookupWords.size() ? ((String)lookupWords.get(position)) : null;
        
        // If view is not recycled, create a new view holder.
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = inflater.inflate(LayoutRes2.dl_list_item_layout, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2)convertView.getTag();
        }
        
        if (item == null) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);

            // The text view is looked up again on each bind, so the holder only carries it between
            // calls.
            holder.textView = (TextView) convertView.findViewById(ViewIds.dl_text);
            holder.textView.setSingleLine();
            holder.textView.setEllipsize(TextUtils.TruncateAt.END);
            holder.textView.setTypeface(Typeface.create("lato", Typeface.NORMAL));
                
            holder.textView.setText((String)lookupWords.get(position));
            // Text size is set in points on two models only; other models keep the layout's size.
            if (EpdUtils.isModel1300()) {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9.2f);
            } else if (EpdUtils.isModel1000()) {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            }
        }
        return convertView;
    }

    static class ViewHolder2 {
        TextView textView;
    }
}
