/*
 * Turns confirmed single taps on product or shelf item views into add, remove or open requests.
 * onTouch records the touched view on each ACTION_DOWN, clearing it for any other kind of view,
 * and passes every event to a GestureDetector. When the detector confirms a single tap, onTap
 * reads the recorded view's product and checked state and asks the Callback to act. The view's
 * check mark flips only when the callback reports success.
 */
package com.lorvoro.lib.library.manage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.lorvoro.lib.library.widget.ShelfView;
import com.lorvoro.productview.ProductItemView;

public class ManageItemClickListener implements View.OnTouchListener{
  private final GestureDetector gestureDetector;
  private final Callback callback;
  /**
   * Last ProductItemView or ShelfView touched; it is null after a down on any other view, and then
   * onTap does nothing.
   */
  private View selectedView;

  public ManageItemClickListener(Context context, Callback callback) {
    this.callback = callback;
    // React only to confirmed single taps
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        onTap();
        return true;
      }
    });
  }

  public void onTap() {
    ProductModel product = null;
    boolean checked = false;
    // Exceptions while reading the view are caught and dropped, and the finally block still acts
    // on whatever product and checked values were read before the throw.
    try {
      if (selectedView instanceof ProductItemView) {
        ProductItemView piv = (ProductItemView) selectedView;
        product = piv.getProduct();
        checked = piv.isChecked();
      } else if (selectedView instanceof ShelfView) {
        ShelfView shelfView = (ShelfView) selectedView;
        product = shelfView.getProduct();
        checked = shelfView.isChecked();
      }
    } catch (Exception e) {
    } finally {
      if (product != null) {
        // Series items (not supplements) are opened instead of toggled
        if (product.isSeries() && !product.isSupplement() && selectedView instanceof ProductItemView) {
          callback.openProduct(product);
        } else if (!checked) {
          boolean success = callback.addProduct(product);
          Log.d("OnManageItemClickListener", "onTap onAdd success = " + success);
          // A false return leaves the view's checked state as it was, so the check mark tracks
          // only changes the callback accepted.
          if (success) {
            if (selectedView instanceof ProductItemView) {
              ((ProductItemView) selectedView).setChecked(true);
            } else if (selectedView instanceof ShelfView) {
              ((ShelfView) selectedView).setChecked(true);
            }
          }
        } else {
          boolean success = callback.removeProduct(product);
          Log.d("OnManageItemClickListener", "onTap onRemove success = " + success);
          if (success) {
            if (selectedView instanceof ProductItemView) {
              ((ProductItemView) selectedView).setChecked(false);
            } else if (selectedView instanceof ShelfView) {
              ((ShelfView) selectedView).setChecked(false);
            }
          }
        }
      }
    }
  }

  public void setSelectedView(View v) {
    // Views of other types are ignored and keep the previous selection, unlike onTouch, which
    // clears it.
    if (v instanceof ProductItemView || v instanceof ShelfView) {
      selectedView = v;
    }
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (v instanceof ProductItemView || v instanceof ShelfView) {
        selectedView = v;
      } else {
        selectedView = null;
      }
    }
    return gestureDetector.onTouchEvent(event);
  }

  /**
   * addProduct and removeProduct return whether the change was accepted; openProduct is called
   * instead of either for a series item that is not a supplement in a ProductItemView.
   */
  interface Callback {
    boolean addProduct(ProductModel product);
    void openProduct(ProductModel product);
    boolean removeProduct(ProductModel product);
  }
}
