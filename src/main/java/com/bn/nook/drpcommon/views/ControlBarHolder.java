/*
 * Builds and manages the reader's control-bar popup, which holds a two-page pager with a contents
 * list and a bookmarks list, and also owns the text settings dialog. It implements ReaderSettings
 * so that the dialog reads each setting from the activity's storage and writes changes back there,
 * refreshing the article pager after every write. Row clicks, the clear-all button and the
 * per-bookmark delete menu post Handler messages, so they do nothing until setHandler supplies a
 * handler. setArticles or setTableOfContents fill the contents page, and reloadBookmarks fills the
 * bookmarks page. showContentsPopup and relayout size the popup to fit below the status and action
 * bars. Every popup dismissal is reported through the DismissCallback.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import bookmarks.BookmarkHandler;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;
import com.bn.nook.reader.lib.cnp.ui.CNPBookmarksTabView;
import com.bn.nook.reader.lib.cnp.ui.CNPContentsTabView;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.widget.DismissableFrameLayout;
import com.bn.nook.widget.PopOver;

import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.drp.ImageUtils;

import model.Bookmark;
import model.ContentsItem;

import reader.model.Article;
import reader.model.Page2;

import notes.BookmarkListAdapter;
import notes.ContentsListAdapter;

import pager.TabPagerAdapter;

import app.resources6.DimenResources;
import app.resources6.FlagResources;
import app.resources6.LayoutIds;
import app.resources6.ResourceIds;
import app.resources4.StringResources;

import app.reader.listener.ReaderSettings;

import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;

import app.reader.TableOfContents;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Control Bar Holder - a popup for the control bar that holds the table of contents list and the
 * bookmark list, together with the text settings dialog.
 */
public class ControlBarHolder implements ReaderSettings {

    /**
     * Run by notifyDismissed from the popup's dismiss listener. It therefore fires on every popup
     * dismissal, including the dismiss-and-reshow that relayout performs while the popup is open.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    private static final String TAG = "ControlBarHolder";

    /**
     * Source of storage, resources, pages, views and the product id for almost every method here.
     */
    private DRPCommonActivity activity;
    /**
     * Replaced by rebuildToc. Its visibility is tracked in tocShowing, which changes only in
     * showTocDialog and dismissToc.
     */
    private TextSettingsDialog tocDialog;
    private CNPContentsTabView contentsTab;
    private CNPBookmarksTabView bookmarksTab;
    private ViewPager pager;
    private Button bookmarksTabButton, contentsTabButton, closeButton;
    private TextView clearAllView;
    /**
     * Created once in buildPopup. showContentsPopup and relayout set its size and place it through
     * showPopupAt.
     */
    private PopupWindow popup;
    /**
     * At most one menu is kept. showItemMenu closes any menu already showing before it builds a
     * new one.
     */
    private PopOver optionsMenu;
    /**
     * Null until setHandler is called. Every click path checks it and skips posting when it is
     * null.
     */
    private Handler handler;
    private DismissCallback dismissCallback;

    /**
     * Kept in a field so unregisterAccessibility can remove the same instance that
     * setupAccessibility registered.
     */
    private AccessibilityManager.TouchExplorationStateChangeListener touchExplorationListener;

    // Bookmarks in ascending order by default
    private boolean ascendingOrder = true;

    // "toc and quick settings" showing flag
    private boolean tocShowing;

    /**
     * whether the text settings dialog matches the parent width
     */
    private boolean matchParentWidth = false;

    /**
     * Starts at -1, so the first relayout with any other state counts as a change. It is
     * overwritten at the end of every relayout.
     */
    private int lastDisplayState = -1;

    /**
     * The match-parent flag is read before buildPopup, so relayout has a baseline to compare
     * against. After construction the popup, the tabs and the first dialog all exist.
     */
    public ControlBarHolder(final DRPCommonActivity activity) {
        this.activity = activity;
        tocShowing = false;
        matchParentWidth = activity.getResources().getBoolean(FlagResources.text_settings_match_parent_width);
        buildPopup();
    }

