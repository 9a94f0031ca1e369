/*
 * A popup window that shows its content inside a framed bubble with an arrow pointing at an anchor
 * rectangle, or centered with no arrow. The constructor inflates the root layout, picks arrow and
 * background drawables from the Type by orientation, and records the background's padding. Content
 * must be set with setContent, setContentList or a setContentView overload before showing, because
 * only those make the root layout the window's content. show then either measures the root in
 * computePosition, chooses a side of the anchor and aligns the arrow, or centers the window. The
 * static helpers chain create, set content and show in one call.
 */
package com.lorvoro.lib.epdcommon.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;

import java.lang.reflect.Method;

import app.display.Dimens;
import app.display.EpdResources;
import app.display.Ids;
import res.Layouts;
import res.Styles;

public class EpdPopOver extends PopupWindow {

	private final String TAG = EpdPopOver.class.getSimpleName();

    private final WindowManager mWindowManager;
	private final EpdPopOverLayout mRootView;
	private final ViewGroup mContentView;
	private final Context mContext;

	/**
	 * Anchor set by show and read by computePosition; null when shown centered.
	 */
	private Rect mAnchorRect;
	private final ImageView mArrowUpOrLeftView;
	private final ImageView mArrowDownOrRightView;
	private final Type mType;
    /**
     * Whether the arrow should be shown or not. If false, arrow is not displayed, and popover is centered on the screen.
     */
    protected boolean mShowArrow = true;

    // Padding of the actual background (after setBackgroundDrawable)
    private final Rect mBgPadding = new Rect();

	protected EpdPopOver (Context context, int orientation, Type type) {
		super(context);

		mType = type; 
		mContext = context;	
		
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = (EpdPopOverLayout) inflater.inflate(Layouts.epd_popover, null);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(layoutParams);
        mRootView.setOrientation(orientation);

        int arrowId;
        // A vertical popover sits above or below the anchor and uses up/down arrows; a horizontal
        // one sits left or right and uses left/right arrows.
        boolean verticalPopover = (orientation == EpdPopOverLayout.VERTICAL);

        arrowId = Ids.popover_arrow_up_or_left;
        mArrowUpOrLeftView = (ImageView) mRootView.findViewById(arrowId);
        mArrowUpOrLeftView.setImageResource((verticalPopover ? mType.arrowUpResId : mType.arrowLeftResId));

        arrowId = Ids.popover_arrow_down_or_right;
        mArrowDownOrRightView = (ImageView) mRootView.findViewById(arrowId);
        mArrowDownOrRightView.setImageResource((verticalPopover ? mType.arrowDownResId : mType.arrowRightResId));

        View mainFrame = mRootView.findViewById(Ids.popover_main_frame);
        Drawable d = mContext.getResources().getDrawable(mType.bgResId);
        // Save the padding for future reference
        d.getPadding(mBgPadding);
        // mBgPadding is read later by positionArrow to pull the arrow over the frame's padding.
        mainFrame.setBackgroundDrawable(d);

        mContentView = (ViewGroup) mRootView.findViewById(Ids.popover_content_frame);

        setWindowCharacteristics();
	}
	
