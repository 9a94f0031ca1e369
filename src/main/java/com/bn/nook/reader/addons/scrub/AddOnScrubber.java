/*
 * Shows a reader overlay with a page seek bar, the current page, chapter name, pages left in the
 * chapter, a progress line and a back button that returns to earlier locations. When a drag
 * starts, the current location is pushed onto two parallel stacks (CFI strings and page labels)
 * through onPageEvent and the info views fade out. While dragging, updateScrubber refreshes the
 * labels. On release, the activity is asked to show the chosen page and the views fade back in.
 * The page count is read on a background thread and applied on the main thread. PDF and e-ink page
 * text is built on a shared single-thread executor.
 */
package com.bn.nook.reader.addons.scrub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.util.AccessibilityUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.reader.ReadingProgress;
import app.reader.listener.PageEventListener;
import app.resources3.DrawableIds;
import app.resources3.IntegerResources;
import app.resources3.LayoutRes2;
import app.resources3.ResourceIds;
import app.resources3.StringResources;
import app.resources3.StringResources2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import reader.theme.DebugFlags;

/**
 * Implementing PageEventListener lets a host push a location onto the back history through
 * onPageEvent, the same path the drag start uses.
 */
public class AddOnScrubber extends RelativeLayout implements PageEventListener{
  private static final String TAG = "AddOnScrubber";

  private TextView backButton;
  private RelativeLayout scrubberBackground;
  private SeekBar seekBar;
  private TextView currentPageView;
  private TextView currentChapterView;
  private TextView currentChapterScrubberView;
  private TextView pageInfoScrubberView;
  private TextView pagesLeftInChapterView;
  private TextView pagesLeftScrubberView;
  private TextView pagesInfoForPdfView;
  private LinearLayout tagLayout;
  
  /**
   * Total page count. It is written by loadPageCount on a worker thread and by setScrubberMax, and
   * read on the UI thread. The seek bar max is pageCount - 1. It is 0 after clearScrubber, which
   * makes initScrubber reload.
   */
  private int pageCount;
  private TextView buyTextView;
  private View chapterInfoLayout;
  /**
   * CFI strings pushed by onPageEvent and popped by the back button. It is drained by getHistory
   * and refilled by restoreHistory.
   */
  private Stack backStack;
  /**
   * Page labels pushed alongside backStack, one per entry, so both stacks normally have the same
   * size.
   */
  private Stack pageNumberStack;
  /**
   * Chapter titles indexed by ReadingProgress page list index. initScrubber replaces this with the
   * caller's list object itself.
   */
  private List chapterNames =  new ArrayList();
  private Animation fadeInAnimation; 
  private Animation fadeOutAnimation;
  private Animation slideInAnimation; 
  private Animation slideOutAnimation;
  /**
   * Side result of getChapterNameForPage, read afterwards by getPageLeftString.
   */
  private int pagesLeftInChapter; 
  /**
   * The page passed to navigateToPage on the next back press.
   */
  private int lastPage = 1;
  private boolean accessibilityOn; 
  
  private PageChangedListener pageChangedListener;
  /**
   * Staged by setHistory and consumed and cleared by restoreHistory.
   */
  private ArrayList historyList = new ArrayList();
  private ArrayList pageNumberHistoryList = new ArrayList();
  /**
   * Back button text waiting to be shown by flushPendingBackLabel. Null means nothing is pending.
   */
  private String pendingBackLabel;
  
