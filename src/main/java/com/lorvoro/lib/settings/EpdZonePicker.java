/*
 * Shows a paged list of time zones read from an XML resource and stores the one the user taps.
 * getZones parses the resource into one map per zone, and addItem fills each map with its id,
 * display name, GMT label and millisecond offset at the current moment. constructTimezoneAdapter
 * sorts those maps by name or by offset and wraps them in an adapter. The fragment builds both
 * orderings in onActivityCreated, then pages six rows at a time through the PageFooter callbacks
 * instead of letting the list scroll. A tap writes the chosen zone id through EpdUtils and leaves
 * with a back press.
 */
package com.lorvoro.lib.settings;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import app.resources4.LayoutRes2;
import app.resources4.XmlIds;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.PageFooter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class EpdZonePicker extends ListFragment implements PageFooter.PageNavigationListener {

    private static final String TAG="ZonePicker";
    
    private static final String XMLTAG_TIMEZONE = "timezone";
	 private static final String KEY_ID = "id";
	 private static final String KEY_DISPLAYNAME = "name";
	 private static final String KEY_GMT = "gmt";
	 private static final String KEY_OFFSET = "offset";

	 /**
	  * Milliseconds in one hour, 3,600,000, used to turn a zone offset into whole hours.
	  */
	 private static final int HOURS_1 = 60 * 60000;

    /**
     * Rows per page; page starts and the page count are both derived from this.
     */
    private static final int ITEM_PER_PAGE = 6;
    /**
     * Evaluates to zero, so the incremented counter in refreshIfNecessary always reaches it and
     * each page turn runs a full refresh.
     */
    private static final int REFRESH_THRESHOLD = 1 -1;

    private SimpleAdapter mTimezoneSortedAdapter;
    private SimpleAdapter mAlphabeticalAdapter;

    private int mCurPage = 0;
    private ListView lv;

    /**
     * Page turns since the last full refresh; reset to zero whenever a refresh runs.
     */
    private int mPendingRefreshCounter = 0;

	 /**
	  * Orders zone maps by the value under one key, placing maps whose value is missing or not
	  * Comparable after all others and treating two such maps as equal.
	  */
	 private static class TimezoneComparator implements Comparator<HashMap<?, ?>> {
	     private String mSortingKey;

	     public TimezoneComparator(String sortingKey) {
	         mSortingKey = sortingKey;
	     }

	     @Override
	     public int compare(HashMap<?, ?> map1, HashMap<?, ?> map2) {
	         Object value1 = map1.get(mSortingKey);
	         Object value2 = map2.get(mSortingKey);

	         /*
	          * This should never happen, but just in-case, put non-comparable
	          * items at the end.
	          */
	         if (!isComparable(value1)) {
	             return isComparable(value2) ? 1 : 0;
	         } else if (!isComparable(value2)) {
	             return -1;
	         }

	         // Raw cast: the two values must be comparable with each other, which holds because
	         // one key maps only to Strings and the other only to Integers.
	         return ((Comparable) value1).compareTo(value2);
	     }

	     private boolean isComparable(Object value) {
	         return (value != null) && (value instanceof Comparable);
	     }
	 }

    @Override
    public int getCurrentPage() {
        // mCurPage is zero-based; the footer is given a one-based number.
        return mCurPage + 1;
    }

    @Override
    public int getTotalPage() {
        // Ceiling division by six: 20 zones give 19 / 6 = 3, plus 1, so 4 pages; an empty list
        // gives -1 / 6 = 0 in Java, so still 1 page.
        return (int)( ((mTimezoneSortedAdapter.getCount() - 1) / ITEM_PER_PAGE) + 1);
    }

	 public static SimpleAdapter constructTimezoneAdapter(Context context, boolean sortedByName)
    {
        return  constructTimezoneAdapter(context, sortedByName,
                LayoutRes2.date_time_setup_custom_list_item_2);
    }

	 public static SimpleAdapter constructTimezoneAdapter(Context context, boolean sortedByName, int layoutId)
	 {
	     final String[] from = new String[] { KEY_DISPLAYNAME, KEY_GMT };
	     final int[] to = new int[] { android.R.id.text1, android.R.id.text2 };

	     // Name order compares display-name Strings; otherwise maps compare by their Integer
	     // offset, so GMT-8:00 sorts before GMT+1:00.
	     String sortKey = sortedByName ? KEY_DISPLAYNAME : KEY_OFFSET;
	     TimezoneComparator comparator = new TimezoneComparator(sortKey);

	     List<HashMap<String, Object>> timezoneData = getZones(context);
	     Collections.sort(timezoneData, comparator);
	     // The final flag is true when the zone count leaves a partly filled last page, e.g. 20 %
	     // 6 = 2.
	     SimpleAdapter adapter = new EpdSimpleAdapter(context, timezoneData,
                 layoutId,
	             from,
	             to,
                (timezoneData.size() % ITEM_PER_PAGE) != 0);

	     return adapter;
    }

	 private static void addItem(List<HashMap<String, Object>> data, String id,
	         String name, long date) {
	     HashMap<String, Object> map = new HashMap<String, Object>();
	     map.put(KEY_ID, id);
	     map.put(KEY_DISPLAYNAME, name);
	     TimeZone tz = TimeZone.getTimeZone(id);
	     // Offset at the given instant, so it includes any daylight saving in effect then; a zone
	     // five hours behind gives -18,000,000 ms.
	     int offset = tz.getOffset(date);
	     int p = Math.abs(offset);
	     StringBuilder name2 = new StringBuilder();
        name2.append("GMT");

	     if (offset < 0) {
	         name2.append('-');
	     } else {
	         name2.append('+');
	     }
	     // Whole hours without padding: 18,000,000 / 3,600,000 = 5, giving GMT-5 before the colon.
	     name2.append(p / (HOURS_1));
	     name2.append(':');

	     // Leftover minutes: 19,800,000 ms is 330 minutes and 330 % 60 = 30, so the label is
	     // GMT+5:30; values under ten get a leading zero, so 0 prints as 00.
	     int min = p / 60000;
	     min %= 60;

	     if (min < 10) {
	         name2.append('0');
	     }
	     name2.append(min);
	     map.put(KEY_GMT, name2.toString());
	     // Raw offset stored as an Integer for the offset ordering.
	     map.put(KEY_OFFSET, offset);

	     data.add(map);
	 }

    private static List<HashMap<String, Object>> getZones(Context context) {
        List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
        // One timestamp for all zones, so every label reflects the same moment.
        long date = Calendar.getInstance().getTimeInMillis();

        try {
            XmlResourceParser xrp = context.getResources().getXml(
                    XmlIds.timezones);

		        // Skip to the root element's start tag, then step past it to its children.
		        while (xrp.next() != XmlResourceParser.START_TAG) {
		            continue;
		        }
		        xrp.next();

		        while (xrp.getEventType() != XmlResourceParser.END_TAG) {
		            // Advance to the next child's start tag; reaching the end of the document
		            // returns the zones gathered so far.
		            while (xrp.getEventType() != XmlResourceParser.START_TAG) {
		                if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
		                    return myData;
		                }
		                xrp.next();
		            }

		            if ( xrp.getName().equals(XMLTAG_TIMEZONE) !=      false) {
		                // The first attribute is taken as the zone id and the element text as its
		                // display name; nextText leaves the parser on the element's end tag.
		                String olsonName = xrp.getAttributeValue(0);
		                String displayName = xrp.nextText();
		                addItem(myData, olsonName, displayName, date);
		            }

		            // Move to the current child's end tag (already there after nextText), then
		            // step past it.
		            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
		                xrp.next();
		            }
		            xrp.next();
		        }
            xrp.close();
        } catch (XmlPullParserException xppe) {
            Log.e(TAG, "Ill-formatted timezones.xml file");
        } catch (IOException ioe) {
            Log.e(TAG, "Unable to read timezones.xml file");
        }

        // After a parse or read error, which is only logged, the zones read before it are still
        // returned, possibly none.
        return myData;
    }

    private void refreshIfNecessary() {
        if (++mPendingRefreshCounter >= REFRESH_THRESHOLD) {
            EpdUtils.fullRefresh(getActivity().getWindow().getDecorView());
            mPendingRefreshCounter = 0;
        }
    }

    private void setSorting(boolean sortedByName) {
        SimpleAdapter adapter;
        // true picks the adapter built with sortedByName false, so it shows the offset order;
        // false shows the name order.
        adapter = sortedByName ? mTimezoneSortedAdapter
                : mAlphabeticalAdapter;

        setListAdapter(adapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();

        mTimezoneSortedAdapter = constructTimezoneAdapter(activity,
                false);
        mAlphabeticalAdapter = constructTimezoneAdapter(activity,
                true);
        // Shows the offset-sorted list.
        setSorting(true);
        setHasOptionsMenu(true);
    }

  @Override
  public View onCreateView(LayoutInflater inflater,  ViewGroup ROOT,
                            Bundle savedInstanceState)
  {
      View v = super.onCreateView(inflater, ROOT, savedInstanceState);

      // Kept for the paging callbacks, which move the selection on this list.
      lv=  (ListView) v.findViewById(android.R.id.list);
      if(lv!=null)
          // Swallow move events so the list is only paged, not scrolled
          lv.setOnTouchListener(new View.OnTouchListener(){
              public boolean onTouch(View v, MotionEvent event) {
                  if(event.getAction()==MotionEvent.ACTION_MOVE)
                      return true;
                  else
                      return false;
              }
          });
      return v;
  }


    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Clicks that arrive while the fragment is not resumed are ignored.
        if (!isResumed()) {
            return;
        }
        // Each row is a map built by addItem, so KEY_ID holds the zone id.
        HashMap<String, Object> map = (HashMap<String, Object>) lv
                .getItemAtPosition(position);

        String id_str = (String) map.get(KEY_ID);
        EpdUtils.setStatusBarProperty(EpdUtils.alarmManagerTimezone, id_str);

        final FragmentActivity activity = getActivity();

        // The back press leaves the picker only after the choice has been stored.
        activity.onBackPressed();

    }

    @Override
    public void onNextPage() {
        // The last valid page index is getTotalPage() - 1.
        if (mCurPage < getTotalPage() - 1) {
            // Puts the first row of the new page at the top: page index 2 selects row 12.
            lv.setSelection(++mCurPage * ITEM_PER_PAGE);
            refreshIfNecessary();
        }
    }

    @Override
    public void onPrevPage() {
        if (mCurPage > 0) {
            // Page index 0 is the floor; the pre-decrement mirrors onNextPage.
            lv.setSelection(--mCurPage * ITEM_PER_PAGE);
            refreshIfNecessary();
        }
    }
}