	/**
	 * Returns the popover's top-left {x, y} in display coordinates and, as a side effect,
	 * positions the arrow; requires mAnchorRect to be non-null.
	 */
	private int[] computePosition() {
		Rect anchorRect = mAnchorRect;
		
		Point windowSize = new Point();
        Display display = mWindowManager.getDefaultDisplay();
        display.getSize(windowSize);
		int windowWidth = windowSize.x;
		int windowHeight = windowSize.y;  

		// Measure with at most the window size, as content is wrapped
		mRootView.measure(
				View.MeasureSpec.makeMeasureSpec(windowWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(windowHeight, View.MeasureSpec.AT_MOST));
		int myWidth = mRootView.getMeasuredWidth();
		int myHeight = mRootView.getMeasuredHeight();


		int orientation = mRootView.getOrientation();
		
		boolean arrowIsUpOrLeft;
		int xPos, yPos, arrowPos;

        if (orientation == EpdPopOverLayout.VERTICAL) {
            // Horizontal centering
            Resources res = mContext.getResources();
            int piePaddingSmall = res.getDimensionPixelOffset(Dimens.popover_min_distance_from_edge);
            // Centers on the anchor but clamps to a minimum edge distance, e.g. window 600, width
            // 200, anchor centerX 50, edge 10: max(10, min(-50, 390)) = 10.
            xPos = Math.max(piePaddingSmall,
                    Math.min((anchorRect.centerX() - myWidth / 2), windowWidth - myWidth - piePaddingSmall));

            // Vertical placement. Try to place above, if it stays on screen. Else place below.
            yPos = anchorRect.top - myHeight;
            arrowIsUpOrLeft = true;
            // Falls back to below the anchor when above would go off the top; the bottom edge is
            // not checked.
            if (yPos < 0) {
                arrowIsUpOrLeft = false;
                yPos = anchorRect.bottom;
            }
            // Arrow position is relative to the popover's left edge; in the example above, 50 - 10
            // = 40.
            arrowPos = anchorRect.centerX() - xPos;

        } else {
            // orientation == HORIZONTAL	            
            // Vertical centering
        	yPos = Math.max(0, Math.min(anchorRect.centerY() - myHeight / 2, windowHeight - myHeight));

        	// Horizontal placement. Try to place to the left, if it stays on screen. Else place to the right.
        	xPos = anchorRect.left - myWidth;
        	arrowIsUpOrLeft = true;
            if (xPos < 0) {
            	arrowIsUpOrLeft = false;
            	xPos = anchorRect.right;
            }
            arrowPos = anchorRect.centerY() - yPos;
        }

        // Must follow the measure call, since positionArrow reads the measured sizes of the root
        // and the arrow.
        positionArrow(arrowIsUpOrLeft, arrowPos);

        return new int[] {xPos,yPos};
	}

    /**
     * Creates a vertical pop-over without an arrow
     * 
     */
    public static EpdPopOver createArrowlessPopOver (Context context, Type type) {
        // setShowArrow(false) makes show center the window instead of computing a position.
        EpdPopOver p = new EpdPopOver(context, EpdPopOverLayout.VERTICAL, type);
        p.setShowArrow(false);
        return p;
    }
    /**
     * Creates a horizontal pop-over
     * 
     */
    public static EpdPopOver createHorizontalPopOver (Context context, Type type) {
        return new EpdPopOver(context, EpdPopOverLayout.HORIZONTAL, type);
    }
    /**
     * Creates a vertical pop-over
     * 
     */
    public static EpdPopOver createVerticalPopOver (Context context, Type type) {
        return new EpdPopOver(context, EpdPopOverLayout.VERTICAL, type);
    }
    
	@Override
	public View getContentView() {
		// Returns the inner content frame, not the root view that is actually installed as the
		// window content.
		return mContentView;
	}

	/**
	 * Builds one styled text: the title in the title text appearance, a newline only when both
	 * parts exist, then the message, e.g. "A" and "B" give "A\nB" with the span over index 0 to 1.
	 * Either part may be null or empty.
	 */
	public void setContent (CharSequence title, CharSequence message) {
		TextView textView = (TextView) View.inflate(mContext, Layouts.popover_textview, null);
		
		textView.getPaint().clearShadowLayer();

	    SpannableStringBuilder spannable = new SpannableStringBuilder();

	    if (!TextUtils.isEmpty(title)) {
	        spannable.append(title);
	        spannable.setSpan(new TextAppearanceSpan(mContext, Styles.EpdPopOver_TextAppearance_Title), 0,
			        title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

	    if (!TextUtils.isEmpty(message)) {
	        // Only separate title and message if both are present
	    	if (!TextUtils.isEmpty(title))
	    		spannable.append("\n");
	    	spannable.append(message);
        }

		textView.setText(spannable, TextView.BufferType.SPANNABLE);
		
		// Loads a typeface from another installed package's assets; any failure is only logged and
		// the inflated typeface stays.
		try {
			Context apkCtx = mContext.createPackageContext("bn.ereader", 0);
			Typeface tf = Typeface.createFromAsset(apkCtx.getAssets(), "fonts/MundoSansBook-Regular.ttf");
			textView.setTypeface(tf);
		} catch (Exception e) {
            Log.e(TAG, "typeface exception");
		}
	
		
		setContentView(textView);

		// Tapping anywhere on the bubble dismisses it.
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();					
			}
		});
	}
    /**
     * Returns the screen rectangle of the spanNo-th ClickableSpan in tv, used as an anchor. The
     * text must be a SpannableString, the view must already be laid out, and spanNo must be a
     * valid index. maxHeight is the height used to compare the room below the span.
     */
    public static Rect getSpanRect(TextView tv, int spanNo, int maxHeight)
    {
        SpannableString text = (SpannableString)tv.getText();

        Layout layout = tv.getLayout();
        // determine all the clickable spans
        Spannable word = (Spannable) tv.getText();
        ClickableSpan[] spans = word.getSpans(0, text.length(), ClickableSpan.class);

        // take the requested clickable span
        ClickableSpan span = spans[spanNo];

        double startX = text.getSpanStart(span);
        double endX = text.getSpanEnd(span);

        double xAnchor = layout.getPrimaryHorizontal((int)startX);
        double xEnd = layout.getPrimaryHorizontal((int)endX);

        // see if the selected text wraps around multiple lines.
        int lineAnchor = layout.getLineForOffset((int)startX);
        int lineEnd = layout.getLineForOffset((int)endX);

        boolean wrapsLines = (lineAnchor != lineEnd);

        Rect rect = new Rect();
        layout.getLineBounds(lineAnchor, rect);

        // If we have a line wrapping, we want to either align the right to the left item or the
        // left to the right item depending on which is farther from the top.

        int[] xy = new int[] {0, 0} ;
        tv.getLocationOnScreen(xy);

        // compensate for scrolling and padding.
        // otherwise these rects are relative to the first visible line.
        rect.top  = (int)(xy[1] - tv.getScrollY() + tv.getCompoundPaddingTop() + rect.top);
        rect.bottom = (int)(xy[1] - tv.getScrollY() + tv.getCompoundPaddingTop() + rect.bottom);

        if (wrapsLines) {
            // Compares the room above the first line with the room below it, e.g. top 300, bottom
            // 330, maxHeight 800: 300 > 470 is false, so the last line is used.
            if (rect.top > (maxHeight - rect.bottom)) {
                // prefer drawing above, so take the first line's right edge....
                xEnd = layout.getLineRight(lineAnchor);
            } else {
                // prefer drawing below, so take the last line's left edge...
                rect = new Rect();
                layout.getLineBounds(lineEnd, rect);
                rect.top  = (int)(xy[1] - tv.getScrollY() + tv.getCompoundPaddingTop() + rect.top);
                rect.bottom = (int)(xy[1] - tv.getScrollY() + tv.getCompoundPaddingTop() + rect.bottom);
                xAnchor = layout.getLineLeft(lineEnd);
            }
        }

        // Horizontal offset combines the line's left, the view's screen x, the span's start offset
        // and the left padding, minus the horizontal scroll.
        rect.left = (int)(rect.left + xy[0] + xAnchor + tv.getCompoundPaddingLeft() - tv.getScrollX());
        // Width is the span's horizontal extent on the chosen line; for a wrapped span it runs to
        // that line's edge.
        rect.right = (int) (rect.left + xEnd - xAnchor);

        return rect;
    }

