/*
 * Shows a reader's page scrubber: a SeekBar and a GL coverflow preview of page images, plus a back
 * button that returns to earlier pages. setPages installs an adapter through which the preview
 * pulls page images from a 16-slot cache (loadPage, decodePageInto) and reports its position back
 * through setScrollPosition and setPageOffset. The two controls drive each other, and the shared
 * pendingLoads counter and isScrubbing flag keep those updates from echoing. Committed page
 * changes push the previous page onto backStack and post messages 906, 913 and 914 to the Handler
 * given by setHandler. initViews runs from onFinishInflate, so child views exist only after
 * inflation.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.opengl.GLES10;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.content.res.AppCompatResources;

import app.drp.AnimationEndAdapter;
import app.renrevex.BufferState;
import app.resources6.AnimIds;
import app.resources6.DimenResources;
import app.resources6.DrawableIds;
import app.resources6.ResourceIds;
import app.resources4.StringResources;
import app.scrubber.ScrubberController;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;
import com.bn.nook.drpcommon.components.gl.scrubber.GLScrubberView;

import image.PageImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Stack;

import reader.model.Page2;

import reader2.ContentReader;

public class FooterView extends LinearLayout implements View.OnTouchListener {
    private SeekBar seekBar;
    private GLScrubberView previewView;
    private View scrubberPanel;
    private boolean isScrubbing;
    private Handler handler;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    private android.widget.TextView backButton;
    private boolean readLeftToRight;
    private android.widget.TextView pageCountText;
    private boolean pageSpreadEnabled;

    /**
     * Counts preview moves started from the seek bar side; each setScrollPosition callback
     * consumes one, and the seek bar follows the preview only while the count is zero.
     */
    private int pendingLoads;

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pendingLoads = 0;
        readLeftToRight = true;
    }

    /**
     * Last page committed through goToPage or jumpToPage; goToPage compares against it to decide
     * whether to push a back-stack entry, and a rotation re-centres the preview on it.
     */
    private int currentPage = 0;

    /**
     * Any message it receives counts as one more pending load and moves the preview to the seek
     * bar's progress; jumpToPage removes its queued what=1 messages.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            pendingLoads++;
            setPreviewPage(seekBar.getProgress(), true);
        }
    };

    /**
     * The previous page is pushed only when the page actually changes, so repeated commits of the
     * same page add no back entries. Message 906 carries the page as obj and is delayed 500 ms in
     * view mode 1, otherwise 700 ms. The seek bar and currentPage update even without a handler.
     * getContext() must be a DRPCommonActivity, or the cast throws.
     */
    private void goToPage(int page) {
        if (handler != null) {
            boolean isTwoPage = ((DRPCommonActivity)getContext()).getViewMode() == 1;
            if (currentPage != page) {
                backStack.push(currentPage);
                updateBackButtonText();
            }
            handler.sendMessageDelayed(handler.obtainMessage(906, page), isTwoPage ? 500 : 700);
        }
        seekBar.setProgress(page);
        currentPage = page;
    }
    
    private boolean isTouchInsideBackButton(MotionEvent event) {
        // Check if the touch event coordinates are within the Back button bounds
        int[] backButtonLocation = new int[2];
        backButton.getLocationOnScreen(backButtonLocation);
    
        // The hit area is widened by 50 px on every side in screen coordinates, e.g. a 80x40
        // button at (100,200) accepts raw touches from (50,150) to (230,290).
        Rect backButtonRect = new Rect(
                backButtonLocation[0] - 50, backButtonLocation[1] - 50,
                backButtonLocation[0] + backButton.getWidth() + 50, backButtonLocation[1] + backButton.getHeight() + 50);
        return backButtonRect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views can be looked up only after inflation, and most methods assume the fields
        // set here are non-null.
        initViews();
    }

    private void sendHiddenMessage() {
        if (handler != null) {
            // 913 tells the owner the footer is now hidden; with no handler this does nothing.
            handler.sendEmptyMessage(913);
        }
    }

    /**
     * Shows the back button only while the stack holds entries, then posts 914 whether or not it
     * changed.
     */
    private void setBackButton() {
        if (backStack.size() == 0) {
            backButton.setVisibility(View.INVISIBLE); // Stick back into the Layout
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        if (handler != null) {
            handler.sendEmptyMessage(914);
        }
    }

    /**
     * The adapter reads FooterView.this.pages at call time, so it always sees the current list.
     * The seek bar range is 0 to size-1, e.g. 10 pages give max 9, and a null list gives 0.
     */
    public void setPages(ArrayList<Page2> pages) {
        this.pages = pages;
        previewView.setAdapter(new ScrubberController() {
            @Override
            public int getPageCount() {
                return FooterView.this.pages.size();
            }

            @Override
            public PageImage getPageImage(int i) {
                // Out-of-range indexes return null; loadPage also returns null for a page without
                // an image URL or a failed decode. Width and height come from the marker and start
                // fields, which decodePageInto fills from the native metadata.
                if (i >= 0 && i < FooterView.this.pages.size()) {
                    BufferState page = loadPage(i);
                    if (page == null) {
                        return null;
                    }
                    PageImage image = new PageImage();
                    image.format = GLES10.GL_RGB;
                    image.width = page.marker;
                    image.height = page.start;
                    image.data = page.buffer;
                    return image;
                }
                return null;
            }
            
            @Override
            public int getItemPosition(int i) {
                // Maps a page index to a coverflow slot. Single-page hotspot mode is one slot per
                // page. Otherwise page 0 stands alone and later pages pair up: normally
                // ((i-1)/2)+1 gives 1,1,2,2 for pages 1 to 4. In night mode i/2+i%2 gives 1,1,2,2
                // too, but with an odd count read right to left only i/2 is used, giving 0,1,1,2.
                if(DrpConstants.PreferenceDefaults.hotSpotsModeEnabled && !pageSpreadEnabled) {  
                    return i;
                }
                else {  
                    if (i == 0) {
                        return i;
                    } else {
                        if(DrpConstants.PreferenceDefaults.nightModeEnabled)
                        {
                            boolean forceNoGlue = getPageCount() % 2 == 1 && !readLeftToRight;
                            return (i/2) + (forceNoGlue ? 0 : i % 2);
                        }
                        else
                            return ((i - 1) / 2) + 1;                    
                    }
                }
            }

            @Override
            public float getScrollFraction() {
                // Every branch yields 2.
                return DrpConstants.PreferenceDefaults.hotSpotsModeEnabled ? 2 : pageSpreadEnabled ? 2 : 2 ;
            }

            @Override
            public float getScaleFactor() {
                // -1 only in hotspot mode without page spread, -0.5 otherwise.
                return DrpConstants.PreferenceDefaults.hotSpotsModeEnabled && !pageSpreadEnabled  ? -1f : -0.5f;
            }
            
            @Override
            public void setScrollPosition(int position) {
                // While the user drags, or while moves started here are still in flight, the
                // preview's position is not written back to the seek bar. Each callback consumes
                // one pending load, and the count never goes below zero.
                if (pendingLoads == 0 && !isScrubbing) {
                    seekBar.setProgress(position);
                }
                if (pendingLoads > 0) {
                    pendingLoads--;
                }
            }
            
            @Override
            public void setPageOffset(int page) {
                // A settled preview page is committed like a seek bar release, so it records a
                // back entry and notifies the handler.
                goToPage(page);
            }
        });
        seekBar.setMax(pages == null ? 0 : pages.size() - 1);
    }
    
    /**
     * Filled in initViews with keys 0 to 15 in order, so valueAt(k) is slot k. Page p lives in
     * slot p%16 and the slot's end field holds the page it currently holds, -1 when empty; e.g.
     * loading page 19 evicts page 3.
     */
    private SparseArray<BufferState> pageCache = new SparseArray<BufferState>(16);
    private ArrayList pages = new ArrayList();
    /**
     * Guards pageCache and pages; the decode in loadPage runs outside it so that a slow decode
     * does not block cache lookups.
     */
    private Object lock = new Object();
    public BufferState loadPage(int page) {
        String imageUrl = null;
        synchronized (lock) {
            // A hit returns the slot directly when its end field matches the page number.
            BufferState entry = pageCache.valueAt(page % 16);
            if (entry.end == page) {
                return entry;
            }
            imageUrl = ((Page2)pages.get(page)).getImageUrl();
        }
        // A page without an image URL returns null and leaves its slot untouched.
        if (imageUrl == null) {
            return null;
        }
        
        BufferState localPage;
        synchronized (lock) {	
            localPage = pageCache.valueAt(page % 16);
        }
        
        // The slot's buffer is overwritten by the decode; the slot is marked as holding this page
        // only after success.
        boolean success = decodePageInto(imageUrl, localPage);
        synchronized (lock) {
            if (success) {
                pageCache.valueAt(page % 16).end = page;
                return localPage;
            } else {
                Log.e("FooterView", " [DRP]       [failed to fill data in byte[] in native call] ");
                return null;
            }
        }
    }

    /**
     * Re-applies the preview height from the dimension resource before handing the value to
     * setPageMode.
     */
    public void scrubTo(int page) {
        ViewGroup.LayoutParams lp = previewView.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(DimenResources.gl_scrubber_height);
        previewView.setLayoutParams(lp);
        previewView.setPageMode(page);
    }

    /**
     * Unlike slideIn there is no animation; the preview resumes drawing and the back button is
     * refreshed.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        previewView.setPaused(false);
        setBackButton();
    }

    /**
     * Marks every slot empty but keeps the allocated buffers, so later decodes reuse them;
     * clearPageCache drops the buffers as well.
     */
    public void invalidatePageCache() {
        synchronized (lock) {
            for (int i = 0; i < 16; ++i) {
                pageCache.valueAt(i).end = -1;
            }
        }
    }

    public void showControls() {
        scrubberPanel.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // The footer starts hidden until show or slideIn.
        setVisibility(View.GONE);

        // The slots must exist before any loadPage, since it indexes them with valueAt.
        for (int i = 0; i < 16; ++i) {
            pageCache.put(i, new BufferState());
            pageCache.valueAt(i).end = -1;
        }

        pageCountText = (android.widget.TextView)findViewById(ResourceIds.bottom_scrubber_page_count);

        // --------- SeekBar Horizontal Scroller ---------//
        this.seekBar = (SeekBar)findViewById(ResourceIds.scrubber_progress);
        
        // This runs before the listener is attached, so it does not reach previewView, which is
        // still null here.
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // In right-to-left reading the progress and thumb drawables are re-applied on
                // every change.
                if (!readLeftToRight) {
                    FooterView.this.seekBar.setProgressDrawable(AppCompatResources.getDrawable(getContext(), DrawableIds.seekbar_progress_style));
                    FooterView.this.seekBar.setThumb(AppCompatResources.getDrawable(getContext(), DrawableIds.seekbar_thumb));
                }
                // Only user drags move the preview here, each counted as a pending load;
                // programmatic setProgress calls only refresh the labels. updatePageText shows the
                // preview's page, not this progress value.
                if (isScrubbing || fromUser) {
                    pendingLoads++;
                    setPreviewPage(FooterView.this.seekBar.getProgress(), true);
                }

                String txt = getContext().getString(StringResources.page_num_prefix) + FooterView.this.seekBar.getProgress();
                FooterView.this.seekBar.setContentDescription(txt);
                FooterView.this.previewView.setContentDescription(txt);
                updatePageText(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set so that setScrollPosition stops overwriting the user's drag.
                isScrubbing = true;
                pageCountText.setVisibility(VISIBLE);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!readLeftToRight) {
                    FooterView.this.seekBar.setProgressDrawable(AppCompatResources.getDrawable(getContext(), DrawableIds.seekbar_progress_style));
                    FooterView.this.seekBar.setThumb(AppCompatResources.getDrawable(getContext(), DrawableIds.seekbar_thumb));
                }
                // This final move is not counted in pendingLoads. The release then clears
                // scrubbing and commits the page through goToPage, adding a back entry and message
                // 906.
                setPreviewPage(FooterView.this.seekBar.getProgress(), true);

                String txt = getContext().getString(StringResources.page_num_prefix) + FooterView.this.seekBar.getProgress();
                FooterView.this.seekBar.setContentDescription(txt);
                FooterView.this.previewView.setContentDescription(txt);
                isScrubbing = false;
                previewView.postInvalidate();
                pageCountText.setVisibility(GONE);

                goToPage(FooterView.this.seekBar.getProgress()); 
            }
        });

        // --------- GLScrubber (coverflow) ---------//
        this.previewView = (GLScrubberView)findViewById(ResourceIds.preview);
        this.previewView.setAlpha(0.99f);

        ViewGroup.LayoutParams lp = previewView.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(DimenResources.gl_scrubber_height);
        previewView.setLayoutParams(lp);

        scrubberPanel = findViewById(ResourceIds.scrubber_panel);

        slideInAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.my_slide_down_in);
        // slideIn already sets the view visible; this listener sets it again when the animation
        // ends.
        slideInAnimation.setAnimationListener(new AnimationEndAdapter() {
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.VISIBLE);
            }
        });

        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.my_slide_down_out);
        // The hide work runs only when the slide-out finishes; slideOut does the same work
        // directly when it cancels a running animation.
        slideOutAnimation.setAnimationListener(new AnimationEndAdapter() {
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
                sendHiddenMessage();
                pageCountText.setVisibility(GONE);
            }
        });

        backButton = findViewById(ResourceIds.back_button);
        // If button is pressed, then get the back page number and go to it.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping returns to the saved page without pushing a new entry. The 906 message
                // carries arg1=1, while goToPage leaves arg1 at 0, so the receiver can tell back
                // navigation apart from a commit.
                if (backStack.size() > 0) {
                    Integer nPage = (Integer)backStack.pop();
                    setPreviewPage(nPage, true);
                    isScrubbing = false;
                    previewView.postInvalidate();
                    boolean isTwoPage = ((DRPCommonActivity)getContext()).getViewMode() == 1;
                    handler.sendMessageDelayed(handler.obtainMessage(906, 1, 0, nPage), isTwoPage ? 500 : 700);
                    updateBackButtonText();
                }
            }
        });
        findViewById(ResourceIds.end_container).setVisibility(View.GONE);
        // The listener covers the whole panel so that presses slightly outside the back button
        // still reach it.
        setOnTouchListener(this);
    }

    // Touch handler for entire panel - for back button only
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP triggers the back action, and only when the stack is non-empty and the
        // button is visible. The click sound is played by hand because the click is started from
        // code rather than by the button itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == ResourceIds.back_button || isTouchInsideBackButton(event)) {
                if (backStack.size() > 0) {
                    if (backButton.getVisibility() == View.VISIBLE) {
                        backButton.performClick();
                        backButton.playSoundEffect(AudioManager.FX_KEY_CLICK);
                    }
                }
            }
        }
        return true; // Eat all remaining touch events
    }

    /**
     * Dropping the buffers makes the next decode allocate a fresh array for each slot; System.gc
     * only requests a collection.
     */
    private void clearPageCache() {  
        for(int i =0;i<16;i++) {
            pageCache.valueAt(i).end = -1;
            pageCache.valueAt(i).buffer = null;
        }

        System.gc();
    }
    // -------------------Back Stack related objects, pretty much self explanatory
    // what they do --------------------//
    private Stack backStack = new Stack();

    /**
     * The label shows the top of the stack without popping it; a null entry counts as page 0. In
     * right-to-left reading the number is mirrored, e.g. 10 pages and stored page 2 show 10-2-1 =
     * 7.
     */
    private void updateBackButtonText() {
        if (backStack.empty()) {
            backButton.setVisibility(android.view.View.INVISIBLE); // Stick back
                                                                   // into the
                                                                   // Layout
            return;
        }
        Integer nPage = (Integer)backStack.peek();
        if (nPage == null) {
            nPage = 0;
        }
        Integer pageToShow = nPage;
        if (!readLeftToRight) {
            int size = pages.size();
            pageToShow = size - nPage - 1;
        }
        String txt = String.format(getContext().getString(StringResources.go_back_to_page_lable), pageToShow);
        backButton.setText(txt);
    }
    
    private boolean decodePageInto(String url, BufferState pageBuffer) {
        // Each slot allocates a fixed 614400-byte array once and reuses it for every later page.
        if (pageBuffer.buffer == null) {
            pageBuffer.buffer = ByteBuffer.wrap(new byte[614400]);
        }
        
        // A null result means the fill failed. Otherwise element 0 is stored as the width in
        // marker and element 1 as the height in start, the same fields getPageImage reads.
        int[] metadata = ContentReader.getInstance().fillImageBufferFromBytes(url, pageBuffer.buffer.array());
        if (metadata == null) {
            return false;
        }

        // MUST BE of atrribute width and height in metadata
        pageBuffer.marker = metadata[0];
        pageBuffer.start = metadata[1];

        return true;
    }

    /**
     * The first argument is a page index passed straight to the preview; force is passed along
     * with it.
     */
    private void setPreviewPage(int move, boolean force) {
        previewView.goToPage(move, force);
    }

    /**
     * The preview is paused first. If a slide-out is already running, it is cancelled and its end
     * work is done at once, so the footer is hidden immediately.
     */
    public void slideOut() {
        previewView.setPaused(true);
        if (slideOutAnimation.hasStarted() && !slideOutAnimation.hasEnded()) {
            slideOutAnimation.cancel();
            setVisibility(View.GONE);
            sendHiddenMessage();
            pageCountText.setVisibility(GONE);
        } else {
            startAnimation(slideOutAnimation);
        }
    }

    public void slideIn() {
        // The view is made visible before the animation starts so the animation is drawn.
        setVisibility(View.VISIBLE);
        previewView.setPaused(false);
        startAnimation(slideInAnimation);
        setBackButton();
    }

    /**
     * The adapter is removed before the page buffers are released.
     */
    public void detachAdapter() {
        previewView.setAdapter(null);
        clearPageCache();
    }

    /**
     * Stored locally because getItemPosition and getScaleFactor read it, and forwarded to the
     * preview.
     */
    public void setEnablePageSpread(boolean enablePageSpread) {
        pageSpreadEnabled = enablePageSpread;
        previewView.setEnablePageSpread(enablePageSpread);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Also affects the back-button page number and whether the seek bar drawables are re-applied
     * on change.
     */
    public void setReadLeftToRight(boolean readLeftToRight) {
        this.readLeftToRight = readLeftToRight;
        previewView.setReadLeftToRight(readLeftToRight);
    }

    /**
     * Hides at once and notifies the handler with 913.
     */
    public void hide() {
        previewView.setPaused(true);
        setVisibility(View.GONE);
        sendHiddenMessage();
        pageCountText.setVisibility(GONE);
    }

    /**
     * Same as hide but posts no 913 message.
     */
    public void hideImmediate() {
        previewView.setPaused(true);
        setVisibility(View.GONE);
        pageCountText.setVisibility(GONE);
    }

    /**
     * Hides the inner controls while the footer itself keeps its visibility; showControls restores
     * all of them except the page count.
     */
    public void hideAll() {
        scrubberPanel.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        previewView.setVisibility(View.GONE);
        pageCountText.setVisibility(View.GONE);        
    }
    
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Updates the text which displays the current page and the page count.
     */
    public void updatePageText(int pageDelta) {
        
        int totalPages = 0;
        
        if(pages!= null)
            totalPages =  pages.size();
        
        pageCountText.setText(String.format(getContext().getString(StringResources.page_of),previewView.getCurrentPage(),totalPages));
    }

    /**
     * A jump from code: an idle preview is briefly unpaused so the move applies, then paused
     * again. Queued progress messages and pending loads are discarded so that later
     * setScrollPosition calls sync the seek bar. No back entry and no handler message are
     * produced.
     */
    public void jumpToPage(int page) {
        boolean paused = previewView.isIdle();
        if (paused) {
            previewView.setPaused(false);
        }
        progressHandler.removeMessages(1);
        pendingLoads = 0;
        isScrubbing = false;
        setPreviewPage(page, false);
        seekBar.setProgress(page);
        currentPage = page;
        if (paused) {
            previewView.setPaused(true);
        }
    }

    /** After a rotation the preview is laid out for the new size: it stays on the current page. */
    public void onOrientationChanged(int orientation) {
        // The orientation value is unused; the preview is forced back onto currentPage.
        previewView.goToPage(currentPage, true);
    }

	/**
	 * Reads the preview's page, which can differ from currentPage while the user scrubs.
	 */
	public int getCurPageIndex(){
		return  previewView.getCurrentPage();
	}
    
}
