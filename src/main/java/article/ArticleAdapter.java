package article;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.ArticleView;
import com.bn.nook.reader.util.RequestHelper;
import com.bn.nook.util.IntentUtils;

import app.reader.FontInfo;
import app.resources3.RawResources;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;
import app.support.FileUtils2;
import drp.content.ContentReader;
import drp.content.DrpConstants;
import pool.FetchTask;
import reader.content.Article;
import reader.content.PageIndex;
import reader.theme.ReaderCommonUIUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ArticleAdapter extends BaseAdapter implements ArticleView.ArticleViewListener {

	/**
	 * Holder class to manage WebView references.
	 */
    public static class WebViewHolder extends GestureDetector.SimpleOnGestureListener {
        public WebView webView;
    }

	/**
	 * Carries a loaded page from the render task to the callback handler.
	 */
    private class PageData {
    	/**
    	 * Constructor
    	 *
		 * @param path URL of the page
		 * @param html HTML of the page
		 * @param articleView Hosting view
    	 */
    	PageData(String path, String html, ArticleView articleView) {
    		this.path = path;
    		this.html = html;
    		this.articleView = articleView;
    	}
        public String path, html;
        public ArticleView articleView;
    }
    
    /**
     * Tasks are polled here in getView and offered back from fetch's finally block. The concurrent
     * queue allows those two calls from different threads.
     */
    private ConcurrentLinkedQueue recycledRenderers = new ConcurrentLinkedQueue<RenderTask>();
    
    /**
     * Keyed by path.hashCode(), so two paths with equal hashes share one count.
     */
    private SparseIntArray loadCounts = new SparseIntArray();
    
    private ReaderActivity activity;
    
    private List articles;
    
    private Handler handler, messageHandler;

    private StringBuilder baseUrlBuilder = new StringBuilder();

    private Map pageStates = Collections.synchronizedMap(new HashMap());
    
    private String bookPath;
    
    private android.view.View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	final boolean isTouchUp = event.getAction() == MotionEvent.ACTION_UP;
        	if (isTouchUp) {
        		v.getParent().requestDisallowInterceptTouchEvent(true);
        		notifyRefresh();
        	}
            return true;
        }
    };

    protected boolean qrMode;
    
	/**
	 * Constructor.
	 *
	 * @param activ Reader activity
	 * @param bookPth Path to epub
	 * @param list List of epub articles
	 * @param tileMode TileMode description
	 * @param viewMode ViewMode description
	 * @param isQROverlay Whether QRcodes supported
	 */
    public ArticleAdapter(ReaderActivity activ, final String bookPth, List<Article> list, boolean tileMode, int viewMode, boolean isQROverlay) {
        activity = activ;
    	bookPath = bookPth;
        articles = list;
        // Article paths are appended to this prefix to form the URL handed to loadArticle.
        baseUrlBuilder.append("http://127.0.0.1/");
        baseUrlBuilder.append("OPS/");
        // The parent handler may be null. Every send below checks it first.
        handler = activity.getHandler();
        copyEndImage();
        qrMode = isQROverlay;
        messageHandler = new CallbackHandler();
    }

    /**
     * Copies the article end image from the assets to a private file.
     */
    private void copyEndImage() {
		// Runs on each construction and overwrites the private copy. A failure is only logged, and
		// the end image then points at a missing file.
		InputStream is = null;
		OutputStream os = null;
		try {
			is = activity.getAssets().open("article_end.png");
			os = activity.openFileOutput("article_end.png", Context.MODE_PRIVATE);
			FileUtils2.copyStream(is, os);
		} catch (IOException e) {
			Log.e("ArticlesAdapter", " [DRP]      [Unable to create temporary article end image file] " + e.getMessage());
			e.printStackTrace();
		} finally {
			FileUtils2.closeQuietly(is);
			FileUtils2.closeQuietly(os);
		}
    }
    
    /**
     * Retrieves the family name of the selected font.
     * @return the font family name.
     */
    private String currentFontFamily() {
    	// The font index is 1-based: index 1 selects the first font.
    	return(((FontInfo) activity.getFontProvider().getFonts().get(activity.getReaderUtils().getFontFamily() - 1)).getFamilyName());
    }
    
    /**
     * Sends refresh message to parent handler.
     */
    private void notifyRefresh() {
    	if (handler != null)
			handler.sendEmptyMessage(908);
    }

	/**
	 * Called to get the saved position of the article being viewed.
	 *
	 * @param path The path of the article view.
	 */
	@Override
	public PageIndex getSavedPosition(String path) {
		return ((PageIndex) pageStates.get(path));
	}

	/**
	 * Called from WebView (ArticleView) to navigate to an article link,
	 * sends a "go next/previous" message to parent.
	 *
	 * @param goForward true for next, false for previous.
	 */
	@Override
	public void onNavigate(boolean goForward) {
		// Drops a click message queued by onWebViewClicked that has not run yet, so only the
		// navigation message remains.
		if (handler != null)
			handler.removeMessages(946);
		if (handler != null)
			handler.obtainMessage(940, goForward ? 1 : -1, 0).sendToTarget();
	}

	/**
	 * Retrieves the count recorded for an article.
	 *
	 * @param path Path of the article.
	 */
	@Override
	public int getErrorCount(String path) {
		return loadCounts.get(path.hashCode(), 0);
	}

	/**
	 * Called from ArticleView when its web view is clicked; sends a
	 * message to the parent handler.
	 */
	@Override
	public void onWebViewClicked() {
		if (handler != null)
			handler.sendMessageDelayed(handler.obtainMessage(946, 0, 0), 0);
	}

	/**
	 * Increments the count recorded for an article.
	 *
	 * @param path Path of the article.
	 */
	@Override
	public void recordError(String path) {
		int errorCount = getErrorCount(path);
		loadCounts.put(path.hashCode(), errorCount + 1);
	}

	/**
	 * Called by an ArticleView to save the position of whichever portion was just
	 * being viewed in a web page.
	 *
	 * @param path The position key.
	 * @param pageIndex The position value as a PageIndex.
	 */
	@Override
	public void savePosition(String path, PageIndex pageIndex) {
		pageStates.put(path, pageIndex);
	}

	@Override
    public int getCount() {
        if (articles == null)
        	return(0);
        
        return(articles.size());
    }

    @Override
    public Object getItem(final int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position > articles.size() - 1)
        	return(null);
        
        return(articles.get(position));
    }

    @Override
    public long getItemId(final int position) {
        return(position);
    }

	@Override
    public View getView(final int position, View view, final ViewGroup parent) {
    	ArticleView articleView = (ArticleView) view;
        
        // A recycled view without a holder tag can't be reused, so a new ArticleView is built.
        if (articleView != null && articleView.getTag() == null)
        	articleView = null;
        
        WebViewHolder holder = null;
        
        try {
        	if (articleView == null) {
        		articleView = new ArticleView(activity);
        		articleView.setIsQRMode(qrMode);
        		holder = new WebViewHolder();
        		
        		View wv = articleView.findViewById(ResourceIds.web_view);
        		holder.webView = ((WebView) wv);
        		
        		// Take out long click to text select.
                wv.setOnLongClickListener (new View.OnLongClickListener (){
					@Override
					public boolean onLongClick(View arg0) {
						return true;
					}
                });
                
        		articleView.setTag(holder);
        		
        		articleView.setListener(this);
	            articleView.setDrawingCacheEnabled(false);
		        articleView.getChildAt(0).setDrawingCacheEnabled(false);
        	} else {
        		holder = (WebViewHolder) articleView.getTag();
        	}
        	// The content column is always as wide as the device's short side, centred, so its
        	// width is the same in both orientations.
        	int deviceShortSide = Math.min(ReaderCommonUIUtils.getRealScreenWidth(), ReaderCommonUIUtils.getRealScreenHeight());
        	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(deviceShortSide, FrameLayout.LayoutParams.MATCH_PARENT);
        	params.gravity = Gravity.CENTER_HORIZONTAL;
            articleView.getChildAt(0).setLayoutParams(params);
        	articleView.getChildAt(0).setBackgroundColor(Color.parseColor(RequestHelper.getBackgroundName(activity.getReaderUtils())));

        	// Out-of-range positions still return a view, but no content is loaded into it.
        	if (holder != null && articles != null && position >= 0 && position < articles.size()) {
        		// Set font size
        		int fontSize = DrpConstants.DisplayValues.fontSizes[activity.getReaderUtils().getFontSize()-1];
    			holder.webView.getSettings().setDefaultFontSize(fontSize);
            	// Set font
            	String fontFamily = currentFontFamily();
    			holder.webView.getSettings().setStandardFontFamily(fontFamily);
    			if (holder.webView.isVerticalScrollBarEnabled())
    				holder.webView.setVerticalScrollBarEnabled(false);
    			
    			holder.webView.setFocusableInTouchMode(false);
    			holder.webView.setFocusable(false);
                
            	final FontInfo font = (FontInfo) activity.getFontProvider().getFonts().get(activity.getReaderUtils().getFontFamily() - 1);
            	holder.webView.getSettings().setStandardFontFamily(font.getFamilyName());

            	String bgColor = RequestHelper.getBackgroundName(activity.getReaderUtils());
                holder.webView.setBackgroundColor(Color.parseColor(bgColor));

                final String pathToPage = ((Article)articles.get(position)).getPath();
                
            	// fetch reads this tag to look up the saved scroll position for the page.
            	holder.webView.setTag(pathToPage);
            	
    			RenderTask task = obtainRenderer();
    			task.setup(holder.webView, pathToPage, articleView, position);
    			ReaderActivity.getSharedReader().executeTask(task);
    		}
		} catch (Exception e) {
			Log.e("ArticlesAdapter", " [DRP]      [failed to get view for position] " + position, e);
		}
        
        return(articleView);
    }

	/**
	 * Called when the article view is closed.
	 */
	@Override
	public void onClose() {
		if (handler != null)
			handler.removeMessages(946);
		notifyRefresh();
	}

	/**
	 * Obtain a render task to perform content reading into a web page view.
	 */
    protected RenderTask obtainRenderer() {
        // Reuses a pooled task when one is available. setup overwrites all its fields before it
        // runs.
        RenderTask task = (RenderTask) recycledRenderers.poll();

        return task == null ? new RenderTask() : task;
    }
    
    /**
     * Recycle a render task rather than creating a new one.
     */
    protected void recycleRenderer(RenderTask task) {
        recycledRenderers.offer(task);
    }

    /**
     * RenderTask reads the current article being viewed and places it
     * in a web view.
     */
    private class RenderTask extends FetchTask {

    	private WebView webView;
    	
    	private String pagePath;
    	
    	private ArticleView articleView;

    	private int pageIndex;
    	
        /**
         * Builds font family elements to accomodate all the available book fonts.
         * The font-family is set when the article is loaded.
         *
         * @return The font family css elements
         */
        private String buildFontFaces() {
        	// Emits one @font-face rule per available font, served from the local host, so the
        	// family chosen later can resolve.
        	List<FontInfo> fonts = activity.getFontProvider().getFonts();
        	
        	String fontFaces = new String();
        	
        	for (FontInfo font : fonts) {
        		fontFaces += "@font-face { font-family: ";
        		fontFaces += font.getFamilyName();
        		fontFaces += "; src: url(http://127.0.0.1";
        		fontFaces += font.getPath();
        		fontFaces += ");}\n";
        	}
        	
        	return(fontFaces);
        }

        /**
         * Create a FetchTask message.
         *
         * Unused by RenderTask.
         */
        @Override
        protected Message createMessage(int code) {
            return null;
        }

        /**
         * Retrieves article content and loads HTML/CSS to display
         * an article into the member web view.
         */
        @Override
        protected void fetch() throws IOException {
            String url = baseUrlBuilder.toString() + pagePath;
            
            InputStream in = null;
            
            try {
	            in = ContentReader.getInstance().openStream("OPS/" + pagePath);
	            String page = readStream(in);
	            String artHead = activity.getHelperText();

	            int curPosition = 0;
	            
            	// Restores the saved position for this page. With none saved, the on-load script
            	// starts at 0.
            	if (webView.getTag() != null && pageStates.containsKey(webView.getTag()))
            		curPosition = ((PageIndex) pageStates.get(webView.getTag())).getIndex();
            	
            	artHead = artHead.replace("/*INSERT_FONT_FAMILIES*/", buildFontFaces());

            	if (activity.getFontProvider().isDownloadable())
            		artHead = artHead.replace("/*INSERT_IMG_ALIGN_CENTER*/",activity.getString(StringResources2.css_img_align_center));
            	artHead = artHead.replace("/*INSERT_ON_LOAD*/", RequestHelper.buildOnLoadCompleteScript(activity.getReaderUtils(), curPosition));

            	String down;
            	String artEndImage;

            	if (activity.getFontProvider().isDownloadable())
            		artEndImage = "file://" + activity.getFilesDir() + "/article_end.png";
            	else
            		artEndImage = "http://127.0.0.1/android_asset/article_end.png";
            	
            	if (!NookApplication.hasFeature(21))
            		down = "<table width=\"100%\"<tr><td align=\"center\" ><br><img src=\""
    					+ artEndImage
    					+ "\" /><br><br></td></tr></table>"
    					+ IntentUtils.readRawResource(activity, RawResources.turn_page) + "</body>";
                else
                	down = "<table width=\"100%\"<tr><td align=\"center\" ><br><img src=\""
    					+ artEndImage
    					+ "\" /><br><br></td></tr></table></body>";

            	// The helper text replaces the opening <head> tag itself, so it must carry its own
            	// <head>.
            	String htmlPage = page.replace("<head>", artHead);

            	// The end image goes in before </body>. The footer links are inserted before that
            	// same closing tag later, so they follow the image.
            	htmlPage = htmlPage.replace("</body>", down);

            	String articleViewBottom = activity.getResources().getString(StringResources2.html_article_view_bottom);
            	String prevTitle = "", prevByline = "", nextTitle = "", nextByline = "";
            	// The first article hides the "previous" link and the last hides "next". Missing
            	// titles and bylines become empty strings, so no placeholder text remains.
            	if (pageIndex > 0) {
            		if (articles.get(pageIndex - 1) != null) {
            			prevTitle = ((Article) articles.get(pageIndex - 1)).getTitle();
            			prevByline = ((Article) articles.get(pageIndex - 1)).getAuthor();
            			
            			if (prevTitle == null)
            				prevTitle = "";
            			
            			if (prevByline == null)
            				prevByline = "";
            		}
            	} else
            		htmlPage = htmlPage.replace("/*#bottom_links td.prev visibility*/", "visibility:hidden;");
            	
            	if (pageIndex < articles.size() - 1) {
            		if (articles.get(pageIndex + 1) != null) {
            			nextTitle = ((Article) articles.get(pageIndex + 1)).getTitle();
            			nextByline = ((Article) articles.get(pageIndex + 1)).getAuthor();

            			if (nextTitle == null)
            				nextTitle = "";

            			if (nextByline == null)
            				nextByline = "";
            		}
            	} else
            		htmlPage = htmlPage.replace("/*#bottom_links td.next visibility*/", "visibility:hidden;");

            	// Set font size of links in footer
        		htmlPage = htmlPage.replace("/*#bottom_links font-size: %%pt;*/", "font-size: " + ReaderCommonUIUtils.getDefaultFontSize(activity) + "pt;");

            	htmlPage = htmlPage.replace("</body>", articleViewBottom
            			.replace("%%PreviousArticle%%", activity.getString(StringResources2.previous_article))
            			.replace("%%NextArticle%%", activity.getString(StringResources2.next_article))
            			.replace("%%PreviousTitle%%", prevTitle)
                		.replace("%%NextTitle%%", nextTitle)
                		.replace("%%PreviousByline%%", prevByline)
                		.replace("%%NextByline%%", nextByline) + "</body>");

            	// With local files, stylesheet and image references are rewritten to file paths
            	// under the book directory. Images then call resize once loaded.
            	if (activity.getFontProvider().isDownloadable()) {
            		htmlPage = htmlPage.replace("href=\"css/", "href=\"file://" + bookPath
	                        + "/OPS//css/");
            		htmlPage = htmlPage.replace("src=\"images/", "src=\"file://" + bookPath
            				+ "/OPS//images/");

            		htmlPage = htmlPage.replace("<img ", "<img onload=\"resize(this);\" ");
            	}
            	
            	// The handler was created on the constructor's thread, so loadArticle runs on that
            	// thread's looper, not inside fetch.
            	messageHandler.obtainMessage(1, new PageData(url, htmlPage, articleView)).sendToTarget();
            } finally {
            	if (in != null)
            		in.close();
            	
            	// The task goes back to the pool even when reading fails, so an exception does not
            	// shrink the pool.
            	recycleRenderer(RenderTask.this);
            }
        }
        
        /**
         * Read the InputStream contents into a string
         * @param input An InputStream of the data
         * @return The article text as a string
         * @throws IOException thrown when InputStream fails to read data
         */
    	public String readStream(InputStream input) throws IOException {
    		// A null stream reads as an empty page. The stream is decoded as UTF-8 and always
    		// closed here.
    		if(input == null) return "";
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
            	input.close();
            }
            return writer.toString();
    	}

    	/**
    	 * Sets up this task
    	 *
    	 * @param view Web (article) view to display article content.
    	 * @param path Path of the article to be read.
    	 * @param articleView Hosting article view.
    	 * @param position Position of the article in the hosting article list.
    	 */
        public void setup(WebView view, String path, ArticleView articleView, int position) {
        	pageIndex = position;
        	this.articleView = articleView;
            webView = view;
            pagePath = path;
        }
    }
    
    /**
     * Handler of messages from RenderTask.  The loadArticle message is sent to the
     * ArticleView so that the ArticleView can control its WebView to load the
     * content.
     */
    private class CallbackHandler extends Handler {

    	/**
		 * Processes a page read completed notification from the render task, using
		 * the hosting article view to load the web view to display the page.
		 *
    	 * @param msg Message containing reference to an ArticleView and a web page
    	 *        representation.
		 *
    	 */
		@Override
		public void handleMessage(Message msg) {
    		// Every message is treated as a PageData carrier. The message code is not checked.
    		Object messObj = msg.obj;
     		((PageData) messObj).articleView.loadArticle(((PageData) messObj).path, ((PageData) messObj).html);
		}
    }
}