    /**
	 * Shows the arrow that points at the anchor and aligns it with the given position
	 * along the pop-over's edge. <arrowIsUpOrLeft> tells whether the pop-over was placed
	 * above or to the left of the anchor.
	 */
	private void positionArrow(boolean arrowIsUpOrLeft, int arrowAlignPosition) {
        // A pop-over above or left of the anchor points at it with the down or right arrow
        int arrowNeeded = (arrowIsUpOrLeft ? Ids.popover_arrow_down_or_right : Ids.popover_arrow_up_or_left);

        int orientation = mRootView.getOrientation();
        boolean verticalPopover = (orientation == EpdPopOverLayout.VERTICAL);
        View arrow = (arrowNeeded == Ids.popover_arrow_up_or_left) ? mArrowUpOrLeftView : mArrowDownOrRightView;
        View hiddenArrow = (arrowNeeded == Ids.popover_arrow_up_or_left) ? mArrowDownOrRightView
                : mArrowUpOrLeftView;

        final int arrowWidth;
        // INVISIBLE rather than GONE keeps the unused arrow slot's space in the layout.
        hiddenArrow.setVisibility(View.INVISIBLE);
        arrow.setVisibility(View.VISIBLE);

        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();

        int startArrowPadding = verticalPopover ? mBgPadding.top : mBgPadding.left;
        int endArrowPadding = verticalPopover ? mBgPadding.bottom : mBgPadding.right;

        // Compensate for background padding
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        // Rounds the padding up to whole density-independent units and back to pixels, e.g. 7 px
        // at density 1.5: ceil(4.67) = 5, 5 × 1.5 = 7.5, ceil gives 8.
        startArrowPadding = (int)Math.ceil(Math.ceil(startArrowPadding / metrics.density) * metrics.density);
        endArrowPadding = (int)Math.ceil(Math.ceil(endArrowPadding / metrics.density) * metrics.density);

        // A negative margin pulls the arrow over the frame padding it faces. A popover placed
        // above or left of the anchor shows its arrow after the frame, so the end padding is used.
        if (verticalPopover) {
            if (arrowIsUpOrLeft) {
                param.topMargin = -endArrowPadding;
            } else {
                param.bottomMargin = -startArrowPadding;
            }
        } else {
            if (arrowIsUpOrLeft) {
                param.leftMargin = -endArrowPadding;
            } else {
                param.rightMargin = -startArrowPadding;
            }
        }
        // Measured sizes come from the measure pass in computePosition; this is the arrow's size
        // along the popover's edge.
        arrowWidth = (verticalPopover ? arrow.getMeasuredWidth() : arrow.getMeasuredHeight());

        int totalLength = (verticalPopover ? mRootView.getMeasuredWidth() : mRootView.getMeasuredHeight());

        // Fudge the arrowAlignPosition so the arrow doesn't go through the curve of the pie in the
        // corners
        int pieMinDistToSide = mContext.getResources().getDimensionPixelSize(Dimens.popover_bg_rounded_radius);

        // Keeps the arrow clear of the rounded corners, e.g. radius 8, paddings 8, arrow 20,
        // length 200, position 40: max(16, min(30, 164)) = 30.
        int alignPosition = Math.max(pieMinDistToSide + startArrowPadding, Math.min(
                arrowAlignPosition - arrowWidth/2, totalLength - pieMinDistToSide - arrowWidth - endArrowPadding));

        if (verticalPopover)
            param.leftMargin = alignPosition;
        else
            param.topMargin = alignPosition;

	}
	
