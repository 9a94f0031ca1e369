/*
 * Shows the highlights and notes saved for one selected product in a list, with a cover header, a
 * per-row options popup and, when EpdUtils reports enabled, fixed three-row pages driven by a
 * footer. onViewCreated reads the product from the activity-scoped LibraryViewModel2, bindHeader
 * builds the cursor-backed adapter and cover view, and a download listener is registered to react
 * to download progress. Row menu choices either edit the note store and broadcast the change, or
 * go through handleItemAction, which opens the reader or audiobook player, asks to unarchive, or
 * starts a download, depending on product state. The fields awaitingDownload and selectedItem
 * carry a pending open across download callbacks so the item opens once its content arrives.
 * Nearly every entry point checks the activity field first, since it is only set while attached to
 * a HighlightsAndNotesActivity.
 */
package app.highlights;

import nook.data.DownloadState;
import nook.data.SelectionListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProvider;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.util.ContentUtil;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.widget.PopOver;
import com.bn.nook.widget.TriBox;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.bnaudiobooksdk.ResourceIds;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkSection;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdListView;
import com.lorvoro.lib.highlightsnotes.HighlightsAndNotesActivity;
import com.lorvoro.lib.library.stack.ArchiveTaskExecutor;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.LibraryListProductView;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import app.annotations.AnnotationsStorageImpl;
import app.cursor.PurchaseDownloadInstallManager;
import app.entitlements.ProfileManager;
import app.library.model.Audiobook;
import app.library.model.AudiobooksBridge;
import app.library.model.DownloadItem;
import app.library.recent.TaskCallback;
import app.resources3.StringResources2;
import app.resources4.BooleanRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.lorvoro.app.util.ProductChapterUtils;

import java.util.ArrayList;

import reader.annotation.Annotation2;

public class HighlightsPerBookFragment extends ListFragment implements TaskCallback
{
    /**
     * Host activity. onAttach sets it only when the context is a HighlightsAndNotesActivity, and
     * onDetach clears it, so null means detached or hosted elsewhere and most methods return early
     * on it.
     */
    private HighlightsAndNotesActivity activity;
    /**
     * Current annotations cursor. setupAdapter and refreshCursor replace it and close the previous
     * one, and onDetach closes it.
     */
    private Cursor cursor;
    private HighlightsNotesAdapter adapter;
    private ListView listView;
    private NookAlertDialog noteDialog;
    /**
     * Profile id used to query notes, read once in onViewCreated from the current profile.
     */
    private long accountId;
    /**
     * Product whose annotations are shown. reloadProduct and the download listener may replace it
     * at any time.
     */
    private ProductModel product;
    private PopOver optionsPopup;
    private LibraryViewModel2 viewModel;
    /**
     * Zero-height view inside the list footer whose height pads the last page. onViewCreated
     * resets it to null so each new view gets its own footer.
     */
    private View footerSpacer;
    
    private NookAlertDialog connectionDialog;
    /**
     * Row whose action is pending. handleItemAction stores it so download callbacks can repeat the
     * same action, and null means the whole product rather than one highlight.
     */
    private HighlightsNotesAdapter.NoteItem selectedItem = null;
    private EpdListFooterView footerView;
    
    private BadgeInfo productViewConfig;
    /**
     * Audiobook chapter info built by handleItemAction for the selected position, read by
     * findChapterForHighlight, downloadChapter and the download listener.
     */
    private Audiobook content;
    /**
     * Copy of the user setting for downloading audiobooks in parts, read again on each
     * handleItemAction.
     */
    private boolean autoDownloadParts;
    /**
     * True while a user-requested open waits on a download. Menu id 5 sets it; it is cleared once
     * the item opens, on cancellation and, for non-audiobooks, on success.
     */
    private boolean awaitingDownload = false;
    /**
     * Limits the part-in-progress toast to once per request; menu id 5 resets it.
     */
    private boolean partDownloadToastShown = false;
    private ArrayList<BookmarkSection> chapters;
    /**
     * Runs the delayed reader launch. Its pending posts are cleared before each new launch and in
     * onDestroy, which also nulls it, so handleItemAction recreates it when needed.
     */
    private android.os.Handler handler = new android.os.Handler();
    
    /**
     * Re-lays the EPD pages whenever the adapter data changes.
     */
    private final DataSetObserver dataObserver = new DataSetObserver()
    {
        private void refreshPage()
        {
            updateFooterLayout();
            // Keep the footer's current page in view after the data changes
            int targetHeight = (Math.min(footerView.getPageNumber(), footerView.getTotalPages()) - 1) * 3;
            listView.setSelectionFromTop(targetHeight, 0);
        }
        
        @Override
        public void onChanged()
        {
            super.onChanged();
            
            if (EpdUtils.isEnabled() && listView != null)
            {
                // Posted to the list's queue so the relayout runs after the current change has
                // been handled.
                listView.post(() -> refreshPage());
            }
        }
    };
    
