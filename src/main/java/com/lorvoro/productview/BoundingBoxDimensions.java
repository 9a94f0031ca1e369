/*
 * Derives, from a bounding box size and product type, the pixel measurements, colors, default
 * cover drawable and cover-URL size spec that rendering reads, and caches one instance per box
 * identity and product type. getInstance is the entry point: on the first request for a key it
 * builds an instance through the constructor. Callers then read the getters, and use putBounds and
 * getBounds to share per-badge rectangles. getCoverUrl rewrites cover URLs with the chosen spec
 * and can switch that rewriting off for the instance after its first attempt.
 */
package com.lorvoro.productview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.DrawableRes;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.ReaderUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager class for computing and caching various bounding box related values that will be used at rendering.
 */
public class BoundingBoxDimensions {
  /**
   * Keyed by a Point holding the box identity and the product type ordinal; view mode is not part
   * of the key.
   */
  private static Map<Point, BoundingBoxDimensions> INSTANCES = Collections.synchronizedMap(new HashMap<Point, BoundingBoxDimensions>());
  private final ProductView2.ProductType productType;
  private final ProductView2.SizeInfo box;
  private final int viewMode;
  private final int coverWidth;
  private final int coverMargin;
  private final int iconSize;
  private final int circleColor;
  private final int progressTextColor;
  private final int cellSize;
  private final int cellPadding;
  private int titleColor;
  private final String coverSpec;
  private final @DrawableRes int defaultCoverRes;
  /**
   * Pixel size of the default cover drawable, read once without decoding its pixels.
   */
  private final Point decodedBounds;
  /**
   * Together with firstCheck, lets getCoverUrl turn off spec substitution for good when its first
   * rewrite changes nothing.
   */
  private boolean substitutionEnabled = true;
  private boolean firstCheck = true;
  /**
   * Per-badge rectangles stored by putBounds; getBounds returns null for a badge never stored.
   */
  private HashMap<StatusBadge, Rect> boundsByRegion = new HashMap<>();

  BoundingBoxDimensions(Context ctx, ProductView2.SizeInfo bbx, ProductView2.ProductType pt, int lvMode) {
    box = bbx;
    productType = pt;
    viewMode = lvMode;
    coverMargin = ctx.getResources().getDimensionPixelSize(R.dimen.bbv_default_cover_margin);
    int defaultCoverWidth = ctx.getResources().getDimensionPixelSize(R.dimen.bbv_badge_default_width);
    // A box no wider than the default badge width gets 60% of a side instead; e.g. a 200x300
    // FIX_SIZE box with textScale 1.5 gives min(200, 300/1.5) * 0.6 = 120.
    if(defaultCoverWidth >= bbx.boundingBoxWidth) {
      if(bbx.mode == ProductView2.SizeMode.FIX_SIZE) {
        float fixedTextScale = ProductView2.textScale;
        // A zero text scale is treated as 1 so the height is never divided by zero.
        if(fixedTextScale == 0f) {
          fixedTextScale = 1f;
        }
        coverWidth = (int) (Math.min(bbx.boundingBoxWidth, ((float) bbx.boundingBoxHeight) / fixedTextScale) * 0.6f);
      } else {
        coverWidth = (int) (bbx.boundingBoxWidth * 0.6f);
      }
    } else {
      coverWidth = defaultCoverWidth;
    }
    // Stays -2 when either box side is zero.
    int iconSizeTmp = -2;
    if(bbx.boundingBoxWidth != 0 && bbx.boundingBoxHeight != 0) {
      float iconSizeDivisor;
      if(DeviceUtils.isTablet() && lvMode == 16) {
        //For tablet
        iconSizeDivisor = 4f;
      } else if(bbx.mode == ProductView2.SizeMode.FIX_SIZE) {
        iconSizeDivisor = 7.5f;
      } else {
        iconSizeDivisor = 6.5f;
      }
      // E.g. a 390x520 box that is not FIX_SIZE and not on the tablet path gives 390 / 6.5 = 60.
      iconSizeTmp = (int) (Math.min(bbx.boundingBoxWidth, bbx.boundingBoxHeight) / iconSizeDivisor);
      Log.d("BoundingBoxDimensions", "bbx width:" + bbx.boundingBoxWidth + ", height: " + bbx.boundingBoxHeight + ", icon size:" + iconSizeTmp);
    }
    iconSize = iconSizeTmp;
    circleColor = ctx.getResources().getColor(R.color.download_circle_color);
    progressTextColor = ctx.getResources().getColor(R.color.download_progress_text);
    // A cell is a third of the box after a margin on both sides horizontally and one margin
    // vertically; e.g. 300x400 with margin 10 gives min(280, 390) / 3 = 93, and padding 93 / 15 =
    // 6.
    final int size = Math.min(bbx.boundingBoxWidth - coverMargin * 2, bbx.boundingBoxHeight - coverMargin) / 3;
    cellSize = size;
    cellPadding = size / 15;
    titleColor = ctx.getResources().getColor(R.color.bbx_default_title_color);
    coverSpec = findCoverSpec(ctx, bbx);
    switch(pt) {
      case APP:
        defaultCoverRes = R.drawable.bn_content_default_app;
        break;
      case TV:
      case MOVIE:
        defaultCoverRes = R.drawable.bn_content_default_tv;
        break;
      case STACK:
        defaultCoverRes = R.drawable.bn_content_default_stacks;
        break;
      case SHELF:
      case SHELF_SUBSTACK:
        defaultCoverRes = R.drawable.bn_content_default_shelves;
        break;
      case MAGAZINE:
        defaultCoverRes = R.drawable.bn_content_default_cover_magazine;
        break;
      case DOC:
      default:
        defaultCoverRes = R.drawable.bn_content_default;
        break;
    }
    // inJustDecodeBounds fills only outWidth and outHeight, so no bitmap is allocated.
    BitmapFactory.Options temp = new BitmapFactory.Options();
    temp.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(ctx.getResources(), defaultCoverRes, temp);
    decodedBounds = new Point(temp.outWidth, temp.outHeight);
  }