	/**
	 * Each constant bundles four arrow drawables and one background drawable; the constructor uses
	 * two of the arrows, chosen by orientation.
	 */
	public enum Type {
		TIP (
				EpdResources.popover_tip_arrow_up,
				EpdResources.popover_tip_arrow_down,
				EpdResources.popover_tip_arrow_left,
				EpdResources.popover_tip_arrow_right,
				EpdResources.popover_tip_bg);
		final int arrowUpResId;
	    final int arrowDownResId;
	    final int arrowLeftResId;
	    final int arrowRightResId;
		final int bgResId;
		Type(int arrowUp, int arrowDown, int arrowLeft, int arrowRight, int background) {
			arrowUpResId = arrowUp;
			arrowDownResId = arrowDown;
			arrowLeftResId = arrowLeft;
			arrowRightResId = arrowRight;
		    bgResId = background;
		}
	};
	
	

	/**
	 * Shows the pop-over anchored to the bounds of the view in its window.
	 */
	public void show (View view) {
        // Window coordinates of the view become the anchor, while computePosition clamps against
        // the default display size.
        int[] windowPos = new int[2];
        view.getLocationInWindow(windowPos);
        int x = windowPos[0];
        int y = windowPos[1];
		
		show(view, new Rect(x, y, 
				x + view.getWidth(),
				y + view.getHeight()));
	}


	/**
	 * Creates, fills and shows in one call; the returned popover lets the caller dismiss it later.
	 */
	public static EpdPopOver showVerticalPopOver (Context context, Type type, int titleResId, int contentResId, View view) {
		EpdPopOver popOver = createVerticalPopOver(context, type);
		popOver.setContent(context.getString(titleResId), context.getString(contentResId));
		popOver.show(view);
		return popOver;
	}
	public static EpdPopOver showMessageOnlyVerticalPopOver (Context context, Type type, int message, View view) {
		EpdPopOver popOver = createVerticalPopOver(context, type);
		popOver.setMessageOnlyContent(context.getString(message));
		popOver.show(view);
		return popOver;
	}
	public static EpdPopOver showMessageOnlyVerticalPopOver (Context context, Type type, String message, View view) {
		EpdPopOver popOver = createVerticalPopOver(context, type);
		popOver.setMessageOnlyContent(message);
		popOver.show(view);
		return popOver;
	}

