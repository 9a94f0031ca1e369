/*
 * Shows one product cover inside a fixed bounding box, along with a status ribbon, a small corner
 * action badge, a download progress ring and an optional checkbox highlight. bind and bindStack
 * are the entry points. They record the badge info, derive the product type, fetch the size style,
 * then set the cover background and margins, start the cover load and, in bind, update the ribbon
 * and the ring. Covers come from a single URL through coverLoader, from a blocking Glide fetch off
 * the main thread, or from a stack image generated from child covers and cached as a file. Each
 * path ends in setCoverImage or a set-default method. These size the cover, highlight and fallback
 * title to the image's aspect ratio and move the action badge to match. reset unregisters pending
 * stack callbacks and cancels coverLoader so a recycled view stops receiving old results.
 */
package com.lorvoro.productview;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import nook.data.DownloadState;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bn.nook.app.GlideHelper;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.widget.TriBox;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.cursor.PurchaseDownloadInstallManager;
import app.resources5.DrawableRes2;
import app.resources5.Dimens;
import app.resources5.ViewIds;
import app.resources5.LayoutRes2;
import app.resources5.StringResources;
import style.NookStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("ViewConstructor")
public class BoundingBoxView extends FrameLayout implements View.OnClickListener {
  private static final String TAG = "BoundingBoxView";

  /**
   * Shared by every instance; refreshDownloadProgress asks it for the state and progress of each
   * ean of the bound product.
   */
  private static final PurchaseDownloadInstallManager downloadManager = PurchaseDownloadInstallManager.getInstance();
  private static final int coverBackground = DrawableRes2.bbv_bg;
  /**
   * One worker thread shared by all instances. On e-paper devices bind queues loadCoverAsync here,
   * so cover lookups run one at a time off the caller's thread.
   */
  private static final ExecutorService coverExecutor = Executors.newSingleThreadExecutor();

  private ViewGroup boxLayout;
  private TextView defaultTitle;
  private ImageView coverImage;
  private ImageView coverHighlight;
  private TextView ribbonBadge;
  private TextView actionBadge;
  private ImageView downloadProgress;
  private TriBox checkboxView;
  private ProductView2.ProductType productType;
  private BadgeType badgeType;
  private BadgeInfo badgeInfo;
  private BoundingBoxDimensions coverStyle;
  private boolean coverChecked = false;
  /**
   * -1 means no explicit position was given; getCoverMargin then falls back to the style's margin.
   */
  private int coverMargin = -1;
  /**
   * Stays true until a real image with a positive size is applied; read through isDefaultCover.
   */
  private boolean defaultCover = true;
  private ProductView2.SizeInfo viewConfig;
  /**
   * Maps a stack cache file name to the CoverListener registered with the generator for it, so
   * reset can unregister every listener this view added.
   */
  private HashMap pendingCallbacks;
  private final CoverLoadController coverLoader = new CoverLoadController(this);
  /**
   * Reused across ring redraws; updateDownloadRing recreates all three only when the ring size
   * changes.
   */
  private Bitmap progressBitmap = null;
  private Canvas progressCanvas = null;
  private TextPaint progressPaint = null;

  public BoundingBoxView(Context context, ProductView2.SizeInfo sizeInfo) {
    super(context);
    initViews(sizeInfo);
  }