    /**
     * build the toolbar "Table of Contents" popup
     */
    private void buildPopup() {
        final LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent; the layout params for the root are supplied when it is added
        // to the container below.
        final View root = inflater.inflate(LayoutIds.drp_toc_popup, null);

        // The wrapping frame is given dismiss as its callback, so closing through it runs the same
        // path as dismiss(): storage refresh, dialog close and popup close.
        final DismissableFrameLayout container =
                new DismissableFrameLayout(activity, this::dismiss);
        // setupTabs must come first, because it creates contentsTab and bookmarksTab, which
        // setupPager adds as pages and the lines below search for child views.
        setupTabs(root);
        setupPager(root);

        // Makes the contents list fill its tab with no top margin.
        View view = (ListView) contentsTab.findViewById(ResourceIds.table_of_contents_list);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = 0;
        view.setLayoutParams(layoutParams);
        view.requestLayout();
        bookmarksTab.findViewById(ResourceIds.notes_tab_check_show).setVisibility(View.GONE);
        bookmarksTab.findViewById(ResourceIds.notes_hint).setVisibility(View.GONE);
        // Clear-all starts disabled; reloadBookmarks enables it only when it builds at least one
        // bookmark row.
        clearAllView = (TextView) bookmarksTab.findViewById(ResourceIds.notes_tab_button_clearall);
        clearAllView.setEnabled(false);
        bookmarksTab.findViewById(ResourceIds.notes_tab_check_show).setVisibility(View.GONE);
        clearAllView.setText(StringResources.clear_all_bookmarks);

        // Runs after the tabs exist and clearAllView is found, since it attaches listeners to
        // them.
        setupListeners();

        container.addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The last argument makes the window focusable, and it is also outside-touchable, so a
        // touch outside closes it and the dismiss listener then calls notifyDismissed.
        this.popup = new PopupWindow(container,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(this::notifyDismissed);

        setupAccessibility(root);

        // Creates the first text settings dialog, hidden.
        rebuildToc();
    }

    /**
     * Builds a fresh dialog from the current font catalog words. The previous dialog is not closed
     * here, so callers that had it showing must dismiss it first, as relayout does. tocShowing is
     * left unchanged.
     */
    public void rebuildToc() {
        List fonts = activity.getFontCatalog().getWords();
        tocDialog = new TextSettingsDialog(activity, this, fonts);
        tocDialog.setOnCancelListener(dialog -> onTocDialogCancelled(dialog));
    }

    /**
     * A cancel caused by a touch outside the dialog closes the dialog and the popup through
     * dismiss(). Any other cancel, such as back, only tells the activity that text settings were
     * cancelled.
     */
    private void onTocDialogCancelled(DialogInterface dialog) {
        if (tocDialog.isTouchedOutside()) {
            dismiss();
        } else {
            activity.onTextSettingsCancelled();
        }
    }

    /**
     * Storage is refreshed only when the dialog was showing, and before it closes. The popup is
     * closed only if it is showing, which in turn fires the dismiss callback.
     */
    public void dismiss() {
        if (isTocShowing()) {
            activity.getStorage().refresh();
            dismissToc();
        }
        if (isPopupShowing()) {
            popup.dismiss();
        }
    }

    public void dismissToc() {
        tocDialog.dismiss();
        tocShowing = false;
    }

    public void showTocDialog() {
        // The flag guard keeps a second call from showing the dialog again while it is marked as
        // showing.
        if (!isTocShowing()) {
            tocDialog.show();
            tocShowing = true;
        }
    }

    public boolean isAnyShowing() {
        return isTocShowing() || isPopupShowing();
    }

    public boolean isPopupShowing() {
        return popup.isShowing();
    }

    public boolean isTocShowing() {
        return tocShowing;
    }

    @Override
    public boolean isTwoPage() {
        return false;
    }

    /** The line spacing, as TextSettingsView matches it against MARGIN_SIZES. */
    @Override
    public int getPageTurnMode() {
        // The stored page count is used as an index into MARGIN_SIZES, for example stored 2
        // returns MARGIN_SIZES.get(2). An index out of range, or an element that is not an
        // Integer, throws.
        int current = activity.getStorage().getPageCount();
        return (Integer) ReaderCommonUIUtils.MARGIN_SIZES.get(current);
    }

    /** The margin, as TextSettingsView matches it against MARGIN_LEVELS. */
    @Override
    public int getFontSize() {
        // The same index lookup as above, this time with the stored column count into
        // MARGIN_LEVELS.
        int level = activity.getStorage().getColumnCount();
        return (Integer) ReaderCommonUIUtils.MARGIN_LEVELS.get(level);
    }

    @Override
    public String getFontName() {
        return null;
    }

    /** The font size, as TextSettingsView matches it against FONT_SIZES. */
    @Override
    public double getScale() {
        // The stored line spacing is used as an index into FONT_SIZES and unboxed as a Double.
        int level = activity.getStorage().getLineSpacing();
        return (Double) ReaderCommonUIUtils.FONT_SIZES.get(level);
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    /** The font weight. */
    @Override
    public String getTheme() {
        return ReaderCommonUIUtils.getDefaultFontStyle();
    }

    public Context getContext() {
        return activity;
    }

    public int getDefaultTheme() {
        // Returns the stored font size value as the default theme; the value is logged for
        // tracing.
        int theme = activity.getStorage().getFontSize();
        Log.d(TAG, "getDefaultTheme: " + theme);
        return theme;
    }

    /** The font family's name. */
    @Override
    public String getLanguage() {
        return activity.getStorage().getPageModel().getFamilyName();
    }

    /** The font size. */
    @Override
    public void setBrightness(int level) {
        // Each setting setter below follows the same pattern: it writes one storage field and then
        // refreshes the article pager so the change shows at once.
        activity.getStorage().setFontSizeIndex(level);
        activity.refreshArticlePager();
    }

    /** The line spacing. */
    @Override
    public void setPageTurnMode(int level) {
        activity.getStorage().setPageIndex(level);
        activity.refreshArticlePager();
    }

    /** The justification: the page reader keeps the publisher's. */
    @Override
    public void setMargin(int mode) {
    }

    /** The margin. */
    @Override
    public void setColorMode(int level) {
        activity.getStorage().setMarginSize(level);
        activity.refreshArticlePager();
    }

    @Override
    public void setFontName(String name) {
    }

    /** The font family. */
    @Override
    public void setLineSpacing(int index) {
        activity.getStorage().setViewMode(index);
        activity.refreshArticlePager();
    }

    @Override
    public void applySettings(int fontSize, int lineSpacing, String fontName, int margin, int font, int mode) {
        // All six arguments are ignored. The only effect is to clear the storage keep-screen-on
        // flag and refresh; resetSettings sets the same flag back to true.
        activity.getStorage().setKeepScreenOn(false);
        activity.refreshArticlePager();
    }

    @Override
    public void resetSettings() {
        activity.getStorage().setKeepScreenOn(true);
        activity.refreshArticlePager();
    }

    public void setBackgroundTheme(int theme) {
        Log.d(TAG, "setBackgroundTheme: " + theme);
        // The same theme value is written to both the theme and the brightness fields before the
        // refresh.
        activity.getStorage().setTheme(theme);
        activity.getStorage().setBrightness(theme);
        activity.refreshArticlePager();
    }

    /**
     * Contents adapter built from a TableOfContents through toBookmarkItems. Thumbnails are loaded
     * with ImageUtils.loadScaledBitmap at the requested size, highlighting is always off, and each
     * row's background is set to 0, which is fully transparent.
     */
    private class BookmarksAdapter extends ContentsListAdapter {

        @Override
        protected Bitmap getCachedThumbnail(String url, int thumbnailWidth,
                                            int thumbnailHeight) {
            return ImageUtils.loadScaledBitmap(
                    url, thumbnailWidth, thumbnailHeight);
        }

          @Override
        public boolean isHighlightEnabled(boolean nightMode) {
            return false;
        }

        public BookmarksAdapter(Context context, TableOfContents toc) {
            super(context, toBookmarkItems(toc));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.setBackgroundColor(0);
            return v;
        }
    }

    /**
     * Takes prepared ContentsItems and loads scaled thumbnails, with highlighting off. Unlike
     * BookmarksAdapter, it keeps the default row background.
     */
    private class ContentsAdapter extends ContentsListAdapter {

        @Override
         protected Bitmap getCachedThumbnail(String url, int thumbnailWidth,
                int thumbnailHeight) {
            return ImageUtils.loadScaledBitmap(
                    url, thumbnailWidth, thumbnailHeight);
        }

          @Override
        public boolean isHighlightEnabled(boolean nightMode) {
            return false;
        }

        public ContentsAdapter(Context context, CopyOnWriteArrayList<ContentsItem> data) {
            super(context, data);
        }
    }

    /**
     * Bookmark list adapter that passes the product id and the constant 2 to its superclass, loads
     * scaled thumbnails, and clears each row's background to transparent.
     */
    private class TransparentBookmarkListAdapter extends BookmarkListAdapter {
        public TransparentBookmarkListAdapter(Context context, ArrayList<Bookmark> objects, int hash) {
            super(context, objects, hash, 2);
        }

        @Override
        protected Bitmap getCachedThumbnail(String url, int thumbnailWidth, int thumbnailHeight) {
            return ImageUtils.loadScaledBitmap(url, thumbnailWidth, thumbnailHeight);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            v.setBackgroundColor(0);
            return v;
        }
    }

    public void setArticles(List<Article> articles) {
        // Locks on contentsTab, as setTableOfContents does, so the two never replace the contents
        // adapter at the same time.
        synchronized (contentsTab) {
            CopyOnWriteArrayList<ContentsItem> items = new CopyOnWriteArrayList<>();
            int size = articles.size();
            for (int i = 0; i < size; i++) {
                Article article = articles.get(i);
                try {
                    // An article's entry uses its first page. If the page list is empty, the index
                    // is out of range or a cast fails, only this article is skipped and a warning
                    // is logged.
                    int pageNumber = (Integer) article.getPages().get(0);
                    // page list may start at the first article's page
                    String thumbnailUrl = activity.isInQuickReadMode()
                            ? ((Page2) activity.getPages().get(pageNumber - ((Integer) articles.get(0).getPages().get(0)).intValue())).getThumbUrl()
                            : ((Page2) activity.getPages().get(pageNumber)).getThumbUrl();
                    // The label is built from pageNumber - 1, so an article starting on page 1
                    // gets the cover label.
                    String label = pageLabel(pageNumber - 1, true);
                    items.add(new ContentsItem(article.getTitle(), pageNumber, label, article.getDescription(), thumbnailUrl));
                } catch (Exception e) {
                    Log.w(TAG, " [DRP]     [Skip article] [Article Ref] " + article, e);
                }
            }
            // An empty articles list yields an empty adapter; the first-article lookup is never
            // reached in that case.
            contentsTab.setContentsAdapter(new ContentsAdapter(activity, items));
        }
    }

    public void setTableOfContents(TableOfContents toc) {
        synchronized (contentsTab) {
            contentsTab.setContentsAdapter(new BookmarksAdapter(activity, toc));
        }
    }

    /**
     * Builds one row per bookmark, in display order. If there are no bookmarks, or articles or
     * pages is null, the list is left empty, clear-all is disabled and an empty adapter is
     * installed. Any exception, including a null bookmarks list, is logged, and the adapter and
     * menu listener are then not replaced.
     */
    public void reloadBookmarks(List<BookmarkHandler.Bookmark> bookmarks, List<Article> articles, List<Page2> pages) {
        try {
            ArrayList<Bookmark> items = new ArrayList<>();
            int size = bookmarks.size();
            if (size > 0 && articles != null && pages != null) {
                for (int i = 0; i < size; i++) {
                    // In descending order the source list is read from its end, so row 0 shows the
                    // last bookmark.
                    BookmarkHandler.Bookmark entry = bookmarks.get(ascendingOrder ? i : size - i - 1);
                    int pageNumber;
                    String label;
                    String thumbnailUrl;
                    // An offset past the loaded pages keeps the raw offset as its page number and
                    // gets no thumbnail.
                    if (entry.getOffset() >= pages.size()) {
                        pageNumber = entry.getOffset();
                        label = pageLabel(pageNumber, true);
                        thumbnailUrl = null;
                    } else {
                        Page2 page = pages.get(entry.getOffset());
                        // Uses the page thumbnail when there is one and falls back to the full
                        // page image otherwise.
                        thumbnailUrl = page.getThumbUrl() == null ? page.getImageUrl() : page.getThumbUrl();
                        if (ascendingOrder) {
                            pageNumber = page.getPageNumber();
                        } else {
                            // In descending order the number is mirrored over the page count, for
                            // example 10 pages and page number 3 give 6.
                            pageNumber = pages.size() - page.getPageNumber() - 1;
                        }
                        label = pageLabel(pageNumber, true);
                    }
                    // The open document's id goes with each row, so a click acts only on its own.
                    items.add(new Bookmark(pageNumber, label, null, null, thumbnailUrl, entry.getLastUpdated(),
                            entry.getFileVersion(), entry.getLastValidatedVersion(), String.valueOf(activity.getProductId())));
                }
            }
            clearAllView.setEnabled(items.size() > 0);
            bookmarksTab.setBookmarksListAdapter(new TransparentBookmarkListAdapter(activity, items, activity.getProductId()));
            // The menu listener captures this bookmarks list, so positions map back to the list
            // passed to this call.
            bookmarksTab.getBookmarksListAdapter().setMenuListener(
                    (view, position, isBookmarkButton) -> showBookmarkMenuAt(bookmarks, view, position, isBookmarkButton));
        } catch (Exception e) {
            Log.e(TAG, " [DRP]     [failed to reload bookmarks] ", e);
        }
    }

    private void showBookmarkMenuAt(List<BookmarkHandler.Bookmark> bookmarks, View view, int position, boolean isBookmarkButton) {
        try {
            // Converts a displayed row back to its source index. In descending order with 5
            // bookmarks, row 0 maps to index 4. A failed lookup ends without showing a menu.
            int index = !ascendingOrder ? bookmarks.size() - position - 1 : position;
            int pageOffset = bookmarks.get(index).getOffset();
            showItemMenu(view, pageOffset);
        } catch (Exception e) {
        }
    }

    /**
     * Each chapter is stored one page lower than its entry, so a chapter at page 1 becomes page 0
     * with the cover label.
     */
    private CopyOnWriteArrayList<ContentsItem> toBookmarkItems(TableOfContents toc) {
        CopyOnWriteArrayList<ContentsItem> items = new CopyOnWriteArrayList<>();
        for (int i = 0; i < toc.getEntryCount(); i++) {
            final TableOfContents.ChapterEntry c = toc.getEntry(i);
            String label = pageLabel(c.pageNumber - 1, true);
            items.add(new ContentsItem(c.title, c.pageNumber - 1, label, c.subtitle, c.thumbnailUrl));
        }
        return items;
    }

    private void showItemMenu(final View anchorView, final int itemId) {
        if (optionsMenu != null && optionsMenu.isShowing()) {
            optionsMenu.dismiss();
            optionsMenu = null;
        }
        if (activity == null) {
            return;
        }
        optionsMenu = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5);
        // Any item chosen from this menu removes the bookmark identified by itemId, which here is
        // the bookmark's page offset.
        final AdapterView.OnItemClickListener menuListener = (adapter, view, position, id) -> onMenuItemSelected(itemId, adapter, view, position, id);

        // One entry: the delete string resource paired with 1.
        final int[][] buttonItems = {
                {StringResources.hl_menu_item_delete, 1}
        };

        optionsMenu.createListView(menuListener);
        optionsMenu.showList(buttonItems);

        int[] anchorViewLocation = new int[2];
        anchorView.getLocationOnScreen(anchorViewLocation);
        int[] contentFrameLocation = new int[2];
        activity.getCurlView().getLocationOnScreen(contentFrameLocation);
        // Converts the anchor's screen position into coordinates relative to the curl view that
        // the menu is shown in.
        anchorViewLocation[0] -= contentFrameLocation[0];
        anchorViewLocation[1] -= contentFrameLocation[1];

        // Measuring with UNSPECIFIED gives the menu's natural height before it is shown, which the
        // placement test below needs.
        optionsMenu.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        try {
            // If the anchor's top plus 3.5 menu heights passes the display height, the menu flips
            // and sits above the anchor's centre. For example, with a display of 1920, a menu of
            // 100 and an anchor at 1700, 1700 + 350 > 1920, so it flips. Otherwise it sits below
            // the anchor's bottom, centred horizontally on the anchor.
            if (anchorViewLocation[1] + (optionsMenu.getContentView().getMeasuredHeight() * 3.5) > getScreenHeight()) {
                optionsMenu.setArrowFlipped(true);
                optionsMenu.showAtPoint(activity.getCurlView(), anchorViewLocation[0] + anchorView.getWidth() / 2, anchorViewLocation[1] + anchorView.getHeight() / 2 - optionsMenu.getContentView().getMeasuredHeight());
            } else {
                optionsMenu.showAtPoint(activity.getCurlView(), anchorViewLocation[0] + anchorView.getWidth() / 2, anchorViewLocation[1] + anchorView.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If showing fails, the half-built menu is closed.
            if (optionsMenu != null) {
                optionsMenu.dismiss();
            }
        }
    }

    private void onBookmarkItemClicked(AdapterView<?> adapter, View view, int position, long id) {
        if (handler != null) {
            // Acts only when the row's version info equals the current product id string, which
            // reloadBookmarks stores in every row it builds.
            if (String.valueOf(activity.getProductId()).equals(((TransparentBookmarkListAdapter) adapter.getAdapter()).getItem(position).getVersionInfo())) {
                if (!ascendingOrder) {
                    // Mirrors the position back to source order, so the handler receives an index
                    // into the original bookmark list.
                    position = adapter.getCount() - position - 1;
                }
                // The item message is queued before the hide message, so the handler processes
                // them in that order.
                handler.obtainMessage(BOOKMARK_ITEM_PRESSED, position).sendToTarget();
                handler.sendEmptyMessage(HIDE_CONTROL_BAR);
            }
        }
    }

    private void onContentsItemClicked(AdapterView<?> adapter, View view, int position, long id) {
        if (handler != null) {
            // Contents rows are posted with their adapter position unchanged.
            handler.obtainMessage(CONTENTS_ITEM_PRESSED, position).sendToTarget();
            handler.sendEmptyMessage(HIDE_CONTROL_BAR);
        }
    }

    /**
     * Returns the full default-display height in pixels, or 0 when there is no activity.
     */
    public int getScreenHeight() {
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        } else {
            return 0;
        }
    }

    private void setupListeners() {
        clearAllView.setOnClickListener(view -> onClearAllClicked(view));

        bookmarksTab.getBookmarksListView()
                .setOnItemClickListener((parent, view, position, id) -> onBookmarkItemClicked(parent, view, position, id));
        bookmarksTab.getBookmarksListView()
                .setOnItemLongClickListener((parent, view, position, id) -> onBookmarkItemLongClicked(parent, view, position, id));
        contentsTab.getContentsListView()
                .setOnItemClickListener((adapter, view, pos, id) -> onContentsItemClicked(adapter, view, pos, id));
    }

    private void onTabClicked(View v) {
        int id = v.getId();
        // Page 1 is the bookmarks tab and page 0 is the contents tab, matching the order in
        // setupPager.
        if (id == ResourceIds.cnp_bookmarks_tab_button) {
            pager.setCurrentItem(1);
            bookmarksTabButton.setSelected(true);
            contentsTabButton.setSelected(false);
        } else if (id == ResourceIds.cnp_contents_tab_button) {
            pager.setCurrentItem(0);
            bookmarksTabButton.setSelected(false);
            contentsTabButton.setSelected(true);
        }
    }

    private void onClearAllClicked(View view) {
        if (handler != null) {
            handler.sendEmptyMessage(REMOVE_ALL_BOOKMARK);
        }
    }

    private void onMenuItemSelected(int bookmarProgressId, AdapterView parent, View view, int pos, long id) {
        if (handler != null) {
            // The page offset is boxed as the message object. The menu is closed even when there
            // is no handler.
            handler.obtainMessage(REMOVE_BOOKMARK, Integer.valueOf(bookmarProgressId)).sendToTarget();

        }
        optionsMenu.dismiss();
    }

    private static boolean onBookmarkItemLongClicked(AdapterView<?> adapter, View view, int position, long id) {
        return false;
    }

    private void onCloseClicked(View v) {
        popup.dismiss();
    }

    /**
     * The close button is visible only while touch exploration is on.
     */
    private void updateCloseButtonVisibility(boolean isTalkBackEnabled) {
        Log.d(TAG, "isTalkBackEnabled: " + isTalkBackEnabled);
        if (isTalkBackEnabled) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void setupAccessibility(View root) {
        closeButton = (Button) root.findViewById(ViewIds.close_button);
        closeButton.setOnClickListener(view -> onCloseClicked(view));

        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (touchExplorationListener == null) {
            // The listener is created only once, so the instance removed in
            // unregisterAccessibility is the one that was registered.
            touchExplorationListener = isEnabled -> updateCloseButtonVisibility(isEnabled);
        }
        if (accessibilityManager != null) {
            accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationListener);
            // Applies the current state immediately, because the listener reports only later
            // changes.
            updateCloseButtonVisibility(accessibilityManager.isTouchExplorationEnabled());
        }
    }

    private void setupTabs(View root) {
        View.OnClickListener onClickListener = view -> onTabClicked(view);

        bookmarksTabButton = (Button) root.findViewById(ResourceIds.cnp_bookmarks_tab_button);
        contentsTabButton = (Button) root.findViewById(ResourceIds.cnp_contents_tab_button);

        bookmarksTabButton.setOnClickListener(onClickListener);
        contentsTabButton.setOnClickListener(onClickListener);
        // Contents starts selected, matching the pager's initial page 0.
        contentsTabButton.setSelected(true);

        contentsTab = new CNPContentsTabView(root.getContext());
        bookmarksTab = new CNPBookmarksTabView(root.getContext());
    }

    private void setupPager(View root) {
        // The order of this list fixes the page indices: 0 is contents and 1 is bookmarks.
        List<View> tabs = new ArrayList<>();
        tabs.add(contentsTab);
        tabs.add(bookmarksTab);

        TabPagerAdapter paginator = new TabPagerAdapter(tabs);
        pager = (ViewPager) root.findViewById(ResourceIds.viewpager);
        pager.setAdapter(paginator);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab buttons in step when the user swipes between pages, just as
                // onTabClicked does for taps.
                switch (position) {
                    case 0:
                        bookmarksTabButton.setSelected(false);
                        contentsTabButton.setSelected(true);
                        break;

                    case 1:
                        bookmarksTabButton.setSelected(true);
                        contentsTabButton.setSelected(false);
                        break;
                }
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    private void notifyDismissed() {
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    /**
     * Message what-codes posted to the handler. The handler's owner tells them apart by these
     * values, so they must stay in agreement with it.
     */
    private static final int REMOVE_BOOKMARK = 0x3BF;
    private static final int REMOVE_ALL_BOOKMARK = 0x3A0;
    private static final int CONTENTS_ITEM_PRESSED = 0x388;
    private static final int BOOKMARK_ITEM_PRESSED = 0x389;

    private static final int HIDE_CONTROL_BAR = 0x38D;

    public void relayout(final int displayState) {
        Resources res = activity.getResources();
        final boolean showingTocBefore = isTocShowing();

        TypedValue actionBarTypedValue = new TypedValue();
        int actionBarHeight = res.getDimensionPixelSize(DimenResources.action_bar_height);
        // The theme's actionBarSize attribute overrides the dimension resource when it resolves.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarTypedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(actionBarTypedValue.data, res.getDisplayMetrics());
        }
        int yOffset = actionBarHeight + res.getDimensionPixelSize(DimenResources.status_bar_height);
        int preservedHeight = res.getDimensionPixelSize(DimenResources.preserved_bottom_space_for_wrong_popup_position);
        if (isPopupShowing()) {
            // For example, a 1200 px display minus a 64 + 24 offset and 40 reserved pixels leaves
            // 1072 px.
            int availableHeight = res.getDisplayMetrics().heightPixels - yOffset - preservedHeight;
            Integer availableWidth = DeviceUtils.getMultiWindowWidth(activity, false);
            if (availableWidth == null) {
                availableWidth = res.getDisplayMetrics().widthPixels;
            }

            Log.d(TAG, "yOffset = " + yOffset + ", actionBarHeight = " + actionBarHeight +
                    ", availableHeight = " + availableHeight + ", availableWidth = " + availableWidth +
                    ", res.getDisplayMetrics().heightPixels = " + res.getDisplayMetrics().heightPixels +
                    ", preservedHeight = " + preservedHeight);

            int height;
            int width;

            try {
                width = res.getDimensionPixelSize(DimenResources.cnp_layout_width);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "showCNPNavbar: Cannot get width");
                // MATCH_PARENT is kept while the display state is unchanged and replaced by the
                // available width when the state changes.
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            try {
                height = res.getDimensionPixelSize(DimenResources.cnp_layout_height);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "showCNPNavbar: Cannot get height");
                height = availableHeight;
            }

            // If width/height is bigger than avaiable space, just return whatever avaialble.
            if (height > availableHeight ||
                    (height == -1 && displayState != lastDisplayState)) {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "showCNPNavbar: defined height = " + height + ", availableHeight = " + availableHeight);
                }
                height = availableHeight;
            }
            if (width > availableWidth ||
                    (width == ViewGroup.LayoutParams.MATCH_PARENT && displayState != lastDisplayState)) {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "showCNPNavbar: defined width = " + width + ", availableWidth = " + availableWidth);
                }
                width = availableWidth;
            }

