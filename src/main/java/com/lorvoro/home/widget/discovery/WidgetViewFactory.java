/*
 * Declares the view-building contract the controller calls: one RemoteViews per display state,
 * most keyed by widget id, plus an orientation setter.
 */
package com.lorvoro.home.widget.discovery;

import android.widget.RemoteViews;

public abstract class WidgetViewFactory {

  public abstract RemoteViews getNoConnectionView(int id);
  public abstract RemoteViews getKidViews();
  public abstract RemoteViews getGpbFailView(int id);
  public abstract RemoteViews getSkipOobeView(int id);
  public abstract RemoteViews getWidgetViews(int id);
  public abstract RemoteViews getPromoView(ShopPromotionModel promoRotator,
      int currentIndex, int id);
  /**
   * The controller calls this before building views on each broadcast, so the getters can choose a
   * layout by orientation.
   */
  public abstract void setOrientation(int orientation);
}