  /**
   * Resets the cover to full width and wrapped height, and the highlight to fill the parent,
   * before deciding whether the image must be fitted to the box.
   */
  private void applyCoverSize(int width, int height) {
    setViewSize(coverImage, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    setViewSize(coverHighlight, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    coverImage.setContentDescription(badgeInfo.getProduct() != null ? badgeInfo.getProduct().getTitle() : null);

    // A zero or negative size, such as the -1 a drawable reports without an intrinsic size, stops
    // after that reset and leaves the default-cover state and title untouched.
    if (width <= 0 || height <= 0) {
      return;
    }

    defaultCover = false;
    defaultTitle.setVisibility(GONE);

    final ProductView2.SizeMode sizeMode = viewConfig.mode;
    // In these three modes the cover is always fitted, and the view itself is pinned to the
    // bounding-box width with wrapped height.
    if (sizeMode == ProductView2.SizeMode.FIX_WIDTH_FIT_COVER ||
        sizeMode == ProductView2.SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH ||
        sizeMode == ProductView2.SizeMode.FIX_SIZE) {
      fitCover(width, height);

      setViewSize(this, viewConfig.boundingBoxWidth, LayoutParams.WRAP_CONTENT);
      return;
    }

    final LayoutParams coverInfo = (LayoutParams) coverImage.getLayoutParams();
    // Both ratios are height over width. A 600x900 image gives 1.5. A box with 200x280 inner space
    // gives 1.4, so the image is taller than the box and is fitted. A lower ratio keeps the wrap
    // layout unless e-paper is enabled.
    float coverRatio = (float) height / (float) width;
    float boundRatio = (float) (viewConfig.boundingBoxHeight - coverInfo.topMargin - coverInfo.bottomMargin - coverImage.getPaddingTop() - coverImage.getPaddingBottom()) /
        (float) (viewConfig.boundingBoxWidth - coverInfo.leftMargin - coverInfo.rightMargin - coverImage.getPaddingLeft() - coverImage.getPaddingRight());

    if (coverRatio > boundRatio || EpdUtils.isEnabled()) { // Need fit cover in bounding box
      // Fitting here happens only while the cover has a background drawable, which
      // updateCoverBackground sets during binding.
      if (coverImage.getBackground() != null) {
        fitCover(width, height);
      }
    }
  }

  /**
   * Returns VISIBLE only when the product is rentable, a style is bound, the badge is dimmed and
   * the title is non-empty. As a side effect it fills the fallback title's text and color.
   */
  private int titleVisibility(ProductModel product) {
    if (product == null || !product.isRentable() || coverStyle == null) {
      return View.GONE;
    }

    if (badgeInfo == null || !badgeInfo.isDimmed()) {
      return View.GONE;
    }

    // Content types show the title with the brand on a second line; apps show only the title.
    // SHELF and any other type end in GONE.
    switch (productType) {
      case NEWSPAPER:
      case MAGAZINE:
      case CATALOG:
      case BOOK:
      case TV:
      case MOVIE:
      case STACK:
      case AUDIOBOOK:
      case DOC:
        String title = product.getTitle();
        String brand = product.getBrand();
        String content = title + "\n" + brand;
        if (!TextUtils.isEmpty(title)) {
          defaultTitle.setTextColor(coverStyle.getTitleColor());
          defaultTitle.setText(content);
          coverImage.setContentDescription(title == null ? "No Cover Title" : title);
          return View.VISIBLE;
        }
        break;
      case APP:
        title = product.getTitle();
        if (!TextUtils.isEmpty(title)) {
          defaultTitle.setTextColor(coverStyle.getTitleColor());
          defaultTitle.setText(title);
          return View.VISIBLE;
        }
    }

    return View.GONE;
  }

  /**
   * Scales the image to the box's inner space while keeping its aspect ratio. Example: a 200x300
   * box with 10 px left, right and top margins and no padding gives 180x290. A 600x1100 image
   * filled to width 180 would be 330 tall, which is at least 290, so the width becomes ceil(600 *
   * 290 / 1100) = 159.
   */
  private void fitCover(int width, int height) {
    final LayoutParams coverSize = (LayoutParams) coverImage.getLayoutParams();
    // The space left for the cover inside the margins and paddings.
    int boundHeight = viewConfig.boundingBoxHeight - coverSize.topMargin - coverSize.bottomMargin - coverImage.getPaddingTop() - coverImage.getPaddingBottom();
    int boundWidth = viewConfig.boundingBoxWidth - coverSize.leftMargin - coverSize.rightMargin - coverImage.getPaddingLeft() - coverImage.getPaddingRight();
    float coverHeight = height;
    float coverWidth = width;
    // The image's height when its width is stretched to fill boundWidth; a 600x900 image in the
    // 180-wide space gives 270.
    int fillHeight = (int) (coverHeight / (coverWidth / boundWidth));
    int fillWidth;

    if (fillHeight >= boundHeight) { // Too tall when filling the width: fit the height instead.
      fillWidth = (int) Math.ceil(coverWidth / (coverHeight / boundHeight));
    } else {
      // The width fills the box and the height shrinks to the scaled value. The 600x900 example
      // becomes 180x270, leaving empty space below.
      fillWidth = boundWidth;
      boundHeight = fillHeight;
    }

    // The unused width is passed on, so the badge is shifted right by half of it. In the 159-wide
    // example that is (180 - 159) / 2 = 10 px.
    sizeActionBadge();
    layoutBadgeView(actionBadge, coverStyle.getIconSize(), coverSize.leftMargin + coverImage.getPaddingLeft(), coverSize.topMargin + coverImage.getPaddingTop(), boundWidth - fillWidth);

    // Padding is added back because the layout size includes it. The highlight and fallback title
    // get the same size so they overlay the cover exactly.
    int paddedWidth = fillWidth + coverImage.getPaddingLeft() + coverImage.getPaddingRight();
    int paddedHeight = boundHeight + coverImage.getPaddingTop() + coverImage.getPaddingBottom();
    coverSize.width = paddedWidth;
    coverSize.height = paddedHeight;

    coverImage.setLayoutParams(coverSize);
    if (coverHighlight != null) {
      setViewSize(coverHighlight, paddedWidth, paddedHeight);
    }
    if (defaultTitle != null) {
      setViewSize(defaultTitle, paddedWidth, paddedHeight);
    }
  }

  /**
   * Layout cover image by good looking margin size.
   */
  private void layoutCover() {
    // A positioned badge with a non-negative position replaces the style margin. It is also stored
    // in coverMargin, so getCoverMargin and checkbox placement use the same value later.
    int goodMargin = coverStyle.getCoverMargin();
    if (badgeInfo.isPositioned() && badgeInfo.getPosition() >= 0) {
      goodMargin = badgeInfo.getPosition();
      coverMargin = goodMargin;
    }
    final LayoutParams coverSize = (LayoutParams) coverImage.getLayoutParams();
    // The top, left and right margins are equal and the bottom is zero, so the cover hangs from
    // the top of the box.
    coverSize.topMargin = coverSize.rightMargin = coverSize.leftMargin = goodMargin;
    coverSize.bottomMargin = 0;

    // set the cover's gravity
    if (badgeInfo.getGravity() != Gravity.NO_GRAVITY) {
      coverSize.gravity = badgeInfo.getGravity();
      Log.d(TAG, "user sets cover gravity:" + coverSize.gravity);
    }
    coverImage.setLayoutParams(coverSize);

    // The highlight copies the cover's margins and gravity so it sits over the cover once both are
    // sized.
    final LayoutParams highlightSize = (LayoutParams) coverHighlight.getLayoutParams();
    highlightSize.topMargin = highlightSize.rightMargin = highlightSize.leftMargin = goodMargin;
    highlightSize.gravity = coverSize.gravity;
    highlightSize.bottomMargin = 0;
    coverHighlight.setLayoutParams(highlightSize);

    sizeActionBadge();
    // The gap is 0 here because the image size is not yet known; fitCover later recomputes the
    // badge position with the real leftover width.
    layoutBadgeView(actionBadge, coverStyle.getIconSize(), coverSize.leftMargin + coverImage.getPaddingLeft(), coverSize.topMargin + coverImage.getPaddingTop(), 0);

    // The fallback title only gets horizontal margins; its size is set later by fitCover.
    final MarginLayoutParams titleSize = (MarginLayoutParams) defaultTitle.getLayoutParams();
    titleSize.rightMargin = titleSize.leftMargin = goodMargin;
    defaultTitle.setLayoutParams(titleSize);
  }

  /**
   * Mutates the view's existing params and assigns them back, which makes the view request a new
   * layout.
   */
  private void setViewSize(View view, int width, int height) {
    ViewGroup.LayoutParams size = view.getLayoutParams();
    size.width = width;
    size.height = height;
    view.setLayoutParams(size);
  }

  /**
   * @param badgeView The badge view.
   */
  private void layoutBadgeView(View badgeView, int iconSize,
                               int coverLeft, int coverTop, int spaceWidth) {
    // Places the badge at the top-left of the cover's content plus the badge padding. Example:
    // coverLeft 10, padding 4 and spaceWidth 21 give a left margin of 10 + 4 + 10 = 24.
    // Stack-count badges keep their size because updateActionBadge sizes them to fit the number.
    final Context context = getContext();
    final int padding = context.getResources().getDimensionPixelSize(Dimens.bbv_badge_padding);

    LayoutParams badgeLayout = (LayoutParams) badgeView.getLayoutParams();
    if (badgeType != BadgeType.STACK_COUNT) {
      badgeLayout.width = iconSize;
      badgeLayout.height = iconSize;
    }
    badgeLayout.leftMargin = coverLeft + padding + spaceWidth / 2;
    badgeLayout.topMargin = coverTop + padding;

    // Every caller passes the action badge, so this call replaces the width and height set above
    // with the fixed square from sizeActionBadge before the params are applied.
    sizeActionBadge();
    badgeView.setLayoutParams(badgeLayout);
  }

  private void resolveBadgeType() {
    // Recomputed from the current badge info on each refresh. A null result makes
    // updateActionBadge hide the badge.
    badgeType = BadgeType.fromBadgeInfo(getContext(), badgeInfo);
  }

  private void updateCoverBackground() {
    // Content formats get the framed cover background. Stacks, apps, shelves and any other type
    // get the transparent one.
    switch (productType) {
      case NEWSPAPER:
      case MAGAZINE:
      case CATALOG:
      case BOOK:
      case TV:
      case MOVIE:
      case AUDIOBOOK:
      case DOC:
        coverImage.setBackgroundResource(coverBackground);
        break;

      case STACK:
      case APP:
      case SHELF:
      default:
        coverImage.setBackgroundResource(DrawableRes2.bbv_bg_transparent);
    }
  }

  private void updateRibbon() {
    if (ribbonBadge == null) {
      Log.d(TAG, "Badge view is null");
      return;
    }

    final ProductModel product = badgeInfo.getProduct();
    if (product == null) {
      ribbonBadge.setVisibility(GONE);
    }

    // A null status means no ribbon for this badge info, so it is hidden at the end.
    final StatusBadge region = StatusBadge.from(badgeInfo);
    // A cover with normal badge
    if (region != null) {
      // Compact cells keep the ribbon to one line.
      if (badgeInfo.isCompact()) {
        ribbonBadge.setSingleLine(false);
        ribbonBadge.setMaxLines(1);
      }

      String text = region.getDescription(getContext(), badgeInfo);
      // A status with a string id always uses that string over the description; "?" appears only
      // when there is neither.
      if (region.getStringId() != -1) {
        text = getContext().getString(region.getStringId());
      } else if (text == null) {
        text = "?";
      }

      // Cached measured data.
      Rect measuredBadge = coverStyle.getBounds(region);
      // Measuring is cached in the style per status, so measureRibbon runs only on the first bind
      // of that status with that style.
      if (measuredBadge == null) {
        measuredBadge = measureRibbon(region);
        coverStyle.putBounds(region, measuredBadge);
      }

      LayoutParams badgeLayout = (LayoutParams) ribbonBadge.getLayoutParams();
      badgeLayout.width = measuredBadge.right;
      sizeActionBadge();
      ribbonBadge.setLayoutParams(badgeLayout);

      ribbonBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, measuredBadge.left);
      ribbonBadge.setTypeface(NookStyle.getTypeface("lato_semibold", Typeface.NORMAL));
      if (measuredBadge.top == 1) {
        ribbonBadge.setEllipsize(TextUtils.TruncateAt.END);
      } else {
        ribbonBadge.setEllipsize(null);
      }
      ribbonBadge.setText(text);
      ribbonBadge.setTextColor(getResources().getColor(region.getTextColorId()));
      // On e-paper one fixed badge drawable replaces the status-specific background color.
      if (EpdUtils.isEnabled()) {
        ribbonBadge.setBackgroundResource(DrawableRes2.bbv_badge_bg);
      } else {
        ribbonBadge.setBackgroundResource(region.getBackgroundColorId());
      }
      ribbonBadge.setVisibility(VISIBLE);

    } else {
      ribbonBadge.setVisibility(GONE);
    }
  }

  /**
   * Measures the ribbon: left holds the text size, right the badge width,
   * top is 1 when the text still does not fit and has to be ellipsized.
   */
  private Rect measureRibbon(StatusBadge badgeKey) {
    // Uses the ribbon view's own paint, so shrinking the text size below also changes that paint.
    // updateRibbon then sets the final size explicitly from the result.
    Rect ribbon = new Rect();
    final int hPadding = coverImage.getPaddingLeft() + coverImage.getPaddingRight();
    final int padding = ribbonBadge.getPaddingLeft();
    final int spaceWidth = dimenPixels(Dimens.bbv_badge_cover_gap);
    final int viewWidth = viewConfig.boundingBoxWidth;
    final int margin = getCoverMargin();

    Paint p = ribbonBadge.getPaint();
    int textSize = (int) p.getTextSize();
    int maxWidth = coverStyle.getCoverWidth();
    int badgeFixWidth = dimenPixels(Dimens.bbv_badge_fixed_width);

    // Label width is the measured text plus padding on both sides. Without a string id it is 0, so
    // no shrinking happens and the paint's current size is returned.
    final int labelWidth = badgeKey.getStringId() != -1 ? (int) Math.ceil(p.measureText(getContext().getString(badgeKey.getStringId()))) + 2 * padding : 0;
    boolean ellipse = false;

    if (labelWidth > badgeFixWidth) {
      final int minFontSize = dimenPixels(Dimens.bbv_badge_min_text_size);
      final Resources resources = getContext().getResources();
      int shrunkWidth;
      while (true) {
        // The dp step is a float but textSize is an int, so the compound subtraction truncates. At
        // density 1.5, 16 px becomes 14 px, making each step 2 px.
        textSize -= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
        // In case the font size is too small:
        if (textSize < minFontSize) {
          textSize = minFontSize;
        }
        p.setTextSize(textSize);
        shrunkWidth = (int) Math.ceil(p.measureText(getContext().getString(badgeKey.getStringId()))) + 2 * padding;
        // Stops once the label fits or the minimum size is reached, so the loop cannot run forever
        // even when the text never fits.
        if (shrunkWidth <= badgeFixWidth || textSize <= minFontSize) {
          break;
        }
      }

      // Still too wide at the minimum font size, so updateRibbon will ellipsize the end of the
      // text.
      if (shrunkWidth > badgeFixWidth) {
        ellipse = true;
      }
    }

    ribbon.left = textSize;
    if (ellipse) {
      ribbon.top = 1;
    }
    // The badge width is always the fixed dimension; only the text size and the ellipsis flag
    // depend on the label.
    ribbon.right = badgeFixWidth;
    return ribbon;
  }

  /**
   * Returns the bound product only when it is rentable. Otherwise it hides the action badge and
   * returns null so callers stop early.
   */
  private ProductModel getValidProductForActionBadge() {
    if (actionBadge == null) {
      Log.d(TAG, "Action badge view is null");
      return null;
    }

    final BadgeInfo badgeInfo = getBadgeInfo();
    final ProductModel product = badgeInfo.getProduct();
    if (product != null && product.isRentable()) {
      return product;
    }

    actionBadge.setVisibility(GONE);
    return null;
  }

  /**
   * Writes a fixed square of 35 dp on e-paper or 27 dp elsewhere into the badge's existing params.
   * Callers apply it through their own setLayoutParams.
   */
  private void sizeActionBadge() {
    LayoutParams lp = (LayoutParams) actionBadge.getLayoutParams();
    int widthAndHeight = EpdUtils.isEnabled() ? 35 : 27;
    lp.width = widthAndHeight;
    lp.height = widthAndHeight;
    // The int-times-float product is truncated: 27 dp at density 1.5 gives 40 px, and at density 2
    // gives 54 px.
    lp.width *= getContext().getResources().getDisplayMetrics().density;
    lp.height *= getContext().getResources().getDisplayMetrics().density;
  }

  private void updateActionBadge(@NonNull ProductModel product) {
    if (badgeType != null) {
      // The tag remembers which type's drawable is already set, so the background is reloaded only
      // when the type changes.
      final Object tag = actionBadge.getTag();
      if (tag != badgeType) {
        actionBadge.setBackgroundResource(badgeType.getDrawableId());
        actionBadge.setTag(badgeType);
      }

      // Only the clear-download badge is clickable; onClick checks the same type before acting.
      actionBadge.setClickable(badgeType == BadgeType.CLEAR_DOWNLOAD);

      if (badgeType == BadgeType.STACK_COUNT) {
        actionBadge.setText(String.valueOf(product.getChildCount()));
        Point screen = DeviceUtils.getRealScreenSize(DeviceUtils.getActivity(getContext()), true);
        // Narrow screens use 14 sp on e-paper and 10 sp elsewhere. Wider screens use 12 sp,
        // dropping to 10 sp above 999 children.
        int fontSize = (screen.x < 600) ? (EpdUtils.isEnabled() ? 14 : 10) : (product.getChildCount() <= 999 ? 12 : 10);
        actionBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        // The badge side is 2.5 times the font size in pixels, for example 10 sp at a scale of 2
        // gives 50 px. The badge only ever grows to that side and never shrinks here.
        int shortSide = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, getContext().getResources().getDisplayMetrics()) * 2.5);
        final LayoutParams badgeLayout = (LayoutParams) actionBadge.getLayoutParams();
        if (badgeLayout.width < shortSide) {
          badgeLayout.width = shortSide;
          badgeLayout.height = shortSide;
          actionBadge.setLayoutParams(badgeLayout);
        }
      } else {
        actionBadge.setText("");
      }

      actionBadge.setVisibility(VISIBLE);

    } else {
      actionBadge.setVisibility(GONE);
    }
  }

  /**
   * Draws the ring only for a downloadable badge with progress of at least 0, a positive cell size
   * in the style and no pause. The tag holds the last drawn progress, so a repeat value skips the
   * redraw.
   */
  private void updateDownloadRing(int progress, boolean isPaused, boolean isPlayAudio) {
    if ((badgeInfo.isDownloadable() && progress >= 0) &&
        coverStyle.getCellSize() > 0 && !isPaused) {

      Integer oldProgress = (Integer) downloadProgress.getTag();
      if (oldProgress == null || oldProgress != progress) {
        final int radius = coverStyle.getCellSize();
        final int width = coverStyle.getCellPadding();
        // The bitmap holds the circle plus the stroke on each side. For example, radius 40 and
        // stroke 4 give an 88 px square. It is allocated on first use or when the size changes,
        // and otherwise erased and reused for every redraw.
        final int size = (radius + width) * 2;
        Rect bound = new Rect(0, 0, size, size);
        if (progressBitmap == null || progressBitmap.getWidth() != size || progressBitmap.getHeight() != size) {
          progressBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
          progressCanvas = new Canvas(progressBitmap);
          progressPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        } else {
          progressBitmap.eraseColor(Color.TRANSPARENT);
          progressPaint.reset();
          progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }

        // draw the download progress ring
        progressPaint.setColor(coverStyle.getCircleColor());
        progressCanvas.drawCircle(bound.centerX(), bound.centerY(), radius, progressPaint);

        if (EpdUtils.isEnabled()) {
          progressPaint.setColor(Color.BLACK);
          progressPaint.setStrokeWidth(1.0f);
          progressPaint.setStyle(Paint.Style.STROKE);
          progressCanvas.drawCircle(bound.centerX(), bound.centerY(), radius, progressPaint);
        }

        // draw download percentage
        progressPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is a fifth of the square; the 88 px square gives 88 / 5 = 17 px by integer
        // division.
        progressPaint.setTextSize(size / 5);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(coverStyle.getProgressTextColor());
        Rect textBound = new Rect();
        // The bounds of one digit are measured relative to the baseline, so their centerY is
        // negative. Subtracting it moves the baseline down and centres the digits vertically.
        progressPaint.getTextBounds("8", 0, 1, textBound);

        // An audiobook that can already play shows two lines instead of a percentage. With a
        // negative centerY, the first line lands just above the centre and the second below it.
        if (badgeInfo.getProduct().isAudiobook() && isPlayAudio) {
          progressCanvas.drawText(getResources().getString(StringResources.btn_tap_to), bound.centerX(), bound.centerY() + textBound.centerY() / 2, progressPaint);
          progressCanvas.drawText(getResources().getString(StringResources.btn_play), bound.centerX(), bound.centerY() - textBound.centerY() * 3, progressPaint);
        } else {
          progressCanvas.drawText(String.valueOf(progress) + '%', bound.centerX(), bound.centerY() - textBound.centerY(), progressPaint);
        }

        // draw the progress arc
        progressPaint.setStrokeWidth(width);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The arc is inset by three stroke widths on each side. Radius 40 and stroke 4 give a
        // 12..76 box, a 64 px diameter inside the 80 px filled circle.
        RectF arcRect = new RectF(3 * width, 3 * width, size - 3 * width, size - 3 * width);
        // The arc starts at twelve o'clock and sweeps 3.6 degrees per percent, so 50 gives a half
        // circle.
        progressCanvas.drawArc(arcRect, -90, 3.6f * progress, false, progressPaint);

        downloadProgress.setImageBitmap(progressBitmap);
        downloadProgress.setTag(progress);
      }

      downloadProgress.setVisibility(VISIBLE);
      coverHighlight.setVisibility(VISIBLE);
      // The action badge is refreshed whenever the ring shows or hides, so both stay in step.
      refreshActionBadge();

    } else if (downloadProgress.getTag() != null) {
      // hide the progress ring
      downloadProgress.setTag(null);
      hideDownloadRing();
      refreshActionBadge();
    }
  }

  /**
   * Blocks the calling thread until Glide delivers a bitmap sized for 500x500, so it is used only
   * off the main thread. Interruption or a load failure gives null.
   */
  private Bitmap fetchBitmapBlocking(String path) {
    try {
      return (Bitmap) GlideHelper.getRequestManager(getContext())
          .asBitmap()
          .load(path)
          .submit(500, 500)
          .get();

    } catch (InterruptedException | ExecutionException e) {
      Log.e(TAG, "getBitmapByGlide: " + e);
    }
    return null;
  }

  /**
   * Any exception or OutOfMemoryError from the fetch is logged. A missing cover, null bitmap or
   * failure all end in the default cover.
   */
  private void loadCoverBlocking(ProductModel product, String cover, int defaultBackground) {
    try {
      if (!TextUtils.isEmpty(cover)) {
        Bitmap bitmap = fetchBitmapBlocking(cover);
        if (bitmap != null) {
          defaultCover = false;
          defaultTitle.setVisibility(GONE);
          setCoverImage(bitmap);
          return;
        }
      }
    } catch (OutOfMemoryError | Exception e) {
      Log.d(TAG, "Fail in Glide.get() '" + ((product != null) ? product.getTitle() : "NULL") + "' " + cover);
      Log.e(TAG, "getCoverBlockingInNonMainThread: " + e);
    }

    setDefaultCoverImage(defaultBackground);
  }

  private void loadCover(String cover, int defaultBackground) {
    if (!TextUtils.isEmpty(cover)) {
      loadCoverUrl(cover, defaultBackground);
    } else {
      setDefaultCoverImage(defaultBackground);
    }
  }

  /**
   * The coverStyle parameter shadows the field, so the field is reached through this.coverStyle,
   * and the local defaultCover is a resource id. Without a local path or any child cover URL the
   * default cover is shown.
   */
  private void loadStackCover(String localPath, StackCoverGenerator.CoverStyle coverStyle, BadgeInfo... badgeInfo) {
    int defaultCover = this.coverStyle.getDefaultCover(getBadgeInfo());
    Log.d(TAG, "getStackCoverImage: '" + getBadgeInfo().getPrimaryText() + "', badgeInfo = " + Arrays.toString(badgeInfo));

    // Use default background for error case
    if (TextUtils.isEmpty(localPath)) {
      setDefaultCoverImage(defaultCover);
      return;
    }

    // Get covers for generator
    ArrayList<String> paths = new ArrayList<>();
    for (BadgeInfo b : badgeInfo) {
      if (b != null) {
        String path = this.coverStyle.getCoverUrl(b);
        if (!TextUtils.isEmpty(path)) {
          paths.add(path);
        }
      }
    }

    if (paths.isEmpty()) {
      setDefaultCoverImage(defaultCover);
      return;
    }

    StackCoverGenerator.StackInfo stackInfo = new StackCoverGenerator.StackInfo(localPath, paths);
    // Set the size of the stack cover
    stackInfo.setSize(this.coverStyle.getBox().boundingBoxWidth, this.coverStyle.getBox().boundingBoxHeight);

    // Generate the stack cover if file doesn't exist
    File file = new File(stackInfo.getCacheFilePath(getContext()));
    // A missing cache file first clears stale files with the same prefix and then starts
    // generation. The default cover stays visible until the generator's callback delivers the
    // bitmap.
    if (!file.exists()) {
      StackCoverGenerator.clearCacheWithPrefix(getContext(), stackInfo.idPrefix());
      loadStackCovers(stackInfo, coverStyle);
      setDefaultCoverImage(defaultCover);
      return;
    } else if (StackCoverGenerator.hasTask(stackInfo.cacheFileName)) {
      loadStackCovers(stackInfo, coverStyle);
      setDefaultCoverImage(defaultCover);
      return;
    }

    // Load the generated cover file
    String localFile = Uri.fromFile(file).toString();
    coverLoader.load(localFile, defaultCover, productType);
  }

  private void initViews(ProductView2.SizeInfo viewConfigInfo) {
    // Lets this FrameLayout run its own drawing pass, which ViewGroups skip by default.
    setWillNotDraw(false);
    viewConfig = viewConfigInfo;

    View view = inflate(getContext(), LayoutRes2.boundingbox, this);
    boxLayout = (ViewGroup) view.findViewById(ViewIds.boundingbox_layout);
    defaultTitle = (TextView) view.findViewById(ViewIds.default_title);
    defaultCover = true;

    coverImage = (ImageView) view.findViewById(ViewIds.cover_image);
    coverHighlight = (ImageView) view.findViewById(ViewIds.cover_highlight);
    ribbonBadge = (TextView) view.findViewById(ViewIds.badge);
    actionBadge = (TextView) view.findViewById(ViewIds.action_badge);
    downloadProgress = (ImageView) view.findViewById(ViewIds.download_progress);
    actionBadge.setOnClickListener(this);
  }

  private void loadCoverAndBadges(String cover, int defaultBackground) {
    loadCover(cover, defaultBackground);
    updateRibbon();
    refreshDownloadProgress();
  }

  /**
   * Runs on the shared cover thread. isEinkForbidden carries bind's useDefaultCover, and true
   * means no URL is looked up. The view updates are posted to the main looper because views may
   * only be changed there.
   */
  private void loadCoverAsync(boolean isEinkForbidden) {
    resolveBadgeType();
    final String cover = isEinkForbidden ? null : coverStyle.getCoverUrl(badgeInfo);
    final int defaultBackground = coverStyle.getDefaultCover(getBadgeInfo());

    new Handler(Looper.getMainLooper()).post(() ->
    {
      loadCoverAndBadges(cover, defaultBackground);
    });
  }

  private void showCoverBitmap(Bitmap bitmap) {
    defaultTitle.setVisibility(GONE);
    setCoverImage(bitmap);
  }

  private int dimenPixels(int dimenId) {
    return getContext().getResources().getDimensionPixelSize(dimenId);
  }

  public void loadStackCovers(StackCoverGenerator.StackInfo stackInfo, StackCoverGenerator.CoverStyle coverStyle) {
    // There is one generator task per cache file name. When none exists, one is created and each
    // child cover is fetched into a target recorded in pathKeys, bypassing Glide's memory and disk
    // caches.
    StackCoverGenerator.GeneratorTask generator = StackCoverGenerator.getTask(stackInfo.cacheFileName);

    if (generator == null) {
      generator = StackCoverGenerator.createTask(getContext(), stackInfo, coverStyle);

      for (String path : (Set<String>) stackInfo.pathKeys.keySet()) {
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            StackCoverGenerator.removeListener(this);
            // A result is kept only if its target is still registered for the stack, so late
            // results from removed targets are dropped.
            if (stackInfo.pathKeys != null && stackInfo.pathKeys.containsValue(this)) {
              stackInfo.bitmaps.put(path, resource);
            }
            // The generator runs once every remaining path has a bitmap.
            if (stackInfo.pathKeys != null && stackInfo.pathKeys.size() == stackInfo.bitmaps.size()) {
              StackCoverGenerator.executeTask(stackInfo.cacheFileName);
            }
          }

          @Override
          public void onLoadFailed(@Nullable Drawable errorDrawable) {
            StackCoverGenerator.removeListener(this);
            if (stackInfo.pathKeys != null) {
              // A failed path is dropped from the stack. Example: with three paths, two loaded and
              // the third failing, sizes become 2 and 2, so the task runs with two covers. If
              // every path fails, the task is removed.
              stackInfo.pathKeys.remove(path);
              if (stackInfo.pathKeys.size() == 0) {
                StackCoverGenerator.removeTask(stackInfo.cacheFileName);
              } else if (stackInfo.pathKeys.size() == stackInfo.bitmaps.size()) {
                StackCoverGenerator.executeTask(stackInfo.cacheFileName);
              }
            }
          }

          @Override
          public void onLoadCleared(@Nullable Drawable placeholder) {
          }
        };
        stackInfo.pathKeys.put(path, target);
        GlideHelper.getRequestManager(getContext())
            .asBitmap()
            .load(path)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(target);
        StackCoverGenerator.addListener(target);
      }
    }

    // Add a new callback
    StackCoverGenerator.CoverListener callback = bitmap -> showCoverBitmap(bitmap);
    if (pendingCallbacks == null) {
      pendingCallbacks = new HashMap();
    }
    pendingCallbacks.put(stackInfo.cacheFileName, callback);

    generator.addCallback(callback);
  }

  public void refreshTitle() {
    // A dimmed badge delegates to titleVisibility, which also fills the title text.
    if (badgeInfo == null || !badgeInfo.isDimmed()) {
      defaultTitle.setVisibility(View.GONE);
      return;
    } else {
      defaultTitle.setVisibility(titleVisibility(badgeInfo.getProduct()));
    }
  }

  public void refreshActionBadge() {
    final ProductModel product = getValidProductForActionBadge();
    if (product == null) {
      return;
    }

    resolveBadgeType();
    updateActionBadge(product);
  }

  public void refreshDownloadProgress() {
    if (downloadProgress == null) {
      Log.d(TAG, "Download progress view is null");
      return;
    }

    // Stays -1 when no ean is active, so updateDownloadRing hides a ring that was shown before.
    int progress = -1;
    boolean paused = false;
    DownloadState lastState = DownloadState.STATE_UNKNOWN;
    boolean needUpdate = badgeInfo.isDownloadable();  // download product
    if (needUpdate) {
      String[] eans = null;
      ProductModel product = null;
      // A missing product or ean list lands in the catch and leaves eans null, so nothing below
      // runs.
      try {
        final ProductModel prod = badgeInfo.getProduct();
        eans = prod.getEans();
        product = getBadgeInfo().getProduct();
      } catch (Exception e) {
        // no product or eans: nothing to show
      }

      // An empty or missing ean list leaves the ring exactly as it was.
      if (eans != null && eans.length > 0) {
        // the first ean that is downloading, paused or requested decides the ring
        for (String ean : eans) {
          lastState = downloadManager.getState(ean);
          if (lastState == DownloadState.DOWNLOADING || lastState == DownloadState.DOWNLOAD_PAUSE) {
            progress = downloadManager.getProgress(ean);
            paused = (lastState == DownloadState.DOWNLOAD_PAUSE);
            break;
          }
          if (lastState == DownloadState.DOWNLOAD_REQUESTED) {
            progress = 0;
            paused = false;
            break;
          }
        }

        // An audiobook that is requested or downloading ignores the pause flag and passes whether
        // it is ready to play. The state checked is the matching ean's, or the last ean's when
        // none matched.
        if (product != null && product.isAudiobook()) {
          if (lastState == DownloadState.DOWNLOAD_REQUESTED || lastState == DownloadState.DOWNLOADING) {
            updateDownloadRing(progress, false, downloadManager.isReadyToPlay(badgeInfo.getProduct().getPath()));
          } else {
            updateDownloadRing(progress, paused, false);
          }
        } else {
          updateDownloadRing(progress, paused, false);
        }
      }
    }
  }

  /**
   * Set the visibility of the checkbox view.
   *
   * @param visible true if the checkbox is to be visible.
   */
  public void setCheckboxVisible(boolean visible) {
    if (visible) { // we want it to be visible.
      // but it is not visible
      if (checkboxView == null) {
        View view = inflate(getContext(), LayoutRes2.pv_checkbox, boxLayout);
        checkboxView = (TriBox) view.findViewById(ViewIds.checkbox);
        MarginLayoutParams position = (MarginLayoutParams) checkboxView.getLayoutParams();

        // A non-centred checkbox copies the cover's right and bottom margins to sit at its
        // bottom-right corner. layoutCover keeps that bottom margin at 0.
        if (checkboxView.getGravity() != Gravity.CENTER) {
          // set its position to align with the cover: in the bottom right corner
          if (coverImage != null) {
            LayoutParams coverPosition = (LayoutParams) coverImage.getLayoutParams();
            position.rightMargin = coverPosition.rightMargin;
            position.bottomMargin = coverPosition.bottomMargin;
          } else {
            position.rightMargin = getCoverMargin();
          }
        }
        checkboxView.setLayoutParams(position);
      }
    } else {
      // the checkbox is currently visible, remove it
      if (checkboxView != null) {
        boxLayout.removeView(checkboxView);
        checkboxView = null;
      }

    }
  }

  public void bind(final BadgeInfo badgeInfo, ProductView2.SizeInfo sizeInfo, int gravity,
                   boolean useDefaultCover, int style) {
    // Order matters: badgeInfo and productType must be set before the style lookup, and the style
    // before updateCoverBackground, layoutCover and the loads, since all of them read it.
    defaultCover = true;
    this.badgeInfo = badgeInfo;
    defaultTitle.setVisibility(GONE);
    actionBadge.setVisibility(GONE);
    ProductModel prod = badgeInfo.getProduct();
    if (boxLayout != null && coverHighlight != null) {
      final LayoutParams layoutParams = (LayoutParams) boxLayout.getLayoutParams();
      layoutParams.gravity = gravity;
      boxLayout.setLayoutParams(layoutParams);
      boxLayout.setVisibility(VISIBLE);
      // Reapplies the stored checked state so the highlight matches it after rebinding.
      setCoverChecked(coverChecked);
    }

    // Without a product, the badge info's own type is used, falling back to DOC. With a product,
    // the type comes from its format.
    if (prod == null) {
      productType = badgeInfo.getProductType();
      if (productType == null) {
        productType = ProductView2.ProductType.DOC;
      }
    } else {
      productType = ProductView2.ProductType.from(prod.getFormat());
    }
    // A null sizeInfo falls back to the constructor's size info.
    coverStyle = BoundingBoxDimensions.getInstance(getContext(), (sizeInfo == null) ? viewConfig : sizeInfo, productType, style);

    updateCoverBackground();
    layoutCover();
    // On e-paper the whole cover and badge update goes through the shared worker thread and back
    // to the main looper. Elsewhere the main thread loads asynchronously through coverLoader, and
    // other threads block on Glide.
    if (EpdUtils.isEnabled()) {
      coverExecutor.execute(() ->
      {
        loadCoverAsync(useDefaultCover);
      });

    } else {
      resolveBadgeType();
      final String cover = useDefaultCover ? null : coverStyle.getCoverUrl(this.badgeInfo);
      final int defaultBackground = coverStyle.getDefaultCover(getBadgeInfo());

      if (DeviceUtils.onMainThread()) {
        loadCover(cover, defaultBackground);
      } else {
        loadCoverBlocking(prod, cover, defaultBackground);
      }
      updateRibbon();
      refreshDownloadProgress();
    }
  }

  public void bindStack(final String cover, BadgeInfo badgeInfo, ProductView2.SizeInfo sizeInfo,
                        int gravity, boolean useDefaultCover, int style, BadgeInfo... children) {
    // Works like bind, but the type comes only from the badge info. The ribbon stays hidden and no
    // download ring is drawn for stacks.
    defaultCover = true;
    this.badgeInfo = badgeInfo;
    actionBadge.setVisibility(GONE);
    ribbonBadge.setVisibility(GONE);
    defaultTitle.setVisibility(GONE);

    if (boxLayout != null) {
      final LayoutParams layoutParams = (LayoutParams) boxLayout.getLayoutParams();
      layoutParams.gravity = gravity;
      boxLayout.setLayoutParams(layoutParams);
      boxLayout.setVisibility(VISIBLE);
      setCoverChecked(coverChecked);
    }

    productType = this.badgeInfo.getProductType();
    coverStyle = BoundingBoxDimensions.getInstance(getContext(), (sizeInfo == null) ? viewConfig : sizeInfo, productType, style);

    updateCoverBackground();
    layoutCover();

    resolveBadgeType();
    if (useDefaultCover) {
      setDefaultCoverImage(coverStyle.getDefaultCover(getBadgeInfo()));
    } else {
      // Shelves request the RECTANGLE stack style; all other stacks request ROTATE.
      loadStackCover(cover, this.badgeInfo.getProductType() == ProductView2.ProductType.SHELF ? StackCoverGenerator.CoverStyle.RECTANGLE : StackCoverGenerator.CoverStyle.ROTATE, children);
    }
  }

  public BadgeInfo getBadgeInfo() {
    return badgeInfo;
  }

  public TriBox getCheckboxView() {
    return checkboxView;
  }

  public int getCoverMargin() {
    // Example: with coverMargin -1 and a style margin of 12 this returns 12. After layoutCover
    // applies position 8 it returns 8. Without a bound style it returns -1.
    int margin = coverMargin;
    if (margin < 0 && coverStyle != null) {
      margin = coverStyle.getCoverMargin();
    }
    return margin;
  }

  public String getRibbonTagText() {
    String tag = "";

    // Returns an empty string while the ribbon is hidden or missing.
    if (ribbonBadge != null && ribbonBadge.getVisibility() == VISIBLE) {
      tag = ribbonBadge.getText().toString();
    }

    return tag;
  }

  public void reset() {
    // Clearing the tag forces the next updateDownloadRing to redraw instead of skipping an equal
    // progress value.
    if (downloadProgress != null) {
      downloadProgress.setImageBitmap(null);
      downloadProgress.setTag(null);
    }

    if (pendingCallbacks != null) {
      // iterate over a copy, the map is modified inside the loop
      for (String name : new ArrayList<String>((Set<String>) pendingCallbacks.keySet())) {
        StackCoverGenerator.CoverListener callback = (StackCoverGenerator.CoverListener) pendingCallbacks.remove(name);
        StackCoverGenerator.removeCallback(name, callback);
      }
    }
    // coverStyle must already be set by a bind before reset is called.
    setDefaultCoverImage(coverStyle.getDefaultCover(getBadgeInfo()));
    coverLoader.cancel();
  }

  public String getDownloadLabel(ProductModel product) {
    // With a resolved badge type, only SDCARD counts as downloaded. Without one, the product
    // decides whether it can be opened.
    return getResources().getString((badgeType != null ? (badgeType == BadgeType.SDCARD) : product.isUserOpenable(getContext())) ? StringResources.downloaded : StringResources.not_downloaded);
  }

  @Override
  public void onClick(View v) {
    // Acts only when the visible badge is tagged CLEAR_DOWNLOAD and the current type still
    // matches. A non-audiobook resumes its download by path; an audiobook is launched.
    ProductModel product = getBadgeInfo().getProduct();
    if (actionBadge != null && actionBadge.getVisibility() == VISIBLE && actionBadge.getTag() == BadgeType.CLEAR_DOWNLOAD) {
      if (badgeType == BadgeType.CLEAR_DOWNLOAD) {
        if (!product.isAudiobook()) {
          ProductUtils.resumeDownload(getContext(), product.getPath());
        } else {
          LaunchUtils.launchProduct2(getContext(), product);
        }
      }
    }
  }

  public void hideDownloadRing() {
    if (downloadProgress != null) {
      downloadProgress.setVisibility(GONE);
    }

    if (coverHighlight != null) {
      // On e-paper the highlight survives only while the checkbox is checked. Elsewhere it follows
      // the checkbox's visibility, and with no checkbox it is hidden.
      int highlightVisible = View.GONE;
      if (EpdUtils.isEnabled()){
        highlightVisible = (checkboxView != null && checkboxView.isChecked()) ? View.VISIBLE : View.GONE;
      }else {
        highlightVisible = (checkboxView != null) ? checkboxView.getVisibility() : View.GONE;
      }

      coverHighlight.setVisibility(highlightVisible);
    }
  }

  /** Hides the action badge keeping its space (INVISIBLE), or shows it again. */
  public void setActionBadgeVisible(boolean show) {
    if (actionBadge != null) {
      actionBadge.setVisibility(show ? VISIBLE : INVISIBLE);
    }
  }

  public boolean isDefaultCover() {
    return defaultCover;
  }

  public void setCheckboxView(TriBox checkboxView) {
    this.checkboxView = checkboxView;
  }

  public void setCoverChecked(boolean isChecked) {
    // The value is stored so bind and bindStack can reapply it to the highlight after rebinding.
    coverChecked = isChecked;
    if (coverHighlight != null) {
      coverHighlight.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * A null drawable clears the image without resizing anything.
   */
  public void setCoverDrawable(Drawable drawable) {
    coverImage.setImageDrawable(drawable);
    if (drawable != null) {
      applyCoverSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
  }

  public void setCoverImage(Bitmap bitmap) {
    coverImage.setImageBitmap(bitmap);
    if (bitmap != null) {
      applyCoverSize(bitmap.getWidth(), bitmap.getHeight());
    }
  }

  public void setDefaultCoverDrawable(Drawable drawable) {
    // The default image is fitted to the style's decoded bounds rather than its own size. The
    // title is refreshed because a dimmed default cover may show text over it.
    Point bounds = coverStyle.getDecodedBounds();
    fitCover(bounds.x, bounds.y);
    refreshTitle();

    refreshActionBadgeContent();
    coverImage.setImageDrawable(drawable);
  }

  public void setDefaultCoverImage(int resOffset) {
    // Same steps as setDefaultCoverDrawable for a resource id; neither changes defaultCover, which
    // bind and bindStack set to true.
    Point bounds = coverStyle.getDecodedBounds();
    fitCover(bounds.x, bounds.y);

    refreshTitle();
    refreshActionBadgeContent();
    coverImage.setImageResource(resOffset);
  }

  public void loadCoverUrl(String path, int defaultCover) {
    coverLoader.load(path, defaultCover, productType);
  }

  public void refreshDownloadRing() {
    // Always draws 0 percent without asking the download manager; the next refreshDownloadProgress
    // replaces it with the real value.
    if (badgeInfo.isDownloadable()) {  // download product
      updateDownloadRing(0, false, false);
    }
  }

  public void refreshActionBadgeContent() {
    // Unlike refreshActionBadge, this reuses the last resolved badge type instead of recomputing
    // it.
    final ProductModel product = getValidProductForActionBadge();
    if (product == null) {
      return;
    }

    updateActionBadge(product);
  }
}
