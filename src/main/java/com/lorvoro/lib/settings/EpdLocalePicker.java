/*
 * Lists the locales offered by the system assets as a paged list and switches the device language
 * when one is tapped. getLocales builds label/locale maps sorted by a collator on the label and
 * feeds them to EpdSimpleAdapter. The adapter adds a blank full-height row when the count is not a
 * multiple of six. Dragging is blocked, so paging happens only through the PageFooter callbacks,
 * which jump six rows and force a full refresh.
 */
package com.lorvoro.lib.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.PageFooter;

import app.resources4.LayoutRes2;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EpdLocalePicker extends ListFragment
        implements PageFooter.PageNavigationListener {
    private static final String TAG = "EpdLocalePicker";

    private static final String KEY_LOCALE_NAME = "locale_name";
    private static final String KEY_LOCALE_VALUE = "locale_value";
    private static final int ITEM_PER_PAGE = 6;
    private static final int REFRESH_THRESHOLD = 0;

    private EpdSimpleAdapter mAdapter;
    private ListView mListView;

    private int mCurPage = 0;
    private int mPendingRefreshCounter = 0;

    /**
     * With REFRESH_THRESHOLD at 0, the incremented counter always reaches it, so every call
     * refreshes the decor view fully and resets the counter.
     */
    private void refreshIfNecessary() {
        mPendingRefreshCounter++;
        if (mPendingRefreshCounter >= REFRESH_THRESHOLD) {
            EpdUtils.fullRefresh(getActivity().getWindow().getDecorView());
            mPendingRefreshCounter = 0;
        }
    }

    private static String getDisplayName(Locale l) {
        // Names the locale in its own language, for example German as Deutsch, rather than in the
        // device's current language.
        return l.getDisplayName(l);
    }

    private static String toTitleCase(String text) {
        if (text.length() == 0) {
            return text;
        }
        // Only the first character is changed; the empty string is returned as is, before
        // charAt(0) could fail.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private static List<HashMap<String, Object>> getLocales() {
        List<String> locales = new ArrayList<String>(
                Arrays.asList(Resources.getSystem().getAssets().getLocales()));
        String[] languages = locales.toArray(new String[locales.size()]);
        LocaleInfo[] localeInfo = new LocaleInfo[languages.length];

        int index = 0;
        for (int i = 0; i < languages.length; i++) {
            String curStr = languages[i];
            // Only five-character tags such as en_US are used. The language comes from the first
            // two characters and the country from the last two, so shorter or longer entries are
            // skipped.
            if (curStr.length() != 5) {
                continue;
            }
            String language = curStr.substring(0, 2);
            String country = curStr.substring(3, 5);

            Locale l = new Locale(language, country);

            if (index == 0) {
                localeInfo[index++] = new LocaleInfo(toTitleCase(l.getDisplayName(l)), l);
            } else {
                // Same language as the previous entry
                if (localeInfo[index - 1].locale.getLanguage().equals(language)
                        && !localeInfo[index - 1].locale.getLanguage().equals("zz")) {
                    // When the previous entry has the same language, its label is recomputed from
                    // its own locale, then the new entry is added with its native name. Developer
                    // zz locales are kept out of this branch.
                    localeInfo[index - 1].label = toTitleCase(
                            getDisplayName(localeInfo[index - 1].locale));
                    localeInfo[index++] = new LocaleInfo(
                            toTitleCase(getDisplayName(l)), l);
                } else {
                    String displayName;
                    // The two developer pseudo-locales get fixed labels instead of their display
                    // names.
                    if (curStr.equals("zz_ZZ")) {
                        // developer locale.
                        displayName = "[Developer] Accented English";
                    } else if (curStr.equals("zz_ZY")) {
                        // developer locale.
                        displayName = "[Developer] Fake Bi-Directional";
                    } else {
                        displayName = toTitleCase(l.getDisplayName(l));
                    }
                    localeInfo[index++] = new LocaleInfo(displayName, l);
                }
            }
        }

        // Copies only the filled slots, since skipped tags left null entries at the end that the
        // collator comparison cannot handle.
        LocaleInfo[] copy = new LocaleInfo[index];
        for (int i = 0; i < index; i++) {
            copy[i] = localeInfo[i];
        }
        Arrays.sort(copy);

        List<HashMap<String, Object>> localeList = new ArrayList<>();
        for (int i = 0; i < index; i++) {
            LocaleInfo li = copy[i];
            HashMap<String, Object> map = new HashMap<>();
            map.put(KEY_LOCALE_NAME, li.label);
            map.put(KEY_LOCALE_VALUE, li.locale);

            // The locale becomes its tag string through concatenation. si_LK is dropped after
            // sorting, so it never reaches the list.
            if (("" + li.locale).equals("si_LK")) {
                Log.i(TAG, "skipping si_LK");
            } else {
                localeList.add(map);
            }
        }
        return localeList;
    }

    @Override
    public int getCurrentPage() {
        return mCurPage + 1;
    }

    @Override
    public int getTotalPage() {
        // Rounds up and includes any dummy row. For example, 12 rows give 11/6+1 = 2 pages, and 13
        // locales plus the dummy give 13/6+1 = 3.
        return (mAdapter.getCount() - 1) / ITEM_PER_PAGE + 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] from = new String[] {KEY_LOCALE_NAME};
        int[] to = new int[] {android.R.id.text1};
        List<HashMap<String, Object>> localeList = getLocales();
        // The dummy row is requested only when the last page is partly filled. An empty list gives
        // 0 % 6 = 0, so no dummy is requested and no last element is read.
        mAdapter = new EpdSimpleAdapter(getActivity(),
                localeList,
                LayoutRes2.locale_item,
                from, to,
                (localeList.size() % ITEM_PER_PAGE) != 0);
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mListView = root.findViewById(android.R.id.list);
        if (mListView != null) {
            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for move events consumes them, so the list cannot be dragged
                    // while taps still pass through.
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
        return root;
    }

    @Override
    public void onListItemClick(ListView list, View v, int position, long id) {
        if (!isResumed()) {
            return;
        }

        Locale loc = (Locale) ((Map<String, Object>) list.getItemAtPosition(position)).get(KEY_LOCALE_VALUE);

        try {
            // The locale is applied through LocalePicker.updateLocale, invoked reflectively as a
            // static method with a null receiver. On any failure the error is only logged and the
            // app is not restarted.
            Class ServiceManagerNative = Class.forName("com.android.internal.app.LocalePicker");
            Method updateLocale = ServiceManagerNative.getMethod("updateLocale", Locale.class);
            updateLocale.invoke(null, loc);
            Log.i(TAG, "set locale to " + loc);
            Log.d(TAG, "Locale changed, restart app...");
            CommonLaunchUtils.restartApp(getActivity());
        } catch (Exception e) {
            Log.e(TAG, "Reflection error: " + e);
        }
    }

    @Override
    public void onNextPage() {
        int pageCnt = getTotalPage();
        if (mCurPage < (pageCnt - 1)) {
            // Pre-increments the page, then selects its first row, so page 1 selects row 6. The
            // tall dummy row lets a partial last page scroll to the top.
            mListView.setSelection(++mCurPage * ITEM_PER_PAGE);
            refreshIfNecessary();
        }
    }

    @Override
    public void onPrevPage() {
        if (mCurPage > 0) {
            mListView.setSelection(--mCurPage * ITEM_PER_PAGE);
            refreshIfNecessary();
        }
    }

    public static class LocaleInfo implements Comparable<LocaleInfo> {
        static final Collator sCollator = Collator.getInstance();

        String label;
        Locale locale;

        @Override
        public int compareTo(LocaleInfo sub) {
            return sCollator.compare(this.label, sub.label);
        }

        public LocaleInfo(String label, Locale locale) {
            this.label = label;
            this.locale = locale;
        }

        public String getLabel() {
            return label;
        }

        public Locale getLocale() {
            return locale;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
