/*
 * Builds the search panel: a RelativeLayout that takes its query EditText from the host
 * SearchActivity's search bar and drives two expandable lists. The local suggestion list shows
 * recent searches and popular searches through an inline adapter. The clustered list shows query
 * results through a wrapped SuggestionsProvider. Text changes notify the QueryListener, and
 * data-set changes on the result adapter run onQueryResultChanged, which decides which panel is
 * visible. Recent searches arrive through a cursor listener that setSuggestions installs, and
 * popular searches arrive from a JSON download started by setSearchFromType. initViews (run from
 * onFinishInflate) creates queryResultAdapter and suggestionSource, so the setters that use them
 * must run after inflation, and popularGroupIndex/historyGroupIndex are the shared state that maps
 * list positions to data.
 */
package com.lorvoro.lib.search.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.search.SearchActivity;
import com.lorvoro.lib.search.SearchConfig;
import com.lorvoro.lib.search.SearchResultCursor;
import com.lorvoro.lib.search.SearchSource;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.lib.search.ShortcutRepository;
import com.lorvoro.lib.search.SuggestionPromoter;
import com.lorvoro.usage.AnalyticsTypes;

import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.StyleableIds;
import app.resources4.ViewIds;
import app.entitlements.ProfileManager;
import app.cloud2.DownloadUtils;
import netutils.UrlUtils;
import app.cursor.SearchParams;
import style.NookStyle;
import product.ProductTypes;
import hooks.ActivityHooks;
import lists.CustomListType;
import debug.DebugConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivityView extends RelativeLayout implements View.OnFocusChangeListener {
    private final int placeholderValue;
    /**
     * Mirrors whether the query box text is empty. QueryTextWatcher compares the old and new value
     * so the hint is refreshed only on an empty/non-empty transition.
     */
    protected boolean queryEmpty = true;
    /**
     * Children of the recent-search group. On non-EPD screens the last entry may be the
     * browse-history row that setHasBrowseHistory keeps at the end.
     */
    private ArrayList<Suggestion> historyItems = new ArrayList<>();
    /**
     * Children of the popular-search group. fetchPopularSearches fills it only while it is empty,
     * so a non-empty list is never downloaded again.
     */
    private ArrayList<Suggestion> popularItems = new ArrayList<>();
    protected EditText queryBox;
    private TextView noResultText = null;
    private TextView kidsDisableText = null;
    private TextView noResultTitle = null;
    private View zeroStateView = null;
    protected ClusteredSuggestionsView clusteredSuggestions;
    private Context context;
    /**
     * Wrapper returned by createQueryResultAdapter. Its inner adapter drives the clustered list,
     * and its data-set changes reach onQueryResultChanged through QueryResultObserver.
     */
    protected SuggestionsProvider queryResultAdapter;
    private QueryListener queryListener;
    private DismissListener dismissListener;
    /**
     * Holds a query set while queryBox is still null. getQuery returns it as-is in that state, so
     * it can be null.
     */
    private String pendingQuery;
    /**
     * Group position of the popular list, or -1 when that group is absent. updateGroupIndices
     * recomputes it together with historyGroupIndex, and both must agree with getGroupCount.
     */
    private int popularGroupIndex;
    private int historyGroupIndex;
    protected View resultsPanel;
    /**
     * Set to true in initViews. It makes query results open the results panel instead of the
     * suggestion list, and it stops history updates from replacing rows while a query is typed.
     */
    private boolean actionBarOnly;
    /**
     * False only while setQuery writes the box, so text set in code does not reach the
     * QueryListener.
     */
    private boolean settingQuery;
    protected ExpandableListView suggestionList;
    /**
     * True until setSuggestions installs the history cursor listener. clearQuery sets it again so
     * the next setSuggestions re-installs that listener.
     */
    private boolean awaitingSuggestions;
    /**
     * Set by refreshSuggestionsView and cleared when shop results show in non-action-bar mode. It
     * decides whether an empty query with no results hides the suggestion list.
     */
    private boolean resultsShown;
    private boolean hideGroupView;
    /**
     * Unwrapped result adapter kept by createQueryResultAdapter. It takes the cursor listener, the
     * group limit and the library-first flag.
     */
    private SuggestionsAdapter suggestionSource;
    /**
     * When true on EPD, an extra header-only group appears. On non-EPD it makes a browse-history
     * row close the history list instead.
     */
    private boolean hasBrowseHistory;
    /**
     * Set by setSearchFromType. A value of 3 caps popular searches at zero entries.
     */
    private int searchFromType;
    /**
     * Adapter for the local suggestion list. It is built in the constructor and read through the
     * group-index fields at render time.
     */
    private BaseExpandableListAdapter suggestionsAdapter;

    /**
     * Constructor for inflation from XML. It resets all state, builds the local suggestion adapter
     * and then reads the hideGroupView attribute. context is assigned after the adapter is built,
     * but the adapter reads it only at render time.
     */
    public SearchActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.placeholderValue = 0;
        this.queryEmpty = true;
        this.historyItems = new ArrayList<>();
        this.popularItems = new ArrayList<>();
        this.noResultText = null;
        this.kidsDisableText = null;
        this.noResultTitle = null;
        this.zeroStateView = null;
        this.popularGroupIndex = -1;
        this.historyGroupIndex = -1;
        this.actionBarOnly = false;
        this.awaitingSuggestions = true;
        this.resultsShown = false;
        this.hideGroupView = false;
        this.hasBrowseHistory = false;
        this.searchFromType = 0;
        // Group positions map to data only through popularGroupIndex and historyGroupIndex. A
        // position that matches neither is the EPD browse-history group, which has no children.
        this.suggestionsAdapter = new BaseExpandableListAdapter() {
            public Object getChild(int groupPosition, int childPosition) {
                ArrayList<Suggestion> items = getGroupItems(groupPosition);
                // A group without a list yields null, and getChildView shows an empty row for it.
                return (items == null) ? null : (Suggestion)items.get(childPosition);
            }

            private ArrayList<Suggestion> getGroupItems(int groupPosition) {
                // Example on EPD with browse history: history at 0, browse group at 1, popular at
                // 2. Position 1 matches neither index and returns null.
                return (groupPosition == popularGroupIndex) ? popularItems : ((groupPosition == historyGroupIndex) ? historyItems : null);
            }

            public long getChildId(int groupPosition, int childPosition) {
                return (long)childPosition;
            }

            public int getChildrenCount(int groupPosition) {
                ArrayList<Suggestion> items = getGroupItems(groupPosition);
                return (items == null) ? 0 : items.size();
            }

            public Object getGroup(int groupPosition) {
                ArrayList<Suggestion> items = getGroupItems(groupPosition);
                return (items == null) ? null : items;
            }

            public int getGroupCount() {
                // Counts one group per non-empty list, plus the EPD browse-history group. Example:
                // 3 popular, 2 history and EPD browse history give 3 groups, which matches the
                // positions updateGroupIndices assigns.
                int groupCount = SearchActivityView.this.popularItems.size() > 0 ? 1 : 0;
                if (SearchActivityView.this.historyItems.size() > 0) groupCount += 1;
                if (EpdUtils.isEnabled() && SearchActivityView.this.hasBrowseHistory) groupCount += 1;
                return groupCount;
            }

            public long getGroupId(int groupPosition) {
                return (long)groupPosition;
            }

            public boolean hasStableIds() {
                return false;
            }

            // Header rows are recycled through a GroupViewHolder stored as the view tag. Every
            // property a branch may change is therefore reset or set again on each bind.
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                View view = convertView;
                GroupViewHolder holder;
                if (convertView == null) {
                    view = SearchActivityView.this.getActivity().getLayoutInflater().inflate(LayoutRes2.suggestion_group, null);
                    holder = new GroupViewHolder();
                    holder.label = (TextView)view.findViewById(ViewIds.group_label);

                    // The row is inflated with no parent, so it has no layout params. Giving it
                    // AbsListView params here lets the later casts and height changes work.
                    if (view.getLayoutParams() == null) {
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(DimensionIds.suggestion_group_height)));
                    }

                    holder.clearButton = view.findViewById(ViewIds.clear_btn);
                    holder.clearButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Clearing is announced by broadcast, and locally only historyItems is
                            // emptied, keeping the browse-history entry on non-EPD. The refresh
                            // then recomputes group indices.
                            Intent clearIntent = new Intent("com.lorvoro.action.ACTION_SEARCH_HISTORY_CLEARED");
                            IntentUtils.sendBroadcast(context, clearIntent);
                            historyItems.clear();
                            setHasBrowseHistory(hasBrowseHistory);
                            refreshSuggestionsView();
                        }
                    });


                    holder.divider = view.findViewById(ViewIds.suggestion_group_divider);
                    view.setTag(holder);
                }

                // Clears any click listener left on a recycled row by an earlier browse-history
                // binding.
                view.setOnClickListener(null);
                holder = (GroupViewHolder)view.getTag();

                // Used only to derive halfLineGap below. getDimension keeps the unrounded value
                // before the int cast.
                int groupHeight = (int)context.getResources().getDimension(DimensionIds.suggestion_group_height);
                TextView textView = holder.label;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)getResources().getInteger(IntegerRes.suggestion_group_text_size));

                // On EPD only the browse-history group shows the right arrow. On non-EPD the label
                // gets the semibold typeface instead.
                if (EpdUtils.isEnabled()) {
                    if (groupPosition == popularGroupIndex || groupPosition == historyGroupIndex) {
                        view.findViewById(ViewIds.right_arrow).setVisibility(View.GONE);
                    } else {
                        view.findViewById(ViewIds.right_arrow).setVisibility(VISIBLE);
                    }
                } else {
                    textView.setTypeface(NookStyle.getTypeface("LatoSemibold", Typeface.NORMAL));
                }

                // Example: a 48 px group height and a 20 px line height give 14 px. This is added
                // to the popular header height on non-EPD, so its bottom-aligned label sits lower.
                int halfLineGap = (groupHeight - textView.getLineHeight()) / 2;
                View clearButton = holder.clearButton;
                // Label and divider visibility are reset because a recycled header may have hidden
                // them in the history or browse-history branch.
                textView.setVisibility(VISIBLE);
                holder.divider.setVisibility(VISIBLE);
                if (groupPosition == popularGroupIndex) {
                    if (!EpdUtils.isEnabled()) {
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams)view.getLayoutParams();
                        params.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_group_height) + halfLineGap;
                        view.setLayoutParams(params);
                        textView.setText(StringResources.popular_search);
                        textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                    } else {
                        textView.setText(context.getString(StringResources.popular_search).toUpperCase());
                    }
                    clearButton.setVisibility(View.GONE);
                } else if (groupPosition == historyGroupIndex) {
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams)view.getLayoutParams();
                    // When history holds only the browse-history row, this header shrinks to zero
                    // height with its label and clear button hidden. Only that row then shows.
                    if (historyItems.size() == 1 && historyItems.get(0).text.equals(context.getString(StringResources.shop_browse_history))) {
                        clearButton.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        params.height = 0;
                    } else {
                        params.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_group_height);
                        clearButton.setVisibility(VISIBLE);
                    }

                    view.setLayoutParams(params);
                    if (!EpdUtils.isEnabled()) {
                        textView.setText(StringResources.recent_search);
                    } else {
                        textView.setText(context.getString(StringResources.recent_search).toUpperCase());
                    }

                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams)view.getLayoutParams();
                    params.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_see_recently_height);
                    view.setLayoutParams(params);
                    RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                    labelParams.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_see_recently_height);
                    textView.setLayoutParams(labelParams);
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    textView.setText(context.getString(StringResources.shop_browse_history));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)getResources().getInteger(IntegerRes.suggestion_all_recently_viewed_text_size));
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            context.startActivity(getRecentlyViewedIntent());
                        }
                    });

                    holder.divider.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                }

                return view;
            }

            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            // Reports non-empty even with zero groups, so the list is never swapped for an empty
            // view.
            public boolean isEmpty() {
                return false;
            }

            public void onGroupCollapsed(int groupPosition) {
            }

            public void onGroupExpanded(int groupPosition) {
            }

            // Child rows are recycled. Typeface and height are applied once on inflation, and the
            // text, dividers, color and arrow are set on every bind.
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                Suggestion suggestion = (Suggestion)getChild(groupPosition, childPosition);
                // A null child from an unmapped group renders as an empty row.
                String text = (suggestion == null) ? "" : suggestion.text;
                View view = convertView;
                if (convertView == null) {
                    view = SearchActivityView.this.getActivity().getLayoutInflater().inflate(LayoutRes2.suggestion, null);
                    TextView textView = (TextView)view.findViewById(ViewIds.text1);
                    textView.setTypeface(NookStyle.getTypeface("lato", Typeface.NORMAL));
                    ViewGroup.LayoutParams params = textView.getLayoutParams();
                    params.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_view_height);
                }
                view.findViewById(ViewIds.text2).setVisibility(View.GONE);
                TextView textView = (TextView)view.findViewById(ViewIds.text1);
                View topDivider = view.findViewById(ViewIds.top_divider);
                View bottomDivider = view.findViewById(ViewIds.bottom_divider);
                textView.setText(text);

                // Three row styles: EPD rows; plain non-EPD rows without dividers; and the non-EPD
                // browse-history row with both dividers, secondary color, larger text and an
                // arrow.
                if (EpdUtils.isEnabled() || !text.equals(context.getString(StringResources.shop_browse_history))) {
                    if (EpdUtils.isEnabled() == false) {
                        topDivider.setVisibility(View.GONE);
                        bottomDivider.setVisibility(View.GONE);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)getResources().getInteger(IntegerRes.suggestion_group_text_size));
                    } else {
                        if (childPosition == 0) {
                            topDivider.setVisibility(View.GONE);
                        } else {
                            topDivider.setVisibility(View.GONE);
                        }

                        // Example on EPD with history at 0 and the browse group at 1 and no
                        // popular group: the count is 2, so lastGroupPosition is 0. The final
                        // history row gets a bottom divider above the browse-history header.
                        int lastGroupPosition = hasBrowseHistory ? getGroupCount() - 2 : getGroupCount() - 1;
                        if (hasBrowseHistory && groupPosition == lastGroupPosition &&
                                childPosition == getChildrenCount(groupPosition) - 1) {
                            bottomDivider.setVisibility(View.VISIBLE);
                        } else {
                            bottomDivider.setVisibility(View.GONE);
                        }
                    }

                    textView.setTextColor(getResources().getColor(ColorRes.suggestion_text));
                    view.findViewById(ViewIds.right_arrow).setVisibility(View.GONE);
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.VISIBLE);
                    textView.setTextColor(getResources().getColor(ColorRes.bn_btn_textcolor_secondary));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)getResources().getInteger(IntegerRes.suggestion_all_recently_viewed_text_size));
                    view.findViewById(ViewIds.right_arrow).setVisibility(View.VISIBLE);
                }

                return view;
            }

            public long getCombinedChildId(long groupId, long childId) {
                return 0L;
            }

            public long getCombinedGroupId(long groupId) {
                return 0L;
            }

            // Caches the header's label, clear button and divider so recycled rows skip the view
            // lookups.
            class GroupViewHolder {
                public TextView label;
                public View clearButton;
                public View divider;
                private GroupViewHolder() {
                }
            }

            public boolean areAllItemsEnabled() {
                return true;
            }

            public void registerDataSetObserver(DataSetObserver observer) {
                super.registerDataSetObserver(observer);
            }

            public void unregisterDataSetObserver(DataSetObserver observer) {
                super.unregisterDataSetObserver(observer);
            }
        };
        this.dismissListener = null;
        this.context = context;
        setupAttributes(attrs);
    }

    /**
     * Builds the same state and local suggestion adapter as the two-argument constructor, passing
     * defStyle to the superclass. The caller's choice of constructor decides which copy of the
     * adapter runs, so the two copies must change together.
     */
    public SearchActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.placeholderValue = 0;
        this.queryEmpty = true;
        this.historyItems = new ArrayList<>();
        this.popularItems = new ArrayList<>();
        this.noResultText = null;
        this.kidsDisableText = null;
        this.noResultTitle = null;
        this.zeroStateView = null;
        this.popularGroupIndex = -1;
        this.historyGroupIndex = -1;
        this.actionBarOnly = false;
        this.awaitingSuggestions = true;
        this.resultsShown = false;
        this.hideGroupView = false;
        this.hasBrowseHistory = false;
        this.searchFromType = 0;
        // Same position-to-list mapping, group count and row styling as the adapter in the
        // two-argument constructor.
        this.suggestionsAdapter = new BaseExpandableListAdapter() {
            public Object getChild(int groupPosition, int childPosition) {
                ArrayList<Suggestion> items = getGroupItems(groupPosition);
                return (items == null) ? null : (Suggestion)items.get(childPosition);
            }

            private ArrayList<Suggestion> getGroupItems(int groupPosition) {
                return (groupPosition == popularGroupIndex) ? popularItems : ((groupPosition == historyGroupIndex) ? historyItems : null);
            }

            public long getChildId(int groupPosition, int childPosition) {
                return (long)childPosition;
            }

            public int getChildrenCount(int groupPosition) {
                ArrayList<Suggestion> items = getGroupItems(groupPosition);
                return (items == null) ? 0 : items.size();
            }

            public Object getGroup(int groupPosition) {
                ArrayList<Suggestion> items = getGroupItems(groupPosition);
                return (items == null) ? null : items;
            }

            public int getGroupCount() {
                int groupCount = SearchActivityView.this.popularItems.size() > 0 ? 1 : 0;
                if (SearchActivityView.this.historyItems.size() > 0) groupCount += 1;
                if (EpdUtils.isEnabled() && SearchActivityView.this.hasBrowseHistory) groupCount += 1;
                return groupCount;
            }

            public long getGroupId(int groupPosition) {
                return (long)groupPosition;
            }

            public boolean hasStableIds() {
                return false;
            }

            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                View view = convertView;
                GroupViewHolder holder;
                if (convertView == null) {
                    view = SearchActivityView.this.getActivity().getLayoutInflater().inflate(LayoutRes2.suggestion_group, null);
                    holder = new GroupViewHolder();
                    holder.label = (TextView)view.findViewById(ViewIds.group_label);

                    if (view.getLayoutParams() == null) {
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(DimensionIds.suggestion_group_height)));
                    }

                    holder.clearButton = view.findViewById(ViewIds.clear_btn);
                    holder.clearButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Clearing is announced by broadcast, and locally only historyItems is
                            // emptied. setHasBrowseHistory then puts the browse-history row back
                            // on non-EPD, and the refresh recomputes group indices.
                            Intent clearIntent = new Intent("com.lorvoro.action.ACTION_SEARCH_HISTORY_CLEARED");
                            IntentUtils.sendBroadcast(context, clearIntent);
                            historyItems.clear();
                            setHasBrowseHistory(hasBrowseHistory);
                            refreshSuggestionsView();
                        }
                    });


                    holder.divider = view.findViewById(ViewIds.suggestion_group_divider);
                    view.setTag(holder);
                }

                view.setOnClickListener(null);
                holder = (GroupViewHolder)view.getTag();

                int groupHeight = (int)context.getResources().getDimension(DimensionIds.suggestion_group_height);
                TextView textView = holder.label;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)getResources().getInteger(IntegerRes.suggestion_group_text_size));

                if (EpdUtils.isEnabled()) {
                    if (groupPosition == popularGroupIndex || groupPosition == historyGroupIndex) {
                        view.findViewById(ViewIds.right_arrow).setVisibility(View.GONE);
                    } else {
                        view.findViewById(ViewIds.right_arrow).setVisibility(VISIBLE);
                    }
                } else {
                    textView.setTypeface(NookStyle.getTypeface("LatoSemibold", Typeface.NORMAL));
                }

                int halfLineGap = (groupHeight - textView.getLineHeight()) / 2;
                View clearButton = holder.clearButton;
                textView.setVisibility(VISIBLE);
                holder.divider.setVisibility(VISIBLE);
                if (groupPosition == popularGroupIndex) {
                    if (!EpdUtils.isEnabled()) {
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams)view.getLayoutParams();
                        params.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_group_height) + halfLineGap;
                        view.setLayoutParams(params);
                        textView.setText(StringResources.popular_search);
                        textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                    } else {
                        textView.setText(context.getString(StringResources.popular_search).toUpperCase());
                    }
                    clearButton.setVisibility(View.GONE);
                } else if (groupPosition == historyGroupIndex) {
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams)view.getLayoutParams();
                    if (historyItems.size() == 1 && historyItems.get(0).text.equals(context.getString(StringResources.shop_browse_history))) {
                        clearButton.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        params.height = 0;
                    } else {
                        params.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_group_height);
                        clearButton.setVisibility(VISIBLE);
                    }

                    view.setLayoutParams(params);
                    if (!EpdUtils.isEnabled()) {
                        textView.setText(StringResources.recent_search);
                    } else {
                        textView.setText(context.getString(StringResources.recent_search).toUpperCase());
                    }

                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    AbsListView.LayoutParams params = (AbsListView.LayoutParams)view.getLayoutParams();
                    params.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_see_recently_height);
                    view.setLayoutParams(params);
                    RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                    labelParams.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_see_recently_height);
                    textView.setLayoutParams(labelParams);
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    textView.setText(context.getString(StringResources.shop_browse_history));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)getResources().getInteger(IntegerRes.suggestion_all_recently_viewed_text_size));
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            context.startActivity(getRecentlyViewedIntent());
                        }
                    });

                    holder.divider.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                }

                return view;
            }

            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            public boolean isEmpty() {
                return false;
            }

            public void onGroupCollapsed(int groupPosition) {
            }

            public void onGroupExpanded(int groupPosition) {
            }

            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                Suggestion suggestion = (Suggestion)getChild(groupPosition, childPosition);
                String text = (suggestion == null) ? "" : suggestion.text;
                View view = convertView;
                if (convertView == null) {
                    view = SearchActivityView.this.getActivity().getLayoutInflater().inflate(LayoutRes2.suggestion, null);
                    TextView textView = (TextView)view.findViewById(ViewIds.text1);
                    textView.setTypeface(NookStyle.getTypeface("lato", Typeface.NORMAL));
                    ViewGroup.LayoutParams params = textView.getLayoutParams();
                    params.height = SearchActivityView.this.getContext().getResources().getDimensionPixelSize(DimensionIds.suggestion_view_height);
                }
                view.findViewById(ViewIds.text2).setVisibility(View.GONE);
                TextView textView = (TextView)view.findViewById(ViewIds.text1);
                View topDivider = view.findViewById(ViewIds.top_divider);
                View bottomDivider = view.findViewById(ViewIds.bottom_divider);
                textView.setText(text);

                if (EpdUtils.isEnabled() || !text.equals(context.getString(StringResources.shop_browse_history))) {
                    if (EpdUtils.isEnabled() == false) {
                        topDivider.setVisibility(View.GONE);
                        bottomDivider.setVisibility(View.GONE);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)getResources().getInteger(IntegerRes.suggestion_group_text_size));
                    } else {
                        if (childPosition == 0) {
                            topDivider.setVisibility(View.GONE);
                        } else {
                            topDivider.setVisibility(View.GONE);
                        }

                        int lastGroupPosition = hasBrowseHistory ? getGroupCount() - 2 : getGroupCount() - 1;
                        if (hasBrowseHistory && groupPosition == lastGroupPosition &&
                                childPosition == getChildrenCount(groupPosition) - 1) {
                            bottomDivider.setVisibility(View.VISIBLE);
                        } else {
                            bottomDivider.setVisibility(View.GONE);
                        }
                    }

                    textView.setTextColor(getResources().getColor(ColorRes.suggestion_text));
                    view.findViewById(ViewIds.right_arrow).setVisibility(View.GONE);
                } else {
                    topDivider.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.VISIBLE);
                    textView.setTextColor(getResources().getColor(ColorRes.bn_btn_textcolor_secondary));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)getResources().getInteger(IntegerRes.suggestion_all_recently_viewed_text_size));
                    view.findViewById(ViewIds.right_arrow).setVisibility(View.VISIBLE);
                }

                return view;
            }

            public long getCombinedChildId(long groupId, long childId) {
                return 0L;
            }

            public long getCombinedGroupId(long groupId) {
                return 0L;
            }

            class GroupViewHolder {
                public TextView label;
                public View clearButton;
                public View divider;
                private GroupViewHolder() {
                }
            }

            public boolean areAllItemsEnabled() {
                return true;
            }

            public void registerDataSetObserver(DataSetObserver observer) {
                super.registerDataSetObserver(observer);
            }

            public void unregisterDataSetObserver(DataSetObserver observer) {
                super.unregisterDataSetObserver(observer);
            }
        };
        this.dismissListener = null;
        this.context = context;
        setupAttributes(attrs);
    }

    /**
     * Lets the focused suggestion list pass typed keys to the query box. System keys and
     * navigation/confirm keys stay with the list. If the box cannot take focus, false is returned
     * and the key continues normally.
     */
    private boolean forwardKeyToQueryBox(int keyCode, KeyEvent event) {
        if (!event.isSystem() && isTextInputKey(keyCode)) {

            Log.d("QSB.SearchActivityView", "Forwarding key to query box: " + event);

            if (queryBox.requestFocus()) {
                return queryBox.dispatchKeyEvent(event);
            }
        }
        return false;
    }

    /**
     * Wires the query box, both lists and the result adapter. Without a host SearchActivity or
     * search bar, queryBox stays null and getQuery falls back to pendingQuery. The local adapter
     * is attached before any expandGroup call, and queryResultAdapter is created here, so setters
     * that use it need this method to have run.
     */
    public void initViews() {

        NookStyle.getTypeface("mundo_sans", Typeface.NORMAL);
        if (getActivity() != null && getActivity().getSearchBarView() != null) {
            this.queryBox = (EditText)getActivity().getSearchBarView().findViewById(ViewIds.search_src_text);
            this.queryBox.setBackground(null);
            this.queryBox.addTextChangedListener(new QueryTextWatcher());
            this.queryBox.setOnEditorActionListener(new EditorActionListener());
            this.queryBox.setOnFocusChangeListener(new QueryFocusListener());
            this.queryBox.setOnKeyListener(new QueryKeyListener());
            // On EPD the query box loses its left padding and right margin.
            if (EpdUtils.isEnabled()) {
                this.queryBox.setPadding(0, this.queryBox.getTop(), this.queryBox.getRight(), this.queryBox.getBottom());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) queryBox.getLayoutParams();
                params.rightMargin = 0;
                queryBox.setLayoutParams(params);
            }
        }
        this.suggestionList = (ExpandableListView)findViewById(ViewIds.suggestion_list);
        this.suggestionList.setAdapter(this.suggestionsAdapter);
        // A suggestion with an intent (the browse-history row) starts that activity and records
        // its text as a query. Any other suggestion is submitted as a search. A RuntimeException
        // from starting the activity is logged rather than propagated.
        this.suggestionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Suggestion suggestion = (Suggestion)suggestionsAdapter.getChild(groupPosition, childPosition);
                Log.d("QSB.SearchActivityView", "mSuggestionList.onChildClick: text = " + suggestion.text + ", intent = " + suggestion.intent);
                if (suggestion.intent != null) {
                    try {
                        SearchActivityView.this.getContext().startActivity(suggestion.intent);
                        SearchActivityView.this.getShortcutRepository().recordQuery(suggestion.text);
                    } catch (RuntimeException ex) {
                        Log.e("QSB.SearchActivityView", "Failed to start " + suggestion.intent.toUri(0), ex);
                    }
                } else {
                    SearchActivityView.this.getActivity().submitQuery(suggestion.text);
                }
                return true;
            }
        });
        this.suggestionList.setClickable(true);
        this.suggestionList.setItemsCanFocus(false);
        if (this.popularGroupIndex >= 0 ) {
            this.suggestionList.expandGroup(popularGroupIndex);
        }

        if (this.historyGroupIndex >= 0 ) {
            this.suggestionList.expandGroup(historyGroupIndex);
        }
        this.resultsPanel = findViewById(ViewIds.results_panel);
        this.clusteredSuggestions = (ClusteredSuggestionsView)findViewById(ViewIds.suggestions);
        this.clusteredSuggestions.setOnScrollListener(new ScrollListener());
        this.clusteredSuggestions.setOnKeyListener(new SuggestionsKeyListener());
        this.clusteredSuggestions.setOnFocusChangeListener(new SuggestionsFocusListener());
        this.clusteredSuggestions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Converts the group and child position into the result adapter's combined id,
                // which launchSuggestion uses to find the row.
                long correctId = ((BaseExpandableListAdapter)queryResultAdapter.getAdapter()).getCombinedChildId(groupPosition, childPosition);

                Log.d("QSB.SearchActivityView", "mQueryResultView.onChildClick: correctId = " + correctId);
                SearchActivityView.this.getActivity().launchSuggestion(queryResultAdapter, correctId);
                return true;
            }
        });
        this.queryResultAdapter = this.createQueryResultAdapter();
        this.queryResultAdapter.setOnFocusChangeListener(new SuggestionsFocusListener());
        this.zeroStateView = findViewById(ViewIds.zero_desc);
        this.noResultText = (TextView)findViewById(ViewIds.no_result);
        this.noResultTitle = (TextView)findViewById(ViewIds.no_result_title);
        this.kidsDisableText = (TextView)findViewById(ViewIds.kids_disable_description_message);
        // From here on, text changes notify the QueryListener, and results use action-bar
        // behavior.
        this.settingQuery = true;
        this.actionBarOnly = true;

        // A tap on the panel outside the lists closes the suggestion list and keyboard, but only
        // once there is at least one result.
        this.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SearchSuggestions suggestions = getSuggestions();
                if (suggestions != null && suggestions.getResultCount() > 0) {
                    hideSuggestionList();
                    hideInputMethod(false);
                }

            }
        });
    }

    /**
     * Posted so focus is requested after the current message, for example after layout has
     * finished.
     */
    public void focusQueryBoxDeferred() {
        post(() -> focusQueryBox());
    }

    private void focusQueryBox() {
        this.queryBox.requestFocus();
    }

    /**
     * Asks the input method manager to toggle the keyboard. Nothing happens if the service is
     * unavailable.
     */
    public void toggleInputMethod() {
        InputMethodManager imm =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Turns a history cursor into recent-search rows. The cursor listener is detached first, so
     * only the first delivery after setSuggestions is used. Entries equal to the browse-history
     * label and empty queries are skipped, and the cursor is closed once read.
     */
    private void updatePromotedSuggestions(SearchResultCursor cursor) {
        final ArrayList<Suggestion> scs = new ArrayList<>();
        String text = null;
        if (cursor != null && cursor.getCount() > 0) {
            this.suggestionSource.setCursorListener((CursorChangeListener) null);
            cursor.moveTo(0);
            do {
                text = cursor.getQuery();
                if (!text.equals(context.getString(StringResources.shop_browse_history)) && !TextUtils.isEmpty(text)) {
                    Suggestion suggestion = new Suggestion(text, null, null);
                    Log.d("QSB.SearchActivityView", "onPromotedSuggestionChanged: text = " + text);
                    scs.add(suggestion);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        // On non-EPD, a browse-history row is appended after the recent searches when browse
        // history exists.
        if (!EpdUtils.isEnabled() && this.hasBrowseHistory) {
            scs.add(new Suggestion(context.getString(StringResources.shop_browse_history), getRecentlyViewedIntent(), null));
        }
        if (getActivity() != null) {
            // The list is changed on the UI thread. In action-bar mode, a typed query keeps the
            // current history rows untouched.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String query = getQuery();
                    if (!actionBarOnly || TextUtils.isEmpty(query)) {
                        historyItems.clear();
                        historyItems.addAll(scs);
                        refreshSuggestionsView();
                    }
                }
            });
        }
    }

    /**
     * Downloads popular searches once: only while popularItems is empty and the current profile is
     * not a child profile. Download errors are only logged, and the list stays empty.
     */
    private void fetchPopularSearches() {
        ProfileManager.ProfileInfo currentProfileInfo =
                ProfileManager.getCurrentProfileInfo2(context.getContentResolver());

        if (popularItems.size() <= 0 && currentProfileInfo.isChild() == false) {
            String url = ActivityHooks.buildUrl("https://autocomplete.example/autosuggest/results?mode=top&ver=301b");
            DownloadUtils.JsonDownloadTask retrievePopularSearchListTask =
                    new DownloadUtils.JsonDownloadTask("QSB.SearchActivityView", UrlUtils.toUrl(url)) {
                        protected void onError(Exception ex) {
                            Log.e("QSB.SearchActivityView", "retrievePopularSearchList", ex);
                        }

                        // The JSON is parsed on the UI thread. popularItems is replaced and
                        // indices are recomputed before the groups are expanded.
                        protected void onResult(final JSONObject json) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        final ArrayList<Suggestion> temp = new ArrayList<>();

                                        try {
                                            JSONArray result_ja = json.getJSONArray("term");
                                            String entityId;
                                            String entityName;
                                            String entityValue;
                                            JSONArray details;
                                            int num_items = result_ja.length();
                                            // A searchFromType of 3 sets the cap to 0, so no
                                            // popular terms are kept. Otherwise the cap comes from
                                            // an integer resource.
                                            int suggestion_most_popular = searchFromType == 3 ? 0 : getResources().getInteger(IntegerRes.suggestion_most_popular);
                                            String text;

                                            // Example: 10 returned terms with a cap of 5 keep only
                                            // the first 5.
                                            num_items = (num_items > suggestion_most_popular) ? suggestion_most_popular : num_items;
                                            for (int i = 0; i < num_items; i++) {
                                                JSONObject aTermObject = result_ja.getJSONObject(i);

                                                // Html.fromHtml turns markup and entities in the
                                                // term into plain text before title-casing.
                                                text = Html.fromHtml(aTermObject.getString("text")).toString();
                                                entityName = null;
                                                entityValue = null;
                                                entityId = null;
                                                // A term without a usable entity array keeps null
                                                // entity fields. Those fields are only logged.
                                                try {
                                                    details = aTermObject.getJSONArray("entity");
                                                    entityName = details.getString(0);
                                                    entityValue = details.getString(1);
                                                    entityId = details.getString(2);
                                                } catch (final JSONException ex) {
                                                    /* ignore */
                                                }
                                                Log.d("QSB.SearchActivityView", "retrievePopularSearchList: text = " + text + ", name = " + entityName + ", value = " + entityValue + ", id = " + entityId + "\n");
                                                Suggestion suggestion = new Suggestion(toTitleCase(text), null, null);
                                                temp.add(suggestion);
                                            }
                                        } catch (final JSONException je) {
                                            Log.e("QSB.SearchActivityView", "retrievePopularSearchList", je);
                                        }

                                        popularItems.clear();
                                        popularItems.addAll(temp);
                                        updateGroupIndices();

                                        // The adapter is set again so the list rebuilds its groups
                                        // before expanding them at the new positions.
                                        suggestionList.setAdapter(suggestionsAdapter);
                                        if (popularGroupIndex >= 0) {
                                            suggestionList.expandGroup(popularGroupIndex);
                                        }
                                        if (historyGroupIndex >= 0) {
                                            suggestionList.expandGroup(historyGroupIndex);
                                        }

                                        suggestionsAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    };
            retrievePopularSearchListTask.execute();
        }
    }

    /**
     * Capitalizes the first letter after each Unicode space character and lower-cases the rest.
     * Example: "hARRY potTER" becomes "Harry Potter". Tabs are not space characters here, so
     * "a\tb" becomes "A\tb". Null returns null, and an empty string is returned unchanged.
     */
    public static String toTitleCase(String string) {
        if (string == null) {
            return null;
        } else if (string.isEmpty()) {
            return string;
        }
        final StringBuilder body_sb = new StringBuilder();
        final char[] body = string.toCharArray();
        boolean nextTitleCase = true;
        for (char c : body) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            } else {
                c = Character.toLowerCase(c);
            }

            body_sb.append(c);
        }
        return body_sb.toString();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // With an empty query, Back is handled before the keyboard sees it. The down press is
        // tracked, and the matching up press hides the keyboard and leaves the activity in a
        // single press. With text in the box, normal handling applies.
        ComponentActivity activity = getActivity();
        // With an empty query, Back is handled before the keyboard sees it. The down press is
        // tracked, and the matching up hides the keyboard and leaves the activity in a single
        // press. With text in the box, normal handling applies.
        if (activity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.isQueryEmpty()) {
            KeyEvent.DispatcherState state = this.getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_UP &&
                        !event.isCanceled() &&
                        state.isTracking(event)) {
                    this.hideInputMethod(true);
                    activity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Everything except D-pad, Enter and Search counts as text input. This keeps list navigation
     * and confirm keys on the list for handleSuggestionKey.
     */
    private boolean isTextInputKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
                return false;
        }
        return true;
    }

    /**
     * Assigns group positions: history first, then the EPD browse-history group, then popular.
     * Example: EPD with browse history, empty history and some popular items gives history -1 and
     * popular 1, with the browse group at 0.
     */
    private void updateGroupIndices() {
        if (this.historyItems.size() > 0) {
            this.historyGroupIndex = 0;
            if (this.popularItems.size() > 0) {
                if (EpdUtils.isEnabled() == true && this.hasBrowseHistory == true) {
                    this.popularGroupIndex = 2;
                } else {
                    this.popularGroupIndex = 1;
                }
            } else {
                this.popularGroupIndex = -1;
            }
        } else {
            this.historyGroupIndex = -1;
            if (this.popularItems.size() > 0) {
                if (EpdUtils.isEnabled() == true && this.hasBrowseHistory == true) {
                    this.popularGroupIndex = 1;
                } else {
                    this.popularGroupIndex = 0;
                }
            } else {
                this.popularGroupIndex = -1;
            }
        }

        // Makes the panel visible whenever either list has items. This method never hides it.
        if (this.popularItems.size() > 0 || historyItems.size() > 0) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Returns null when the view's context is not a SearchActivity.
     */
    protected SearchActivity getActivity() {
        Context context = getContext();
        return (context instanceof SearchActivity) ? (SearchActivity)context : null;
    }


    /**
     * Indices are recomputed before expanding, so the expand calls use positions that match the
     * current list sizes.
     */
    private void refreshSuggestionsView() {
        this.showSuggestionList();
        this.updateGroupIndices();
        if (this.popularGroupIndex >= 0) {
            this.suggestionList.expandGroup(this.popularGroupIndex);
        }
        if (this.historyGroupIndex >= 0) {
            this.suggestionList.expandGroup(this.historyGroupIndex);
        }

        this.resultsShown = true;
        this.suggestionsAdapter.notifyDataSetChanged();
    }

    /**
     * On Enter, Search or D-pad center, launches the selected row's id from the given source. A
     * null source leaves the key unhandled.
     */
    protected boolean handleSuggestionKey(SuggestionsProvider<?> source, long id, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (source != null) {
                    getActivity().launchSuggestion(source, id);
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Uses the normalized query, so whitespace-only text counts as empty. A null pendingQuery also
     * counts as empty.
     */
    public boolean isQueryEmpty() {
        return TextUtils.isEmpty(this.getQuery());
    }

    public void onSearchFinished() {
        Log.d("QSB.SearchActivityView", "onFinish calling hideInputMethod");
        this.hideInputMethod(true);
    }

    public void onSearchPaused() {
        Log.d("QSB.SearchActivityView", "onPause calling hideInputMethod ");
        this.hideInputMethod(true);
    }

    /**
     * On EPD only a forced call hides the keyboard. Elsewhere every call does. The keyboard is
     * hidden through this view's window token.
     */
    protected void hideInputMethod(boolean force) {
        Log.d("QSB.SearchActivityView", "hideInputMethod " + force);
        if (EpdUtils.isEnabled() == false || force) {
            InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                Log.d("QSB.SearchActivityView", " hideInputMethod calling hideSoftInputFromWindow");
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
        }
    }

    /**
     * Hides the keyboard whenever the view registered with this listener loses focus.
     */
    @Override
    public void onFocusChange(View view, boolean gainFocus) {
        if (!gainFocus) {
            this.hideInputMethod(true);
        }
    }

    /**
     * Runs on every result data-set change. Shop-source cursors become suggestion rows. The
     * library cursor drives the zero-result state. The counts then pick which panel is shown.
     */
    protected void onQueryResultChanged() {
        ArrayList<Suggestion> set = new ArrayList<>();
        ArrayList<SearchResultCursor> suggestionCursors = new ArrayList<>();
        boolean libraryResults = false;
        int numSuggestions = 0;
        String query = this.getQuery();

        if (this.getSuggestions() != null && this.getSuggestions().getCursors() != null) {
            for (SearchResultCursor cursor : this.getSuggestions().getCursors()) {
                String sourceName = null;
                // A source whose name cannot be read leaves sourceName null, which cannot match
                // the library branch.
                try {
                    sourceName = cursor.getSource().getName();
                } catch (Exception ex) {
                    /* ignore */
                }
                Log.d("QSB.SearchActivityView", "onQueryResultChanged: Source: " + sourceName);
                if (ProductTypes.isShopSource(sourceName)) {
                    suggestionCursors.add(cursor);
                } else if (SearchSource.LIBRARY_ACTIVITY.equals(sourceName)) {
                    ProfileManager.ProfileInfo currentProfileInfo =
                            ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
                    ProfileManager.ProfilePermissions permissions =
                            ProfileManager.loadPermissionsAndPreferences(context, currentProfileInfo.profileId);
                    int count = cursor.getCount();
                    if (zeroStateView != null) {
                        // Because && binds before ||, the zero state shows when the library cursor
                        // is empty, or when a child profile without book entitlement has typed a
                        // query.
                        if (count == 0 || currentProfileInfo.isChild() && permissions.hasPermission("entitleBooks") == false && query.isEmpty() == false) {
                            if (noResultText != null) {
                                String strQuery = getQuery();
                                int idString = StringResources.search_no_result;
                                // A child profile without sideloaded-item and book permissions
                                // sees a message formatted with the profile's first name instead
                                // of the query.
                                if (currentProfileInfo.isChild() && (permissions.hasPermission("viewSideloaded") != true) &&
                                        permissions.hasPermission("entitleBooks") != true) {
                                    idString = StringResources.empty_state_desc_all_items_for_kids;
                                    strQuery = currentProfileInfo.getFirstName();
                                }
                                String emptyResultsString = String.format(context.getResources().getString(idString), strQuery);
                                noResultText.setText(emptyResultsString);
                                noResultTitle.setText(cursor.getSource().getLabel());
                            }
                            if (EpdUtils.isEnabled()) {
                                zeroStateView.findViewById(ViewIds.no_result_divider).setVisibility(View.GONE);
                            }
                            zeroStateView.setVisibility(VISIBLE);
                        } else {
                            zeroStateView.setVisibility(View.GONE);
                        }
                    }
                    if (count > 0) {
                        libraryResults = true;
                    }
                }
            }
        }

        // Each shop row counts as one suggestion. Any shop row also detaches the history cursor
        // listener.
        for (SearchResultCursor cursor : suggestionCursors) {
            if (cursor != null) {
                for (int index = 0; index < cursor.getCount(); index++) {
                    cursor.moveTo(index);
                    String text = cursor.getDisplayName();
                    SearchActivityView.Suggestion suggestion = new SearchActivityView.Suggestion(text, null, null);
                    Log.d("QSB.SearchActivityView", "onQueryResultChanged: " + text);
                    set.add(suggestion);
                    ++numSuggestions;
                    this.suggestionSource.setCursorListener((CursorChangeListener) null);
                }
            }
        }

        if (DebugConfig.DEBUG) {
            Log.d("QSB.SearchActivityView", "onQueryResultChanged: numSuggestions = " + numSuggestions);
            for (SearchActivityView.Suggestion suggestion : set) {
                Log.d("QSB.SearchActivityView", "onQueryResultChanged: set = " + suggestion.text);
            }
        }

        // Shop rows first: outside action-bar mode they show the suggestion list, and in
        // action-bar mode they switch to the results panel. Library-only results in action-bar
        // mode also open the results panel.
        if (numSuggestions > 0) {
            if (!this.actionBarOnly) {
                this.showSuggestionList();
                if (this.resultsShown) {
                    this.resultsShown = false;
                }
            } else {
                this.hideSuggestionList();
                this.showResultsPanel();
            }

            this.setVisibility(VISIBLE);
        } else if (numSuggestions == 0 && libraryResults && this.actionBarOnly) {
            this.hideSuggestionList();
            this.showResultsPanel();
            this.setVisibility(VISIBLE);
        } else if (TextUtils.isEmpty(query) && numSuggestions == 0 && this.actionBarOnly) {
            // Positions 0 and 1 go through the group-index mapping. Example: with only popular
            // items at 0, this checks the popular count. The panel stays visible only if some
            // local suggestion exists.
            if (this.suggestionsAdapter != null && (this.suggestionsAdapter.getChildrenCount(0) > 0 || this.suggestionsAdapter.getChildrenCount(1) > 0)) {
                this.setVisibility(VISIBLE);
            } else {
                this.setVisibility(GONE);
            }

            this.showSuggestionList();
            this.hideResultsPanel();
        } else if (TextUtils.isEmpty(query) && numSuggestions == 0 && !this.resultsShown) {
            this.hideSuggestionList();
            this.setVisibility(VISIBLE);
        }

        // The clustered list is refreshed on every result change, whichever panel ends up visible.
        this.clusteredSuggestions.onDataChanged();
    }

    @Override
    protected void onFinishInflate() {
        this.initViews();
        Log.d("QSB.SearchActivityView", "onFinishInflate: mActionBarOnly = " + this.actionBarOnly);
    }

    /**
     * Places both lists' group indicators relative to the measured width. Example: a width of 600
     * with insets of 40 and 10 gives bounds 560 to 590. The lists must already be set up by
     * initViews.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.suggestionList.setIndicatorBoundsRelative((int)((float)this.getMeasuredWidth() - this.getResources().getDimension(DimensionIds.suggestion_group_indicator_left)), (int)((float)this.getMeasuredWidth() - this.getResources().getDimension(DimensionIds.suggestion_group_indicator_right)));
        this.clusteredSuggestions.setIndicatorBoundsRelative((int)((float)this.getMeasuredWidth() - this.getResources().getDimension(DimensionIds.suggestion_group_indicator_left)), (int)((float)this.getMeasuredWidth() - this.getResources().getDimension(DimensionIds.suggestion_group_indicator_right)));
    }

    private ShortcutRepository getShortcutRepository() {
        return this.getQsbApplication().getShortcutRepository();
    }

    protected SearchConfig getQsbApplication() {
        return SearchConfig.from(this.getContext());
    }

    /**
     * Before initViews, or without a search bar, this returns pendingQuery, which may be null.
     * Otherwise it returns the box text with whitespace normalized.
     */
    public String getQuery() {
        if (this.queryBox == null) {
            return this.pendingQuery;
        } else {
            String query = this.normalizeWhitespace(this.queryBox.getText().toString());
            return query == null ? "" : query.toString();
        }
    }

    public SearchSuggestions getSuggestions() {
        return this.queryResultAdapter.getSuggestions();
    }

    protected SuggestionPromoter getSuggestionsSource() {
        return this.getQsbApplication().getPromoter();
    }

    /**
     * Collapses inner runs of two or more whitespace characters to one space, and leading or
     * trailing runs to one space. Example: "  a   b " becomes " a b ". Whitespace-only text such
     * as "   " becomes " ", which is returned as "".
     */
    private String normalizeWhitespace(String query) {
        String normalizedQuery = query.replaceAll("(?<=\\S)\\s{2,}(?=\\S)", " ").replaceFirst("^\\s+", " ").replaceFirst("\\s+$", " ");
        return (normalizedQuery.length() == 1 && normalizedQuery.charAt(0) == 32) ? "" : normalizedQuery;
    }

    /**
     * Clearing and restoring the input type makes the keyboard restart with the new action, while
     * the original input type flags are kept.
     */
    private void refreshImeOptions() {
        if (this.queryBox != null) {
            int inputTypeFlags = this.queryBox.getInputType();
            this.queryBox.setInputType(0);
            this.queryBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            this.queryBox.setInputType(inputTypeFlags);
        }
    }

    /**
     * Changes visibility only when it differs, so repeated calls do not trigger extra layout.
     */
    public void hideResultsPanel() {
        if (this.resultsPanel != null && this.resultsPanel.getVisibility() != View.GONE) {
            this.resultsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Showing results also hides any kids-disabled message.
     */
    public void showResultsPanel() {
        if (this.resultsPanel != null && this.resultsPanel.getVisibility() != VISIBLE) {
            this.resultsPanel.setVisibility(VISIBLE);
        }

        if (this.kidsDisableText != null) {
            this.kidsDisableText.setVisibility(View.GONE);
        }
    }

    public void hideSuggestionList() {
        if (this.suggestionList.getVisibility() != View.GONE) {
            this.suggestionList.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces both lists with the kids-disabled message and closes the keyboard. The message
     * depends on whether a shop or library page is shown and is formatted with the profile's first
     * name. kidsDisableText must exist in the layout.
     */
    public void showKidsDisableMessage(boolean isShopOrLibraryPage) {
        Log.d("QSB.SearchActivityView", "showKidsDisableMessage");
        this.hideSuggestionList();
        this.hideResultsPanel();
        this.hideInputMethod(true);
        ProfileManager.ProfileInfo currentProfileInfo =
                ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
        String kidsDisableMessage = String.format(context.getResources().getString(
                isShopOrLibraryPage ? StringResources.kids_disable_shop_library_message : StringResources.kids_disable_message),
                currentProfileInfo.firstName);
        this.kidsDisableText.setText(kidsDisableMessage);
        this.kidsDisableText.setVisibility(VISIBLE);
    }

    /**
     * Showing the local suggestions also hides any kids-disabled message.
     */
    public void showSuggestionList() {
        if (this.suggestionList.getVisibility() != VISIBLE) {
            this.suggestionList.setVisibility(VISIBLE);
        }

        if (this.kidsDisableText != null) {
            this.kidsDisableText.setVisibility(View.GONE);
        }
    }

    /**
     * Call after initViews. It subscribes onQueryResultChanged to the result adapter, hands that
     * adapter to the clustered list and restarts the keyboard with the search action.
     */
    public void setupQueryResultAdapter() {
        Log.d("QSB.SearchActivityView", "suggestions mQueryResultAdapter = " + this.queryResultAdapter);
        ((ExpandableListAdapter)this.queryResultAdapter.getAdapter()).registerDataSetObserver(new QueryResultObserver());

        this.clusteredSuggestions.setSuggestionsAdapter(this.queryResultAdapter);
        this.refreshImeOptions();
    }

    public void setQueryListener(SearchActivityView.QueryListener listener) {
        this.queryListener = listener;
    }

    public void setOnDismissListener(SearchActivityView.DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Points the result adapter at the current promoter, lets the activity react and refreshes the
     * hint for an empty query.
     */
    public void updateSuggestions() {
        Log.d("QSB.SearchActivityView", "suggestions update");
        this.queryResultAdapter.setPromotion(this.getSuggestionsSource());
        if (this.getActivity() != null) {
            this.getActivity().onSuggestionsUpdated();
        }

        this.updateQueryHint(this.isQueryEmpty());
    }

    /**
     * Sets the hint only while the box is empty. In action-bar mode the current source picks it:
     * shop sources get the wishlist or shop hint, the other recognized sources get their own hint,
     * and anything else gets the library hint.
     */
    protected void updateQueryHint(boolean queryEmpty) {
        if (this.queryBox != null) {
            if (queryEmpty) {
                if (this.actionBarOnly) {
                    SearchConfig appConfig = this.getQsbApplication();
                    String currentPage = appConfig.getSearchState().getSourceName();
                    if (!TextUtils.isEmpty(currentPage)) {
                        if (ProductTypes.isShopSource(currentPage)) {
                            if (this.getActivity().isWishlistMode()) {
                                this.queryBox.setHint(this.getContext().getString(StringResources.wishlist_search_bar_hint));
                            } else {
                                this.queryBox.setHint(this.getContext().getString(StringResources.shop_search_bar_hint));
                            }
                        } else if (ProductTypes.isNookSource(currentPage)) {
                            this.queryBox.setHint(this.getContext().getString(StringResources.nook_search_hint));
                        } else {
                            this.queryBox.setHint(this.getContext().getString(StringResources.library_search_hint));
                        }
                    } else {
                        this.queryBox.setHint(this.getContext().getString(StringResources.library_search_hint));
                    }
                } else {
                    this.queryBox.setHint(this.getContext().getString(StringResources.library_search_hint));
                }
            }
        }
    }

    /**
     * Passed to the unwrapped result adapter, so this needs initViews to have created it.
     */
    public void setGroupLimit(int value) {
        this.suggestionSource.setGroupPosition(value);
    }

    /**
     * On non-EPD, keeps the browse-history row as the last history entry. It is added when the
     * flag is true and missing, and removed when the flag is false. Example: ["a","b"] with true
     * becomes ["a","b",row], and a second call adds nothing. On EPD the extra group comes from
     * getGroupCount, so only a refresh is needed.
     */
    public void setHasBrowseHistory(boolean hasBrowseHistory) {
        this.hasBrowseHistory = hasBrowseHistory;
        if (EpdUtils.isEnabled() == false) {
            if (this.hasBrowseHistory == true) {
                // With empty history, the row is added here. The check below then finds it last
                // and does not add it again.
                if (this.historyItems.size() == 0) {
                    this.historyItems.add(new Suggestion(context.getString(StringResources.shop_browse_history), getRecentlyViewedIntent(), null));
                    this.suggestionsAdapter.notifyDataSetChanged();
                }

                String text = (this.historyItems.get(this.historyItems.size() - 1)).text;
                if (!text.equals(context.getString(StringResources.shop_browse_history))) {
                    this.historyItems.add(new Suggestion(context.getString(StringResources.shop_browse_history), getRecentlyViewedIntent(), null));
                    this.suggestionsAdapter.notifyDataSetChanged();
                }
            } else if (this.historyItems.size() > 0) {
                String text = (this.historyItems.get(this.historyItems.size() - 1)).text;
                if (text.equals(context.getString(StringResources.shop_browse_history))) {
                    this.historyItems.remove(this.historyItems.size() - 1);
                    this.suggestionsAdapter.notifyDataSetChanged();
                }
            }
        } else {
            this.suggestionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the show-results intent for the recently viewed custom list. It is flagged for
     * browse-history analytics.
     */
    private Intent getRecentlyViewedIntent() {
        SearchParams params = new SearchParams(SearchParams.SearchType.CustomList).setLabel(this.context.getString(StringResources.recently_viewed));
        params.setProductType(CustomListType.RecentlyViewed.ordinal());
        Intent intent = (new Intent()).setAction("com.lorvoro.lib.shop.action.show.results").putExtras(params.getBundle());
        intent.putExtra(AnalyticsTypes.ScreenType.BROWSE_HISTORY.toString(), true);
        return intent;
    }

    /**
     * Updates both the stored flag and the live result adapter. The adapter must already exist.
     */
    public void setHideGroupView(boolean hideGroupView) {
        this.hideGroupView = hideGroupView;
        this.suggestionSource.setLibraryFirst(hideGroupView);
    }

    public void setMaxPromotedSuggestions(int maxPromotedSuggestions) {
        this.queryResultAdapter.setMaxPromoted(maxPromotedSuggestions);
    }

    /**
     * Reads only hideGroupView. It runs in the constructor, before onFinishInflate creates the
     * result adapter that receives this value. The TypedArray is recycled after use.
     */
    private void setupAttributes(AttributeSet attrs) {
        TypedArray attributes = this.context.obtainStyledAttributes(attrs, StyleableIds.SearchActivityView);
        int attributeCount = attributes.getIndexCount();

        for (int index = 0; index < attributeCount; ++index) {
            int attrIndex = attributes.getIndex(index);
            if (attrIndex == StyleableIds.SearchActivityView_hideGroupView ) {
                this.hideGroupView = attributes.getBoolean(attrIndex, false);
            }
        }

        attributes.recycle();
    }

    /**
     * The QueryListener is silenced while the text is set, and the cursor is moved to the end.
     * Without a query box, the text is only stored as pendingQuery.
     */
    public void setQuery(String query) {
        this.settingQuery = false;
        if (this.queryBox != null) {
            this.queryBox.setText(query);
            this.queryBox.setSelection(this.queryBox.length());
        } else {
            this.pendingQuery = query;
        }

        this.settingQuery = true;
    }

    /**
     * Types 2 and 5 never fetch popular searches. Any other type starts a fetch when none are
     * loaded yet.
     */
    public void setSearchFromType(int type) {
        this.searchFromType = type;
        if (type != 2 && type != 5) {
            this.fetchPopularSearches();
        }
    }

    public void setSuggestionClickListener(SuggestionsDecorator listener) {
        this.queryResultAdapter.setDecorator(listener);
    }

    /**
     * Acquires the suggestions before handing them to the adapter. Null is ignored. The history
     * cursor listener is installed only once per clearQuery cycle.
     */
    public void setSuggestions(SearchSuggestions suggestions) {
        if (suggestions != null) {
            Log.d("QSB.SearchActivityView", "suggestions setSuggestions");
            suggestions.acquire();
            this.queryResultAdapter.setSuggestions(suggestions);
            if (this.awaitingSuggestions) {
                this.awaitingSuggestions = false;
                this.suggestionSource.setCursorListener(new CursorChangeListener() {
                    @Override
                    public void onCursorChanged(SearchResultCursor cursor) {
                        updatePromotedSuggestions(cursor);
                    }
                });
            }
        }

    }

    /**
     * Detaches the current suggestions from the result adapter by passing null.
     */
    public void clearSuggestions() {
        this.queryResultAdapter.setSuggestions((SearchSuggestions) null);
    }

    /**
     * Empties the box, asks the activity to rebuild its menu and re-arms the history listener for
     * the next setSuggestions.
     */
    public void clearQuery() {
        this.queryBox.setText("");
        this.getActivity().invalidateOptionsMenu();
        this.awaitingSuggestions = true;
    }

    public void detachSuggestions() {
        this.clusteredSuggestions.setSuggestionsAdapter((SuggestionsProvider) null);
    }

    /**
     * Keeps the unwrapped adapter in suggestionSource and returns a wrapper around it.
     * hideGroupView is read here, at creation time.
     */
    protected SuggestionsProvider<ExpandableListAdapter> createQueryResultAdapter() {
        ExpandableSuggestionsAdapter adapter = new ExpandableSuggestionsAdapter(this.getQsbApplication().getSearchDataSource(), this.getContext(), this.hideGroupView);
        this.suggestionSource = adapter;
        return new SuggestionsWrapper<>(adapter);
    }

    /**
     * Enter, Search or D-pad center pressed down closes the list and keyboard, then notifies the
     * dismiss listener. The matching up event is not consumed.
     */
    protected class QueryKeyListener implements View.OnKeyListener {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER ||
                    keyCode == KeyEvent.KEYCODE_SEARCH ||
                    keyCode == KeyEvent.KEYCODE_DPAD_CENTER) &&
                    event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideSuggestionList();
                hideInputMethod(true);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                return true;
            }
            return false;
        }
    }

    private class QueryFocusListener implements View.OnFocusChangeListener {
        private QueryFocusListener() {
        }

        public void onFocusChange(View v, boolean focused) {
            Log.d("QSB.SearchActivityView", "Query focus change, now: " + focused);
            // The keyboard request is posted so it runs after the focus change has been handled.
            if (focused) {
                v.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm =
                                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The call is posted so it runs after the focus change has been handled.
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                // Only outside action-bar mode does focusing the box bring the local list back.
                if (!actionBarOnly && suggestionList != null) {
                    showSuggestionList();
                }
            }
        }
    }

    /**
     * When a suggestion list takes focus, the keyboard is forced closed.
     */
    private class SuggestionsFocusListener implements View.OnFocusChangeListener {
        private SuggestionsFocusListener() {
        }

        public void onFocusChange(View v, boolean focused) {
            Log.d("QSB.SearchActivityView", "Suggestions focus change, now: " + focused);
            if (focused) {
                hideInputMethod(true);
            }
        }
    }

    /**
     * Key-down events first try to launch the selected row. Any other non-navigation key, up
     * events included, is forwarded to the query box.
     */
    protected class SuggestionsKeyListener implements View.OnKeyListener {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (v instanceof SuggestionsHost) {
                    SuggestionsHost suggestionsView = (SuggestionsHost) v;
                    SuggestionsProvider<?> source = suggestionsView.getSuggestionsAdapter();
                    long id = suggestionsView.getSelectedItemId();
                    if (handleSuggestionKey(source, id, keyCode, event)) {
                        return true;
                    }
                }
            }
            if (forwardKeyToQueryBox(keyCode, event)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Registered by setupQueryResultAdapter on the result adapter, so each data-set change re-runs
     * the panel selection.
     */
    protected class QueryResultObserver extends DataSetObserver {
        public void onChanged() {
            SearchActivityView.this.onQueryResultChanged();
        }
    }

    /**
     * The hint is updated only when emptiness changes. The QueryListener hears only edits made
     * while settingQuery is true, not those from setQuery.
     */
    private class QueryTextWatcher implements TextWatcher {
        private QueryTextWatcher() {
        }

        public void afterTextChanged(Editable s) {
            boolean wasEmpty = SearchActivityView.this.queryEmpty;
            SearchActivityView.this.queryEmpty = s.length() == 0;
            if (SearchActivityView.this.queryEmpty != wasEmpty) {
                SearchActivityView.this.updateQueryHint(SearchActivityView.this.queryEmpty);
            }
            if (settingQuery && SearchActivityView.this.queryListener != null) {
                SearchActivityView.this.queryListener.onQueryChanged();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public static interface DismissListener {
        void onDismiss();
    }

    public static interface QueryListener {
        void onQueryChanged();
    }

    /**
     * A local suggestion row. A non-null intent makes a click start that intent instead of
     * submitting the text as a search.
     */
    private class Suggestion {
        String text;
        Intent intent;
        ContentValues values;

        public Suggestion(String t, Intent it, ContentValues vs) {
            this.text = t;
            this.intent = it;
            this.values = vs;
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        private ScrollListener() {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /**
         * On non-EPD, any change in scroll state closes the keyboard.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (EpdUtils.isEnabled() == false) {
                hideInputMethod(true);
            }
        }
    }

    private class EditorActionListener implements TextView.OnEditorActionListener {
        private EditorActionListener() {
        }

        /**
         * The search action closes the list and keyboard. The action counts as handled only for a
         * key-down event, so IME actions with a null event fall through to the default handling.
         */
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSuggestionList();
                hideInputMethod(true);
            }
            boolean handled = event != null && event.getAction() == KeyEvent.ACTION_DOWN;
            Log.d("QSB.SearchActivityView", "onEditorAction consumed=" + handled);
            return handled;
        }
    }

}