    /**
     * Reacts to download events for this product's download ids; registered in onViewCreated and
     * unregistered in onDestroy.
     */
    private final SelectionListener downloadListener = new SelectionListener()
    {
        private void refreshProductState()
        {
            // Repeats the pending action only for an audiobook that is now openable while an open
            // is awaited.
            if ((product != null) && product.isAudiobook() && product.isUserOpenable(activity))
            {
                if (awaitingDownload)
                {
                    handleItemAction(selectedItem);
                }
            }
        }
        
        private void fetchProductAndRefresh(String ean)
        {
            if (activity != null)
            {
                // The lookup runs on the thread started in onCountChanged, and the follow-up check
                // is posted to the UI thread since handleItemAction may show dialogs or start
                // activities.
                product = ProductUtils.getParcelableProductByEan(activity, ean);
                activity.runOnUiThread(() -> refreshProductState());
            }
        }
        
        @Override
        public void onCountChanged(String ean, int count)
        {
            super.onCountChanged(ean, count);
            Log.d("HighlightsPerBookFragment", count + "Download Progress");
            
            // Progress only matters while an open is awaited; each count change starts a new
            // lookup thread.
            if (awaitingDownload && !TextUtils.isEmpty(ean))
            {
                new Thread(() -> fetchProductAndRefresh(ean)).start();
            }
        }
        
        @Override
        public void onStateUpdate(String ean, DownloadState state)
        {
            // Success and part completion are handled the same way, so an audiobook can open as
            // soon as ProductChapterUtils.isDownloaded reports the content present.
            if (((state == DownloadState.DOWNLOAD_SUCCEEDED) || (state == DownloadState.DOWNLOAD_PART_COMPLETED)) &&
                (activity != null))
            {
                if (product.isAudiobook() && (content != null))
                {
                    // Open the selected item once its content is on the device
                    boolean mediaDataAvailable = ProductChapterUtils.isDownloaded(activity, content);
                    if (mediaDataAvailable)
                    {
                        handleItemAction(selectedItem);
                    }
                }
                else if (selectedItem != null)
                {
                    handleItemAction(selectedItem);
                }
                else if (activity != null)
                {
                    // With no pending row, the product is re-read and the adapter mode is reset
                    // from its end position before the rows redraw.
                    product = ProductUtils.getProductByEan(activity, product.getPath());
                    adapter.setMode(product.getEndPosition());
                    adapter.notifyDataSetChanged();
                }
                // Audiobooks keep awaitingDownload set so later part completions can still trigger
                // the open.
                if (!product.isAudiobook())
                {
                    awaitingDownload = false;
                }
            }
            else if (state == DownloadState.DOWNLOAD_CANCELLED)
            {
                awaitingDownload = false;
            }
        }
    };
    
    /**
     * Row menu button handler given to the adapter; opens the options popup anchored on the tapped
     * view.
     */
    private final HighlightsNotesAdapter.OnMenuClickListener optionsClickListener = (view, item) -> showOptionsPopup(view, item);
    
    /**
     * Closes the inline note dialog if one is shown; called from dismissPopups and onDestroy.
     */
    private void dismissEditDialog()
    {
        if (noteDialog != null)
        {
            noteDialog.dismiss();
            noteDialog = null;
        }
    }
    
    /**
     * Deletes a highlight row. With an attached note it asks first, and the dialog's negative
     * button performs the delete; without a note it deletes at once. Both paths broadcast the
     * annotation with the removal flag true.
     */
    private void confirmRemoveHighlight(Annotation2 annotation, HighlightsNotesAdapter.NoteItem item)
    {
        if (activity != null)
        {
            if (item.hasNote)
            {
                new NookAlertDialog.Builder(activity).setTitle5(StringResources2.remove_highlight_popup_title)
                    .setMessageResource(StringResources2.remove_highlight_popup_confirmation_text)
                    .setNegativeButton(StringResources2.note_dialog_delete_lable, (dialog, which) -> removeHighlightConfirmed(item, annotation, dialog, which))
                    .setPositiveButton(StringResources2.cancel_label, (dialog, which) -> onCancelRemoveClicked(dialog, which)).create().show();
            }
            
            else
            {
                NoteStore.deleteNote(activity, item.noteId);
                broadcastHighlightUpdate(item.ean, annotation, true);
            }
        }
    }
    
    /**
     * Drops the note but keeps the highlight: the annotation is cleared in memory, NoteStore
     * clears the stored note by id and creation time, and the change is broadcast with the removal
     * flag false.
     */
    private void saveHighlightNote(Annotation2 annotation, HighlightsNotesAdapter.NoteItem item)
    {
        if (activity != null)
        {
            annotation.setHasNote(false);
            annotation.setNote("");
            NoteStore.clearNote(activity, item.noteId, annotation.getCreatedTime());
            broadcastHighlightSaved(item.ean, annotation);
        }
    }
    
    /**
     * Starts a single-part audiobook download after a connectivity check. The in-progress flag
     * keyed by the book's file path is set before the intent is sent, so a repeated request shows
     * the in-progress toast instead of sending again.
     */
    private void downloadChapter(Audiobook content, BookmarkSection section)
    {
        if (activity == null)
        {
            return;
        }
        
        if (NookSystemUtils.checkConnectivityOrShowDialog(activity))
        {
            if (!AudioBookUtils.isPartDownloadInProgress(activity, section.getBook().getFilePath()))
            {
                AudioBookUtils.setDownloadPartInProgress(activity, section.getBook().getFilePath(), true);
                section.setStatus(app.library.model.DownloadState.DOWNLOADING);
                
                final int partNumber = section.getPosition();
                
                Log.d("HighlightsPerBookFragment", "downloadChapter: Launch download for content id " + content.getFilePath() + " part " + partNumber);
                
                Intent intentDownLoadAudiobook = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
                intentDownLoadAudiobook.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", section.getBook());
                // The extra carries the section position minus one: position 3 sends 2.
                intentDownLoadAudiobook.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", partNumber - 1);
                IntentUtils.sendIntent(activity, intentDownLoadAudiobook);
            }
            else
            {
                Toast.makeText(activity, activity.getString(ResourceIds.part_download_in_progress), Toast.LENGTH_LONG)
                    .show();
            }
        }
        else
        {
            Toast.makeText(activity, activity.getString(ResourceIds.part_download_no_network), Toast.LENGTH_LONG)
                .show();
        }
    }
    
