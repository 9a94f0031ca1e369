/*
 * Shows a floating bubble with an optional arrow over the activity, placed beside an anchor
 * rectangle or point, and animates it in and out. A caller gets a PopOverLayout from createLayout,
 * fills it with setText, setTitleAndBody or setContent, which add the bubble to this frame while
 * it is still invisible, then calls showAt or showAtPoint; computePosition picks an on-screen spot
 * and an arrow side, and showView places the bubble and starts the enter animation. The shared
 * animating flag blocks new shows and dismissals until the running animation ends, and a teardown
 * clears this frame, hides it and fires the DismissListener once.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.drp.AnimationEndAdapter;
import app.resources6.AnimIds;
import app.resources6.DimenResources;
import app.resources6.DrawableIds;
import app.resources6.LayoutIds;
import app.resources6.ResourceIds;
import app.resources6.StyleIds;

import com.bn.nook.drpcommon.DRPCommonActivity;

import reader.theme.ReaderCommonUIUtils;

public class UglyPopOver extends FrameLayout {

    /**
     * Both are loaded only in onFinishInflate; the enter animation's end clears animating, and the
     * exit animation's end tears the popover down.
     */
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * True from the start of an enter or exit animation until its end listener runs; while it is
     * set, showView and dismiss return without acting.
     */
    private volatile boolean animating;

    /**
     * Notified by a teardown and then cleared, so a listener has to be set again for each popover.
     */
    private DismissListener callback;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Wraps one inflated bubble: arrows, background frame and content frame, plus the anchor used
     * to place it. VERTICAL orientation puts the arrows above or below the content; any other
     * orientation puts them left or right.
     */
    class PopOverLayout {


        /**
         * Filled from the background drawable's padding; updateArrow uses it to pull the arrow
         * over that drawable's edge.
         */
        private final Rect padding = new Rect();
        private final Context context;
        private final PopOverStyle style;

        private final ViewGroup contentFrame;

        private final LinearLayout popoverLayout;

        private final ImageView arrowUpOrLeft;
        private final ImageView arrowDownOrRight;

        /**
         * Anchor in content-view coordinates, set by showAt before computePosition reads it.
         */
        private Rect anchorRect;

        /**
         * Added to the computed Y when the bubble is placed; showAt sets it.
         */
        private int contentOffsetY;

        protected PopOverLayout( Context context, int orientation, PopOverStyle style) {

            boolean isArrowUpOrLeft = orientation == LinearLayout.VERTICAL;

            this.style = style;
            this.context = context;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popoverLayout = (LinearLayout) inflater.inflate(LayoutIds.popover, null );
            popoverLayout.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
            popoverLayout.setOrientation( orientation );

            // Positioning runs again on every layout change of the bubble, for example once its
            // content is measured. Arrows are updated only if at least one arrow is not GONE, so
            // arrows hidden with GONE are not touched here.
            popoverLayout.addOnLayoutChangeListener( new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int offsets[] = computePosition( getArrowDownOrRight().getVisibility() != View.GONE || getArrowUpOrLeft().getVisibility() != View.GONE );
                    placeViewAt(getOuterPopOver(), getPopoverLayout(), offsets[0], offsets[1]);
                }
            });

            arrowUpOrLeft = (ImageView) popoverLayout.findViewById( ResourceIds.popover_arrow_up_or_left );
            // VERTICAL takes the style's up and down images; any other orientation takes its left
            // and right images.
            arrowUpOrLeft.setImageResource(isArrowUpOrLeft ? style.arrowUpResId : style.arrowLeftResId);
            arrowDownOrRight = (ImageView) popoverLayout.findViewById( ResourceIds.popover_arrow_down_or_right );
            arrowDownOrRight.setImageResource(isArrowUpOrLeft ? style.arrowDownResId : style.arrowRightResId);

            View frame = popoverLayout.findViewById( ResourceIds.popover_main_frame );
            Drawable backgroundDrawable =  context.getResources().getDrawable(style.bgResId);
            // getPadding fills the padding rect here, before the drawable is attached, for later
            // use by updateArrow's margins.
            backgroundDrawable.getPadding(padding);
            frame.setBackgroundDrawable(backgroundDrawable);

            contentFrame = (ViewGroup) popoverLayout.findViewById( ResourceIds.popover_content_frame );

        }

        /**
         * Measures the bubble against the display, then picks its top-left corner. For VERTICAL it
         * centres on the anchor horizontally, clamped to the screen, and sits above the anchor if
         * that fits, otherwise below; the other orientation mirrors this on the other axis.
         * Example: display 1000 wide, bubble 300x200, anchor centerX 100 and top 50 give X =
         * max(0, min(100-150, 700)) = 0 and Y = 50-200 = -150 < 0, so Y becomes anchor.bottom, the
         * arrow goes on top, and the arrow offset is 100. Returns {X, Y + contentOffsetY - top
         * inset}.
         */
        private int[] computePosition(boolean updateArrow) {
            final Rect anchor = anchorRect;
            int topOffset = contentOffsetY;

            Point dispSize = new Point();
            // The context must be a DRPCommonActivity; the cast throws ClassCastException
            // otherwise.
            DRPCommonActivity owner = (DRPCommonActivity)getContext();
            owner.getWindowManager().getDefaultDisplay().getSize(dispSize);
            int dispSizeX = dispSize.x;
            int dispSizeY = dispSize.y;

            // AT_MOST lets the bubble wrap its content without exceeding the display size.
            popoverLayout.measure( MeasureSpec.makeMeasureSpec( dispSizeX, MeasureSpec.AT_MOST ), MeasureSpec.makeMeasureSpec( dispSizeY, MeasureSpec.AT_MOST) );
            int selfWidth = popoverLayout.getMeasuredWidth();
            int selfHeight = popoverLayout.getMeasuredHeight();
            int rootOrientation = popoverLayout.getOrientation();
            int positionX;
            int positionY;
            boolean isDownOrRight = false;
            int anchorOffset;

            if (rootOrientation == LinearLayout.VERTICAL) {
                // Centre horizontally on the anchor, above it if there is room, else below
                int leftEdge = 0;  // Avoids going off-left edge
                int rightEdge = dispSizeX - selfWidth;  // Avoids going off-right edge
                positionX = Math.max( leftEdge, Math.min( anchor.centerX() - selfWidth / 2, rightEdge ) );
                positionY = anchor.top - selfHeight;
                // Above the anchor does not fit, so the bubble drops below it and isDownOrRight
                // stays false, using the up arrow.
                if (positionY < 0) {
                    positionY = anchor.bottom;
                } else {
                    // The bubble sits above the anchor, so the bottom arrow points down at it.
                    isDownOrRight = true;
                }
                // Distance from the bubble's left edge to the anchor centre; updateArrow aims the
                // arrow at it.
                anchorOffset = anchor.centerX() - positionX;

            } else {
                // Centre vertically on the anchor, left of it if there is room, else right
                positionX = anchor.left - selfWidth;
                int topEdge = 0;  // Avoids going off-top edge
                int bottomEdge = dispSizeY - selfHeight; // Avoids going off-bottom edge
                positionY = Math.max( topEdge, Math.min( anchor.centerY() - selfHeight / 2, bottomEdge ) );
                // There is no room on the left, so the bubble moves to the anchor's right side and
                // keeps the left arrow.
                if (positionX < 0) {
                    positionX = anchor.right;
                } else {
                    isDownOrRight = true;
                }
                anchorOffset = anchor.centerY() - positionY;
            }

            if (updateArrow) {
                updateArrow( isDownOrRight, anchorOffset );
            }

            int topInset = getTopInset(owner);

            return new int[] { positionX, positionY + topOffset - topInset };
        }

        /**
         * Subtracts the cutout height only when the owner is in view mode 1 and not in text mode;
         * in every other case the inset is 0.
         */
        private int getTopInset(DRPCommonActivity ownerActivity) {
            if( ownerActivity.getViewMode() == 1 && !ownerActivity.isTextMode()) {
                return ReaderCommonUIUtils.getCutoutHeight();
            }
            return 0;
        }

        /**
         * Shows the arrow on the chosen side and hides the other with INVISIBLE, which still keeps
         * its layout space. It then pulls the arrow into the background padding with margins and
         * slides it along the edge toward the offset. Example, vertical: bubble 300 wide, top and
         * bottom padding 10, corner radius 8, arrow 20 wide, offset 100 give min 18, max
         * 300-10-8-20 = 262 and offset 100-10 = 90, which is in range, so leftMargin = 90.
         */
        private void updateArrow( boolean isDownOrRight, int offset ) {
            int usedArrowResId;
            if( isDownOrRight ) {
                usedArrowResId = ResourceIds.popover_arrow_down_or_right;
            } else {
                usedArrowResId = ResourceIds.popover_arrow_up_or_left;
            }
            boolean isVertical = popoverLayout.getOrientation() == LinearLayout.VERTICAL;
            View usedArrow;
            View unusedArrow;
            if (usedArrowResId == ResourceIds.popover_arrow_up_or_left) { // Pair up the arrows
                usedArrow = arrowUpOrLeft;
                unusedArrow = arrowDownOrRight;
            } else {
                usedArrow = arrowDownOrRight;
                unusedArrow = arrowUpOrLeft;
            }

            unusedArrow.setVisibility( View.INVISIBLE );
            usedArrow.setVisibility( View.VISIBLE );

            // Nudge the arrow closer to the visual content of the drawable
            ViewGroup.MarginLayoutParams lp = ( ViewGroup.MarginLayoutParams ) usedArrow.getLayoutParams();
            // For VERTICAL both values come from the top and bottom padding, otherwise from the
            // left and right padding.
            int intoStart = isVertical ? padding.top : padding.left;
            int intoEnd = isVertical ? padding.bottom : padding.right;
            if (isVertical) {
                if (isDownOrRight) {
                    lp.topMargin = -intoEnd;
                } else {
                    lp.bottomMargin = -intoStart;
                }
            } else {
                if (isDownOrRight) {
                    lp.leftMargin = intoEnd;
                } else {
                    lp.rightMargin = -intoStart;
                }
            }

            // Position it so that it points as close as possible to the given offset
            int arrowLength = isVertical ? usedArrow.getMeasuredWidth() : usedArrow.getMeasuredHeight();
            int layoutLength = isVertical ? popoverLayout.getMeasuredWidth() : popoverLayout.getMeasuredHeight();
            Resources res = context.getResources();
            int visibleRadius = res.getDimensionPixelSize(DimenResources.popover_bg_rounded_radius );
            final int minOffset = intoStart + visibleRadius;  // Avoids going over into the rounded corner
            final int maxOffset = layoutLength - intoEnd - visibleRadius - arrowLength;
            // Shifting by half the arrow length puts the arrow's centre, not its start, on the
            // anchor offset.
            offset -= arrowLength / 2;
            // The clamp keeps the arrow off the rounded corners; if maxOffset falls below
            // minOffset, minOffset wins.
            offset = Math.max( minOffset, Math.min( offset, maxOffset ) );
            if (isVertical) {
                lp.leftMargin = offset;
            } else {
                lp.topMargin = offset;
            }
        }

        public ImageView getArrowUpOrLeft() {
            return arrowUpOrLeft;
        }

        public ImageView getArrowDownOrRight() {
            return arrowDownOrRight;
        }

        public LinearLayout getPopoverLayout() {
            return popoverLayout;
        }

        /**
         * Builds one text view holding the title in the title text appearance, then a newline,
         * then the body. A null or empty part is left out, and the newline appears only when both
         * parts are present. MAIN uses the light text layout and ERROR and TIP use the dark one. A
         * tap on the bubble then dismisses it with the exit animation.
         */
        public void setTitleAndBody(CharSequence title, CharSequence body) {
            android.widget.TextView textView = (android.widget.TextView) View.inflate(context, style == PopOverStyle.MAIN ? LayoutIds.popover_textview_light: LayoutIds.popover_textview_dark, null);
            // Removes any text shadow the inflated layout applied.
            textView.getPaint().clearShadowLayer();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(title)) {
                builder.append(title);
                TextAppearanceSpan span = new TextAppearanceSpan( context, StyleIds.PopOver_TextAppearance_Title );
                builder.setSpan(span, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(body)) {
                if (!TextUtils.isEmpty(title)) {
                    builder.append( "\n" );
                }
                builder.append( body );
            }
            textView.setText(builder, android.widget.TextView.BufferType.SPANNABLE);
            setContent(textView);

            popoverLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss( false );
                }
            });
        }

        /**
         * Replaces the popover_content_stub placeholder in the content frame with the given view,
         * then hands the whole bubble to the outer frame, invisible until showView runs.
         */
        public void setContent( View content ) {
            contentFrame.removeView( popoverLayout.findViewById( ResourceIds.popover_content_stub ));
            contentFrame.addView( content, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
            setContentView( popoverLayout );
        }

        public void setText( CharSequence text ) {
            setTitleAndBody( text, null );
        }

        /**
         * Resolves the anchor, places the bubble and starts the enter animation. With a non-null
         * v, the anchor is shifted up by the content view's Y position in the window, that Y
         * becomes contentOffsetY, and the arrows are updated. With a null v, the anchor is used as
         * given, contentOffsetY takes anchor.top, and the arrows are left as they are. The passed
         * anchor rect is changed in place.
         */
        public void showAt( View v, Rect anchor ) {
            contentFrame.getClass(); // Null check of the content frame

            int[] translation = new int[2];
            boolean weAreNotAttached = v != null;

            // Make the anchor rect relative to the available drawing space on the current
            // activity's content view.

            View containerView = getRootView().findViewById( android.R.id.content );
            containerView.getLocationInWindow( translation );  // [0,1]

            if (weAreNotAttached) {
                int yOffset = translation[1];
                anchor.offset( 0, -yOffset );
                contentOffsetY = yOffset;
            } else {
                contentOffsetY = anchor.top;
            }

            anchorRect = anchor;

            int offsets[] = computePosition( weAreNotAttached );
            showViewAt( getOuterPopOver(), getPopoverLayout(), offsets[0], offsets[1]);
        }



        /**
         * The point becomes a zero-size anchor rect, so the bubble centres on x and sits just
         * above or below y.
         */
        public void showAtPoint( View v, int x, int y ){
            Rect anchor = new Rect( x, y, x, y );
            showAt( v, anchor );
        }

        /**
         * Gives the static helpers the enclosing popover as their target frame.
         */
        final UglyPopOver getOuterPopOver() {
            return UglyPopOver.this;
        }
    }

    public UglyPopOver(Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    /**
     * Does nothing for a null view or while an animation runs, so a show during an enter or exit
     * animation is dropped. Otherwise it places the view, sets animating and starts the enter
     * animation, whose end clears the flag.
     */
    private void showView( View view, int offsetX, int offsetY ) {
        if(view == null || animating){
            return;
        }

        placeView( view, offsetX, offsetY );

        animating = true;
        view.setVisibility( VISIBLE );
        view.startAnimation( enterAnimation );
    }

    /**
     * setX and setY set the view's drawn position within this frame; forceLayout marks this frame
     * for a new layout pass.
     */
    private void placeView( View view, int offsetX, int offsetY ) {
        if (view == null){
            return;
        }
        view.setX( offsetX );
        view.setY( offsetY );
        forceLayout();
    }



    /**
     * Always builds a VERTICAL bubble, so its arrows are the up and down ones.
     */
    public PopOverLayout createLayout(Context context, PopOverStyle style) {
        return new PopOverLayout( context, LinearLayout.VERTICAL, style );
    }

    /**
     * Does nothing while an animation runs, including while a popover is still entering. With
     * immediately true the teardown happens at once; with false the exit animation starts and its
     * end listener does the same teardown.
     */
    public void dismiss( boolean immediately ) {
        if(animating){
            return;
        }

        if (immediately) {
            removeAllViews();  // This ought to 'dismiss' all dialog plates
            setVisibility(View.GONE);
            animating = false;
            // The callback fires at most once per setCallback and is then cleared.
            if (callback != null) {
                callback.onDismiss();
                callback = null;
            }
        } else {
            animating = true;
            startAnimation( exitAnimation );
        }
    }

    /**
     * Makes the frame visible, builds a bubble with both arrows set GONE, fills it from the string
     * resource and shows it at (x, y).
     */
    public void showPlainText(Context context, PopOverStyle style, int textResId, View arrowTarget, int x, int y) {
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        PopOverLayout popLayout = createLayout(context, style);
        popLayout.getArrowUpOrLeft().setVisibility(View.GONE);
        popLayout.getArrowDownOrRight().setVisibility(View.GONE);
        popLayout.setText(context.getString(textResId));
        popLayout.showAtPoint(arrowTarget, x, y);
    }

    /**
     * Works like showPlainText but leaves the arrows as inflated, so positioning can show one
     * pointing at the point.
     */
    public void showText(Context context, PopOverStyle style, int textResId, View arrowTarget, int x, int y) {
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        PopOverLayout popLayout = createLayout(context, style);
        popLayout.setText(context.getString(textResId));
        popLayout.showAtPoint(arrowTarget, x, y);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both animations and their end listeners are created here, so showing and dismissing
        // depend on this frame having been inflated from XML.
        enterAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.popover_enter);
        enterAnimation.setAnimationListener( new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd( animation );
                animating = false;
            }
        });
        exitAnimation = AnimationUtils.loadAnimation(getContext(), AnimIds.popover_exit);
        exitAnimation.setAnimationListener( new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd( animation );
                removeAllViews();  // This ought to 'dismiss' all dialog plates
                setVisibility(View.GONE);
                animating = false;
                if (callback != null) {
                    callback.onDismiss();
                    callback = null;
                }
            }
        });

        // The frame is transparent, fills its parent and takes focus, so it covers everything
        // beneath it while shown.
        setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ) );
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
        setFocusableInTouchMode(true);
        setFocusable(true);

        // Prevent 'pass-through' clickables
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss(false);  // Hide with the exit animation
                return true;
            }
        });
    }

    public void setCallback( DismissListener callback ) {
        this.callback = callback;
    }

    /**
     * The view is added INVISIBLE, so it is measured and laid out but not seen until showView;
     * each call adds another child, and a teardown removes all of them at once.
     */
    public void setContentView( View contentView ) {
        contentView.setVisibility( View.INVISIBLE );
        addView( contentView );
    }

    /**
     * Holds drawable ids for each style's four arrow images and its background; PopOverLayout
     * picks the up/down or left/right pair by orientation and reads the background's padding.
     */
    public enum PopOverStyle {
        ERROR( DrawableIds.popover_error_arrow_up,
                DrawableIds.popover_error_arrow_down,
                DrawableIds.popover_error_arrow_left,
                DrawableIds.popover_error_arrow_right,
                DrawableIds.popover_error_bg ),
        MAIN( DrawableIds.popover_main_arrow_up,
                DrawableIds.popover_main_arrow_down,
                DrawableIds.popover_main_arrow_left,
                DrawableIds.popover_main_arrow_right,
                DrawableIds.popover_main_bg ),
        TIP( DrawableIds.popover_tip_arrow_up,
                DrawableIds.popover_tip_arrow_down,
                DrawableIds.popover_tip_arrow_left,
                DrawableIds.popover_tip_arrow_right,
                DrawableIds.popover_tip_bg );

        final int arrowUpResId;
        final int arrowDownResId;
        final int arrowLeftResId;
        final int arrowRightResId;
        final int bgResId;

        PopOverStyle( int up, int down, int left, int right, int bg ) {
            arrowUpResId = up;
            arrowDownResId = down;
            arrowLeftResId = left;
            arrowRightResId = right;
            bgResId = bg;
        }
    }

    ///////////////////////////////////////////////////
    //////// static accessors /////////////////////////
    ///////////////////////////////////////////////////

    static DismissListener getCallback(UglyPopOver uglyPopOver) {
        return uglyPopOver.callback;
    }

    static void setCallbackInternal( UglyPopOver uglyPopOver, DismissListener l ) {
        uglyPopOver.callback = l;
    }

    static void setAnimating(UglyPopOver uglyPopOver, boolean value) {
        uglyPopOver.animating = value;
    }

    /**
     * These static bridges let the inner PopOverLayout show or place a view on its enclosing
     * popover.
     */
    static void showViewAt( UglyPopOver uglyPopOver, View view, int offsetX, int offsetY ) {
        uglyPopOver.showView( view, offsetX, offsetY );
    }

    static void placeViewAt( UglyPopOver uglyPopOver, View view, int offsetX, int offsetY ) {
        uglyPopOver.placeView(view, offsetX, offsetY);
    }

}
