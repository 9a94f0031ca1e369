package com.lorvoro.lib.epdcommon.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Locale;

import debug.DebugConfig;
import app.display.Ids;
import app.display.LayoutRes2;
import app.display.Strings;

/**
 * Paging footer with previous and next buttons and a "current of total" label. A short press steps
 * one page; holding a button or page key starts repeated stepping in fast flip mode until release
 * or a page limit.
 */
public class EpdListFooterView extends FrameLayout {
    private static final String TAG = "EpdListFooterView";
    private int mCurrentPage;
    private boolean mIgnorePageCounting;
    private View mNextButton;
    private TextView mPageNumber;
    private View mPreviousButton;
    private int mTotalPages;
    private LinearLayout mFooterViewRoot;

    private ButtonMode mButtonMode;

    /**
     * A hold must last 500 ms before fast flip starts, then it steps every 175 ms. For example, a
     * 1000 ms hold steps at 500, 675 and 850 ms.
     */
    private final int INITIAL_PRESS_THRESHOLD = 500;
    private final int SECOND_PRESS_THRESHOLD = 175;
    /**
     * Only a weak reference is kept, so the caller must hold its own strong reference or
     * notifications silently stop. It starts as a reference to null so get() can be called without
     * a null check.
     */
    private WeakReference<Listener> mWeakListener;
    private EpdPageInterface mPageInterface = null;

    /**
     * Simple listener to notify the caller that the view state has changed.
     */
    public static class Listener {
        public void onPageCountChanged(int pageCount) {
        }

        public void onPageNumberChanged(int newPageNumber) {
        }
    }

    public enum ButtonMode {
        NONE, DISABLE, INVISIBLE
    }

    private boolean mIsPressPrevious = false;
    private boolean mIsInPressPreviousMode = false;

    private boolean mIsPressNext = false;
    private boolean mIsInPressNextMode = false;

    private final int MSG_PRESS_NEXT = 1;
    private final int MSG_PRESS_PREVIOUS = 2;
    private final int MSG_PRESS_CANCELED = 3;
    private Handler mHandler;

    /**
     * Constructor
     *
     * @param context The context to use.
     */
    public EpdListFooterView(Context context) {
        super(context);
        mWeakListener = new WeakReference<Listener>(null);
        mCurrentPage = 1;
        mTotalPages = 1;
        mButtonMode = ButtonMode.NONE;

        init(null);
    }