            // The popup is closed and then shown again with the new size, which also fires the
            // dismiss callback.
            popup.dismiss();
            if (availableHeight < height) {
                if (DrpConstants.debugEnabled) {
                    Log.d(TAG, "adjustPosition: defined height = " + height + ", availableHeight = " + availableHeight);
                }
                height = availableHeight;
            }
            Log.d(TAG, "final width = " + width + ", height = " + height);

            popup.setWidth(width);
            popup.setHeight(height);
            showPopupAt(yOffset);
        }

        boolean newMatchParentWidth = activity.getResources().getBoolean(FlagResources.text_settings_match_parent_width);
        // The dialog is rebuilt only when the match-parent flag changes. If it was showing, its
        // settings Bundle is carried over to the new dialog, which is shown directly, so
        // tocShowing stays true.
        if (matchParentWidth != newMatchParentWidth) {
            matchParentWidth = newMatchParentWidth;
            if (showingTocBefore) {
                Bundle tocState = tocDialog.getSettings();
                tocDialog.dismiss();
                rebuildToc();
                tocDialog.setSettings(tocState);
                tocDialog.show();
            } else {
                rebuildToc();
            }
        }

        // Stored last, so the next call compares against this call's state.
        lastDisplayState = displayState;
    }

    public void showContentsPopup() {
        // Does nothing while the popup is already showing; a resize of an open popup goes through
        // relayout.
        if (!isPopupShowing()) {
            TypedValue actionBarTypedValue = new TypedValue();
            Resources res = activity.getResources();
            int actionBarHeight = res.getDimensionPixelSize(DimenResources.action_bar_height);
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarTypedValue, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(actionBarTypedValue.data, res.getDisplayMetrics());
            }
            int yOffset = res.getDimensionPixelSize(DimenResources.status_bar_height) + actionBarHeight;
            int preservedHeight = res.getDimensionPixelSize(DimenResources.preserved_bottom_space_for_wrong_popup_position);
            int availableHeight = res.getDisplayMetrics().heightPixels - yOffset - preservedHeight;
            Integer availableWidth = DeviceUtils.getMultiWindowWidth(activity, false);
            if (availableWidth == null) {
                availableWidth = res.getDisplayMetrics().widthPixels;
            }

            Log.d(TAG, "yOffset = " + yOffset + ", actionBarHeight = " + actionBarHeight +
                    ", availableHeight = " + availableHeight + ", availableWidth = " + availableWidth +
                    ", res.getDisplayMetrics().heightPixels = " + res.getDisplayMetrics().heightPixels +
                    ", preservedHeight = " + preservedHeight);

            // If the width lookup fails, width stays -1 and height falls back to the available
            // height. If only the height lookup fails, the width keeps its resource value.
            int width = -1;
            int height;
            try {
                width = res.getDimensionPixelSize(DimenResources.cnp_layout_width);
                height = res.getDimensionPixelSize(DimenResources.cnp_layout_height);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "showTOC: Cannot get width/height");
                height = availableHeight;
            }

            // Width -1 is always replaced by the available width. Unlike relayout, this method has
            // no display-state check.
            if (-1 == width || width > availableWidth) {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "showTOC: defined width = " + width + ", availableWidth = " + availableWidth);
                }
                width = availableWidth;
            }
            if (availableHeight < height) {
                if (DrpConstants.debugEnabled) {
                    Log.d(TAG, "showTOC: defined height = " + height + ", availableHeight = " + availableHeight);
                }
                height = availableHeight;
            }
            Log.d(TAG, "final width = " + width + ", height = " + height);

            popup.setWidth(width);
            popup.setHeight(height);
            showPopupAt(yOffset);
        }
    }

    public void unregisterAccessibility() {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
        }
        // The field is cleared once the listener has been removed.
        touchExplorationListener = null;
    }

    public void setAscendingOrder(boolean value) {
        ascendingOrder = value;
    }

    private String pageLabel(int page, boolean pageOne) {
        // Page 0 gets the cover string when pageOne is true, or a single space when it is false.
        // Any other page gets the formatted page number label. Every caller here passes true.
        return page == 0 ? (pageOne ? activity.getResources().getString(StringIds.cover) : " ") : activity.getResources().getString(StringIds.page_number_label, String.valueOf(page));
    }

    private void showPopupAt(int yOffset) {
        // When the toolbar contents button exists, the popup drops down from it and yOffset is not
        // used. Otherwise the popup is placed at the top end of the decor view, yOffset pixels
        // down.
        View attachedView = activity.findViewById(ResourceIds.toolbar_button_toc);
        if (attachedView != null) {
            popup.showAsDropDown(attachedView);
        } else {
            popup.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.TOP | Gravity.END, 0, yOffset);
        }
    }
}
