/*
 * Shows content in a bubble-shaped PopupWindow whose arrow points at an anchor rectangle on
 * screen. The constructor inflates the PopOverLayout frame, takes its arrow images and background
 * from a PopOverStyle, and keeps the background's padding for later arrow margins. Content is
 * installed through setTitleAndMessage, setContentView or one of the ViewStub-inflating methods,
 * and each of these leaves the whole PopOverLayout as the window content. A show method then
 * stores the anchor rect, works out an x/y position and arrow placement, and calls showAtLocation.
 * Setters for arrow side, arrow offset, edge distance and fixed margin take effect only if called
 * before showing, because the position code reads them then. A global layout listener repeats the
 * positioning on each layout pass unless EpdUtils.isEnabled() or updates are switched off.
 */
package com.bn.nook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdListView;

import java.lang.reflect.Method;

import app.input.ViewUtils;
import app.resources5.Dimens;
import app.resources5.DrawableRes2;
import app.resources5.LayoutRes2;
import app.resources5.StyleRes2;
import app.resources5.ViewIds;
import reader.theme.DebugFlags;

public class PopOver extends PopupWindow
{
  /**
   * Root of the inflated layout. It is the view handed to the window by every content setter, and
   * its measured size drives all position maths.
   */
  private final PopOverLayout popOverLayout;
  /**
   * Holds the caller's content. getContentView returns this frame rather than the window root.
   */
  private final ViewGroup contentFrame;
  private final Context context;
  private final WindowManager windowManager;
  /**
   * Only one of the two arrows is visible after placeArrow. Whether it reads as up/down or
   * left/right depends on the layout orientation given to the constructor.
   */
  private final ImageView arrowUpOrLeft;
  private final ImageView arrowDownOrRight;
  /**
   * When false, show methods centre the window by gravity and ignore the anchor rect.
   */
  protected boolean anchored = true;

  /**
   * Set by each show method and read by updatePosition, computeAnchoredPosition and
   * computeArrowPosition, so it must be non-null before any of these run.
   */
  private Rect anchorRect;
  /**
   * Filled from the background drawable's padding in the constructor. positionArrow uses it as
   * negative margins that pull the arrow over that padding.
   */
  private final Rect backgroundPadding = new Rect();

  /**
   * Gap kept from the left and right screen edges, used only in vertical orientation.
   */
  private int minEdgeDistance;

  /**
   * When true, placeArrow always takes the toTop branch, whatever side the position maths chose.
   */
  private boolean arrowFlipped = false;
  public int contentLeftPadding = 0;
  private boolean anchorAbove = false;
  private EpdListFooterView footer;
  /**
   * Null means the side is chosen from the available room. placeArrow writes it on every anchored
   * show, so after one show showAtRectWithOffset switches to computeArrowPosition with that fixed
   * side.
   */
  private ArrowSide arrowSide;
  /**
   * Used as the arrow's left margin only when useFixedLeftMargin is set and the orientation is
   * vertical.
   */
  private int fixedLeftMargin;
  /** When set (not -1), the arrow's distance from the popover's edge, in place of the anchor's centre. */
  private int arrowOffsetOverride = -1;
  private boolean useFixedLeftMargin;
  private boolean fullWidth;
  /**
   * When false, the layout listener no longer repositions the window. showAtViewCentered clears it
   * so its computed position is kept.
   */
  private boolean updatesEnabled = true;
  private final PopOverStyle style;

  /**
   * Names where the popover sits relative to its anchor, not the arrow's direction. TOP means the
   * popover is above the anchor and the down/right arrow is the one visible.
   */
  public enum ArrowSide
  {
    RIGHT(StyleRes2.PopOverV5RightArrowAnim), LEFT(StyleRes2.PopOverV5LeftArrowAnim),
    BOTTOM(StyleRes2.PopOverV5BottomArrowAnim), TOP(StyleRes2.PopOverV5TopArrowAnim);

    final int animResId;

    private ArrowSide(int animResId)
    {
      // Evaluated once when the enum is initialised, so every side shares PopOver_Animation if
      // EpdUtils was enabled at that moment.
      this.animResId = EpdUtils.isEnabled() ? StyleRes2.PopOver_Animation : animResId;
    }
  }