    /**
     * Constructor
     *
     * @param context The context to use.
     * @param attrs   The attribute set to use
     */
    public EpdListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWeakListener = new WeakReference<Listener>(null);
        mCurrentPage = 1;
        mTotalPages = 1;
        mButtonMode = ButtonMode.NONE;
        AttributeSet attrSet = attrs;
        init(attrSet);
    }

    public EpdListFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWeakListener = new WeakReference<Listener>(null);
        mCurrentPage = 1;
        mTotalPages = 1;
        mButtonMode = ButtonMode.NONE;
        AttributeSet attrSet = attrs;
        init(attrSet);
    }

    /**
     * Decrease the page number by one.
     */
    private void decreasePageNumber() {
        if (!mIgnorePageCounting) {
            if (mCurrentPage > 1) {
                setPageNumberInternal(mCurrentPage - 1);
            }
        }
    }

    /**
     * Increase the page number by one.
     */
    private void increasePageNumber() {
        if (!mIgnorePageCounting) {
            if (mCurrentPage < mTotalPages) {
                setPageNumberInternal(mCurrentPage + 1);
            }
        }
    }

    private void init(AttributeSet attrs) {
        final Context context = getContext();
        // This Handler binds to the looper of the constructing thread, so the view must be built
        // on a thread with a looper, normally the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PRESS_NEXT:
                        if (DebugConfig.DEBUG) {
                            Log.d(TAG, "MSG_PRESS_NEXT: mIsPressNext=" + mIsPressNext);
                        }
                        // The press flag is checked again because a release or reaching a page
                        // limit clears it. A message already dispatched must then stop the repeat
                        // instead of flipping once more.
                        if (mIsPressNext) {
                            if (!mIsInPressNextMode) {
                                mIsInPressNextMode = true;
                                if (mPageInterface != null) {
                                    mPageInterface.enterObsaTorMode();
                                }
                            }
                            onClickNextAction();
                            // Key repeat or an earlier down event may already have queued a
                            // message. The check keeps only one repeat chain running per
                            // direction.
                            if (!hasMessages(MSG_PRESS_NEXT)) {
                                mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(MSG_PRESS_NEXT),
                                        SECOND_PRESS_THRESHOLD);
                            }
                        }
                        break;
                    case MSG_PRESS_PREVIOUS:
                        if (DebugConfig.DEBUG) {
                            Log.d(TAG, "MSG_PRESS_PREVIOUS: mIsPressPrevious=" + mIsPressPrevious);
                        }
                        if (mIsPressPrevious) {
                            if (!mIsInPressPreviousMode) {
                                mIsInPressPreviousMode = true;
                                if (mPageInterface != null) {
                                    mPageInterface.enterObsaTorMode();
                                }
                            }
                            onClickPreviousAction();
                            if (!hasMessages(MSG_PRESS_PREVIOUS)) {
                                mHandler.sendMessageDelayed(
                                        mHandler.obtainMessage(MSG_PRESS_PREVIOUS),
                                        SECOND_PRESS_THRESHOLD);
                            }
                        }

                        break;
                    // Both directions share this message. It is sent on release, or from
                    // updateButtons when a limit stops an active fast flip.
                    case MSG_PRESS_CANCELED:
                        if (DebugConfig.DEBUG) {
                            Log.d(TAG, "MSG_PRESS_CANCELED: mIsPressPrevious=" + mIsPressPrevious
                                    + ", mIsPressNext = " + mIsPressNext);
                        }
                        if (mPageInterface != null) {
                            mPageInterface.leaveObsaTorMode();
                        }
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };
        // Prepare the view
        LayoutInflater.from(context).inflate(getFooterLayout(), this, true);
        mPreviousButton = findViewById(Ids.previousPages);
        mPageNumber = (TextView)findViewById(Ids.pageNumbers);
        mNextButton = findViewById(Ids.nextPages);
        mFooterViewRoot = (LinearLayout)findViewById(Ids.footer_root);
        
        if (mFooterViewRoot != null) {
        	// Setting even a null listener makes the root clickable, so touches on the footer's
        	// empty area are consumed there and do not reach views behind it.
        	mFooterViewRoot.setOnClickListener(null);
        }
        // Set up the listener for the next button
        getNextButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNextAction();
            }
        });
        // The touch listener only tracks hold state and drives the repeat timer. It returns false,
        // so the view still handles the touch and fires its click listener on a tap.
        getNextButton().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsPressNext = true;
                        if (!mHandler.hasMessages(MSG_PRESS_NEXT)) {
                            mHandler.sendMessageDelayed(
                                    mHandler.obtainMessage(MSG_PRESS_NEXT),
                                    INITIAL_PRESS_THRESHOLD);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mIsPressNext = false;
                        // The cancel message is sent only if fast flip actually started, so a tap
                        // never calls leaveObsaTorMode.
                        if (mIsInPressNextMode) {
                            mIsInPressNextMode = false;
                            // The view sees a cancel, so a hold that flipped pages fires no click.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            mHandler.sendMessage(mHandler
                                    .obtainMessage(MSG_PRESS_CANCELED));
                        }
                        mHandler.removeMessages(MSG_PRESS_NEXT);
                        break;
                }
                return false;
            }
        });
        // Set up the listener for the previous button
        getPreviousButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPreviousAction();
            }
        });
        getPreviousButton().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsPressPrevious = true;
                        if (!mHandler.hasMessages(MSG_PRESS_PREVIOUS)) {
                            mHandler.sendMessageDelayed(
                                    mHandler.obtainMessage(MSG_PRESS_PREVIOUS),
                                    INITIAL_PRESS_THRESHOLD);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mIsPressPrevious = false;
                        if (mIsInPressPreviousMode) {
                            mIsInPressPreviousMode = false;
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            mHandler.sendMessage(mHandler
                                    .obtainMessage(MSG_PRESS_CANCELED));
                        }
                        mHandler.removeMessages(MSG_PRESS_PREVIOUS);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The layout to inflate. It must contain the item ids previousPages,
     * pageNumbers and nextPages.
     * 
     * @return The layout resource id.
     */
    protected int getFooterLayout() {
        // Subclasses may override this, but it runs from init during construction, before a
        // subclass's own fields are initialized. footer_root is optional; the other three ids are
        // not checked for null.
        return LayoutRes2.page_footer;
    }

    /**
     * @return View
     */
    public View getNextButton() {
        return mNextButton;
    }

    /**
     * @return int
     */
    public int getPageNumber() {
        return mCurrentPage;
    }

    /**
     * @return The view that serves as the previous button
     */
    public View getPreviousButton() {
        return mPreviousButton;
    }

    /**
     * @return The total number of pages
     */
    public int getTotalPages() {
        return mTotalPages;
    }

    /**
     * Perform the appropriate action when the next button is pressed
     */
    public void onClickNextAction() {
        // Make sure we can go forward
        if (!mIgnorePageCounting && (mCurrentPage == mTotalPages)) {
            // With page counting ignored there is no upper limit, and the page interface is asked
            // to move anyway.
            return;
        }
        // Update the display
        if (mPageInterface != null) {
            mPageInterface.goNextPage();
        }
        // The page interface moves first; the page number and listener follow. When counting is
        // ignored, the number stays the same and only the interface moves.
        increasePageNumber();
        updateButtons();
    }

    /**
     * Perform the appropriate action when the previous button is pressed
     */
    public void onClickPreviousAction() {
        // Make sure we can go back
        if (!mIgnorePageCounting && (mCurrentPage == 1)) {
            return;
        }
        // Update the display
        if (mPageInterface != null) {
            mPageInterface.goPreviousPage();
        }
        decreasePageNumber();
        updateButtons();
    }

    private int mNextKeyDownCount = 0;
    private int mPrevKeyDownCount = 0;

    /**
     * Dispatch key events
     *
     * @param event the key event
     */
    public void onNextPageKeyEvent(KeyEvent event) {
        // Holding a key delivers repeated ACTION_DOWN events. The counter tells a single press
        // from a held key, so a single step happens on release rather than on press.
        int action = event.getAction();
        switch (action) {
            case KeyEvent.ACTION_DOWN:
                // The following updates the page number if we can go forward
                if (!mNextButton.isEnabled()) {
                    return;
                }
                mIsPressNext = true;
                mNextKeyDownCount++;
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "onPreviousPageKeyEvent: ACTION_DOWN, mNextKeyDownCount=" + mNextKeyDownCount);
                }
                if (!mHandler.hasMessages(MSG_PRESS_NEXT)) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_PRESS_NEXT),
                            INITIAL_PRESS_THRESHOLD);
                }
                break;
            case KeyEvent.ACTION_UP:
                mIsPressNext = false;
                if (DebugConfig.DEBUG)
                    Log.d(TAG, "onPreviousPageKeyEvent: ACTION_UP, mIsInPressNextMode=" + mIsInPressNextMode
                            + ", mNextKeyDownCount=" + mNextKeyDownCount);
                if (mIsInPressNextMode) {
                    mIsInPressNextMode = false;
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_PRESS_CANCELED));
                } else {
                    // One page is stepped only when exactly one down event was seen and fast flip
                    // never started. A held key already stepped through the handler, and stepping
                    // again on release would add a page.
                    if (mNextKeyDownCount == 1) {
                        // Perform the appropriate action when the next button
                        // is pressed
                        this.onClickNextAction();
                    }
                }
                // The count is reset and any pending repeat is dropped, so the next press starts a
                // fresh 500 ms wait. Control falls through into default, which does nothing.
                mNextKeyDownCount = 0;
                mHandler.removeMessages(MSG_PRESS_NEXT);
            default:
                break;
        }
    }

    /**
     * Dispatch key events
     *
     * @param event the key event
     */
    public void onPreviousPageKeyEvent(KeyEvent event) {
        int action = event.getAction();
        switch (action) {
            case KeyEvent.ACTION_DOWN:
                // The following updates the page number if we can go backward
                if (!mPreviousButton.isEnabled()) {
                    return;
                }
                mIsPressPrevious = true;
                mPrevKeyDownCount++;
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "onPreviousPageKeyEvent: ACTION_DOWN, mPrevKeyDownCount=" + mPrevKeyDownCount);
                }
                if (!mHandler.hasMessages(MSG_PRESS_PREVIOUS)) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_PRESS_PREVIOUS),
                            INITIAL_PRESS_THRESHOLD);
                }
                break;
            case KeyEvent.ACTION_UP:
                mIsPressPrevious = false;
                if (DebugConfig.DEBUG) {
                    Log.d(TAG, "onPreviousPageKeyEvent: ACTION_UP, mIsInPressPreviousMode="
                            + mIsInPressPreviousMode + ", mPrevKeyDownCount=" + mPrevKeyDownCount);
                }
                if (mIsInPressPreviousMode) {
                    mIsInPressPreviousMode = false;
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_PRESS_CANCELED));
                } else {
                    if (mPrevKeyDownCount == 1) {
                        this.onClickPreviousAction();
                    }
                }
                mPrevKeyDownCount = 0;
                mHandler.removeMessages(MSG_PRESS_PREVIOUS);
            default:
                break;
        }
    }

    public void setButtonMode(ButtonMode mode) {
        mButtonMode = mode;
    }

    public void setButtonsVisibility(int visibility) {
        mPreviousButton.setVisibility(visibility);
        mNextButton.setVisibility(visibility);
    }

    /**
     * Set whether or not the page counting logic should be used. A value of
     * true will ignore page counting.
     * 
     * @param ignore True to ignore page counting.
     */
    public void setIgnorePageCounting(boolean ignore) {
        mIgnorePageCounting = ignore;
    }

    /**
     * Set the listener to be notified of view state changes.
     * 
     * @param listener The listener to use.
     */
    public void setListener(Listener listener) {
        // Passing null is allowed; get() then returns null and notifications are skipped.
        mWeakListener = new WeakReference<Listener>(listener);
    }

    /**
     * Set an object that will be notified when the current page changes.
     * 
     * @param pageInterface The caller will be notified of paging events.
     */
    public void setPageInterface(EpdPageInterface pageInterface) {
        mPageInterface = pageInterface;
    }

    /**
     * Set the current page number.
     * 
     * @param pageNumber The page number to use.
     */
    public void setPageNumber(int pageNumber) {
        // Neither value is clamped here. The internal setter updates the label, buttons and
        // listener. Only this public path tells the page interface, because step actions have
        // already moved it through goNextPage or goPreviousPage.
        setPageNumberInternal(pageNumber);
        if (mPageInterface != null) {
            mPageInterface.setCurrentPage(pageNumber);
        }
    }

    /**
     * Set the total pages.
     * 
     * @param totalPages How many total pages there will be.
     */
    public void setTotalPages(int totalPages) {
        setTotalPagesInternal(totalPages);
    }

    /**
     * Convenience method to cast an object to a <code>View</code>.
     * 
     * @return The object cast as a <code>View</code>.
     */
    public View toView() {
        return this;
    }

    /**
     * Set the page number and notify the listener.
     * 
     * @param newPageNumber The new page number.
     */
    private void setPageNumberInternal(int newPageNumber) {
        // Update our page number
        mCurrentPage = newPageNumber;
        // Update the display
        updatePageString();
        updateButtons();
        // Notify the listener
        Listener listener = mWeakListener.get();
        if (listener != null) {
            listener.onPageNumberChanged(newPageNumber);
        }
    }

    /**
     * Set the total number of pages. It also notifies listener.
     * 
     * @param totalPages The total number of pages.
     */
    private void setTotalPagesInternal(int totalPages) {
        // Update our total pages number
        mTotalPages = totalPages;
        // Update the display
        updatePageString(); // change the string
        updateButtons();
        // Notify the listener
        Listener listener = mWeakListener.get();
        if (listener != null) {
            listener.onPageCountChanged(totalPages);
        }
    }

    /**
     * Control the enabling/disabling of the buttons
     */
    private void updateButtons() {
        // Next button
        if (!mIgnorePageCounting && mCurrentPage == mTotalPages) {
            // On reaching the last page during fast flip, the press flags are cleared and cancel
            // is sent. The next queued repeat then finds mIsPressNext false and stops the chain.
            mNextButton.setEnabled(false);
            if (mIsInPressNextMode) {
                mIsPressNext = false;
                mIsInPressNextMode = false;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_PRESS_CANCELED));
            }
        } else {
            mNextButton.setEnabled(true);
        }

        // Previous button
        if (mIgnorePageCounting || mCurrentPage != 1 && mCurrentPage != 0) {
            // && binds tighter than ||, so previous is enabled unless counting is enforced and the
            // page is 1 or 0. Page 0 counts as the first page here.
            mPreviousButton.setEnabled(true);
        } else {
            mPreviousButton.setEnabled(false);
            if (mIsInPressPreviousMode) {
                mIsPressPrevious = false;
                mIsInPressPreviousMode = false;
                mHandler.sendMessage(mHandler.obtainMessage(MSG_PRESS_CANCELED));
            }
        }

        mNextButton.invalidate();
        mPreviousButton.invalidate();
    }

    /**
     * Update the display with the new page numbers
     */
    private void updatePageString() {
        // Format the string with the numbers
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        // Both numbers are formatted for the default locale before they fill the resource's two
        // arguments, current page first. For example, page 3 of 1200 becomes "3" and "1,200" in an
        // English locale.
        String pageString = getResources().getString(Strings.page_numbers, format.format(mCurrentPage),
                format.format(mTotalPages));
        // Update the display
        mPageNumber.setText(pageString);
        mPageNumber.invalidate();
    }
}