    public static EpdPopOver showMessageOnlyVerticalPopOver(Context context, Type type, int message, TextView view,
            int spanNo, int maxHeight) {
        // Anchors on one clickable span inside the text rather than on the whole view.
        Rect r = getSpanRect(view, spanNo, maxHeight);
        EpdPopOver popOver = createVerticalPopOver(context, type);
        popOver.setMessageOnlyContent(context.getString(message));
        popOver.show(view, r);
        return popOver;
    }
	public static EpdPopOver showTitleOnlyVerticalPopOver (Context context, Type type, int title, View view) {
		EpdPopOver popOver = createVerticalPopOver(context, type);
		popOver.setTitleOnlyContent(context.getString(title));
		popOver.show(view);
		return popOver;
	}
	public static EpdPopOver showTitleOnlyHorizontalPopOver (Context context, Type type, int title, View view) {
		EpdPopOver popOver = createHorizontalPopOver(context, type);
		popOver.setTitleOnlyContent(context.getString(title));
		popOver.show(view);
		return popOver;
	}
	public static EpdPopOver showCenteredPopOver (Context context, Type type, int title, int message, View view) {
        EpdPopOver popOver = createVerticalPopOver(context, type);
        popOver.setShowArrow(false);
        // A resource id of 0 means that part is left out, e.g. title 0 with a message gives
        // message-only text.
        popOver.setContent(title != 0 ? context.getString(title) : null, message != 0 ? context.getString(message) : null);
        popOver.showCentered(view);
        return popOver;
    }
	public void setContentView(int layoutResID) {
        // Inflating a ViewStub replaces it in its parent, so this works only once and not after
        // the View overload has removed the stub.
        ViewStub stubView = (ViewStub) mContentView.findViewById(Ids.popover_content_stub);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        stubView.setLayoutParams(params);
        stubView.setLayoutResource(layoutResID);
        stubView.inflate();

        super.setContentView(mRootView);
    }
	
	@Override
	public void setContentView(View contentView) {
		// Removes the placeholder stub so that only the given view fills the content frame.
		mContentView.removeView(mRootView.findViewById(Ids.popover_content_stub));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mContentView.addView(contentView, params);
		super.setContentView(mRootView);
	}

    public ListView setContentList (AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(mContext);        
        listView.setOnItemClickListener(listener);
        // The caller sets an adapter on the returned list.
        setContentView(listView);
        return listView;
    }

    public void setMessageOnlyContent (CharSequence message) {
        setContent(null, message);
    }

    /**
     * Calls the hidden PopupWindow.setTouchModal through reflection.
     */
	@SuppressWarnings("rawtypes")
	public void setPopupWindowTouchModal(boolean touchModal) {
	    Method method;
        try {
            // Any failure, such as a missing method or denied access, only prints a stack trace.
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", new Class[] { boolean.class });
            method.setAccessible(true);
            method.invoke(this, new Object[] { Boolean.valueOf(touchModal) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
	 * Can be set to false to have the arrow hidden.
	 */
    public void setShowArrow(boolean showArrow) {
        mShowArrow = showArrow;
        // Hides both arrows whatever the argument; positionArrow makes the needed arrow visible
        // again when the popover is shown with an arrow.
        mArrowDownOrRightView.setVisibility(View.GONE);
        mArrowUpOrLeftView.setVisibility(View.GONE);
	}

	public void setSystemBar (RemoteViews systemBarView) {
	}

	public void setTextViewGravity(int gravity) {
		FrameLayout contentFrame = (FrameLayout) mRootView
				.findViewById(Ids.popover_content_frame);
		// Applies the gravity only to direct TextView children, so it has an effect only after
		// content is set.
		for (int ii = 0; ii < contentFrame.getChildCount(); ii++)
			if (contentFrame.getChildAt(ii) instanceof TextView) {
				TextView tv = (TextView) contentFrame.getChildAt(ii);
				tv.setGravity(gravity);
			}
	}

	public void setTitleOnlyContent (CharSequence title) {
		setContent(title, null);
	}

	protected void setWindowCharacteristics() {
		// A transparent window background leaves only the inflated frame's drawable visible.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		
		setTouchable(true);
        setFocusable(true);
        // Touches outside the bubble are reported to the window, which lets it dismiss on such
        // touches.
        setOutsideTouchable(true);

        // Allow touch events outside the pop-over to pass through.
        setPopupWindowTouchModal(false);
	}	
	
	public void showAtLocation (View parent, int x, int y) {
        // A zero-size anchor at a point; this overload takes no gravity, unlike the PopupWindow
        // method with the same name.
        Rect anchorRect = new Rect(x, y, x, y);
		show(parent, anchorRect);
	}
	
	public void showCentered (View parent) {
		// The null anchor is only read when mShowArrow is true, so this suits popovers whose arrow
		// is hidden.
		show(parent, null);
	}
	
	public void show(View parent, Rect anchorRect)
	{
		mContentView.getClass();

		mAnchorRect = anchorRect;
		View anchorView = parent;

        // Arrow mode places the top-left corner at computed coordinates; otherwise the window is
        // centered on the display with offset 0, 0.
        if (mShowArrow) {
            // Getting where to place the pop-over
            int[] popOverLocation = computePosition();
            // Show pop over at given position
            showAtLocation(anchorView, Gravity.NO_GRAVITY, popOverLocation[0], popOverLocation[1]);
        } else {
            showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
	}
}
