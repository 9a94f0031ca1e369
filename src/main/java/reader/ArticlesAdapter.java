/*
 * Supplies ArticleView pages for a list of articles and builds each page's HTML in a pooled
 * RenderTask. getView sets up the view's WebView from the activity's stored font size, font family
 * and theme background. It then binds a task to the article's resource path. The task's doWork
 * reads the article from ContentReader and splices in the activity's helper header, font faces,
 * theme onload script, an end image and previous/next links. It then posts the page to a
 * RenderHandler, which loads it into the view. As page callbacks, the adapter also keeps PageIndex
 * entries by path and per-hash hit counts, and forwards events to the activity handler as numbered
 * messages.
 */
package reader;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import app.reader.FontInfo;
import app.resources6.RawResources;
import app.resources6.ResourceIds;
import app.resources4.StringResources;
import app.support.FileUtils2;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;
import com.bn.nook.drpcommon.views.ArticleView;
import com.bn.nook.util.IntentUtils;

import drp.tasks.BackgroundTask;

import reader.model.Article;
import reader.model.PageIndex;
import reader.theme.ReaderCommonUIUtils;

import reader2.ContentReader;

import theme.ReaderTheme;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ArticlesAdapter extends BaseAdapter implements ArticleView.PageCallbacks {

    private DRPCommonActivity activity;
    /**
     * Maps a path to the PageIndex stored through putPageIndex. It is wrapped as synchronized so
     * single get, put and containsKey calls are atomic. doWork reads it keyed by the WebView's
     * tag.
     */
    private Map resourceMap = Collections.synchronizedMap(new HashMap());
    private ArrayList articles;
    private Handler handler;
    private String bookPath;
    private StringBuilder urlBuilder;
    private RenderHandler renderHandler;
    /**
     * Idle RenderTask instances. acquireRenderTask takes one from here and doWork puts its task
     * back in its finally block.
     */
    private ConcurrentLinkedQueue renderTaskPool = new ConcurrentLinkedQueue();
    protected boolean qrMode;
    /**
     * Counters are keyed by the String hashCode of the hash argument, not by the string itself.
     */
    private SparseIntArray hitCounts = new SparseIntArray();
    private View.OnTouchListener touchListener;

    /**
     * The activity's handler may be null; every method that sends a message checks for that.
     */
    public ArticlesAdapter(DRPCommonActivity context, String bookPath, ArrayList<Article> articles, boolean qrMode) {
        touchListener = (v, event) -> handleTouch(v, event);
        urlBuilder = new StringBuilder();
        this.activity = context;
        this.bookPath = bookPath;
        this.articles = articles;
        urlBuilder.append("http://127.0.0.1/");
        urlBuilder.append("OPS/");
        handler = context.getHandler();
        // Copies the end-of-article image before any page can be rendered, since doWork may point
        // pages at the copied file.
        copyEndImageAsset();
        this.qrMode = qrMode;
        // Created without a Looper argument, so it binds to the looper of the thread running this
        // constructor, and loadPage runs on that thread.
        renderHandler = new RenderHandler();
    }

    private void copyEndImageAsset() {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets().open("article_end.png");
            // In private mode any existing copy is overwritten on each construction.
            outputStream = activity.openFileOutput("article_end.png", Context.MODE_PRIVATE);
            FileUtils2.copyStream(inputStream, outputStream);
        } catch (IOException error) {
            Log.e("ArticlesAdapter", " [DRP]      [Unable to create temporary article end image file] " + error.getMessage());
            error.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(inputStream);
            FileUtils2.closeQuietly(outputStream);
        }
    }

    @Override
    public PageIndex getPageIndex(String path) {

        // Returns null for a path that was never stored.
        return (PageIndex) resourceMap.get(path);
    }

    @Override
    public void putPageIndex(String fullPath, PageIndex pageIndex) {
        resourceMap.put(fullPath, pageIndex);
    }

    private String getFontFamily() {
        return activity.getStorage().getPageModel().getFamily();
    }

    /**
     * Sends message 908 to the activity handler; it does nothing when the activity supplied no
     * handler.
     */
    private void notifyUpdate() {
        if (handler != null) {
            handler.sendEmptyMessage(908);
        }
    }

    /**
     * Cancels any pending hit-count check before shifting the article; arg1 is 1 for the next
     * article and -1 for the previous one.
     */
    @Override
    public void setPageLoading(boolean pageLoading) {
        if (handler != null) {
            handler.removeMessages(946);
        }
        if (handler != null) {
            handler.obtainMessage(940, pageLoading ? 1 : -1, 0).sendToTarget();
        }
    }

    @Override
    public int getHitCount(String hash) {
        // A hash that was never incremented reads as 0.
        return hitCounts.get(hash.hashCode(), 0);
    }

    @Override
    public void postHitCountCheck() {
        if (handler != null) {
            Message msg = handler.obtainMessage(946, 0, 0);
            handler.sendMessageDelayed(msg, 0);
        }
    }

    @Override
    public void incrementHitCount(String hash) {
        // For example, the first call for a hash stores 1 and the second stores 2.
        int hitCount = getHitCount(hash);
        hitCounts.put(hash.hashCode(), hitCount + 1);
    }

    @Override
    public void postLayoutCheck() {
        // Removing first keeps at most one 960 message queued, so repeated checks collapse into
        // one.
        if (handler != null) {
            handler.removeMessages(960);
            handler.sendEmptyMessage(960);
        }
    }

    @Override
    public int getCount() {

        if (articles == null) {
            return 0;
        } else {
            return articles.size();
        }
    }

    @Override
    public Object getItem(int position) {

        // Returns null for any position outside 0..size-1 instead of throwing.
        if (position < 0 || position > this.articles.size() - 1) {
            return null;
        } else {
            return this.articles.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows a slot, not a particular article.
        return position;
    }

    /**
     * On finger up it stops the parent from intercepting the rest of the gesture and notifies the
     * activity. It returns true, so every event it receives is consumed.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            notifyUpdate();
        }
        return true;
    }

    /**
     * Returning true reports the long press as handled, so no default long-press handling follows.
     */
    private static boolean consumeLongClick(View v) {
        return true;
    }

    /**
     * Stored as the ArticleView's tag so the WebView lookup survives rebinding. A non-null tag is
     * what marks a convert view as reusable in getView.
     */
    public static class PageHolder extends GestureDetector.SimpleOnGestureListener {
        public WebView webView;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        PageHolder pageHolder = null;
        ArticleView view = (ArticleView) convert;

        // A convert view without a holder tag is discarded, and a new ArticleView is built
        // instead.
        if (view != null && view.getTag() == null) {
            view = null;
        }
        try {
            if (view == null) {
                // New views get the QR mode flag, this adapter as page callbacks, and drawing
                // caches turned off on both the view and its first child.
                view = new ArticleView(activity);
                view.setIsQRMode(qrMode);
                pageHolder = new PageHolder();
                pageHolder.webView = (WebView) view.findViewById(ResourceIds.web_view);
                pageHolder.webView.setOnLongClickListener(v -> consumeLongClick(v));
                view.setTag(pageHolder);
                view.setPageCallbacks(this);
                view.setDrawingCacheEnabled(false);
                view.getChildAt(0).setDrawingCacheEnabled(false);
            } else {
                pageHolder = (PageHolder) view.getTag();
            }

            // The layout is reapplied on every bind, including for recycled views.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            view.getChildAt(0).setLayoutParams(layoutParams);
            view.getChildAt(0).setBackgroundColor(Color.parseColor(ReaderTheme.getBackgroundColor(activity.getStorage())));

            // Font settings and rendering apply only to a valid position; otherwise the view is
            // returned with just its layout and background set.
            if (pageHolder != null && articles != null && position >= 0 && position < articles.size()) {
                int fontSize;
                try {
                    // Line spacing is a 1-based index into fontSizes, so a stored value of 1 picks
                    // fontSizes[0]. Any exception, such as an out-of-range index, falls back to
                    // the default index, which is also 1-based.
                    fontSize = DrpConstants.DisplayThemes.fontSizes[this.activity.getStorage().getLineSpacing() - 1];
                } catch (Exception e) {
                    Log.e("ArticlesAdapter", "getView error: " + e.getMessage());
                    int fontSizeIndex = ReaderCommonUIUtils.getDefaultFontSizeIndexForDrp(this.activity);
                    fontSize = DrpConstants.DisplayThemes.fontSizes[fontSizeIndex - 1];
                }
                pageHolder.webView.getSettings().setDefaultFontSize(fontSize);
                String fontFamily = getFontFamily();
                pageHolder.webView.getSettings().setStandardFontFamily(fontFamily);
                if (pageHolder.webView.isVerticalScrollBarEnabled()) {
                    pageHolder.webView.setVerticalScrollBarEnabled(false);
                }

                pageHolder.webView.setFocusableInTouchMode(false);
                pageHolder.webView.setFocusable(false);
                pageHolder.webView.getSettings().setStandardFontFamily(getFontFamily());
                pageHolder.webView.setBackgroundColor(Color.parseColor(ReaderTheme.getBackgroundColor(this.activity.getStorage())));
                // The article's getCreator value is the resource path under OPS/. It is also set
                // as the WebView tag so doWork can look up the PageIndex stored for it.
                String resourcePath = ((Article) this.articles.get(position)).getCreator();
                pageHolder.webView.setTag(resourcePath);
                // The pooled task is rebound to this view and position, replacing whatever it held
                // from its previous use.
                RenderTask renderTask = acquireRenderTask();
                renderTask.bind(pageHolder.webView, resourcePath, view, position);
                this.activity.unregisterParseTask(renderTask);
            }
        } catch (Exception exception) {
            Log.e("ArticlesAdapter", " [DRP]      [failed to get view for position] " + position, exception);
        }
        return view;
    }

    @Override
    public void onClose() {
        if (this.handler != null) {
            this.handler.removeMessages(946);
        }
        notifyUpdate();
    }

    /**
     * A reusable page builder. bind must run before each use, because the fields keep the values
     * from the task's previous use.
     */
    private class RenderTask extends BackgroundTask {
        private WebView webView;
        private String resourcePath;
        private ArticleView view;
        private int position;

        public void bind(WebView webView, String resourcePath, ArticleView view, int position) {
            this.position = position;
            this.view = view;
            this.webView = webView;
            this.resourcePath = resourcePath;
        }

        private String buildFontFaces() {
            String ret = new String();
            List fontInfoList = activity.getFontCatalog().getWords();
            Iterator iter = fontInfoList.iterator();
            while (iter.hasNext()) {
                FontInfo current = (FontInfo) iter.next();
                ret += "@font-face { font-family: ";
                ret += (current.getFamily());
                ret += ("; src: url(http://127.0.0.1");
                ret += (current.getPath());
                ret += (");}\n");
            }
            return ret;
        }

        @Override
        protected Message createMessage(int flags) {
            return null;
        }

        @Override
        protected void doWork() throws IOException {
            InputStream is = null;
            String fullPath = urlBuilder.toString() + resourcePath;
            try {
                is = ContentReader.getInstance().openInputStream("OPS/" + resourcePath);
                String page = this.readStream(is);
                String baseHtml = ArticlesAdapter.this.activity.getHelperText();
                // Falls back to 0 when the WebView has no tag or no PageIndex was stored under it.
                // Otherwise it uses that entry's index, which is passed to the theme's onload
                // script.
                int pageColor = webView.getTag() == null || !resourceMap.containsKey(webView.getTag()) ? 0
                        : ((PageIndex) resourceMap.get(webView.getTag()))
                        .getIndex();
                // Each placeholder is a comment marker in the helper text. String.replace leaves
                // the text unchanged when a marker is absent.
                baseHtml = baseHtml.replace("/*INSERT_FONT_FAMILIES*/", buildFontFaces());
                // At most one image rule is inserted: centering when the catalog is available,
                // aspect-ratio keeping when it is only visible, and neither otherwise.
                if (activity.getFontCatalog().isAvailable()) {
                    baseHtml = baseHtml.replace("/*INSERT_IMG_ALIGN_CENTER*/",
                            ArticlesAdapter.this.activity.getString(StringResources.css_img_align_center));
                } else if (activity.getFontCatalog()
                        .isVisible()) {
                    baseHtml = baseHtml
                            .replace(
                                    "/*INSERT_IMG_MAINTAIN_ASPECT_RATIO*/",
                                    ArticlesAdapter.this.activity
                                            .getString(StringResources.css_img_maintain_ratio));
                }

                baseHtml = baseHtml
                        .replace(
                                "/*INSERT_ON_LOAD*/",
                                ReaderTheme.getOnLoadScript(
                                        activity.getStorage(),
                                        pageColor,
                                        activity.getResources().getConfiguration().orientation));

                // Every literal lowercase <head> is replaced by the prepared helper text. A page
                // without that exact tag receives none of the inserted styles or scripts.
                baseHtml = page.replace("<head>", baseHtml);
                String articleEndImageSrc = null;
                // The end image comes from the copied file when the catalog is available;
                // otherwise it is the asset served through the local address.
                if (activity.getFontCatalog().isAvailable()) {
                    articleEndImageSrc = "file://" + activity.getFilesDir() + "/article_end.png";
                } else {
                    articleEndImageSrc = "http://127.0.0.1/android_asset/article_end.png";
                }

                String endLoadScript = null;
                // Without feature 21, the turn_page raw resource is also placed before the closing
                // body tag.
                if (!NookApplication.hasFeature(21)) {
                    endLoadScript = "<table width=\"100%\"<tr><td align=\"center\" ><br><img src=\""
                            + articleEndImageSrc
                            + "\" /><br><br></td></tr></table>"
                            + IntentUtils.readRawResource(activity, RawResources.turn_page) + "</body>";
                } else {
                    endLoadScript = "<table width=\"100%\"<tr><td align=\"center\" ><br><img src=\""
                            + articleEndImageSrc + "\" /><br><br></td></tr></table></body>";
                }

                // The replacement ends with its own </body>, so the later links step appends the
                // navigation block after the end image.
                baseHtml = baseHtml.replace("</body>", endLoadScript);
                String endBody = activity.getResources().getString(
                        StringResources.html_article_view_bottom);
                String previousTitle = "";
                String nextTitle = "";
                String previousArticleName = "";
                String nextArticleName = "";
                // The first article hides the previous-link cell through its CSS marker. A missing
                // summary or article name becomes an empty string, so the template never shows
                // null.
                if (position > 0) {
                    if (articles.get(position - 1) != null) {
                        previousTitle = ((Article) articles.get(position - 1)).getSummary();
                        previousArticleName = ((Article) articles.get(position - 1))
                                .getArticleName();
                        if (previousTitle == null) {
                            previousTitle = "";
                        }
                        if (previousArticleName == null) {
                            previousArticleName = "";
                        }
                    }
                } else {
                    baseHtml = baseHtml.replace("/*#bottom_links td.prev visibility*/",
                            "visibility:hidden;");
                }

                // The last article hides the next-link cell. With three articles, position 2 shows
                // only the previous link, filled from article 1.
                if (position < articles.size() - 1) {
                    if (articles.get(position + 1) != null) {
                        nextTitle = ((Article) articles.get(position + 1)).getSummary();
                        nextArticleName = ((Article) articles.get(position + 1)).getArticleName();
                        if (nextTitle == null) {
                            nextTitle = "";
                        }
                        if (nextArticleName == null) {
                            nextArticleName = "";
                        }
                    }
                } else {
                    baseHtml = baseHtml.replace("/*#bottom_links td.next visibility*/",
                            "visibility:hidden;");
                }

                // The cast truncates: a default of 11.7 becomes font-size: 11pt in the link
                // styles.
                int commonFontSize = (int) ReaderCommonUIUtils.getDefaultFontSize(activity);

                baseHtml = baseHtml.replace(
                        "/*#bottom_links font-size: %%pt;*/",
                        "font-size: " + commonFontSize + "pt;");

                // Fills the bottom-links template. Titles come from getSummary and bylines from
                // getArticleName. The template gets its own </body> so the document still closes
                // after the replacement.
                endBody = endBody
                        .replace("%%PreviousArticle%%",
                                activity.getString(StringResources.previous_article))
                        .replace("%%NextArticle%%",
                                activity.getString(StringResources.next_article))
                        .replace("%%PreviousTitle%%", previousTitle)
                        .replace("%%NextTitle%%", nextTitle)
                        .replace("%%PreviousByline%%", previousArticleName)
                        .replace("%%NextByline%%", nextArticleName) + "</body>";
                baseHtml = baseHtml.replace("</body>", endBody);

                if (activity.getFontCatalog().isAvailable()) {
                    baseHtml = baseHtml
                            .replace("href=\"css/", "href=\"file://" + bookPath + "/OPS//css/");
                    baseHtml = baseHtml.replace("src=\"images/",
                            "src=\"file://" + bookPath + "/OPS//images/");
                    baseHtml = baseHtml.replace("<img ", "<img onload=\"resize(this);\" ");
                }

                // The view is not touched here; loadPage runs when renderHandler's looper handles
                // the payload.
                Message msg = renderHandler.obtainMessage(1,
                        new RenderPayload(fullPath, baseHtml, view));
                msg.sendToTarget();
            } finally {
                // The stream is closed and the task returns itself to the pool whether the build
                // succeeded or threw. The posted payload holds its own references, not the task.
                if (is != null) {
                    is.close();
                }
                releaseRenderTask(this);
            }
        }

        /**
         * Decodes the whole stream as UTF-8 in 1024-char chunks and closes it. A null stream
         * yields an empty string.
         */
        public String readStream(InputStream inputStream) throws IOException {
            if (inputStream != null) {
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(inputStream,
                            StandardCharsets.UTF_8));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    inputStream.close();
                }
                return writer.toString();
            } else {
                return "";
            }
        }
    };

    /**
     * Carries the base URL, the finished HTML and the target view from doWork to RenderHandler.
     */
    private static class RenderPayload {
        public String baseUrl;
        public String html;
        public ArticleView view;

        RenderPayload(String baseUrl, String html, ArticleView view) {
            this.baseUrl = baseUrl;
            this.html = html;
            this.view = view;
        }
    }

    private static class RenderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is not checked; every message this handler receives must carry a
            // RenderPayload.
            RenderPayload payload = (RenderPayload) msg.obj;
            payload.view.loadPage(payload.baseUrl, payload.html);
        }
    }

    /**
     * Reuses an idle task when the pool has one and otherwise allocates a new one, so the pool
     * grows to the peak number of tasks in use at once.
     */
    protected RenderTask acquireRenderTask() {
        RenderTask poll = (RenderTask) renderTaskPool.poll();
        return poll == null ? new RenderTask() : poll;
    }

    protected void releaseRenderTask(RenderTask picture) {
        renderTaskPool.offer(picture);
    }
}