    /**
     * Maps a highlight to its chapter. Chapters are rebuilt from content on every call, and the
     * first chapter holding an item whose track count equals item.chapterIndex is returned.
     * Returns null for a null item or no match, which both callers check.
     */
    private BookmarkSection findChapterForHighlight(HighlightsNotesAdapter.NoteItem item)
    {
        if (item == null)
        {
            return null;
        }
        
        chapters = AudioBookUtils.buildContentsItems(content);
        for (BookmarkSection chapter : chapters)
        {
            for (DownloadItem partInfo : chapter.getItemList())
            {
                if (partInfo.getTrackCount() == item.chapterIndex)
                {
                    return chapter;
                }
            }
        }
        return null;
    }

    /**
     * Connects the footer to the list for page-based scrolling when EPD mode is on.
     */
    private void setupFooter()
    {
        if (activity == null)
        {
            return;
        }

        footerView = getView().findViewById(ViewIds.list_footer_view);
        footerView.setPageInterface((EpdListView) listView);
        
        // The footer is added once per view, and later bindHeader calls reuse it. onViewCreated
        // calls bindHeader before setAdapter, so the footer is in place before the adapter is
        // attached.
        if (footerSpacer == null)
        {
            FrameLayout footerLayout = new FrameLayout(activity);
            footerSpacer = new View(activity);
            footerLayout.addView(footerSpacer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            listView.addFooterView(footerLayout, null, false);
        }
        
        // Free scrolling is turned off and the list pages through the footer instead.
        if (EpdUtils.isEnabled() && listView instanceof EpdListView)
        {
            ((EpdListView) listView).setNoScroll(true);
            ((EpdListView) listView).disableEpdScroll();
            ((EpdListView) listView).setFooterView(footerView);
        }
    }
    
    /**
     * A null product is unsupported; in EPD mode every non-null product passes.
     */
    private boolean isSupportedFormat(ProductModel product)
    {
        if (product == null)
        {
            return false;
        }
        // Outside EPD mode, DRP content is not opened from here
        if (!EpdUtils.isEnabled())
        {
            return ContentUtil.ContentType.DRP != ContentUtil.detectContentType(product.getLocalFilePath());
        }
        
        return true;
    }
    
    /**
     * Gate before resuming a paused download. An exception during the check counts as offline and
     * shows the connection toast, and a cellular restriction shows its dialog; both return false.
     * With no activity it returns true.
     */
    private boolean checkConnectivity()
    {
        boolean isOnline;
        
        if (activity != null)
        {
            try
            {
                isOnline = NookSystemUtils.checkConnectivityOrShowDialog(activity);
            }
            
            catch (Exception e)
            {
                isOnline = false;
                Log.d("HighlightsPerBookFragment", "Failed to determine connectivity.", e);
            }
            
            if (!isOnline)
            {
                showErrorToast(StringResources.error_conn_message);
                return false;
            }
            
            if (NookSystemUtils.isCellularDownloadRestricted(activity))
            {
                NookSystemUtils.showCellularOffDialog(activity);
                return false;
            }
            
            else
            {
                return true;
            }
        }
        
        else
        {
            return true;
        }
    }
    
    /**
     * Negative button of the remove prompt: deletes the stored note row, broadcasts the removal
     * and closes the dialog.
     */
    private void removeHighlightConfirmed(HighlightsNotesAdapter.NoteItem item, Annotation2 annotation, DialogInterface dialog,
                                          int which)
    {
        NoteStore.deleteNote(activity, item.noteId);
        broadcastHighlightUpdate(item.ean, annotation, true);
        dialog.dismiss();
    }
    
    private static void onCancelRemoveClicked(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
    
    private static void onCancelChapterPromptClicked(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
    
    /**
     * Opens the reader at the highlight's start location, or with no location when item is null
     * (status icon tap), then finishes the host activity.
     */
    private void openReaderForHighlight(HighlightsNotesAdapter.NoteItem item, ProductModel selectedProduct)
    {
        if (item != null)
        {
            ReaderUtils.launchReaderAsync(activity, selectedProduct, item.startLocation, null, null);
        }

        else
        {
            ReaderUtils.launchReaderAsync(activity, selectedProduct, null, null, null);
        }
        
        activity.finish();
    }
    
    /**
     * Both chapter confirm handlers download the given section of the current content and close
     * the dialog.
     */
    private void onChapterDownloadConfirmed(BookmarkSection section, DialogInterface dialog, int which)
    {
        downloadChapter(content, section);
        dialog.dismiss();
    }
    
    private static void onCancelChapterDownloadClicked(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
    
    private void onChapterDownloadConfirmedAgain(BookmarkSection section, DialogInterface dialog, int which)
    {
        downloadChapter(content, section);
        dialog.dismiss();
    }
    
    /**
     * Handles a choice in the row options popup. The row's fields are copied into a new
     * Annotation2 that carries the note row id, and the list's itemId is used as the menu id.
     */
    private void onPopupItemClick(HighlightsNotesAdapter.NoteItem item, AdapterView<?> adapterView, View view, int position, long itemId)
    {
        String startLocation = item.startLocation;
        String endLocation = item.endLocation;
        String note = item.note;
        String highlightText = item.highlightText;
        String pageNumber = item.pageNumber;
        long lastUpdated = item.lastUpdated;
        long createdTime = item.created;
        boolean hasNote = item.hasNote;
        boolean hasHighlight = !TextUtils.isEmpty(highlightText);
        String color = item.color;
        int creator = 0;
        int deviceVersion = item.fileVersion;
        String sampleFile = item.deviceModel;
        int status = item.fileVersion;
        Annotation2 annotation = new Annotation2(startLocation, endLocation, note, highlightText, pageNumber, lastUpdated,
            createdTime, hasNote, hasHighlight, color, creator, deviceVersion, sampleFile, status);
        
        annotation.setId(item.noteId);
        
        optionsPopup.dismiss();
        int id = (int) itemId;
        
        switch (id)
        {
            case 1: // remove highlight / note
                confirmRemoveHighlight(annotation, item);
                break;
            
            // Ids 2 and 4 both open the note editor for the row.
            case 2:
            case 4:
                openNoteEditorDialog(item, annotation);
                break;
            
            // Id 3 removes the note text but keeps the highlight.
            case 3:
                saveHighlightNote(annotation, item);
                break;
            
            // Id 5 opens the book at this highlight, or starts the download or unarchive it needs.
            // awaitingDownload is set first so download callbacks can complete the open.
            case 5:
                awaitingDownload = true;
                
                if (activity != null)
                {
                    // Example: mode 2, fileVersion 1 and lastValidatedVersion 2 fail all three
                    // tests, so nothing runs and only awaitingDownload stays set.
                    if ((item.mode == 0) || (item.mode == item.fileVersion) || (item.mode != item.lastValidatedVersion))
                    {
                        partDownloadToastShown = false;
                        handleItemAction(item);
                    }
                }
                break;
            
            default:
                Log.v("HighlightsPerBookFragment", "Got unknown id: " + itemId);
                break;
        }
    }
    
    /**
     * Builds a fresh popup for the tapped row each time, first closing any popup still showing.
     */
    private void showOptionsPopup(View view, HighlightsNotesAdapter.NoteItem item)
    {
        if ((optionsPopup != null) && optionsPopup.isShowing())
        {
            optionsPopup.dismiss();
            optionsPopup = null;
        }
        
        if (activity == null)
        {
            return;
        }
        
        optionsPopup = PopOver.create(activity, PopOver.PopOverStyle.MAIN);
        AdapterView.OnItemClickListener listener = (parent, view1, position, id) -> onPopupItemClick(item, parent, view1, position, id);
        
        if (optionsPopup.isShowing())
        {
            optionsPopup.dismiss();
        }
        
        else
        {
            optionsPopup.createListView(listener);
            // Id 5 is passed for removal from the list when the product is not entitled; entitled
            // products pass an empty list.
            int[] removeIds = {5};
            removeIds = product.isEntitled() ? new int[0] : removeIds;
            
            // Rows with a note get the edit action set, others the add set.
            if (item.hasNote)
            {
                optionsPopup.showList(HighlightMenuIds.ITEM_ACTIONS_EDIT, removeIds);
            }
            
            else
            {
                optionsPopup.showList(HighlightMenuIds.ITEM_ACTIONS_ADD, removeIds);
            }
            
            int[] location = new int[2];
            view.getLocationInWindow(location);
            optionsPopup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            
            try
            {
                // Flips the arrow when the anchor's window y plus 3.5 times the measured popup
                // height passes the screen height. For y 1200 and height 200 on an 1800 px screen,
                // 1200 + 700 = 1900, so it flips. Both branches show at the anchor's center.
                if (((location[1] + (optionsPopup.getContentView().getMeasuredHeight()) * 3.5)) > getScreenHeight())
                {
                    optionsPopup.setArrowFlipped(true);
                    optionsPopup.showAtPoint(view, location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
                }
                
                else
                {
                    optionsPopup.showAtPoint(view, location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
                }
            }
            
            catch (Exception e)
            {
                // Any exception while placing the popup dismisses it.
                if (optionsPopup != null)
                {
                    optionsPopup.dismiss();
                }
            }
        }
    }
    
    /**
     * Re-reads the product, with findParcelableProduct for standalone products and
     * getParcelableProductByEan otherwise, then rebuilds the header on the UI thread. It runs on
     * the background thread started by refreshCursor.
     */
    private void reloadProduct()
    {
        if (product != null)
        {
            if (product.isStandalone())
            {
                product = ProductUtils.findParcelableProduct(getActivity(), product.getPath());
            }
            
            else
            {
                product = ProductUtils.getParcelableProductByEan(getActivity(), product.getPath());
            }
            
            if (activity != null && product != null)
            {
                activity.runOnUiThread(() -> bindHeader(getView()));
            }
        }
    }
    
    private static void onDismissNotViewableClicked(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
    
    /**
     * The task executor gets this fragment as callback, so onTaskResult refreshes the list when it
     * ends. download carries the flag computed in showUnarchiveDialog.
     */
    private void confirmUnarchive(boolean download, DialogInterface dialog, int which)
    {
        dialog.dismiss();
        ArchiveTaskExecutor.Companion.getInstance().download(activity, product, null, download, this);
    }
    
    private static void onCancelUnarchiveClicked(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
    
    /**
     * Cover status icon tap: acts on the whole product (null item) and drops any pending highlight
     * open.
     */
    private void onStatusIconClick(View view)
    {
        awaitingDownload = false;
        
        handleItemAction(null);
    }
    
    /**
     * Plays the audiobook from pageNumber under the given profile and finishes the host activity
     * when an audio output is available. Otherwise it shows a no-output dialog, created once and
     * reused until onPause dismisses and clears it.
     */
    private void openAudiobookReader(long currentProfileId, String pageNumber)
    {
        if (activity == null)
        {
            return;
        }
        
        if (!NookSystemUtils.isListeningDeviceAvailable(activity))
        {
            if (connectionDialog == null)
            {
                connectionDialog = NookSystemUtils.createNoAudioOutputDialog(activity);
            }
            
            connectionDialog.show();
        }
        
        else
        {
            AudioBookUtils.setCurrentProfileId(currentProfileId);
            ProductUtils.playAudiobookAtBookmark(activity, ProductUtils.getParcelableProductByEan(activity, product.getPath()), null, pageNumber);
            activity.finish();
        }
    }
    
    /**
     * Decides between opening and fetching, for one row or, with null, the whole product. Archived
     * products ask to unarchive, audiobooks try the player or part downloads, openable books go to
     * the reader, paused downloads resume after a connectivity check, and the rest start a
     * download through the archive task executor.
     */
    private void handleItemAction(HighlightsNotesAdapter.NoteItem item)
    {
        if ((activity == null) || (product == null))
        {
            return;
        }
        // Stored before branching so download callbacks can repeat this action.
        selectedItem = item;
        // Local copy so the delayed reader launch below captures the product as it is now, even if
        // the field is replaced meanwhile.
        ProductModel product = this.product;
        if (product.isArchived())
        {
            showUnarchiveDialog();
        }
        
        else if (product.isAudiobook())
        {
            String pageNumber = null;
            
            if (selectedItem != null)
            {
                // For an audiobook the highlight's JSON start location is used as the playback
                // position.
                pageNumber = selectedItem.startLocationJson;
            }
            content = ProductChapterUtils.createBookInfo(product, activity, pageNumber);
            autoDownloadParts = AudioBookUtils.getAudiobookBooleanSetting(activity, "auto_download_audiobooks_in_parts",
                false);
            long currentProfileId = ProfileManager.getCurrentProfileIdOrDefault(activity);
            
            // When AudiobooksBridge.initialize returns true, the player opens directly without any
            // download checks.
            if (AudiobooksBridge.initialize(activity))
            {
                awaitingDownload = false;
                openAudiobookReader(currentProfileId, pageNumber);
            }
            
            else if (!TextUtils.isEmpty(product.getLocalFilePath()))
            {
                // A downloaded file opens here only while an open is awaited; otherwise the
                // branches below decide.
                if (ProductChapterUtils.isDownloaded(activity, content) && awaitingDownload)
                {
                    awaitingDownload = false;
                    openAudiobookReader(currentProfileId, pageNumber);
                }
            
                else if (autoDownloadParts && (item != null))
                {
                    BookmarkSection section = findChapterForHighlight(item);
                    if (section == null)
                    {
                        Log.w("HighlightsPerBookFragment", "No chapter found for highlight");
                    }
                    else if (!AudioBookUtils.isPartDownloadInProgress(activity, section.getBook().getFilePath()))
                    {
                        // Prompts to download a chapter that is not downloaded, showing its
                        // position and a size formatted from parseRuntimeToOffset of the section
                        // title. Confirming calls downloadChapter.
                        if ((section.getStatus() == app.library.model.DownloadState.NOT_DOWNLOADED) && (section.getStatus() != app.library.model.DownloadState.DOWNLOADING))
                        {
                            final int partNumber = section.getPosition();
                            new NookAlertDialog.Builder(activity)
                                .setTitle4(activity.getString(ResourceIds.chapter_not_downloaded_title, partNumber))
                                .setMessage2(activity
                                    .getString(ResourceIds.chapter_not_downloaded_msg, partNumber,
                                        Formatter.
                                            formatFileSize(
                                                NookApplication.getContext(),
                                                AudioBookUtils.parseRuntimeToOffset(section.getTitle()))))
                                .setNegativeButton(ResourceIds.chapter_not_downloaded_pos_button,
                                    (dialog, which) -> onChapterDownloadConfirmed(section,
                                        dialog, which)).setPositiveButton(ResourceIds.cancel_button,
                                    (dialog, which) -> onCancelChapterDownloadClicked(dialog, which)).show3();
                        }
                        
                        else if (ProductChapterUtils.isDownloaded(activity, content))
                        {
                            // A chapter that is not in the not-downloaded state opens once the
                            // content is reported downloaded.
                            openAudiobookReader(currentProfileId, pageNumber);
                        }
                        
                    }
                    
                    else if (!partDownloadToastShown)
                    {
                        // While a part download is running, the in-progress toast shows once per
                        // request.
                        Toast.makeText(activity, activity.getString(ResourceIds.part_download_in_progress), Toast.LENGTH_LONG)
                            .show();
                        partDownloadToastShown = true;
                    }
                }
                
                else if (selectedItem == null)
                {
                    // Status icon path: open if downloaded, otherwise download the whole product
                    // when canShareProduct allows it.
                    if (ProductChapterUtils.isDownloaded(activity, content))
                    {
                        openAudiobookReader(currentProfileId, pageNumber);
                    }
                    
                    else if (product.canShareProduct(activity))
                    {
                        ArchiveTaskExecutor.getInstance().download(activity, product, null, true, null);
                    }
                }
            }
            
            else if (autoDownloadParts)
            {
                // No local file yet. With part downloads on, the highlight's chapter is offered
                // unless it is downloaded; otherwise it falls back to a full download.
                BookmarkSection section = findChapterForHighlight(item);
                if ((section != null) && (section.getStatus() != app.library.model.DownloadState.DOWNLOADED))
                {
                    final int partNumber = section.getPosition();
                    new NookAlertDialog.Builder(activity)
                        .setTitle4(activity.getString(ResourceIds.chapter_not_downloaded_title, partNumber))
                        .setMessage2(activity
                            .getString(ResourceIds.chapter_not_downloaded_msg, partNumber,
                                Formatter.formatFileSize(NookApplication.getContext(),
                                    AudioBookUtils.parseRuntimeToOffset(section.getTitle()))))
                        .setNegativeButton(ResourceIds.chapter_not_downloaded_pos_button,
                            (dialog, which) -> onChapterDownloadConfirmedAgain(section,
                                dialog, which)).setPositiveButton(ResourceIds.cancel_button,
                            (dialog, which) -> onCancelChapterPromptClicked(dialog, which)).show3();
                }
                
                else if (product.canShareProduct(activity))
                {
                    ArchiveTaskExecutor.getInstance().download(activity, product, null, true, null);
                }
            }
            
            else if (product.canShareProduct(activity))
            {
                // Part downloads off and no local file: full download when canShareProduct allows
                // it.
                ArchiveTaskExecutor.getInstance().download(activity, product, null, true, null);
            }
        }
        
        else if (product.isUserOpenable(activity))
        {
            if (isSupportedFormat(product))
            {
                // The finish-reader action goes out first, and the launch waits 100 ms. Earlier
                // pending launches are dropped, so only the latest request opens the reader.
                sendFinishReaderIntent();
                
                if (handler == null)
                {
                    handler = new android.os.Handler();
                }
                else
                {
                    handler.removeCallbacksAndMessages(null);
                }
                
                handler.postDelayed(() -> openReaderForHighlight(item, product), 100);
            }
            
            else
            {
                // The product is openable but isSupportedFormat rejects it.
                showNotViewableDialog();
            }
        }
        
        else if (product.isDownloadPaused())
        {
            // Resuming needs a connection and no cellular restriction; checkConnectivity has
            // already told the user why not.
            if (!checkConnectivity())
            {
                return;
            }
            ProductUtils.downloadProduct(activity, product.getPath(), product.getFileLength());
        }
        
        else if (product.canShareProduct(activity))
        {
            try
            {
                // New downloads respect the cellular restriction, and any exception is only
                // logged.
                if (NookSystemUtils.isCellularDownloadRestricted(activity))
                {
                    NookSystemUtils.showCellularOffDialog(activity);
                }
                else
                {
                    ArchiveTaskExecutor.getInstance().download(activity, product, null, true, null);
                }
            }
            
            catch (Exception e)
            {
                Log.w("HighlightsPerBookFragment", e);
            }
        }
        
        else
        {
            // Products that are neither openable, paused nor shareable still go to the archive
            // task executor with download on and no callback.
            ArchiveTaskExecutor.Companion.getInstance().download(activity, product, null, true, null);
        }
    }
    
    /**
     * Broadcast for an edited or cleared note: the same intent as a removal, with the flag false.
     */
    private void broadcastHighlightSaved(String ean, Annotation2 annotation)
    {
        broadcastHighlightUpdate(ean, annotation, false);
    }
    
    /**
     * Sends an intent with the ean, the removal flag and the annotation so listeners can apply the
     * change. For a product in a collection the host activity is also flagged to refresh.
     */
    private void broadcastHighlightUpdate(String ean, Annotation2 annotation, boolean isRemoved)
    {
        if (activity != null)
        {
            Intent intent = new Intent("com.bn.nook.highlightnotes.action.HIGHLIGHT_UPDATED");
            intent.putExtra("ean", ean);
            intent.putExtra("com.bn.nook.highlightnotes.extra.REMOVE_ANNOTATION", isRemoved);
            intent.putExtra("extra_ugc_annotation", annotation);
            
            HighlightsAndNotesActivity broadcastActivity = activity;
            IntentUtils.sendIntent(broadcastActivity, intent);
            
            if (product != null && product.isInCollection() && broadcastActivity != null)
            {
                broadcastActivity.setNeedsRefresh(true);
            }
        }
    }

    /**
     * Sends the finish-reader action; handleItemAction calls it before the delayed reader launch.
     */
    private void sendFinishReaderIntent()
    {
        Intent finishReaderIntent = new Intent("com.bn.intent.action.FINISH_READER");
        IntentUtils.sendIntent(getActivity(), finishReaderIntent);
    }
    
    /**
     * Chooses the annotation source and binds it. Audiobooks read annotations from the core
     * bookmark store by product path, and other products read notes by path and account. The
     * adapter is built once with the data observer attached; later calls swap in the new cursor
     * and close the old one unless it is the same object or already closed.
     */
    private void setupAdapter()
    {
        if (activity == null)
        {
            return;
        }
        
        Cursor oldCursor = cursor;
        if (product.isAudiobook())
        {
            AnnotationsStorageImpl impl = (AnnotationsStorageImpl) ReaderApplication.getCoreContext()
                .getBookmarkStore();
            cursor = impl.queryAnnotations(activity.getContentResolver(), product.getPath());
        }
        
        else
        {
            cursor = NoteStore.queryNotes(activity, product.getPath(), accountId);
        }
        
        if (adapter == null)
        {
            adapter = new HighlightsNotesAdapter(activity, cursor, true, product, optionsClickListener);
            adapter.registerDataSetObserver(dataObserver);
        }
        
        else
        {
            adapter.swapCursor(cursor);
            if ((oldCursor != null) && (oldCursor != cursor) && !oldCursor.isClosed())
            {
                oldCursor.close();
            }
        }
        
        // The adapter mode follows the product's end position and is reapplied on every rebind.
        adapter.setMode(product.getEndPosition());
    }
    
    private void showNotViewableDialog()
    {
        if (activity != null)
        {
            NookAlertDialog dialog = new NookAlertDialog.Builder(activity).setTitle5(StringResources.annotation_not_viewable_title)
                .setMessageResource(StringResources.annotation_not_viewable_msg)
                .setPositiveButton(StringResources.ok, (dialog1, which) -> onDismissNotViewableClicked(dialog1, which))
                .create();
            dialog.show();
        }
    }
    
    /**
     * Asks before unarchiving. The flag is true when the product is not an audiobook, or
     * AudiobooksBridge.initialize is false, and in both cases the local file is not missing and
     * the product is entitled. It picks the warning text and is passed to the unarchive.
     */
    private void showUnarchiveDialog()
    {
        boolean hasDownloadButton =
            (!product.isAudiobook() || !AudiobooksBridge.initialize(activity)) && !product.isMissingLocalFile() &&
                product.isEntitled();
        NookAlertDialog dialog = new NookAlertDialog.Builder(activity)
            .setNegativeButton(StringResources.unarchive, (dialog1, which) -> confirmUnarchive(hasDownloadButton, dialog1, which))
            .setPositiveButton(StringResources.cancel_label, (dialog1, which) -> onCancelUnarchiveClicked(dialog1, which)).setTitle5(
                StringResources.unarchive_item_title).setMessageResource(hasDownloadButton ? StringResources.unarchive_item_warning_message :
                StringResources.unarchive_item_no_download_warning_message).create();
        dialog.show();
    }
    
    private void showErrorToast(int id)
    {
        if (activity != null)
        {
            SafeToast.makeText(activity, id, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Calculate and apply footer height to ensure page numbers align correctly
     */
    private void updateFooterLayout()
    {
        // Each page holds three rows, so a row is a third of the list height minus one divider: a
        // 900 px list with 0 px dividers gives 300 px rows.
        final int pageHeight = listView.getHeight() / 3 - listView.getDividerHeight();
        adapter.setItemHeight(pageHeight);
        final int itemCount = adapter.getCount();
        // Rows needed to fill the last page: 7 items leave (3 - 1) % 3 = 2 empty slots, while 6
        // items or 0 items leave 0.
        final int emptySlots = (3 - itemCount % 3) % 3;
        
        // Set footer height to fill empty slots
        ViewGroup.LayoutParams params = footerSpacer.getLayoutParams();
        if (params != null)
        {
            // In the 7-item case the spacer becomes 2 * 300 = 600 px.
            params.height = emptySlots * pageHeight;
            footerSpacer.setLayoutParams(params);
        }
        
        // Update page count for EPD scrolling
        final int totalPages = (itemCount == 0) ? 1 : ((itemCount + 2) / 3);
        // The list is told three rows per page and the last real row index, which is -1 when the
        // list is empty.
        footerView.setTotalPages(totalPages);
        ((EpdListView) listView).setPerPageCount(3);
        ((EpdListView) listView).setRealLastIndex(itemCount - 1);
    }
    
    /**
     * Rebuilds the adapter, EPD footer and cover for the current product. It is called from
     * onViewCreated and, after a reload, from reloadProduct on the UI thread. Footer heights are
     * computed in a post so the list has a laid-out height.
     */
    private void bindHeader(View rootView)
    {
        if (activity == null)
        {
            return;
        }
        
        setupAdapter();
        
        if (EpdUtils.isEnabled())
        {
            setupFooter();
            rootView.post(() -> updateFooterLayout());
        }
        
        ViewGroup cover = rootView.findViewById(ViewIds.hl_book_cover_view);
        if (cover != null)
        {
            // The previous cover view is removed so rebinding does not stack covers.
            cover.removeAllViews();
            LibraryListProductView.ProductViewHolder holder = LibraryListProductView.ProductViewHolder.create(LayoutInflater.from(
                    rootView.getContext()), cover, new LibraryListProductView.ProductViewHolder.BindParams(false, null, null));
            LibraryListProductView productView = (LibraryListProductView) holder.itemView;
            cover.addView(productView);
            
            // The cover badge is dimmed, cancellable and downloadable. Tapping its status icon
            // opens or downloads the whole product.
            productViewConfig = new BadgeInfo.BadgeInfoFactory().setDimmed().setCancellable().setDownloadable(true).forProduct(product);
            productView.bindProduct(productViewConfig, TriBox.State.UNCHECKED);
            productView.getStatusIconView().setOnClickListener(view -> onStatusIconClick(view));
        }
        
        else
        {
            Log.w("HighlightsPerBookFragment", "Failed to findViewByID - book_cover_view; Landscape?");
        }
    }
    
    /**
     * Edits a note either in a separate editor screen or in an inline dialog, as the
     * reader_edit_note_in_activity boolean resource selects. Inline deletes clear the stored note
     * after stamping a new time. Saves store the text and timestamp and broadcast the change.
     */
    private void openNoteEditorDialog(HighlightsNotesAdapter.NoteItem item, Annotation2 annotation)
    {
        if (activity == null)
        {
            return;
        }

        if (activity.getResources().getBoolean(BooleanRes.reader_edit_note_in_activity))
        {
            ReaderHelper.openNoteEditor(activity, item.ean, item.bookDna, annotation);
        }
        else
        {
            noteDialog = ReaderHelper.showAddNoteDialog(activity, annotation, new ReaderHelper.NoteActionListener()
            {
                @Override
                public void onCancel(Annotation2 annotation2)
                {
                }
                
                @Override
                public void onDelete(Annotation2 annotation)
                {
                    if (activity != null)
                    {
                        annotation.setLastUpdated(System.currentTimeMillis());
                        NoteStore.clearNote(activity, annotation.getId(), annotation.getCreatedTime());
                    }
                }
                
                @Override
                public void onDismiss(Annotation2 annotation2)
                {
                }
                
                @Override
                public void onSave(Annotation2 annotation)
                {
                    if (activity != null)
                    {
                        long lastUpdated = System.currentTimeMillis();
                        annotation.setLastUpdated(lastUpdated);
                        NoteStore.updateNote(activity, annotation.getId(), annotation.getNote(), lastUpdated, annotation.getCreatedTime());
                        broadcastHighlightSaved(item.ean, annotation);
                    }
                }
            });
        }
    }
    
    /**
     * Closes the options popup and the note dialog; public so the host can call it.
     */
    public void dismissPopups()
    {
        if ((optionsPopup != null) && optionsPopup.isShowing())
        {
            optionsPopup.dismiss();
            optionsPopup = null;
        }
        
        dismissEditDialog();
    }
    
    /**
     * Display height in pixels from the host's default display, or 0 when detached.
     * showOptionsPopup uses it for the arrow flip.
     */
    public int getScreenHeight()
    {
        if (activity != null)
        {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        }
        
        return 0;
    }
    
    /**
     * Refresh the cursor to get latest data from NoteStore
     */
    public void refreshCursor()
    {
        if (activity != null && (product != null) && product.isRentable())
        {
            Cursor notesCursor = NoteStore.queryNotes(activity, product.getPath(), accountId);
            Cursor oldCursor = cursor;
            cursor = notesCursor;
            adapter.swapCursor(notesCursor);
            if ((oldCursor != null) && (oldCursor != notesCursor) && !oldCursor.isClosed())
            {
                oldCursor.close();
            }
            
            if (getView() != null)
            {
                new Thread(() -> reloadProduct()).start();
            }
        }
    }
    
    /**
     * Page navigation for the host; casts the list to EpdListView.
     */
    public void goNextPage()
    {
        if (listView != null)
        {
            ((EpdListView) listView).goNextPage();
        }
    }
    
    public void goPreviousPage()
    {
        if (listView != null)
        {
            ((EpdListView) listView).goPreviousPage();
        }
    }

    /**
     * Any other host leaves activity null, which turns most of this fragment into no-ops.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        
        if (context instanceof HighlightsAndNotesActivity)
        {
            activity = (HighlightsAndNotesActivity) context;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutRes2.hl_fragment_highlights_single_book, container, false);
    }
    
    /**
     * Detaches the adapter, removes the observer and cursor from it, unregisters the download
     * listener, notifies the host, and closes the note dialog. After super it also clears pending
     * delayed launches.
     */
    @Override
    public void onDestroy()
    {
        if (listView != null)
        {
            listView.setAdapter(null);
        }
        if (adapter != null)
        {
            adapter.unregisterDataSetObserver(dataObserver);
            adapter.swapCursor(null);
        }
        
        PurchaseDownloadInstallManager.getInstance().unregisterCallback(downloadListener);
        
        if (activity != null)
        {
            activity.detachFragment();
        }
        
        dismissEditDialog();
        
        super.onDestroy();
        
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    
    /**
     * Closes the current cursor, ignoring any error from close, and clears activity so later
     * callbacks see the fragment as detached.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        
        if (cursor != null && !cursor.isClosed())
        {
            try
            {
                cursor.close();
            }
            
            catch (Exception ignored)
            {
            }
        }
        
        activity = null;
    }
    
    /**
     * Closes the options popup and any no-audio-output dialog when the fragment pauses.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        
        if ((optionsPopup != null) && optionsPopup.isShowing())
        {
            optionsPopup.dismiss();
            optionsPopup = null;
        }
        
        if (connectionDialog != null)
        {
            connectionDialog.dismiss();
            connectionDialog = null;
        }
    }
    
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        if (activity == null)
        {
            return;
        }
        
        listView = rootView.findViewById(android.R.id.list);
        footerSpacer = null;
        // The product comes from the activity-scoped LibraryViewModel2, so it is the one the host
        // selected.
        viewModel = new ViewModelProvider(requireActivity()).get(LibraryViewModel2.class);
        product = viewModel.getSelectedProduct().getValue();
        
        accountId = ProfileManager.getCurrentProfileInfo2(activity.getContentResolver()).getProfileId();
        
        // bindHeader must run before setAdapter: it creates the adapter being attached and adds
        // the footer to the list first.
        bindHeader(rootView);
        listView.setAdapter(adapter);
        
        // Register for download updates
        downloadListener.setIds(product.getDownloadIds());
        // After registering, current states are pushed to the listener so a download already
        // running is handled at once.
        PurchaseDownloadInstallManager.getInstance().registerCallback(activity, downloadListener);
        PurchaseDownloadInstallManager.getInstance().notifyCurrentStates(downloadListener);
    }
    
    // TaskCallback implementation
    @Override
    public void onTaskResult(boolean success, Object result)
    {
        // Called when an unarchive started from confirmUnarchive ends, whatever its outcome.
        refreshCursor();
    }
}
