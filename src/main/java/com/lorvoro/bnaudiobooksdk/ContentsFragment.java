/*
 * Shows an audiobook's contents in one tab and its bookmarks in a second, with an inline editor
 * for bookmark notes. The contents tab lists either flat chapters or downloadable parts, depending
 * on a boolean setting read once in onCreateView. onCreateView reads the book from the host
 * activity's intent, gets the download engine, sets each download item's state through blocking
 * status queries, then builds the parts list, adapters and tab listener. Tapping a chapter or
 * bookmark either starts playback (when it is downloaded or streaming is allowed) or enters a
 * download flow: requestDownload, then a confirmation dialog, then a broadcast intent. The host
 * later pushes changes in through onPlaybackPositionChanged, refreshDownloads,
 * observeDownloadStatus and updateBookmarks, which all work on the shared audiobook, parts list
 * and adapters.
 */
package com.lorvoro.bnaudiobooksdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.google.android.material.tabs.TabLayout;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkAdapter;
import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkSection;
import com.lorvoro.bnaudiobooksdk.contentsui.ChapterAdapter;
import com.lorvoro.bnaudiobooksdk.contentsui.ChapterViewHolder;
import com.lorvoro.bnaudiobooksdk.contentsui.OnPartsChangedListener;
import com.lorvoro.bnaudiobooksdk.contentsui.PartAdapter;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.NookAlertDialog;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.DownloadEngine;
import io.audioengine.mobile.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

import app.library.model.Audiobook;
import app.library.model.Bookmark;
import app.library.model.ChapterPosition;
import app.library.model.DownloadItem;
import app.library.model.DownloadState;

import app.resources5.StringResources;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Receives bookmark note requests from BookmarkAdapter through onAction, and part deletions from
 * PartAdapter through onPartUpdated.
 */
public class ContentsFragment extends Fragment implements BookmarkAdapter.BookmarkActionListener, OnPartsChangedListener {
    private static final String TAG = "ContentsFragment";
    /**
     * Read from the activity intent in onCreateView; the states and current flags of its download
     * items are changed in place by this fragment.
     */
    private Audiobook audiobook;
    /**
     * Set in onAttach and cleared in onDetach, so methods that can run after detaching check it
     * for null first.
     */
    private Activity activity;
    private DownloadEngine downloadEngine;
    private OnUpdateChapterTitleListener chapterTitleListener;
    private PartAdapter partsAdapter;
    private ChapterAdapter chaptersAdapter;
    private BookmarkAdapter bookmarksAdapter;
    /**
     * Holds the chapter number from onPlaybackPositionChanged, but a chapter tap overwrites it
     * with the value from getChapterAbsIndex; playback from a tap needs it to be zero or more.
     */
    private int currentPosition;
    /**
     * At most one download-status subscription is kept; observeDownloadStatus replaces it and
     * onDestroyView cancels it.
     */
    private Subscription statusSubscription;
    /**
     * Raw list of BookmarkSection objects from buildContentsItems; elements are cast back to
     * BookmarkSection wherever they are read.
     */
    private ArrayList parts;
    private LinearLayout bookmarksEmptyContainer;
    /**
     * Chooses the parts adapter over the chapters adapter; it is fixed for the life of the view,
     * so later updates only touch the matching adapter.
     */
    private boolean inPartsMode;
    private View tabLayoutContainer;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private View chaptersListView;
    private View bookmarksListView;
    private View partsListView;
    private View bookmarksContainer;
    private ImageView chevronButton;
    private View addNoteLayout;
    private EditText noteEditText;
    private View.OnClickListener bookmarkClickListener;