  /**
   * Each style supplies the four arrow drawables, the bubble background, and the text layout used
   * by setTitleAndMessage. MAIN_V5_NO_BORDER reuses the MAIN_V5 arrows, and the constructor also
   * removes its content padding.
   */
  public enum PopOverStyle
  {
    MAIN(DrawableRes2.popover_main_arrow_up, DrawableRes2.popover_main_arrow_down,
        DrawableRes2.popover_main_arrow_left, DrawableRes2.popover_main_arrow_right,
        DrawableRes2.popover_main_bg, LayoutRes2.popover_textview_light),
    ERROR(DrawableRes2.popover_error_arrow_up, DrawableRes2.popover_error_arrow_down,
        DrawableRes2.popover_error_arrow_left, DrawableRes2.popover_error_arrow_right,
        DrawableRes2.popover_error_bg, LayoutRes2.popover_textview_dark),
    TIP(DrawableRes2.popover_tip_arrow_up, DrawableRes2.popover_tip_arrow_down,
        DrawableRes2.popover_tip_arrow_left, DrawableRes2.popover_tip_arrow_right,
        DrawableRes2.popover_tip_bg, LayoutRes2.popover_textview_dark),
    // V5 styles
    TIP_V5(DrawableRes2.popover_tip_v5_arrow_up, DrawableRes2.popover_tip_v5_arrow_down,
        DrawableRes2.popover_tip_v5_arrow_left, DrawableRes2.popover_tip_v5_arrow_right,
        DrawableRes2.popover_tip_v5_bg, LayoutRes2.popover_textview_v5),
    MAIN_V5(DrawableRes2.popover_main_arrow_v5_up, DrawableRes2.popover_main_arrow_v5_down,
        DrawableRes2.popover_main_arrow_v5_left, DrawableRes2.popover_main_arrow_v5_right,
        DrawableRes2.popover_main_arrow_v5_bg, LayoutRes2.popover_textview_light),
    MAIN_V5_NO_BORDER(DrawableRes2.popover_main_arrow_v5_up, DrawableRes2.popover_main_arrow_v5_down,
        DrawableRes2.popover_main_arrow_v5_left, DrawableRes2.popover_main_arrow_v5_right,
        DrawableRes2.popover_fullscreen_bg, LayoutRes2.popover_textview_light);

    final int arrowUpResId;
    final int arrowDownResId;
    final int arrowLeftResId;
    final int arrowRightResId;
    final int bgResId;
    final int textLayoutResId;

    private PopOverStyle(int arrowUpResId, int arrowDownResId,
        int arrowLeftResId, int arrowRightResId, int bgResId, int textLayoutResId)
    {
      this.arrowUpResId = arrowUpResId;
      this.arrowDownResId = arrowDownResId;
      this.arrowLeftResId = arrowLeftResId;
      this.arrowRightResId = arrowRightResId;
      this.bgResId = bgResId;
      // Like the arrow animations, this override is fixed when the enum class initialises.
      this.textLayoutResId = EpdUtils.isEnabled() ? LayoutRes2.popover_textview_dark : textLayoutResId;
    }

  }