  private String findCoverSpec(Context ctx, ProductView2.SizeInfo bbx) {
    String coverSpec = null;
    if(bbx != null) {
      final int size = bbx.boundingBoxHeight * bbx.boundingBoxWidth;
      final boolean isColorOff = ReaderUtils.isForceColorOff();
      // Monochrome or color spec tables are chosen by whether color is forced off.
      final int[] specSizes = ctx.getResources().getIntArray(isColorOff ? R.array.best_mono_cover_spec_size : R.array.best_color_cover_spec_size);
      final String[] specStrs = ctx.getResources().getStringArray(isColorOff ? R.array.best_mono_cover_spec_string : R.array.best_color_cover_spec_string);

      // Keeps the first spec whose size threshold exceeds the box area, or the last spec if none
      // does; an empty array leaves null. specStrs must be at least as long as specSizes. E.g.
      // thresholds 10000 and 50000 with area 20000 select the second string.
      for(int i = 0; i < specSizes.length; i++) {
        coverSpec = specStrs[i];
        if(size < specSizes[i]) {
          break;
        }
      }
      Log.d("BoundingBoxDimensions", "Found best size spec for bbx size(" + bbx.boundingBoxWidth + "x" + bbx.boundingBoxHeight + ") is:" + coverSpec);
    }
    return coverSpec;
  }

  public static BoundingBoxDimensions getInstance(Context ctx, ProductView2.SizeInfo bbx, ProductView2.ProductType pt, int lvMode) {
    // lvMode is not in the key, so an existing instance keeps the view mode of the call that
    // created it.
    final Point key = new Point(bbx.computeIdentity(), pt.ordinal());
    BoundingBoxDimensions res = INSTANCES.get(key);
    // A null context with no cached entry returns null. The second lookup inside the lock stops
    // two threads from both building and storing an instance for the same key.
    if(res == null && ctx != null) {
      final Context appC = ctx.getApplicationContext();
      synchronized(BoundingBoxDimensions.class) {
        res = INSTANCES.get(key);
        if(res == null) {
          res = new BoundingBoxDimensions(appC, bbx, pt, lvMode);
          INSTANCES.put(key, res);
        }
      }
    }
    return res;
  }

  public int getIconSize() { return iconSize; }

  public Rect getBounds(StatusBadge rk) {
    return boundsByRegion.get(rk);
  }

  public int getCoverWidth() {
    return coverWidth;
  }

  public int getCoverMargin() { return coverMargin; }

  public @DrawableRes int getDefaultCover(BadgeInfo bi) {
    // DOC items whose file type is VIDEO use the TV placeholder instead of the type default.
    if(productType == ProductView2.ProductType.DOC) {
      if(bi != null && bi.getFileType() == ProductView2.FileType.VIDEO) {
        return R.drawable.bn_content_default_tv;
      }
    }
    return defaultCoverRes;
  }

  public Point getDecodedBounds() { return decodedBounds; }

  public int getTitleColor() {
    return titleColor;
  }

  public int getCircleColor() {
    return circleColor;
  }

  public int getCellSize() {
    return cellSize;
  }

  public int getCellPadding() {
    return cellPadding;
  }

  public int getProgressTextColor() {
    return progressTextColor;
  }

  public String getCoverUrl(BadgeInfo bi) {
    // Hidden items return the secondary label unchanged, with no spec substitution.
    if(bi.isHidden()) {
      return bi.getSecondaryLabel();
    }
    String res = bi.getPrimaryLabel();
    // Only URLs outside the local cover path are rewritten, and only while a spec exists and
    // substitution is still enabled.
    if(res != null && !res.contains(IntentUtils.getLocalCoverPath(NookApplication.getContext())) && coverSpec != null && substitutionEnabled) {
      int sIdx = res.lastIndexOf("_s");
      int eIdx = res.indexOf('_', sIdx + 1);
      // Replaces everything from the last "_s" through the next underscore with the spec; e.g.
      // "ab_s300_c.jpg" with spec S becomes "ab" + S + "c.jpg". The "_s" must not sit at index 0.
      if(sIdx > 0 && eIdx >= 0) {
        String updated = res.substring(0, sIdx) + coverSpec + res.substring(eIdx + 1);
        // Only the first rewrite is checked: if it leaves the URL unchanged, later calls on this
        // instance skip substitution.
        if(firstCheck) {
          if(updated.equals(res)) {
            substitutionEnabled = false;
          }
          firstCheck = false;
        }
        return updated;
      }
    }
    return res;
  }

  /**
   * Getter for box
   *
   * @return Returns the box.
   */
  public ProductView2.SizeInfo getBox() {
    return box;
  }

  /**
   * Replaces any rectangle already stored for the same badge.
   */
  public void putBounds(StatusBadge rk, Rect r) {
    boundsByRegion.put(rk, r);
  }
}
