package com.bn.nook.reader.epub3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.reader.ReadingProgress;
import app.renravia.AudioRecordCatalog;
import app.renravia.AudioRecordCatalog.RecordingEntry;
import epub.ReaderController;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;
import org.readium.sdk.android.Package;
import org.readium.sdk.android.SpineItem;

/**
 * The reader of EPUB 3 books (ReaderUtils starts it for fixed-layout ones): the ReaderActivity
 * with its pages in a WebView that shows the spine items of the book's package, a hidden WebView
 * that renders another spine item off screen into the thumbnail the page-turn effects show, and
 * the narration player for the readers' own recordings.
 */
public class EPub3ReaderActivity extends ReaderActivity implements ReaderController {

    private static final String TAG = "EPub3ReaderActivity";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private EPub3WebView webView;
    private WebView hiddenWebView;
    private Container container;
    private final List<SpineItem> spineItems = new ArrayList<>();
    private String basePath = "";
    private String currentPageUrl;
    private String thumbnailUrl;
    private MediaPlayer narrationPlayer;
    private boolean mediaOverlayEnabled;

    /** Shows the book's pages; the thumbnail client of the hidden view extends it. */
    public class EPub3WebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view == webView) {
                currentPageUrl = url;
                // The page after this one is rendered off screen for the page-turn effect.
                showSpineItem(hiddenWebView, lastSpineIndex(pageIndex()) + 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new EPub3WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new EPub3WebViewClient());
        hiddenWebView = new WebView(this);
        hiddenWebView.getSettings().setJavaScriptEnabled(true);
        hiddenWebView.setWebViewClient(new ThumbnailWebViewClient(this));
    }

    /** The book's path is known once the reader's start has set the book up and loaded it. */
    @Override
    protected void onStart() {
        super.onStart();
        if (container == null) {
            openPackage();
        }
    }

    /** Reads the spine of the book's default package and shows the current page. */
    private void openPackage() {
        container = EPub3.openBook(getFilePath());
        if (container == null) {
            return; // refused (an encrypted book): the reader's own start reports it
        }
        Package bookPackage = container.getDefaultPackage();
        basePath = bookPackage.getBasePath();
        spineItems.addAll(bookPackage.getSpineItems());
        showSpineItem(webView, getSpineIndex(pageIndex()));
    }

    /** The page index, from 0, of the page shown; ReadingProgress counts the pages from 1. */
    private int pageIndex() {
        Integer page = getCurrentPage();
        return page == null || page < 1 ? 0 : page - 1;
    }

    /** The web view follows the page that the reader turns to. */
    @Override
    public void onPageChanged(int newPageNumber, boolean bookOpen) {
        super.onPageChanged(newPageNumber, bookOpen);
        runOnUiThread(() -> showSpineItem(webView, getSpineIndex(pageIndex())));
    }

    @Override
    public BookFormat getBookFormat() {
        return BookFormat.EPUB3;
    }

    @Override
    public Object getEpub3Info() {
        return container == null ? null : container.getDefaultPackage();
    }

    private void showSpineItem(WebView view, int spineIndex) {
        if (spineIndex >= 0 && spineIndex < spineItems.size()) {
            view.loadUrl(Uri.fromFile(new File(basePath, spineItems.get(spineIndex).getHref())).toString());
        }
    }

    @Override
    protected void onDestroy() {
        releaseNarrator();
        if (container != null) {
            EPub3.closeBook(container);
            container = null;
        }
        super.onDestroy();
    }

    static Handler getUiHandler(EPub3ReaderActivity activity) {
        return activity.uiHandler;
    }

    static WebView getHiddenWebView(EPub3ReaderActivity activity) {
        return activity.hiddenWebView;
    }

    static String getCurrentPageUrl(EPub3ReaderActivity activity) {
        return activity.currentPageUrl;
    }

    static void setThumbnailUrl(EPub3ReaderActivity activity, String url) {
        activity.thumbnailUrl = url;
    }

    /**
     * Draws the hidden view, once its script has run, into the thumbnail file of the page it
     * loaded (see getPageTitle).
     */
    static void generateThumbnail(final EPub3ReaderActivity activity) {
        activity.uiHandler.post(() -> {
            WebView view = activity.hiddenWebView;
            if (view == null || activity.thumbnailUrl == null || view.getWidth() == 0 || view.getHeight() == 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            File file = activity.thumbnailFile(Uri.parse(activity.thumbnailUrl).getLastPathSegment());
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e(TAG, "generateThumbnail: " + e);
            } finally {
                bitmap.recycle();
            }
        });
    }

    private File thumbnailFile(String pageName) {
        return new File(getCacheDir(), "epub3/" + getEan() + "/" + pageName + ".png");
    }

    /** The narration player: the recording of the current page while one plays. */
    static MediaPlayer getPageNavigator(EPub3ReaderActivity activity) {
        return activity.narrationPlayer;
    }

    static void invokeRefreshRecordButtons(EPub3ReaderActivity activity) {
        activity.invalidateOptionsMenu();
    }

    /** Plays the reader's recording of the current page from the given narrator's recordings. */
    public void startNarration(RecordingEntry entry) {
        releaseNarrator();
        setMediaOverlayEnabled(false);
        Integer page = getCurrentPage();
        File file = new File(AudioRecordCatalog.recordingsDirectory(this) + "/" + getEan() + "/" + entry.profileId,
                (page == null ? 0 : page) + ".m4a");
        narrationPlayer = new MediaPlayer();
        narrationPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        try {
            narrationPlayer.setDataSource(file.getPath());
            narrationPlayer.prepare();
            narrationPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "startNarration: " + e);
        }
        invokeRefreshRecordButtons(this);
    }

    /** The book's own narration (its media overlays) in place of a recording; plays unless paused. */
    public void applyAutoNarration(boolean paused) {
        releaseNarrator();
        setMediaOverlayEnabled(!paused);
    }

    public void releaseNarrator() {
        if (narrationPlayer != null) {
            narrationPlayer.release();
            narrationPlayer = null;
        }
    }

    /** Lays the page out again and redraws it. */
    public void refreshReader() {
        refreshLayout();
        if (webView != null) {
            webView.invalidate();
        }
    }

    @Override
    public void setMediaOverlayEnabled(boolean enabled) {
        if (enabled != mediaOverlayEnabled && webView != null) {
            webView.evaluateJavascript("ReadiumSDK.reader.toggleMediaOverlay();", null);
        }
        mediaOverlayEnabled = enabled;
    }

    @Override
    public boolean isMediaOverlayPlaying() {
        return mediaOverlayEnabled || (narrationPlayer != null && narrationPlayer.isPlaying());
    }

    /** The book's page direction: the footer, page grid and page-turn effects lay out right to left by it. */
    @Override
    public boolean hasNextPage() {
        return ReadingProgress.getInstance().isRightToLeft();
    }

    /** The last spine item a page shows: the second of a fixed-layout spread. */
    private int lastSpineIndex(int pageIndex) {
        return isFixedLayout2() && pageIndex > 0 ? getPageOffset(pageIndex) + 1 : getSpineIndex(pageIndex);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /** In a fixed layout, page 0 is the cover alone and page n the spread of spine items 2n-1, 2n. */
    @Override
    public int getPageOffset(int pageIndex) {
        return pageIndex == 0 ? 0 : pageIndex * 2 - 1;
    }

    /** The thumbnail file of spine item pageIndex (made by generateThumbnail). */
    @Override
    public String getPageTitle(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= spineItems.size()) {
            return null;
        }
        return thumbnailFile(new File(spineItems.get(pageIndex).getHref()).getName()).getPath();
    }

    @Override
    public List<SpineItem> getSpineItems2() {
        return spineItems;
    }

    @Override
    public boolean isReflowable() {
        return ReadingProgress.getInstance().isReflowable();
    }

    @Override
    public int getSpineIndex(int pageIndex) {
        return isFixedLayout2() ? getPageOffset(pageIndex) : pageIndex;
    }

    @Override
    public boolean isPageBookmarked(int pageIndex) {
        return getLookupWordsManager().hasBookmarkOnPage(pageIndex);
    }

    @Override
    public boolean isFixedLayout2() {
        return ReadingProgress.getInstance().isFixedLayout();
    }
}