  /**
   * Vertical orientation loads the up/down arrow images, which sit above and below the content;
   * horizontal orientation loads left/right arrows.
   */
  protected PopOver(final Context context,
                    final int orientation, final PopOverStyle style)
  {
    super(context);
    this.style = style;
    this.context = context;
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    popOverLayout = (PopOverLayout) inflater.inflate(LayoutRes2.popover, null);
    popOverLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    popOverLayout.setOrientation(orientation);

    final boolean vertical = orientation == LinearLayout.VERTICAL;
    // Fires on every layout pass of the popover, for example after its content changes size, so
    // the window follows the new measured size.
    popOverLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        updatePosition(context);
      }

    });

    arrowUpOrLeft = (ImageView) popOverLayout
        .findViewById(ViewIds.popover_arrow_up_or_left);
    arrowUpOrLeft.setImageResource(vertical ? style.arrowUpResId
        : style.arrowLeftResId);

    arrowDownOrRight = (ImageView) popOverLayout
        .findViewById(ViewIds.popover_arrow_down_or_right);
    arrowDownOrRight.setImageResource(vertical ? style.arrowDownResId
        : style.arrowRightResId);

    footer = (EpdListFooterView) popOverLayout.findViewById(ViewIds.footer);

    View v = popOverLayout.findViewById(ViewIds.popover_main_frame);
    Drawable bgDrawable = context.getResources().getDrawable(style.bgResId);
    // Must be read before the drawable is set as background, because positionArrow relies on these
    // values for every later placement.
    bgDrawable.getPadding(backgroundPadding);

    v.setBackgroundDrawable(bgDrawable);
    contentFrame = (ViewGroup) popOverLayout
        .findViewById(ViewIds.popover_content_frame);

    minEdgeDistance = context.getResources().getDimensionPixelOffset(
        Dimens.popover_min_distance_from_edge);

    // With no padding, the content touches the edges of the borderless background.
    if (style == PopOverStyle.MAIN_V5_NO_BORDER)
    {
      contentFrame.setPadding(0, 0, 0, 0);
    }

    // Overridable by subclasses; it runs last, once every view field is assigned.
    configureWindow();
  }

  /**
   * Factory instances are always vertical, so their arrows point up or down.
   */
  public static PopOver create(Context context, PopOverStyle style)
  {
    return new PopOver(context, LinearLayout.VERTICAL, style);
  }

  /**
   * The title argument is a string resource id. The popover is shown at once, anchored to the
   * view.
   */
  public static PopOver createForView(Context context, PopOverStyle style,
      int title, View view)
  {
    PopOver popOver = PopOver.create(context, style);
    popOver.setTitle(context.getString(title));
    popOver.showAtView(view);

    return popOver;
  }

  /**
   * The offset becomes the minimum distance from the screen edges, not a shift of the position.
   */
  public static PopOver createWithOffset(Context context, PopOverStyle style, int messageId,
      View view, int offset)
  {
    PopOver popOver = PopOver.create(context, style);
    popOver.setMinEdgeDistance(offset);
    popOver.setMessage(context.getString(messageId));
    popOver.showAtView(view);

    return popOver;
  }

  /**
   * The index picks the index-th ClickableSpan in the TextView's text, and the popover points at
   * that span's on-screen bounds.
   */
  public static PopOver createForClickableSpan(Context context, PopOverStyle style,
      int messageId, TextView textView, int index, int windowHeight)
  {
    Rect rect = getSpanBounds(textView, index, windowHeight);
    PopOver popover = PopOver.create(context, style);
    popover.setMessage(context.getString(messageId));
    popover.showAtRect(textView, rect);

    return popover;
  }

  /**
   * Builds a separate PopOverLayout shown inside a Toast, with no anchor or arrow positioning. The
   * text layout is light for MAIN and dark for every other style, rather than the style's own text
   * layout.
   */
  public static void showToast(Context context, int messageId, int duration,
      PopOverStyle style)
  {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    PopOverLayout popOverLayout = (PopOverLayout) inflater.inflate(LayoutRes2.popover, null);

    popOverLayout.findViewById(ViewIds.popover_main_frame).setBackgroundResource(style.bgResId);

    ViewStub stub = (ViewStub)popOverLayout.findViewById(ViewIds.popover_content_stub);
    final int layoutRes = style == PopOverStyle.MAIN?
        LayoutRes2.popover_textview_light : LayoutRes2.popover_textview_dark;
    stub.setLayoutResource(layoutRes);
    stub.inflate();
    TextView tv = (TextView)popOverLayout.findViewById(ViewIds.content_textview);
    tv.setText(messageId);

    Toast toast = new Toast(context.getApplicationContext());
    toast.setView(popOverLayout);
    toast.setDuration(duration);
    toast.show();
  }

  /**
   * Returns a span's bounds in screen coordinates. The TextView's text must be a SpannableString
   * and index must be below the number of ClickableSpans. For a span that wraps onto more lines,
   * the rect covers only one line. If the first line's top is no further from the screen top than
   * its bottom is from windowHeight, the last line is used (from its left edge to the span end);
   * otherwise the first line is used (from the span start to its right edge). For example,
   * windowHeight 1000 with a first line from 300 to 340 gives 300 ≤ 660, so the last line is used.
   */
  public static Rect getSpanBounds(TextView widget, int index, int windowHeight)
  {
    Rect spanBound = new Rect();
    SpannableString buffer = (SpannableString) widget.getText();
    Layout layout = widget.getLayout();
    ClickableSpan[] aspans = ((Spannable) widget.getText()).getSpans(0, buffer.length(), ClickableSpan.class);
    double sBegin = buffer.getSpanStart(aspans[index]);
    double sEnd = buffer.getSpanEnd(aspans[index]);
    // Offsets in the layout's own coordinates; the widget's screen location, scroll and padding
    // are added further down.
    double xBegin = layout.getPrimaryHorizontal((int)sBegin);
    double xEnd = layout.getPrimaryHorizontal((int)sEnd);
    int lineBegin = layout.getLineForOffset((int)sBegin);
    int lineEnd = layout.getLineForOffset((int)sEnd);
    boolean isMultiline = lineBegin != lineEnd;

    // bounds of beginning of selection
    layout.getLineBounds(lineBegin, spanBound);

    int[] coord = { 0, 0 };
    widget.getLocationOnScreen(coord);
    int topOffset = coord[1];
    // Converts layout y to screen y: add the widget's screen top, subtract its vertical scroll,
    // and add the compound top padding.
    spanBound.top = (int)(topOffset + spanBound.top - widget.getScrollY() + widget.getCompoundPaddingTop());
    spanBound.bottom = (int)(topOffset + spanBound.bottom - widget.getScrollY() + widget.getCompoundPaddingTop());

    // In multiline case, there needs to special handling for selection out of window, since the selection of
    // beginning only displays text from that point up to end of the line.
    if (isMultiline)
    {
      // Selection in first half window, so go ahead to compute the bound of whole text to window end
      if (spanBound.top <= windowHeight - spanBound.bottom)
      {
        spanBound = new Rect();
        layout.getLineBounds(lineEnd, spanBound);
        spanBound.top = (int)(topOffset + spanBound.top - widget.getScrollY() + widget.getCompoundPaddingTop());
        spanBound.bottom = (int)(topOffset + spanBound.bottom - widget.getScrollY() + widget.getCompoundPaddingTop());
        xBegin = layout.getLineLeft(lineEnd);
      }
      else
      // Set to width of the beginning line
      {
        xEnd = layout.getLineRight(lineBegin);
      }
    }

    // Right is left plus the span width. With xBegin 40, xEnd 120, a screen x of 10 and padding 8,
    // added to the line bound's left, the span is 80 pixels wide.
    spanBound.left = (int)(spanBound.left + xBegin + coord[0] + widget.getCompoundPaddingLeft() - widget.getScrollX());
    spanBound.right = (int)(spanBound.left + xEnd - xBegin);

    return spanBound;
  }

  /**
   * Called from the layout listener. An anchored popover is re-placed using its current measured
   * size; an unanchored one is only resized. The context must be an Activity, because of the cast
   * for the multi-window check.
   */
  private void updatePosition(final Context context)
  {
    if (EpdUtils.isEnabled())
    {
      return;
    }

    if (!updatesEnabled)
    {
      return;
    }

    if (anchored)
    {
      int[] coord = computeAnchoredPosition();
      update(coord[0], coord[1], popOverLayout.getMeasuredWidth(),
          popOverLayout.getMeasuredHeight());
    }
    else
    {
      update(popOverLayout.getMeasuredWidth(),
          popOverLayout.getMeasuredHeight());
    }

    if (DeviceUtils.isInAndroidMultiWindow((Activity) context))
    {
      onMultiWindowChanged();
    }
  }

  /**
   * Measures the popover against the screen size, then places it beside the anchor. In vertical
   * orientation it centres on the anchor's x, clamps within minEdgeDistance of both edges (the
   * left clamp is applied last and wins), and goes above the anchor unless that gives y < 0, in
   * which case it goes below. For example, screen 1000, popover 400, anchor centre 900 and edge 20
   * give x 700, clamped to 580, and an arrow offset of 320. Horizontal orientation mirrors this:
   * the popover goes left of the anchor, is vertically centred and clamped to the screen, and
   * moves to the right if x < 0. Placing the arrow also updates arrowSide and the arrow margins.
   */
  private int[] computeAnchoredPosition()
  {
    Rect anchorRect = this.anchorRect;
    Point screenSize = DeviceUtils.getScreenSize(windowManager);
    int width = screenSize.x;
    int height = screenSize.y;
    boolean isUp = false;

    // A preset TOP side shows the down/right arrow before measuring, so its size is counted in the
    // popover's height.
    if (arrowSide != null && arrowSide == ArrowSide.TOP)
    {
      arrowUpOrLeft.setVisibility(View.GONE);
      arrowDownOrRight.setVisibility(View.VISIBLE);
    }

    popOverLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));

    int popWidth = popOverLayout.getMeasuredWidth();
    int popHeight = popOverLayout.getMeasuredHeight();
    boolean isHorizontal = popOverLayout.getOrientation() != LinearLayout.VERTICAL;

    int xPos = 0;
    int yPos = 0;
    int arrowOffset = 0;

    if (!isHorizontal)
    {
      xPos = anchorRect.centerX() - popWidth / 2;

      if (xPos > width - popWidth - minEdgeDistance)
      {
        xPos = width - popWidth - minEdgeDistance;
      }

      if (xPos < minEdgeDistance)
      {
        xPos = minEdgeDistance;
      }

      // isUp means the popover lies above the anchor, or to its left in horizontal orientation;
      // placeArrow turns this into the down/right arrow.
      yPos = anchorRect.top - popHeight;
      isUp = true;

      if (yPos < 0)
      {
        yPos = anchorRect.bottom;
        isUp = false;
      }
      // Arrow offset is measured from the popover's left edge to the anchor centre.
      arrowOffset = anchorRect.centerX() - xPos;
    }
    else
    {
      xPos = anchorRect.left - popWidth;
      isUp = true;

      yPos = anchorRect.centerY() - popHeight / 2;

      if (yPos > height - popHeight)
      {
        yPos = height - popHeight;
      }

      if (yPos < 0)
      {
        yPos = 0;
      }

      if (xPos < 0)
      {
        xPos = anchorRect.right;
        isUp = false;
      }
      arrowOffset = anchorRect.centerY() - yPos;
    }

    if (arrowOffsetOverride >= 0)
    {
      arrowOffset = arrowOffsetOverride;
    }

    // If we've reassigned our arrow side, use the new side instead
    if (arrowSide != null && arrowSide == ArrowSide.TOP)
    {
      // With a preset TOP, the down/right arrow is positioned directly. arrowSide stays TOP and
      // arrowFlipped is not consulted, but the margin side still follows isUp.
      positionArrow(isUp, arrowDownOrRight, arrowOffset);
    }
    else
    {
      placeArrow(isUp, arrowOffset);
    }

    return new int[]
        { xPos, yPos };
  }

  /**
   * Pulls the arrow onto the bubble with a negative margin on the side it touches, then slides it
   * along the popover so its centre sits at offset. The slide is clamped to stay clear of the
   * rounded corners. For example, length 400, rounding 10, arrow 40 and margins 6 and 8: offset
   * 320 gives 300 (within 16 to 342), and offset 5 gives −15, raised to 16.
   */
  private void positionArrow(boolean toTop, View arrowView, int offset)
  {
    boolean isVertical = popOverLayout.getOrientation() == LinearLayout.VERTICAL;

    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrowView
        .getLayoutParams();

    int arrowLeftRightMargin = isVertical ? backgroundPadding.top
        : backgroundPadding.left;
    int arrowTopBottomMargin = isVertical ? backgroundPadding.bottom
        : backgroundPadding.right;

    if (EpdUtils.isEnabled())
    {
      // Round the margins up to whole density-independent pixels
      final DisplayMetrics dm = context.getResources().getDisplayMetrics();
      // Rounds each margin up to whole density-independent pixels; for example density 1.5 and
      // margin 7 give 4.67, then 5, then 7.5, then 8.
      arrowLeftRightMargin = (int) Math.ceil(Math.ceil(arrowLeftRightMargin / dm.density) * dm.density);
      arrowTopBottomMargin = (int) Math.ceil(Math.ceil(arrowTopBottomMargin / dm.density) * dm.density);
    }

    if (isVertical)
    {
      if (toTop)
      {
        params.topMargin = -arrowTopBottomMargin;
      }
      else
      {
        params.bottomMargin = -arrowLeftRightMargin;
      }
    }
    else
    {
      if (toTop)
      {
        params.leftMargin = -arrowTopBottomMargin;
      }
      else
      {
        params.rightMargin = -arrowLeftRightMargin;
      }
    }

    // A zero spec is MeasureSpec UNSPECIFIED, giving the arrow's natural size. A zero length means
    // nothing to slide, so only the edge margin is applied.
    arrowView.measure(0, 0);

    int arrowLength = isVertical ? arrowView.getMeasuredWidth() : arrowView
        .getMeasuredHeight();

    if (arrowLength == 0)
    {
      return;
    }

    // Reads the popover's last measurement, so callers must measure popOverLayout first, as both
    // compute methods do before placing the arrow.
    int parentLength = isVertical ? popOverLayout.getMeasuredWidth()
        : popOverLayout.getMeasuredHeight();

    int popOverRounding = context.getResources().getDimensionPixelSize(Dimens.popover_bg_rounded_radius);

    int minArrowOffset = Math.max(popOverRounding + arrowLeftRightMargin, Math.min(offset - arrowLength / 2,
        parentLength - popOverRounding - arrowLength - arrowTopBottomMargin));

    if (isVertical && useFixedLeftMargin)
    {
      params.leftMargin = fixedLeftMargin;
    }
    else if (isVertical)
    {
      params.leftMargin = minArrowOffset;
    }
    else
    {
      params.topMargin = minArrowOffset;
    }

    arrowView.setPadding(contentLeftPadding, 0, 0, 0);
  }

  public void setArrowFlipped(boolean arrowFlipped)
  {
    this.arrowFlipped = arrowFlipped;
  }

  /**
   * toTop selects the down/right arrow and hides the other one. It also records arrowSide from
   * toTop and the orientation, which showAtRectWithOffset later reuses.
   */
  private void placeArrow(boolean toTop, int offset)
  {
    if (arrowFlipped)
    {
      toTop = true;
    }

    boolean isVertical = popOverLayout.getOrientation() == LinearLayout.VERTICAL;
    int arrowId = toTop ? ViewIds.popover_arrow_down_or_right : ViewIds.popover_arrow_up_or_left;
    int arrowIdShown = arrowId == ViewIds.popover_arrow_up_or_left ? ViewIds.popover_arrow_up_or_left
        : ViewIds.popover_arrow_down_or_right;
    View arrowView = arrowIdShown == ViewIds.popover_arrow_up_or_left ? arrowUpOrLeft
        : arrowDownOrRight;
    View arrowViewHidden = arrowIdShown == ViewIds.popover_arrow_up_or_left ? arrowDownOrRight
        : arrowUpOrLeft;

    if (isVertical)
    {
      arrowSide = toTop ? ArrowSide.TOP : ArrowSide.BOTTOM;
    }
    else
    {
      arrowSide = toTop ? ArrowSide.LEFT : ArrowSide.RIGHT;
    }

    arrowViewHidden.setVisibility(View.GONE);
    arrowView.setVisibility(View.VISIBLE);

    positionArrow(toTop, arrowView, offset);
  }

  /**
   * Places the popover on a fixed side without clamping to the screen. Left/right sides align the
   * popover's top with the anchor's top; top/bottom sides align its left with the anchor's left.
   * For example, an anchor 60 wide gives an arrow offset of 30. placeArrow rewrites arrowSide from
   * isTop and the orientation, so LEFT on a vertical popover becomes TOP.
   */
  private int[] computeArrowPosition(ArrowSide side)
  {
    Rect anchorRect = this.anchorRect;
    Point screenSize = DeviceUtils.getScreenSize(windowManager);
    int width = screenSize.x;
    int height = screenSize.y;

    popOverLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));

    int popWidth = popOverLayout.getMeasuredWidth();
    int popHeight = popOverLayout.getMeasuredHeight();

    int xPos = 0;
    int yPos = 0;
    int arrowOffset = 0;
    boolean isTop = false;

    if (side == ArrowSide.LEFT || side == ArrowSide.RIGHT)
    {
      if (side == ArrowSide.LEFT)
      {
        xPos = anchorRect.left - popWidth;
        isTop = true;
      }
      else
      {
        xPos = anchorRect.right;
      }

      yPos = anchorRect.top;
      arrowOffset = anchorRect.centerY() - yPos;
    }
    else
    {
      if (side == ArrowSide.BOTTOM)
      {
        yPos = anchorRect.bottom;
      }
      else
      {
        yPos = anchorRect.top - popHeight;
        isTop = true;
      }

      xPos = anchorRect.left;
      arrowOffset = anchorRect.centerX() - xPos;
    }

    placeArrow(isTop, arrowOffsetOverride >= 0 ? arrowOffsetOverride : arrowOffset);

    return new int[]
        { xPos, yPos };
  }

  /**
   * Hiding both arrows suits the centred, unanchored mode. An anchored show later makes one arrow
   * visible again through placeArrow.
   */
  public void setAnchored(boolean anchored)
  {
    this.anchored = anchored;
    arrowDownOrRight.setVisibility(View.GONE);
    arrowUpOrLeft.setVisibility(View.GONE);
  }

  /**
   * Calls PopupWindow's non-public setTouchModal by reflection; any failure is only logged and the
   * window keeps its default.
   */
  public void setPopupTouchModal(boolean touchModal)
  {
    try
    {
      Method method = PopupWindow.class.getDeclaredMethod("setTouchModal",
          new Class[]
          { boolean.class });

      method.setAccessible(true);
      method.invoke(this, touchModal);
    }
    catch (Exception e)
    {
      Log.e("PopOver", "setPopupWindowTouchModal(): " + e);
    }
  }

  /**
   * The transparent background lets only the bubble's drawable show. Being focusable and
   * outside-touchable lets a touch outside dismiss the popup.
   */
  protected void configureWindow()
  {
    // Transparent window background
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setTouchable(true);
    setFocusable(true);
    setOutsideTouchable(true);
    setPopupTouchModal(false);
  }

  /**
   * Attached only by setTitleAndMessage, so a tap anywhere on a text popover dismisses it.
   */
  private void onContentClick(View pop)
  {
    dismiss();
  }

  public void showAtView(View targetView)
  {
    showAtViewAnimated(targetView, true);
  }

  public void showAtRect(View targetView, Rect rect)
  {
    showAtRectAnimated(targetView, rect, true);
  }

  /**
   * Failures from showAtLocation, such as a parent view not yet attached to a window, are logged
   * and swallowed, so the popover may silently not appear.
   */
  private void showAtLocationSafely(View parent, int gravity, int x, int y)
  {
    try
    {
      showAtLocation(parent, gravity, x, y);
    }
    catch (Exception e)
    {
      Log.e("PopOver", "safeShowAtLocation(): " + e);
    }
  }

  /**
   * The offsets shift the computed window position only; the arrow's offset along the popover is
   * left unchanged.
   */
  public void showAtRectWithOffset(View targetView, Rect rect, int offsetX, int offsetY)
  {
    this.anchorRect = rect;

    if (anchored)
    {
      int[] coord = null;

      if (arrowSide != null)
      {
        coord = computeArrowPosition(arrowSide);

        if (!EpdUtils.isEnabled())
        {
          setAnimationStyle(arrowSide.animResId);
        }
      }
      else
      {
        coord = computeAnchoredPosition();
      }

      showAtLocationSafely(targetView, 0, coord[0] + offsetX, coord[1] + offsetY);
    }
    else
    {
      showAtLocationSafely(targetView, Gravity.CENTER, 0, 0);
    }

  }

  public void showAtRectAnimated(View targetView, Rect rect, boolean animated)
  {
    showAtRectWithGravity(targetView, rect, animated, Gravity.CENTER);
  }

  /**
   * Gravity is used only when unanchored; anchored shows pass 0 with computed coordinates.
   * computeAnchoredPosition leaves arrowSide set, so the animation follows the chosen side.
   */
  public void showAtRectWithGravity(View targetView, Rect rect, boolean animated, int gravity)
  {
    this.anchorRect = rect;

    if (anchored)
    {
      int[] coord = null;

      coord = computeAnchoredPosition();

      coord = computeAnchoredPosition();

      if (arrowSide != null && animated)
      {
        setAnimationStyle(arrowSide.animResId);
      }

      showAtLocationSafely(targetView, 0, coord[0], coord[1]);
    }
    else
    {
      showAtLocationSafely(targetView, gravity, 0, 0);
    }
  }

  public void showAtViewAnimated(View targetView, boolean animated)
  {
    showAtViewWithGravity(targetView, animated, Gravity.CENTER);
  }

  /**
   * Uses window coordinates rather than screen coordinates. A null target returns without showing
   * anything.
   */
  public void showAtViewWithGravity(View targetView, boolean animated, int gravity)
  {
    int[] location = new int[2];
    if (targetView == null)
    {
      return;
    }
    targetView.getLocationInWindow(location);

    int x = location[0];
    int y = location[1];
    int w = targetView.getWidth();
    int h = targetView.getHeight();
    Rect rect = anchorAbove ? new Rect(x, location[1], x + w, y - h)
        : new Rect(x, location[1], x + w, y + h);

    showAtRectWithGravity(targetView, rect, animated, gravity);
  }

  public void showAtPoint(View targetView, int x, int y)
  {
    // A zero-size rect, so the arrow points at exactly (x, y).
    Rect rect = new Rect(x, y, x, y);
    showAtRect(targetView, rect);
  }

  /**
   * Forces the BOTTOM side and turns off layout-driven repositioning. The offsets are in dp and
   * are converted to pixels. The anchor rect is built symmetric about the target's centre so that
   * its centreX stays on that centre. For example, centre 300 and popover width 400 give left 100
   * and right 500. Centre 150 gives left −50, clamped to 0, and right 300. The popover's left edge
   * then sits at left, its arrow at the target centre, and its top at the target's vertical
   * middle.
   */
  public void showAtViewCentered(View targetView, float offsetX, int offsetY)
  {
    if (targetView == null)
    {
      return;
    }

    setArrowFlipped(false);
    setArrowSide(ArrowSide.BOTTOM);
    updatesEnabled = false;
    DisplayMetrics metrics = targetView.getContext().getResources().getDisplayMetrics();
    int xPixels =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetX, metrics);
    int yPixels =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetY, metrics);

    popOverLayout.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
      View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
    int popWidth = popOverLayout.getMeasuredWidth();

    int[] location = new int[2];
    targetView.getLocationInWindow(location);
    int right = location[0] + targetView.getWidth() / 2;
    int y = location[1] + targetView.getHeight() / 2;
    int left = right - popWidth / 2;

    if (left < 0)
    {
      left = 0;
    }

    int right2 = right + (right - left);
    Rect anchorRect = new Rect(left, y, right2, y);
    showAtRectWithOffset(targetView, anchorRect, xPixels, yPixels);
  }

  public void setMessage(CharSequence message)
  {
    setTitleAndMessage(null, message);
  }

  public void setTitle(CharSequence title)
  {
    setTitleAndMessage(title, null);
  }

  /**
   * Inflates a fresh TextView from the style's text layout. The title gets the title text
   * appearance over its own length, and a newline is added only when both title and message are
   * non-empty. Empty input for both gives an empty text view.
   */
  public void setTitleAndMessage(CharSequence title, CharSequence message)
  {
    TextView contentView = (TextView) View.inflate(context,
        style.textLayoutResId, null);
    contentView.getPaint().clearShadowLayer();

    SpannableStringBuilder builder = new SpannableStringBuilder();

    if (!TextUtils.isEmpty(title))
    {
      builder.append(title);
      builder.setSpan(new TextAppearanceSpan(context,
          StyleRes2.PopOver_TextAppearance_Title), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    if (!TextUtils.isEmpty(message))
    {
      if (!TextUtils.isEmpty(title))
      {
        builder.append("\n");
      }

      builder.append(message);
    }

    contentView.setText(builder, TextView.BufferType.SPANNABLE);
    setContentView(contentView);
    popOverLayout.setOnClickListener(v -> onContentClick(v));
  }

  /**
   * The content stub is consumed by inflating it, so this works only while no content has yet been
   * set.
   */
  public void setContentFromLayoutRes(int contentLayoutId)
  {
    ViewStub stub = (ViewStub)contentFrame.findViewById(ViewIds.popover_content_stub);
    stub.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    stub.setLayoutResource(contentLayoutId);
    stub.inflate();
    super.setContentView(popOverLayout);
  }

  /**
   * Puts the given view inside contentFrame in place of the stub. The window's own content is
   * always the whole popOverLayout, so arrows and background stay around it.
   */
  @Override
  public void setContentView(View contentView)
  {
    View stub = popOverLayout.findViewById(ViewIds.popover_content_stub);
    contentFrame.removeView(stub);
    contentFrame.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    super.setContentView(popOverLayout);
  }

  /**
   * Width is the screen width divided by 1.6 on tablets, or the screen width minus the margin
   * otherwise. For example, 1600 gives 1000, and 1080 with margin 80 also gives 1000. In
   * multi-window, landscape uses the division and portrait uses the subtraction. When fullWidth is
   * true the stub wraps its content instead of using this width.
   */
  public void setContentLayoutWithWidth(int contentLayoutId, boolean fullWidth)
  {
    ViewStub stub = (ViewStub)contentFrame.findViewById(ViewIds.popover_content_stub);
    Point screenSize = DeviceUtils.getScreenSize(windowManager);
    boolean isTablet = DeviceUtils.isTablet();
    boolean inAndroidMultiWindow = DeviceUtils.isInAndroidMultiWindow(context);
    int horizontalMargin = (int)popOverLayout.getResources().getDimension(Dimens.audiobook_player_popover_content_margin);
    int width = isTablet ? (int)(screenSize.x / 1.6) : (screenSize.x - horizontalMargin);

    if (inAndroidMultiWindow)
    {
      int screenWidth = screenSize.x;
      int screenHeight = screenSize.y;
      width = screenWidth >= screenHeight ? (int)(screenWidth / 1.6) : screenWidth - horizontalMargin;
    }
    if (fullWidth)
    {
      stub.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    else
    {
      stub.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    stub.setLayoutResource(contentLayoutId);
    stub.inflate();
    super.setContentView(popOverLayout);
  }

  /**
   * Sets the view for the popover's content to the given layoutRes id, sized to the given width and height.
   *
   * @param contentLayoutId a valid contentLayoutId
   * @param width the intended width of the contentLayoutId's content
   * @param height the intended height of the contentLayoutId's content
   */
  public void setContentLayoutWithSize(int contentLayoutId, int width, int height) {
    ViewStub stub = (ViewStub)contentFrame.findViewById(ViewIds.popover_content_stub);
    stub.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    stub.setLayoutResource(contentLayoutId);
    stub.inflate();
    super.setContentView(popOverLayout);
  }

  /**
   * Inflates the layout twice: once to measure its natural size with unspecified specs, then again
   * through the stub at that fixed width and height.
   */
  public void setContentFromLayout(int contentLayoutId)
  {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = inflater.inflate(contentLayoutId, null, false);

    // Force layout
    contentView.measure(0, 0);
    int width = contentView.getMeasuredWidth();
    int height = contentView.getMeasuredHeight();

    setContentLayoutWithSize(contentLayoutId, width, height);
  }

  /**
   * Must follow a show call, because the root view has WindowManager.LayoutParams only once the
   * popup is in a window. A failed cast or update is logged and the popup stays undimmed.
   */
  public void applyDim()
  {
    if (EpdUtils.isEnabled())
    {
      return;
    }

    try
    {
      View container = getContentView().getRootView();
      WindowManager wm = (WindowManager) getContentView().getContext()
          .getSystemService(Context.WINDOW_SERVICE);
      WindowManager.LayoutParams p = (WindowManager.LayoutParams) container
          .getLayoutParams();
      p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      p.dimAmount = 0.6f;
      wm.updateViewLayout(container, p);
    }
    catch (Exception e)
    {
      Log.e("PopOver", "Unable to DIM PopOver background. " + e.getMessage());
    }

  }

  public void setContentLeftPadding(int contentLeftPadding)
  {
    this.contentLeftPadding = contentLeftPadding;
  }

  public void setAnchorAbove(boolean anchorAbove)
  {
    this.anchorAbove = anchorAbove;
  }

  public void setArrowSide(ArrowSide side)
  {
    arrowSide = side;
  }

  public void setMinEdgeDistance(int dist)
  {
    minEdgeDistance = dist;
  }

  public void setArrowOffset(int offset)
  {
    arrowOffsetOverride = offset;
  }

  public void setFixedLeftMargin(int margin)
  {
    fixedLeftMargin = margin;
  }

  public void setUseFixedLeftMargin(boolean use)
  {
    useFixedLeftMargin = use;
  }

  public void setFullWidth(boolean fullWidth)
  {
    this.fullWidth = fullWidth;
  }

  public EpdListFooterView getFooter()
  {
    return footer;
  }

  /**
   * Returns the inner frame, so callers and applyDim work from it rather than from the window
   * root.
   */
  @Override
  public View getContentView()
  {
    return contentFrame;
  }

  /**
   * Expects contentFrame's first child to be a ListView, as set up by createListView. Each pair,
   * as built by setMenuType, holds a string resource and an item id, and the list width is set to
   * the adapter's measured width.
   */
  public void showList(int[][] pairs, int... resIds)
  {
    ResourceTextAdapter adapter = new ResourceTextAdapter(context,
        LayoutRes2.list_textview, pairs, resIds);
    ListView listView = (ListView) contentFrame.getChildAt(0);
    listView.setAdapter(adapter);
    listView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    listView.getLayoutParams().width = ViewUtils.measureAdapterWidthWithMargin(
        context, adapter);
  }

  /**
   * Fills the list made by createListView with the contents panel's item menu: a bookmark, or an
   * annotation that can't be edited, only jumps to its place (item id 2); an annotation also opens
   * its note editor (item id 1).
   */
  public void setMenuType(int type)
  {
    int[] jump = {app.resources4.StringResources.bookmark_menu_item_view_jump_to_bookmark, 2};
    if (type == DebugFlags.ANNOTATION)
    {
      showList(new int[][] {{app.resources4.StringResources.bookmark_menu_item_view_edit_note, 1}, jump});
    }
    else
    {
      showList(new int[][] {jump});
    }
  }

  /**
   * Must precede showList or setMenuType, since those read the first child of contentFrame. An
   * EpdListView is used when EpdUtils is enabled.
   */
  public ListView createListView(AdapterView.OnItemClickListener listener)
  {
    ListView listView;
    if (EpdUtils.isEnabled())
    {
      listView = new EpdListView(context);
    }
    else
    {
      listView = new ListView(context);
    }
    listView.setOnItemClickListener(listener);
    setContentView(listView);
    return listView;
  }
  
 /**
  * Called by updatePosition while in multi-window mode; it does nothing here, so subclasses
  * override it to react.
  */
 public void onMultiWindowChanged()
  {
  }

}