    /**
     * The returned RecyclerView becomes bookmarksContainer. The observer swaps the list and the
     * empty-state view only on onChanged, which notifyDataSetChanged triggers; item-range
     * notifications leave the visibility as it is.
     */
    private View createBookmarksView(View view) {
        bookmarkClickListener = this::onBookmarkClicked;
        RecyclerView rv = view.findViewById(ViewIds.rv_bookmarks);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        bookmarksAdapter = new BookmarkAdapter(activity, audiobook.getBookmarks(), audiobook);
        bookmarksAdapter.setActionListener(this);
        bookmarksAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (bookmarksAdapter.getItemCount() == 0) {
                    bookmarksContainer.setVisibility(View.GONE);
                    bookmarksEmptyContainer.setVisibility(View.VISIBLE);
                } else {
                    bookmarksEmptyContainer.setVisibility(View.GONE);
                    bookmarksContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        rv.setAdapter(bookmarksAdapter);
        bookmarksAdapter.setClickListener(bookmarkClickListener);
        return rv;
    }

    /**
     * Asks the engine for the status of one item, using its track index and track count as part
     * and chapter, and blocks the calling thread until the first status arrives; without an engine
     * every item counts as not downloaded.
     */
    private DownloadStatus getPartDownloadStatus(DownloadItem downloadItem) {
        if (downloadEngine == null) {
            return DownloadStatus.NOT_DOWNLOADED;
        }
        Observable<DownloadStatus> downloadStatus = downloadEngine.getStatus(audiobook.getFilePath(), downloadItem.getTrackIndex(), downloadItem.getTrackCount());
        return downloadStatus.toBlocking().first();
    }

    /**
     * Parts mode refreshes section statuses and always builds a new PartAdapter. Chapters mode
     * reuses an existing ChapterAdapter. Both use downloadClickListener, which is set as a field
     * initializer, so it already exists when this runs.
     */
    private RecyclerView createChaptersView(View view) {
        if (inPartsMode) {
            RecyclerView rv = view.findViewById(ViewIds.rv_download_in_parts);
            AudioBookUtils.refreshItemStatuses(parts);
            partsAdapter = new PartAdapter(activity, parts, this, downloadClickListener, audiobook.getFilePath(), downloadEngine);
            rv.setAdapter(partsAdapter);
            rv.setLayoutManager(new LinearLayoutManager(activity));
            return rv;
        }
        RecyclerView rv = view.findViewById(ViewIds.rv_chapters);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        if (chaptersAdapter == null) {
            chaptersAdapter = new ChapterAdapter(audiobook.getDownloadItems(), audiobook.getFilePath(), downloadEngine);
        }
        chaptersAdapter.setClickListener(downloadClickListener);
        rv.setAdapter(chaptersAdapter);
        return rv;
    }

    /**
     * True when streaming is allowed or the device reports "ANDROID_AUTO"; in both cases a chapter
     * can play without being downloaded.
     */
    private boolean isAutomotive() {
        String listeningDevice = DeviceUtils.checkListeningDevice(activity);
        return AudioBookUtils.isStreamingAllowed(activity, EpdUtils.isEnabled()) || "ANDROID_AUTO".equals(listeningDevice);
    }

    /**
     * The view's tag holds its ViewHolder, and the adapter position indexes straight into the
     * book's bookmark list, so adapter order must match that list.
     */
    private void onBookmarkClicked(View view) {
        RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) view.getTag();
        int position = vh.getAdapterPosition();
        Bookmark bookmark = audiobook.getBookmarks().get(position);
        DownloadStatus status = DownloadStatus.NOT_DOWNLOADED;
        // Blocking status query for the bookmark's part and chapter; without an engine the status
        // stays NOT_DOWNLOADED.
        if (downloadEngine != null) {
            Observable<DownloadStatus> downloadStatus = downloadEngine.getStatus(audiobook.getFilePath(), bookmark.getTrack().getPart(),
                    bookmark.getTrack().getChapter());
            status = downloadStatus.toBlocking().first();
        }
        boolean downloaed = status == DownloadStatus.DOWNLOADED;
        // Playback also starts the reading-time counter and updates the streak. Otherwise parts
        // mode looks up the section holding the bookmark's track and starts the download flow
        // after a connectivity check, while chapters mode only shows a toast.
        if (isAutomotive() || downloaed) {
            AudioBookUtils.playFromPosition(audiobook, bookmark.getTrack());
            UsageStatisticsUtil.startCountReadingTime();
            UsageStatisticsUtil.updateStreak(activity, false);
        } else {
            if (inPartsMode) {
                BookmarkSection part = AudioBookUtils.findItemForPosition(bookmark.getTrack(), parts);
                if (part != null) {
                    if (NookSystemUtils.checkConnectivityOrShowDialog(activity)) {
                        requestDownload(part);
                    } else {
                        Toast.makeText(activity, activity.getString(ResourceIds.part_download_no_network), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(activity, activity.getString(ResourceIds.chapter_not_downloaded), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Drops the pending annotation, returns to the bookmarks tab (index 1), clears the editor and
     * hides the keyboard; the host must be a PlayerActivity.
     */
    private void onBookmarkNoteCancel(Bookmark bookmark, View view) {
        AudioBookUtils.sendRemovePendingAnnotation(activity, audiobook, bookmark);
        addNoteLayout.setVisibility(View.GONE);
        tabLayoutContainer.setVisibility(View.VISIBLE);
        bookmarksListView.setVisibility(View.VISIBLE);
        tabLayout.getTabAt(1).select();
        bookmarksContainer.setVisibility(View.VISIBLE);
        noteEditText.setText("");
        InputMethodManager imm = ((PlayerActivity) activity).getInputMethodManager();
        imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
    }

    /**
     * Rebuilds the bookmark with the same local id, track and sequence, the current time as its
     * start and the typed note. An end position of 0 is replaced by the same current time, so both
     * ends match; any other end is kept. notifyDataSetChanged then also runs the empty-state
     * observer.
     */
    private void onBookmarkNoteDone(Bookmark bookmark, View view) {
        addNoteLayout.setVisibility(View.GONE);
        tabLayoutContainer.setVisibility(View.VISIBLE);
        bookmarksListView.setVisibility(View.VISIBLE);
        tabLayout.getTabAt(1).select();
        bookmarksContainer.setVisibility(View.VISIBLE);
        long now = System.currentTimeMillis();
        long endPosition = bookmark.getEndPosition() == 0 ? now : bookmark.getEndPosition();
        Bookmark newBookmark = new Bookmark(bookmark.getLocalId(), bookmark.getTrack(), now, endPosition,
                noteEditText.getText().toString(), bookmark.getSequence());
        AudioBookUtils.addBookmarkIfAbsent(activity, audiobook, newBookmark, false);
        noteEditText.setText("");
        bookmarksAdapter.notifyDataSetChanged();
        InputMethodManager imm = ((PlayerActivity) activity).getInputMethodManager();
        imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
    }

    /**
     * Finds the tapped DownloadItem first. Parts mode takes part and chapter indexes from the
     * ChapterViewHolder with bounds checks; chapters mode uses the adapter position. The branches
     * are tried in order: streaming with no connection shows a toast; a found item is played when
     * downloaded or streaming is allowed; a section that is not downloaded starts the download
     * flow; anything else shows "not downloaded". In chapters mode part stays null, so the third
     * branch is never taken.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean downloaded = false;
            DownloadItem downloadItem = null;
            BookmarkSection part = null;
            if (inPartsMode) {
                ChapterViewHolder holder = (ChapterViewHolder) v.getTag();
                if (parts != null && parts.size() > holder.getPartPosition()) {
                    part = (BookmarkSection) parts.get(holder.getPartPosition());
                    if (part.getItemList() != null && part.getItemList().size() > holder.getChapterPosition()) {
                        downloadItem = (DownloadItem) part.getItemList().get(holder.getChapterPosition());
                    }
                }
            } else {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    downloadItem = audiobook.getDownloadItems().get(position);
                }
            }
            if (downloadItem != null && downloadItem.getState() == DownloadState.DOWNLOADED) {
                downloaded = true;
            }
            // checkConnectivityOrShowDialog runs only when the item is not downloaded and
            // streaming is allowed, so downloaded chapters never wait on the network check.
            if (!downloaded && isAutomotive() && !NookSystemUtils.checkConnectivityOrShowDialog(activity)) {
                Toast.makeText(activity, activity.getString(ResourceIds.stream_no_network), Toast.LENGTH_LONG).show();
            } else if (downloadItem != null && currentPosition >= 0 && (isAutomotive() || downloaded)) {
                // The value from getChapterAbsIndex replaces currentPosition and is passed to the
                // host's title listener before playback switches.
                int position = AudioBookUtils.getChapterAbsIndex(parts, downloadItem.getTrackIndex(), downloadItem.getTrackCount());
                currentPosition = position;
                chapterTitleListener.updateChapterTitle(currentPosition);
                if (activity != null) {
                    PlayerActivity playerActivity = (PlayerActivity) activity;
                    // Pauses and shows loading first, then sets the new chapter position before
                    // startPlayback, so playback starts at the tapped chapter rather than the old
                    // one.
                    playerActivity.pauseAndShowLoading();
                    playerActivity.getPlayerFragment().setChapterPosition(new ChapterPosition(downloadItem.getTrackIndex(), downloadItem.getTrackCount(), 0));
                    playerActivity.getPlayerFragment().startPlayback();
                }
            } else if (part != null && part.getStatus() == DownloadState.NOT_DOWNLOADED) {
                if (NookSystemUtils.checkConnectivityOrShowDialog(activity)) {
                    requestDownload(part);
                } else {
                    Toast.makeText(activity, activity.getString(ResourceIds.part_download_no_network), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, activity.getString(ResourceIds.chapter_not_downloaded), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Positive action of the confirmation dialog: broadcasts the download request, then closes the
     * dialog.
     */
    private void confirmChapterDownload(BookmarkSection part, DialogInterface dialog, int which) {
        downloadChapter(part);
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Confirming the cellular dialog does not download; it opens the regular confirmation dialog,
     * so a cellular download takes two confirmations.
     */
    private void confirmCellularDownload(BookmarkSection part, DialogInterface dialog, int which) {
        showChapterNotDownloadedDialog(part);
        dialog.dismiss();
    }

    private static void dismissCellularDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * true means the whole book is already downloaded, so every item is marked DOWNLOADED. With
     * false, parts mode runs one blocking query per item (three items means three queries) and
     * maps DOWNLOADED, DOWNLOADING or anything else to the matching state, while chapters mode
     * marks every item NOT_DOWNLOADED.
     */
    private void updateDownloadStatuses(boolean mode) {
        List<DownloadItem> items = audiobook.getDownloadItems();
        for (DownloadItem item : items) {
            if (mode) {
                item.setState(DownloadState.DOWNLOADED);
            } else if (inPartsMode) {
                DownloadStatus status = getPartDownloadStatus(item);
                if (status == DownloadStatus.DOWNLOADED) {
                    item.setState(DownloadState.DOWNLOADED);
                } else if (status == DownloadStatus.DOWNLOADING) {
                    item.setState(DownloadState.DOWNLOADING);
                } else {
                    item.setState(DownloadState.NOT_DOWNLOADED);
                }
            } else {
                item.setState(DownloadState.NOT_DOWNLOADED);
            }
        }
    }

    /**
     * Does nothing once detached, and only shows a toast while a part download for this book's
     * file path is already in progress. The title and message use the part's position, and the
     * size shown is parseRuntimeToOffset of the part title, formatted by Formatter.formatFileSize.
     */
    private void showChapterNotDownloadedDialog(BookmarkSection part) {
        if (activity == null) {
            return;
        }

        if (AudioBookUtils.isPartDownloadInProgress(activity, part.getBook().getFilePath())) {
            Toast.makeText(activity, activity.getString(ResourceIds.part_download_in_progress), Toast.LENGTH_SHORT).show();
            return;
        }

        int position = part.getPosition();
        new NookAlertDialog.Builder(activity).setTitle4(activity.getString(ResourceIds.chapter_not_downloaded_title, position))
                .setMessage2(activity.getString(ResourceIds.chapter_not_downloaded_msg, position,
                        Formatter.formatFileSize(NookApplication.getContext(), AudioBookUtils.parseRuntimeToOffset(part.getTitle())))
                )
                .setPositiveButton(ResourceIds.chapter_not_downloaded_pos_button, (dialog, which) -> confirmChapterDownload(part, dialog, which))
                .setNegativeButton(ResourceIds.cancel_button, (dialog, which) -> dismissDialog(dialog, which))
                .show3();
    }

    /**
     * Shown when cellular is the only link; it shows the same size value as the confirmation
     * dialog, and its download button leads on to that dialog.
     */
    private void showCellularOnlyDialog(BookmarkSection part) {
        if (activity == null) {
            return;
        }

        String message = activity.getString(StringResources.cellular_only_dialog_message,
                Formatter.formatFileSize(activity, AudioBookUtils.parseRuntimeToOffset(part.getTitle())));

        new NookAlertDialog.Builder(activity)
                .setTitle5(StringResources.cellular_only_dialog_title)
                .setMessage2(message)
                .setPositiveButton(ResourceIds.btn_download, (dialog, which) -> confirmCellularDownload(part, dialog, which))
                .setNegativeButton(ResourceIds.dismiss_button, (dialog, which) -> dismissCellularDialog(dialog, which)).create()
                .show();
    }

    /**
     * Marks every item in the section, and the section itself, NOT_DOWNLOADED; partPos must be a
     * valid index into parts.
     */
    private void resetPartStatus(int partPos) {
        BookmarkSection part = (BookmarkSection) parts.get(partPos);
        for (DownloadItem item : part.getItemList()) {
            item.setState(DownloadState.NOT_DOWNLOADED);
        }
        part.setStatus(DownloadState.NOT_DOWNLOADED);
        if (partsAdapter != null) {
            partsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches items by the (track index, track count) pair. The flag is cleared before it is set
     * for each item, so when the previous and current pairs are equal the item ends up current.
     */
    private void updateCurrentChapter(int previousPart, int previousChapter, int currentPart, int currentChapter) {
        List<DownloadItem> items = audiobook.getDownloadItems();
        for (DownloadItem item : items) {
            if (item.getTrackIndex() == previousPart && item.getTrackCount() == previousChapter) {
                item.setCurrent(false);
            }
            if (item.getTrackIndex() == currentPart && item.getTrackCount() == currentChapter) {
                item.setCurrent(true);
            }
        }
    }

    /**
     * Same marking as updateCurrentChapter, but over the items inside each section of parts, which
     * is what the parts adapter shows.
     */
    private void updatePartChapterStatus(int previousPart, int previousChapter, int currentPart, int currentChapter) {
        if (parts != null) {
            for (Object o : parts) {
                BookmarkSection section = (BookmarkSection) o;
                for (DownloadItem item : section.getItemList()) {
                    if (item.getTrackIndex() == previousPart
                            && item.getTrackCount() == previousChapter) {
                        item.setCurrent(false);
                    }
                    if (item.getTrackIndex() == currentPart
                            && item.getTrackCount() == currentChapter) {
                        item.setCurrent(true);
                    }
                }
            }
        }
    }

    /**
     * Only sections whose status is DOWNLOADED count as present, so a section still DOWNLOADING
     * counts as deleted, and an empty parts list gives true.
     */
    private boolean allPartsDeleted() {
        boolean allDeleted = true;
        for (BookmarkSection section : (ArrayList<BookmarkSection>) parts) {
            if (section.getStatus().equals(DownloadState.DOWNLOADED)) {
                allDeleted = false;
            }
        }
        return allDeleted;
    }

    /**
     * Broadcasts a download request carrying the whole audiobook and a zero-based part number; a
     * section at position 2 sends 1.
     */
    private void downloadChapter(BookmarkSection p) {
        if (activity == null) {
            return;
        }
        int part = p.getPosition();
        Log.d(TAG, "downloadChapter: Launch download for content id " + audiobook.getFilePath() + " part " + part);
        Intent i = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", audiobook);
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", part - 1);
        activity.sendBroadcast(i);
    }

    /**
     * Whole-book status from the engine, waited on with a blocking call; without an engine it
     * reports NOT_DOWNLOADED.
     */
    private DownloadStatus getDownloadStatus() {
        if (downloadEngine == null) {
            return DownloadStatus.NOT_DOWNLOADED;
        }
        Observable<DownloadStatus> downloadStatus = downloadEngine.getStatus(audiobook.getFilePath());
        return downloadStatus.toBlocking().first();
    }

    /**
     * A Wi-Fi connection, or a device without cellular support, goes straight to the confirmation
     * dialog. When cellular downloads are restricted, the Wi-Fi settings open instead. Otherwise
     * the cellular-only dialog is shown. activity must be attached, since it is used without a
     * null check.
     */
    public void requestDownload(BookmarkSection part) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean on = networkInfo != null && networkInfo.isConnected();
        if (on || !DeviceUtils.isCellularSupportedDevice(activity)) {
            showChapterNotDownloadedDialog(part);
        } else if (NookSystemUtils.isCellularDownloadRestricted(activity)) {
            CommonLaunchUtils.startWifiSettings(activity, false);
        } else {
            showCellularOnlyDialog(part);
        }
    }

    /**
     * Resets the section's state first, so that allPartsDeleted no longer counts it as downloaded
     * when building the delete broadcast. The host then pauses if the playing chapter was among
     * those deleted. When no downloaded part remains and EpdUtils reports enabled, the activity is
     * closed.
     */
    @Override
    public void onPartUpdated(int position, List<DownloadItem> chapters) {
        resetPartStatus(position);
        Intent deleteIntent = new Intent("com.lorvoro.bnaudiobooksdk.intent.delete.part");
        deleteIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.content.id", audiobook.getFilePath());
        deleteIntent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.license", audiobook.getLanguage());
        deleteIntent.putParcelableArrayListExtra("com.lorvoro.bnaudiobooksdk.extra.chapter.list", (ArrayList) chapters);
        deleteIntent.putExtra("all_parts_deleted", allPartsDeleted());
        IntentUtils.sendBroadcastIntent(activity, deleteIntent);
        if (activity != null) {
            ((PlayerActivity) activity).getPlayerFragment().pauseIfChapterDeleted(chapters);
            if (allPartsDeleted() && EpdUtils.isEnabled()) {
                activity.finish();
            }
        }
    }

    /**
     * Before the view exists the adapter is null and only the audiobook is updated; the adapter is
     * then built later from that same list.
     */
    protected void updateBookmarks(ArrayList<Bookmark> bookmarks) {
        audiobook.setBookmarks(bookmarks);
        if (bookmarksAdapter != null) {
            bookmarksAdapter.setBookmarks(audiobook.getBookmarks());
            bookmarksAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the adapter for the current mode to exist, as the one it notifies is used without a
     * null check, so it must not run before onCreateView.
     */
    protected void onPlaybackPositionChanged(int previousPart, int previousChapter, int currentPart, int currentChapter) {
        this.currentPosition = currentChapter;
        if (inPartsMode) {
            updatePartChapterStatus(previousPart, previousChapter, currentPart, currentChapter);
            partsAdapter.notifyDataSetChanged();
        } else {
            updateCurrentChapter(previousPart, previousChapter, currentPart, currentChapter);
            chaptersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the tabs and all lists with the note editor, pre-fills any existing note, and binds
     * cancel and done to this bookmark. noteEditText is looked up here, so the note callbacks rely
     * on this method having run first.
     */
    @Override
    public void onAction(Bookmark bookmark, BookmarkAdapter.BookmarkMode mode, boolean add) {
        AudioBookUtils.broadcastTagScreen(activity, "addNote");
        addNoteLayout.setVisibility(View.VISIBLE);
        tabLayoutContainer.setVisibility(View.GONE);
        chaptersListView.setVisibility(View.GONE);
        partsListView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        bookmarksListView.setVisibility(View.GONE);
        TextView tvCancel = addNoteLayout.findViewById(ViewIds.tv_cancel);
        noteEditText = addNoteLayout.findViewById(ViewIds.et_bookmark_note);
        TextView done = addNoteLayout.findViewById(ViewIds.tv_done);
        if (bookmark.hasNote()) {
            noteEditText.setText(bookmark.getNote());
        }
        tvCancel.setOnClickListener(v -> onBookmarkNoteCancel(bookmark, v));
        done.setOnClickListener(v -> onBookmarkNoteDone(bookmark, v));
    }

    /**
     * Throws unless the host implements OnUpdateChapterTitleListener, so chapterTitleListener is
     * non-null after attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        if (context instanceof OnUpdateChapterTitleListener) {
            chapterTitleListener = (OnUpdateChapterTitleListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnUpdateChapterTitleListener");
        }
    }

    /**
     * The order matters here. The book, the mode and the engine are set before the status queries
     * and adapter creation that read them, and item states are set before the parts are built.
     * With no activity, the inflated view is returned with no fields set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.fragment_contents, container, false);
        if (activity == null) {
            return view;
        }
        audiobook = (Audiobook) activity.getIntent().getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product");
        inPartsMode = AudioBookUtils.getAudiobookBooleanSetting(activity, "auto_download_audiobooks_in_parts", false);
        try {
            downloadEngine = AudioEngine.Companion.getInstance().getDownloadEngine();
        } catch (AudioEngineException e) {
            Log.e(TAG, " Exception initializing AudioEngine" + e);
        }
        // A DOWNLOADED whole-book status skips the per-item queries; any other status goes item by
        // item in parts mode.
        DownloadStatus status = getDownloadStatus();
        if (status == DownloadStatus.DOWNLOADED) {
            updateDownloadStatuses(true);
        } else {
            updateDownloadStatuses(false);
        }
        parts = AudioBookUtils.buildContentsItems(audiobook);
        tabLayoutContainer = view.findViewById(ViewIds.tab_layout_container);
        tabLayout = view.findViewById(ViewIds.tab_layout);
        chevronButton = view.findViewById(ViewIds.btn_chevron);
        chevronButton.setVisibility(View.GONE);
        bookmarksEmptyContainer = view.findViewById(ViewIds.view_bookmarks_empty_state_container);
        chaptersListView = view.findViewById(ViewIds.view_chapters_list);
        bookmarksListView = view.findViewById(ViewIds.view_bookmarks_list);
        partsListView = view.findViewById(ViewIds.view_parts_list);
        recyclerView = createChaptersView(view);
        bookmarksContainer = createBookmarksView(view);
        addNoteLayout = view.findViewById(ViewIds.layout_add_note);

        // Starts with the contents list showing and both the bookmarks list and the note editor
        // hidden.
        recyclerView.setVisibility(View.VISIBLE);
        bookmarksListView.setVisibility(View.GONE);
        addNoteLayout.setVisibility(View.GONE);
        // Tab 0 shows the contents list for the current mode, and tab 1 shows bookmarks. The empty
        // state for tab 1 is chosen from the bookmark list itself, treating null as empty.
        // Reselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    if (inPartsMode) {
                        partsListView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        chaptersListView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    AudioBookUtils.broadcastTagScreen(activity, "audiobookContents");
                    bookmarksListView.setVisibility(View.GONE);
                    addNoteLayout.setVisibility(View.GONE);
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    bookmarksListView.setVisibility(View.VISIBLE);
                    chaptersListView.setVisibility(View.GONE);
                    addNoteLayout.setVisibility(View.GONE);
                    partsListView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    AudioBookUtils.broadcastTagScreen(activity, "audiobookBookmarks");
                    if (audiobook.getBookmarks() == null || audiobook.getBookmarks().isEmpty()) {
                        bookmarksEmptyContainer.setVisibility(View.VISIBLE);
                        bookmarksContainer.setVisibility(View.GONE);
                    } else {
                        bookmarksEmptyContainer.setVisibility(View.GONE);
                        bookmarksContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    /**
     * Detaching the adapter and cancelling the status subscription stops updates from reaching
     * views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (statusSubscription != null && !statusSubscription.isUnsubscribed()) {
            statusSubscription.unsubscribe();
        }
    }

    /**
     * Later callbacks such as dialogs and downloadChapter check for this null and return early.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            AudioBookUtils.broadcastTagScreen(activity, "audiobookContents");
        }
    }

    /**
     * Only acts in parts mode after the parts adapter exists. true marks every item downloaded,
     * and any value clears the in-progress flag for this book.
     */
    public void refreshDownloads(boolean status) {
        if (inPartsMode && partsAdapter != null) {
            updateDownloadStatuses(status);
            AudioBookUtils.refreshItemStatuses(parts);
            AudioBookUtils.setDownloadPartInProgress(activity, audiobook.getFilePath(), false);
            partsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps one subscription, for the single chapter given, with statuses delivered on the Android
     * main thread. Only DOWNLOADING and DOWNLOADED change anything, and only in parts mode; errors
     * and completion are ignored.
     */
    public void observeDownloadStatus(String contentId, int part, int chapter) {
        if (statusSubscription != null) {
            statusSubscription.unsubscribe();
        }
        if (downloadEngine == null) {
            return;
        }
        statusSubscription = downloadEngine.getStatus(contentId, part, chapter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DownloadStatus downloadStatus) {
                        // The in-progress flag is cleared only when the last chapter of the part
                        // reports DOWNLOADED; earlier chapters only refresh the list.
                        boolean isLastChapterOfPart = AudioBookUtils.isLastChapterOfPart(parts, part, chapter);

                        if (downloadStatus == DownloadStatus.DOWNLOADING || downloadStatus == DownloadStatus.DOWNLOADED) {
                            if (inPartsMode) {
                                AudioBookUtils.updateChapterStatus(parts, part, chapter, downloadStatus);
                                AudioBookUtils.refreshItemStatuses(parts);

                                if (partsAdapter != null && downloadStatus == DownloadStatus.DOWNLOADING) {
                                    partsAdapter.notifyDataSetChanged();
                                } else if (downloadStatus == DownloadStatus.DOWNLOADED
                                        && isLastChapterOfPart
                                        && partsAdapter != null) {
                                    AudioBookUtils.setDownloadPartInProgress(activity, audiobook.getFilePath(), false);
                                    partsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
        // observeOn posts statuses through the main looper, so when this runs on the main thread
        // the flag is set before any onNext can clear it.
        if (partsAdapter != null) {
            AudioBookUtils.setDownloadPartInProgress(activity, audiobook.getFilePath(), true);
        }
    }

    /**
     * Implemented by the host activity; it receives the value from getChapterAbsIndex when a
     * chapter is tapped.
     */
    public interface OnUpdateChapterTitleListener {
        void updateChapterTitle(int p);
    }
}