  /**
   * Shared by every instance and single-threaded, so page text updates run in the order they were
   * queued.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();

  /**
   * Setup order matters: the layout is inflated before any findViewById, and the four animations
   * exist before setupAnimationListeners attaches to them. Fade and slide animations come from the
   * same factory; only the slide ones get the short duration.
   */
  public AddOnScrubber(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if (DebugFlags.enabled) Log.d(TAG, "onInit");
    inflate(context, LayoutRes2.scrubber, this);
    
    backStack = new Stack();
    pageNumberStack=new Stack();
    fadeOutAnimation = ReaderHelper.getSlideDownOutAnimation();
    slideOutAnimation = ReaderHelper.getSlideDownOutAnimation();
    slideOutAnimation.setDuration(getResources().getInteger(IntegerResources.nookShortAnimTime));
    fadeInAnimation = ReaderHelper.getSlideDownInAnimation();
    slideInAnimation = ReaderHelper.getSlideDownInAnimation();
    slideInAnimation.setDuration(getResources().getInteger(IntegerResources.nookShortAnimTime));
    
    setupAnimationListeners();
    
    tagLayout = (LinearLayout) this.findViewById(ResourceIds.tag_layout);
    tagLayout.setVisibility(View.INVISIBLE);
    buyTextView = (TextView) findViewById(ResourceIds.reader_buy_text);
    
    backButton= (TextView) findViewById(ResourceIds.back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
      	// The page stack is popped only when both stacks are the same size. That removes the label
      	// pushed with the CFI about to be popped. If the sizes differ, lastPage keeps its earlier
      	// value.
      	if(backStack!=null && backStack.size()>0 && backStack.size()==pageNumberStack.size())
      	{
      		lastPage = parsePageNumber((String)pageNumberStack.pop());
      	}
        if (backStack.size() > 0) {
          String cfiText = (String) backStack.pop();
          String nextText=null;
          // Peek rather than pop, so the next entry's label stays on the stack for the following
          // back press.
          if(pageNumberStack.size()>0)
          {
          	nextText = (String) pageNumberStack.peek();
          }
          // Uses lastPage from the pop above. It must run before lastPage is overwritten with the
          // next label.
          navigateToPage(cfiText,lastPage);
          
          if(nextText!=null)
          {
            lastPage = parsePageNumber(nextText);
          	// For non-RTL books, toDisplayPage(lastPage - 1) gives lastPage back. For example,
          	// stored "12" gives 11 and then 11 + 1 = 12. For RTL DRP it becomes pageCount - 11.
          	pendingBackLabel = String.format(getContext().getString(StringResources2.go_back_to_page_lable),
          			String.valueOf(toDisplayPage(lastPage - 1)));
          }
          
          // The button stays hidden once the history is used up.
          if (backStack.size() == 0) {
            backButton.setVisibility(View.INVISIBLE);
          }
          backButton.playSoundEffect(android.view.SoundEffectConstants.CLICK);
        }
      }
    });
    backButton.setVisibility(View.INVISIBLE);
  
    seekBar = (SeekBar) findViewById(ResourceIds.seek);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Captured before the thumb moves, so the history records where the drag began.
        final int page=seekBar.getProgress();
        AddOnScrubber.this.seekBar.getThumb().setVisible(false,false);
        
        // refresh the seek bar on the e-ink display in update mode 2
        EpdUtils.invalidateView(AddOnScrubber.this.seekBar, 2);
        // Posted to the UI thread. onPageEvent pushes onto both history stacks and sets the pending
        // back label.
        post(new Runnable() {
          public void run() {
            // Posted to run on the UI thread after this callback returns. The current CFI and the
            // start page go onto the back stacks.
            AddOnScrubber.this.onPageEvent(ReaderActivity.getSettings().getCurrentCfi(), page);
          }
        });

        chapterInfoLayout.startAnimation(fadeOutAnimation);
        backButton.startAnimation(fadeOutAnimation);
        // In e-ink PDF/DRP mode these views are GONE and pagesInfoForPdfView is used instead, so
        // they are not animated.
        if(!isEinkPageInfoMode())
        {
          pageInfoScrubberView.startAnimation(fadeOutAnimation);
          if(buyTextView.getVisibility() != View.VISIBLE)
          {
            pagesLeftScrubberView.startAnimation(fadeOutAnimation);
          }
        }
        tagLayout.startAnimation(slideInAnimation);
      }
      
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        AddOnScrubber.this.seekBar.getThumb().setVisible(true,false);
        ReaderActivity overlayActivity = ReaderActivity.fromView(AddOnScrubber.this);
        if(overlayActivity != null){
          overlayActivity.dismissOverlay();
        }
        if(pageChangedListener != null){
          // Progress is 0-based; listeners receive a 1-based page.
          pageChangedListener.onPageChanged(seekBar.getProgress() + 1);
        }
        ReaderActivity activity = ReaderActivity.fromView(AddOnScrubber.this);
        if(activity != null){
          // message 42: show the page at the given index
          activity.sendHandlerMessage(42, seekBar.getProgress(), 0, null);
        }
        // Restores the info views 50 ms after release and recomputes the progress line from the
        // final progress + 1.
        seekBar.postDelayed(new Runnable() {
          @Override public void run() {
            chapterInfoLayout.startAnimation(fadeInAnimation);
            // On e-ink DRP the back button is kept hidden, matching the fade-in listener.
            if(!EpdUtils.isEnabled() || !ReadingProgress.getInstance().isDrp())
            {
              backButton.startAnimation(fadeInAnimation);
            }
            if(!isEinkPageInfoMode())
            {
              pageInfoScrubberView.startAnimation(fadeInAnimation);
              
              int currentPage = 0;
              if (AddOnScrubber.this.seekBar != null)
              {
                currentPage = AddOnScrubber.this.seekBar.getProgress() + 1;
              }
              
              AddOnScrubber.this.setProgressInfoText(currentPage);
              
              if(buyTextView.getVisibility() != View.VISIBLE)
              {
                pagesLeftScrubberView.startAnimation(fadeInAnimation);
              }
            }
            tagLayout.startAnimation(slideOutAnimation);
          }
        }, 50);
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          Log.d(TAG,"ReaderActivity.fromView(AddOnScrubber.this) = " + ReaderActivity.fromView(AddOnScrubber.this));
          // Labels update only when no activity is found or the activity reports it handles user
          // gestures. Otherwise the change is only logged.
          if((ReaderActivity.fromView(AddOnScrubber.this) == null) || (ReaderActivity.fromView(AddOnScrubber.this).isHandleUserGestures()))
          {
          	Log.d(TAG,"mIsAccessibilityOn = " + accessibilityOn);
          	// With accessibility on, every progress change is also reported as a page change, not
          	// just the release.
          	if(accessibilityOn && pageChangedListener != null)
          	{
          	  pageChangedListener.onPageChanged(seekBar.getProgress() + 1);
          	}
            Log.d(TAG,"mSeekBar.isShown() = " + AddOnScrubber.this.seekBar.isShown());
            // Labels are refreshed only while the bar is on screen.
            if(AddOnScrubber.this.seekBar.isShown())
            {
            	AddOnScrubber.this.updateScrubber(progress);
            }
          }
          else
          {
          	Log.d(TAG,"HandleUserGestures");
          }
      }
    });   
    // On e-ink PDFs dragging starts disabled until enableSeekBarIfEink runs. The left-to-right
    // drawable is the default.
    disableSeekBarIfEink();
    setSeekBarType(false);
    
    // These lookups follow the listener setup, but the listeners only fire later, so the fields
    // are set by the time they are read.
    chapterInfoLayout =  findViewById(ResourceIds.chapter_info_layout);
    currentChapterView = (TextView) findViewById(ResourceIds.current_chapter);
    currentChapterScrubberView = (TextView) findViewById(ResourceIds.current_chapter_scrubber);
    currentPageView = (TextView) findViewById(ResourceIds.current_page);
    pageInfoScrubberView = (TextView) findViewById(ResourceIds.page_info_scrubber);
    pagesLeftInChapterView= (TextView) findViewById(ResourceIds.pages_left_in_chapter);
    pagesLeftScrubberView= (TextView) findViewById(ResourceIds.pages_left_in_chapter_scrubber);
    pagesInfoForPdfView= (TextView) findViewById(ResourceIds.pages_info_for_pdf);
    scrubberBackground= (RelativeLayout) findViewById(ResourceIds.scrubber_bg);
    scrubberBackground.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(DebugFlags.enabled) Log.d(TAG, "onClick: mScrubberBackground");
      }
    });
    
    accessibilityOn = AccessibilityUtils.isAccessibilityEnabled(getContext());
    // Chooses which page info to show: the single PDF/e-ink text on e-ink PDF/DRP, otherwise the
    // two scrubber texts. pagesInfoForPdfView is null-checked because the layout may not contain
    // it.
    if(isEinkPageInfoMode())
    {
    	pageInfoScrubberView.setVisibility(View.GONE);
    	pagesLeftScrubberView.setVisibility(View.GONE);
    	if(pagesInfoForPdfView != null)
    	{
        pagesInfoForPdfView.setVisibility(View.VISIBLE);
    	}
    }
    else
    {
    	pageInfoScrubberView.setVisibility(View.VISIBLE);
    	pagesLeftScrubberView.setVisibility(View.VISIBLE);
    	if(pagesInfoForPdfView != null)
    	{
        pagesInfoForPdfView.setVisibility(View.GONE);
    	}
    }
  }

  public AddOnScrubber(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The plural form is chosen by pagesLeftInChapter, and the count is also the format argument.
   * The method must run after getChapterNameForPage sets that count.
   */
  private String getPageLeftString()
  {
    Resources res = getContext().getResources();
    String pagesLeftString = res.getQuantityString(StringResources.pages_left_in_chapter, pagesLeftInChapter, new Object[] {pagesLeftInChapter} );
    return String.format(pagesLeftString);
  }

  /**
   * Maps a 1-based page to a chapter index, shifting to 0-based when the page list starts at 0. As
   * a side effect it sets pagesLeftInChapter. A negative index returns an empty string, which
   * makes updateScrubber clear the chapter labels.
   */
  private String getChapterNameForPage(int currentPage)
  {
  	int chapterIndex=0;
  	if(isPdfReaderOffset())
  	{
  		chapterIndex=ReadingProgress.getInstance().getPageListIndexForPage(currentPage -1);
  	}else
  	{
  		chapterIndex=ReadingProgress.getInstance().getPageListIndexForPage(currentPage);
  	}
  	if(chapterIndex < 0) 
  	{
  		return "";
  	}
  	
  	// Example without the offset: next chapter starts at 20 and the page is 15, so 20 - 1 - 15 =
  	// 4. With the offset, the same numbers give 5. If the next start is not after the current
  	// start, the result is 0.
  	if(chapterIndex < chapterNames.size()-1)//if any chapter next to this exists.
  	{
  		 int currentChapterPageStart = ReadingProgress.getInstance().getPageNumberAtIndex(chapterIndex);
  		 int nextStartPage = ReadingProgress.getInstance().getPageNumberAtIndex(chapterIndex + 1);
  		 if(nextStartPage<=currentChapterPageStart)
  		 {
  			 pagesLeftInChapter=0;
  		 }
  		 else if(isPdfReaderOffset        ())
  		 {
  			 pagesLeftInChapter =  nextStartPage  - currentPage  ;
  		 }
  		 else
  		 {
  			 pagesLeftInChapter =  nextStartPage - 1 - currentPage ;
  		 }
  	}
  	else
  	{
  		 // In the last chapter, pages left count to the book end. For example, 300 - 290 = 10.
  		 pagesLeftInChapter = pageCount - currentPage;
  	}
  	// An index at or past the end of chapterNames throws here. updateScrubber catches and logs it.
  	return (String) chapterNames.get(chapterIndex);
  }
  
  /**
   * Builds the page-within-chapter label. Example: the chapter starts at 10 and the page is 13, so
   * 13 - 10 = 3, shown as prefix + 4. A negative index shows prefix + 1. An index past the chapter
   * list keeps the absolute page, shown as prefix + page + 1. It reads chapter names from
   * ReadingProgress, not from the chapterNames field.
   */
  private String getPageNumberText(int currentPage) {
    List textList = ReadingProgress.getInstance().getChapterNames();
    int chapterIndex=0;
    if(isPdfReaderOffset())
    {
    	chapterIndex = ReadingProgress.getInstance().getPageListIndexForPage(currentPage - 1);
    }else
    {
    	chapterIndex= ReadingProgress.getInstance().getPageListIndexForPage(currentPage);
    }
  	if(chapterIndex < 0 )
  	{
  		currentPage = 0;
  	}
  	else if(chapterIndex > textList.size() -1 )
  	{
  		//Past the last chapter: keep the page as is
  	}else
  	{
  	  int currentChapterPageStart = 0;
  	  if(isPdfReaderOffset())
  	  {
        currentChapterPageStart = ReadingProgress.getInstance().getPageNumberAtIndex(chapterIndex) +1;
  	  }else
  	  {
  		  currentChapterPageStart = ReadingProgress.getInstance().getPageNumberAtIndex(chapterIndex);
  	  }
    	currentPage = currentPage - currentChapterPageStart;
    }
    String prefix = getContext().getString(StringResources2.page_num_prefix);
    return prefix + (currentPage + 1);
  }

  /**
   * Runs on the executor via updatePdfPageInfo. It returns empty text unless the book is PDF or
   * DRP. A total of 0 falls back to the current page from settings or the shared reader.
   */
  private String getPageInfoText(int currentPage) {
    if(!ReadingProgress.getInstance().isPdf() && !ReadingProgress.getInstance().isDrp()) return "";
    int pageCount = ReadingProgress.getInstance().getTotalPageCount();
    if(pageCount == 0)
    {
      if(ReadingProgress.getInstance().isPdf())
      {
        pageCount = ReaderActivity.getSettings().getCurrentPage();
      }
      else
      {
        DrpReaderEngine reader = ReaderActivity.getSharedReader();
        if(reader != null)
        {
          pageCount = reader.getCurrentPage();
        }
      }
    }
    if(isPdfReader()) {
    	if(ReadingProgress.getInstance().isPdf())
    	{
    		String tagStr = ReaderActivity.getSettings().getNameAt(currentPage-1);
    		return String.format(getContext().getString(StringResources2.pdf_page_info), tagStr,
                currentPage, pageCount);
    	}else if(EpdUtils.isEnabled() && ReadingProgress.getInstance().isDrp())
    	{
    		// On e-ink DRP the shown number is one less than the page. For example, page 5 shows
    		// "4/N", and page 1 shows the cover string.
    		int pageStrInt = currentPage - 1;
    		String pageStr = String.valueOf(pageStrInt);
    		if(pageStrInt == 0)
    		{
    			pageStr = ReaderActivity.fromView(this).getString(StringResources2.cover);
    		}
    		return pageStr + "/" + pageCount;
    	}
    	return currentPage + "/" + pageCount;
    }
    return "";
  }
  
  /**
   * Returns whether the host activity exists and reports a book open; it does not check the
   * format.
   */
  private boolean isPdfReader()
  {
  	ReaderActivity ra = ReaderActivity.fromView(this);
  	if(ra !=null)
  	{
  		return  ra.isBookOpen();
  	}
  	return false;
  }
  
  /**
   * True when the page list numbers start at 0. Callers then subtract 1 from the 1-based page
   * before looking up an index.
   */
  private boolean isPdfReaderOffset()
  {
  	return ReadingProgress.getInstance().getPageNumberAtIndex(0) == 0;
  }
  
  //////////////////////////////////////////////////////////////////////
  ///////////////////  SeekBar Methods    //////////////////////////////
  /////////////////////////////////////////////////////////////////////
  protected void setSeekBarType(boolean isEpub){
  	if(isEpub)
  	{
      Rect bounds = seekBar.getProgressDrawable().getBounds();
      seekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(),DrawableIds.bn_scrubber_progress_rtl_dark,null));
      seekBar.getProgressDrawable().setBounds(bounds);
  	}else
  	{
  		Rect bounds = seekBar.getProgressDrawable().getBounds();
      seekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(),DrawableIds.bn_scrubber_progress_dark,null));
      seekBar.getProgressDrawable().setBounds(bounds);
  	}
  }
  
  /**
   * Acts only on e-ink with a PDF. The change is posted to run later on the UI thread.
   */
  protected void disableSeekBarIfEink()  {
    if (!EpdUtils.isEnabled() || !ReadingProgress.getInstance().isPdf()) return;
    post(new Runnable() {
      @Override
      public void run() {
        disableSeekBar();
      }
    });
  }
  
  protected void enableSeekBarIfEink() {
    if (!EpdUtils.isEnabled() || !ReadingProgress.getInstance().isPdf()) return;
    post(new Runnable() {
      @Override
      public void run() {
        enableSeekBar();
      }
    });
  }
  
  private void disableSeekBar() {
    seekBar.setEnabled(false);
  }
  
  private void enableSeekBar() {
    seekBar.setEnabled(true);
  }
  
  /////////////////////////////////////////////////////////////////////////
  ///////////// Animations    ///////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////
  
  private void setupAnimationListeners() {
    // Fade-out hides the info views when it ends. The pages-left text is left alone while the buy
    // text is visible.
    fadeOutAnimation.setAnimationListener( new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation){
      	if(isEinkPageInfoMode())
      	{
        	if(pagesInfoForPdfView != null)
        	{
        		pagesInfoForPdfView.setVisibility(View.INVISIBLE);
        	}
      	}
      	else
      	{
          pageInfoScrubberView.setVisibility(View.INVISIBLE);
          if (buyTextView.getVisibility() != View.VISIBLE)
          {
            pagesLeftScrubberView.setVisibility(View.INVISIBLE);
          }
      	}
        currentChapterScrubberView.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        chapterInfoLayout.setVisibility(View.INVISIBLE);
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
      @Override
      public void onAnimationStart(Animation animation) {
      }
    });
    
    fadeInAnimation.setAnimationListener( new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation){
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
      @Override
      public void onAnimationStart(Animation animation) {
      	if(isEinkPageInfoMode())
      	{
          if(pagesInfoForPdfView != null)
        	{
            pagesInfoForPdfView.setVisibility(View.VISIBLE);
        	}
      	}
      	else
      	{
          pageInfoScrubberView.setVisibility(View.VISIBLE);
          
          // the pages left text stays hidden while the buy text is shown
          if(buyTextView.getVisibility() != View.VISIBLE)
          {
            pagesLeftScrubberView.setVisibility(View.VISIBLE);
          }
      	}
        currentChapterScrubberView.setVisibility(View.VISIBLE);
        if(!EpdUtils.isEnabled() || !ReadingProgress.getInstance().isDrp())
        {
          backButton.setVisibility(View.VISIBLE);
        }
        chapterInfoLayout.setVisibility(View.VISIBLE);
      }
    });
    
    slideOutAnimation.setAnimationListener( new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation){
        tagLayout.setVisibility(View.INVISIBLE);
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
      @Override
      public void onAnimationStart(Animation animation) {
      }
    });
    
    slideInAnimation.setAnimationListener( new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation){
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
      @Override
      public void onAnimationStart(Animation animation) {
        // Raised above its siblings so the sliding tag draws on top.
        tagLayout.bringToFront();
        tagLayout.setVisibility(View.VISIBLE);

      }
    });
  }

  ///////////////////////////////////////
  /////   Utility Methods  //////////////
  /////////////////////////////////////
  
  private int parsePageNumber(String value)
  {
    int pageNumber = 0;
    try{
      pageNumber = Integer.parseInt(value);
    }catch(Exception e){
      Log.d(TAG, "parseInt(" + value + "): " + e);
    }
  	return pageNumber;
  }
  
  private boolean isEinkPageInfoMode()
  {
  	return EpdUtils.isEnabled() && (ReadingProgress.getInstance().isPdf() || ReadingProgress.getInstance().isDrp());
  }
  
  /**
   * Runs on a worker thread. When the total is 0 or smaller than the requested page, it falls back
   * to the settings' current page. onDone is posted to the main looper.
   */
  private void loadPageCount(int currentPage, Runnable onDone) {
    this.pageCount = ReadingProgress.getInstance().getTotalPageCount();
    if(currentPage > this.pageCount || this.pageCount == 0)
    {
      this.pageCount = ReaderActivity.getSettings().getCurrentPage();
    }
    new Handler(Looper.getMainLooper()).post(onDone);
  }
  
  private void loadPageCountAsync(int currentPage, Runnable onDone) {
    // Starts a new thread for each call; completion comes back through the main-looper post in
    // loadPageCount.
    new Thread(() -> loadPageCount(currentPage, onDone)).start();
  }
  
  /**
   * Computes the text on the calling executor thread and sets it through a view post on the UI
   * thread.
   */
  private void updatePdfPageInfo(int newProgress) {
    final String strPageInfo = getPageInfoText(newProgress);
    if (this.pagesInfoForPdfView != null) {
      this.pagesInfoForPdfView.post(() -> setPdfPageText(strPageInfo));
    }
  }
  
  private void setPdfPageText(String strPageInfo) {
    this.pagesInfoForPdfView.setText(strPageInfo);
    this.pagesInfoForPdfView.setContentDescription(strPageInfo);
  }
  
  /**
   * Builds the PDF content description from the page name, number and total off the UI thread,
   * then applies it with a post.
   */
  private void updatePdfPageDescription(int newProgress) {
    String tagStr = ReaderActivity.getSettings().getNameAt(newProgress - 1);
    int cp = ReadingProgress.getInstance().getTotalPageCount();
    String pageNumber = getContext().getString(StringResources2.pdf_scrubber_page_num_string, tagStr, newProgress, cp);
    this.currentPageView.post(() -> setPageContentDescription(pageNumber));
  }
  
  private void setPageContentDescription(String pageNumber) {
    this.currentPageView.setContentDescription(pageNumber);
  }

  /**
   * DRP books navigate through the listener with the page as given. Other books get message 9 with
   * the CFI and then message 42 with the 0-based index. With no activity, nothing happens.
   */
  private void navigateToPage(String cfiText, int page) {
    if (ReadingProgress.getInstance().isDrp()) {
      if (this.pageChangedListener != null) {
        this.pageChangedListener.onPageChanged(page);
      }
    } else {
      ReaderActivity activity = ReaderActivity.fromView(this);
      if (activity != null) {
        // message 9: go back to the saved location; message 42: show the page at the given index
        activity.sendHandlerMessage(9, 1, 0, cfiText);
        activity.sendHandlerMessage(42, page - 1, 0, null);
      }
    }
  }

  /**
   * Converts 0-based progress to the shown page. RTL DRP counts from the end: with pageCount 100,
   * progress 0 gives 100 and progress 99 gives 1. Otherwise, progress 0 gives 1.
   */
  private int toDisplayPage(int progress) {
    if (ReadingProgress.getInstance().isDrp() && ReadingProgress.getInstance().isRightToLeft()) {
      return pageCount - progress;
    }
    return progress + 1;
  }

  /**
   * Converts a 1-based page to the seek bar index. A DRP page stays as it is
   * while the shared reader exists and its overlay is not visible.
   */
  private int toPageIndex(int page) {
    if (ReadingProgress.getInstance().isDrp()) {
      DrpReaderEngine reader = ReaderActivity.getSharedReader();
      if (reader != null && !reader.isOverlayVisible()) {
        return page;
      }
    }
    // For example, page 1 gives index 0.
    return page - 1;
  }

  /**
   * Runs on the main thread after the count loads. Progress can range from 0 to pageCount - 1. It
   * resets the back history, then converts the page with toPageIndex inside updateScrubberForPage.
   */
  private void applyScrubberProgress(int progress) {
    Log.d(TAG, "initScrubber mPageCount = " + pageCount);
    seekBar.setMax(pageCount - 1);
    seekBar.setProgress(progress);
    updateTagLayoutMargin();
    backStack.clear();
    pageNumberStack.clear();
    pendingBackLabel = null;
    if(!isEinkPageInfoMode())
    {
      setProgressInfoText(progress);
    }
    updateScrubberForPage(progress);
  }

  private void updateTagLayoutMargin() {
    // Measuring with unspecified specs gives the chapter info's natural height. A height of 48
    // sets bottomMargin to -48, pulling the tag layout down by that much.
    this.measure(0, 0);
    int chapterInfoHeight = chapterInfoLayout.getMeasuredHeight();
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tagLayout.getLayoutParams();
    if (DebugFlags.enabled) Log.d(TAG, "updateTag: chapterInfoHeight = " + chapterInfoHeight);
    lp.bottomMargin = -chapterInfoHeight;
    tagLayout.setLayoutParams(lp);
  }

  private void setProgressInfoText(int currentPage) {
    // A page past the known total reloads the count on a background thread, then retries once on
    // the main thread if the page now fits.
    if (currentPage > pageCount) {
      Log.d(TAG, "currentPage > mPageCount, adjusting");
      loadPageCountAsync(currentPage, () -> updateProgressText(currentPage));
      return;
    }
    // Integer percentage. For example, page 37 of 250 gives 3700 / 250 = 14. A count of 0 gives 0.
    int percentage = pageCount != 0 ? currentPage * 100 / pageCount : 0;
    Log.d(TAG, "currentPage = " + currentPage + ", mPageCount = " + pageCount);
    pageInfoScrubberView.setText(
        String.format(getContext().getString(StringResources2.epub_book_of), currentPage, pageCount, percentage));
  }

  private void updateProgressText(int currentPage) {
    // The guard stops a second background reload if the count still does not cover the page.
    if (currentPage <= pageCount) {
      setProgressInfoText(currentPage);
    }
  }

  //////////////////////////////////////////////////////
  //////////   Public Methods    //////////////////////
  ////////////////////////////////////////////////////

  public void clearScrubber(){
    Log.d(TAG, "deInitScrubber");
    chapterNames.clear();
    pageCount = 0;
    this.backStack.clear();
    this.backButton.setVisibility(View.INVISIBLE);
    this.pageNumberStack.clear();
    pendingBackLabel = null;
  }

  public void initScrubber(List<String> listTemp, int currentPage) {
    Log.d(TAG, "initScrubber: chapterNames.size() = " + listTemp.size() + ", mChapterNames.size() = " + (chapterNames != null ? chapterNames.size() : -1));
    // Skips reloading when a count exists and the chapter list has the same number of entries as
    // before.
    if (pageCount > 0 && chapterNames.size() > 0 && chapterNames.size() == listTemp.size()) {
      return;
    }
    chapterNames = listTemp;
    final int page = currentPage;
    // The chapter list is replaced at once, but the bar is set only after the count loads.
    loadPageCountAsync(page, () -> initScrubberAt(page));
  }

  private void initScrubberAt(int page) {
    applyScrubberProgress(page);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Shows progress + 1 before any page event arrives.
    currentPageView.setText(String.valueOf(seekBar.getProgress() + 1));
    if(!isEinkPageInfoMode())
    {
      setProgressInfoText(seekBar != null ? seekBar.getProgress() + 1 : 0);
    }
  }

  @Override
  public void onPageEvent(String cfi, int page ){
  	// A null or empty CFI records nothing. Otherwise a CFI and a label are pushed together,
  	// keeping the stacks the same size.
  	if(!TextUtils.isEmpty(cfi))
  	{
  		backStack.push(new String(cfi));
  		String pageStr;
  		if(ReadingProgress.getInstance().isPdf())
  		{
  			// For PDFs the label is the name at index -1, or the name at the current progress if
  			// that is null.
  			pageStr = ReaderActivity.getSettings().getNameAt(-1);
  			if(pageStr == null)
  			{
  				int progress = seekBar.getProgress();
  				pageStr =ReaderActivity.getSettings().getNameAt(progress);
  			}
  			pendingBackLabel = String.format(getContext().getString(StringResources2.go_back_to_page_lable), pageStr);
  		}
  		else if(page != -1)
  		{
  			// For example, page 41 is stored and labelled as "42".
  			pageStr = Integer.toString(page + 1);
  			pendingBackLabel = String.format(getContext().getString(StringResources2.go_back_to_page_lable), pageStr);
  		}
  		else
  		{
  			// The stored label is progress + 1, while the shown label uses toDisplayPage, so they
  			// differ for RTL DRP.
  			pageStr = Integer.toString(seekBar.getProgress() + 1);
  			int displayPage = toDisplayPage(seekBar.getProgress());
  			pendingBackLabel = String.format(getContext().getString(StringResources2.go_back_to_page_lable),
  					displayPage);
  		}
  		pageNumberStack.push(new String(pageStr));
  	}
  }

  protected void updateScrubberForPage(int page) {
    int adjustedPage = toPageIndex(page);
    updateScrubber(adjustedPage);
  }

  protected void onScrubberUpdated() { }

  /**
   * Shows the waiting label once and clears it, so a later call does nothing until a new label is
   * set.
   */
  private void flushPendingBackLabel() {
    if (pendingBackLabel != null) {
      backButton.setText(pendingBackLabel);
      backButton.setContentDescription(pendingBackLabel);
      backButton.setVisibility(View.VISIBLE);
      pendingBackLabel = null;
    }
  }

  /**
   * Takes a 0-based progress value and updates every label for it. On e-ink DRP the pending back
   * label stays unflushed.
   */
  private void updateScrubber(int newProgress) {
    int displayPage = toDisplayPage(newProgress);
    String strPageNum = getContext().getString(StringResources2.page_num_prefix) + displayPage;
    if(!EpdUtils.isEnabled() || !ReadingProgress.getInstance().isDrp())
    {
      flushPendingBackLabel();
    }
  
    // setProgress triggers onProgressChanged, which calls back here with the same value. This
    // check then stops a further set.
    if(seekBar.getProgress() != newProgress) {
      seekBar.setProgress(newProgress);
    }
    seekBar.setContentDescription(strPageNum);
  
    if(ReadingProgress.getInstance().isPdf()){
      // PDF descriptions read page names, so they are built on the executor and posted back.
      executor.execute(() -> updatePdfPageDescription(displayPage));
      
    }
    else{
      String pageNumber = getPageNumberText(displayPage);
	    currentPageView.setContentDescription(pageNumber);
    }
    currentPageView.setText(strPageNum);
  
    if (isEinkPageInfoMode()) {
      executor.execute(() -> updatePdfPageInfo(displayPage));
    } else {
      setProgressInfoText(displayPage);
    }
    String pagesLeft;
    String curChapterName;
    // With no chapters, only the page labels above are updated.
    if(chapterNames.size() == 0) {
      return;
    }
  
    try{
      curChapterName = getChapterNameForPage(displayPage);
      // A blank chapter name clears every chapter and pages-left label.
      if (curChapterName == null || TextUtils.isEmpty(curChapterName.trim())) {
        if(DebugFlags.enabled) Log.d(TAG, "updateScrubber: Chapter name is null");
        currentChapterView.setText("");
        currentChapterScrubberView.setText("");
        currentChapterScrubberView.setContentDescription("");
        if(!isEinkPageInfoMode())
        {
          pagesLeftScrubberView.setText("");
        }
        pagesLeftInChapterView.setText("");
        return;
      }
  
      // Must follow getChapterNameForPage, which sets the count this reads.
      pagesLeft = getPageLeftString();
      curChapterName = curChapterName.trim();
  
      currentChapterView.setText(curChapterName);
      currentChapterScrubberView.setText(curChapterName);
      currentChapterScrubberView.setContentDescription(curChapterName);
      // On e-ink DRP the scrubber's chapter title is blanked while the other chapter view keeps
      // it.
      if(EpdUtils.isEnabled() && ReadingProgress.getInstance().isDrp())
      {
        currentChapterScrubberView.setText("");
        currentChapterScrubberView.setContentDescription("");
      }
      pagesLeftInChapterView.setText(pagesLeft);
      if(!isEinkPageInfoMode())
      {
        pagesLeftScrubberView.setText(pagesLeft);
        pagesLeftScrubberView.setContentDescription(pagesLeft);
      }
    } catch(Exception e){
      // Any failure is logged, and labels set before it stay as they are.
      if(DebugFlags.enabled){
        Log.d(TAG, "updateScrubber", e);
      }else{
        Log.w(TAG, "updateScrubber: " + e.getMessage());
      }
    }
  }

  /**
   * Drains backStack, so the back history is empty afterwards. Pushes A, B, C pop as C, B, A and
   * reverse to A, B, C, so pushing in list order rebuilds the same stack.
   */
  public ArrayList<String> getHistory(){
    ArrayList<String> localhistory = new ArrayList<String>();
    while( !backStack.isEmpty() ){
      localhistory.add((String) backStack.pop());
    }
    Collections.reverse(localhistory);
    return localhistory;
  }

  public ArrayList<String> getPageNumberHistory(){
    ArrayList<String> localhistory = new ArrayList<String>();
    while( !pageNumberStack.isEmpty() ){
      localhistory.add((String) pageNumberStack.pop());
    }
    Collections.reverse(localhistory);
    return localhistory;
  }
  
  public void restoreHistory() {
    // Restores only when both staged lists are non-empty. Pairs are pushed by index up to
    // historyList's size, so the label list must be at least as long.
    if (historyList == null || historyList.isEmpty()) return;
    if (pageNumberHistoryList == null || pageNumberHistoryList.isEmpty()) return;
    for (int i = 0; i <= historyList.size() - 1; i++){
      backStack.push((String) historyList.get(i));
      pageNumberStack.push((String) pageNumberHistoryList.get(i));
    }
    pendingBackLabel = String.format(getContext().getString(StringResources2.go_back_to_page_lable), pageNumberStack.peek());
    historyList.clear();
    pageNumberHistoryList.clear();
    // The flush is posted so it runs on the UI thread after this call, except on e-ink DRP.
    if(!EpdUtils.isEnabled() || !ReadingProgress.getInstance().isDrp())
    {
      post(() -> flushPendingBackLabel());
    }
  }

  public void setHistory(ArrayList<String> history){
    // Appends to any staged entries rather than replacing them.
    if(this.historyList == null){
      this.historyList = new ArrayList<String>();
    }
    for (int i = 0; i <= history.size() - 1; i++){
      historyList.add((String) history.get(i));
    }
  }
  
  public void setPageNumberHistory(ArrayList<String> history){
    if(this.pageNumberHistoryList == null){
      this.pageNumberHistoryList = new ArrayList<String>();
    }
    for (int i = 0; i <= history.size() - 1; i++){
      pageNumberHistoryList.add((String) history.get(i));
    }
  }
  
  protected  void setBuyButtonVisibility (boolean shouldShow){

    // Showing buy text hides the pages-left text, or the PDF/e-ink text in that mode. Hiding it
    // reverses this.
    if (shouldShow){
      //Show the buy text and hide the pages left text
      if(isEinkPageInfoMode())
      {
      	if(pagesInfoForPdfView != null)
      	{
      		pagesInfoForPdfView.setVisibility(View.GONE);
      	}
      }
      else
      {
      	pagesLeftScrubberView.setVisibility(View.GONE);
      }
      buyTextView.setVisibility(View.VISIBLE);
      buyTextView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view)
        {
          final String eanSelValue;
          // Deferred books pass the media type to the product details launch; others pass the EAN.
          if (ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.DEFERRED_BOOK){
            eanSelValue =  ReadingProgress.getInstance().getMediaType();
          }else{
            eanSelValue =  ReadingProgress.getInstance().getEan();
          }
          if(DebugFlags.enabled) Log.d(TAG, "onClick: launchDetailsActivity: " + eanSelValue);
          LaunchUtils.openProductDetails(getContext(), eanSelValue, (String) null);
        }
      });
    }else{
      //Hide the buy text and show the pages left text
      if(isEinkPageInfoMode())
      {
      	if(pagesInfoForPdfView != null)
      	{
          pagesInfoForPdfView.setVisibility(View.VISIBLE);
      	}
      }
      else
      {
      	pagesLeftScrubberView.setVisibility(View.VISIBLE);
      }
      buyTextView.setVisibility(View.GONE);
    }
  }

  protected void setOnPageChangedListener(PageChangedListener pageChangedListener) {
    this.pageChangedListener = pageChangedListener;
  }

  /**
   * The drag paths pass a 1-based page; navigateToPage passes the stored page label's number.
   */
  public interface PageChangedListener {
    public void onPageChanged(int newPage);
  }

  /**
   * Sets the bar max to size - 1 and drops the back history. pendingBackLabel is left as it is.
   */
  public void setScrubberMax(int size){
    // Set directly on the calling thread, unlike loadPageCount.
    this.pageCount = size;
    Log.d(TAG, "setScrubberMax mPageCount = " + pageCount);
    this.seekBar.setMax(size - 1);
    this.backStack.clear();
    this.pageNumberStack.clear();
  }

}
