package com.telsator.events;

import com.telsator.util.WeakSet;

/**
 * @hide
 */
public final class ListenerHub {

    /**
     * Toggle and layout listeners are kept apart; each notify method reaches only its own group.
     */
    private WeakSet<ToggleListener> toggleListeners = new WeakSet<>();

    private WeakSet<LayoutListener> layoutListeners = new WeakSet<>();

    /** Add a ToggleListener.
    *
    * @param listener the listener */
   public final void addToggleListener(final ToggleListener listener) {

       this.toggleListeners.add(listener);
   }

   /** Remove the ToggleListener.
    *
    * @param listener the listener */
   public final void removeToggleListener(final ToggleListener listener) {

       this.toggleListeners.remove(listener);
   }


   /** Add a LayoutListener.
   *
   * @param listener the listener */
  public final void addLayoutListener(final LayoutListener listener) {

      this.layoutListeners.add(listener);
  }

  /** Remove the LayoutListener.
   *
   * @param listener the listener */
  public final void removeLayoutListener(final LayoutListener listener) {

      this.layoutListeners.remove(listener);
  }

  public final void notifyLayoutListeners(boolean isFullScreen) {
   // The flag goes unchanged to every registered layout listener; with none registered nothing
   // happens.
   for (final LayoutListener listener : this.layoutListeners.toSet()) {
       listener.onLayoutChanged(isFullScreen);
   }
}

public final void notifyToggleListeners(boolean isHidden) {

    // isHidden is passed unchanged as the hidden argument of onToggled.
    for (final ToggleListener listener : this.toggleListeners.toSet()) {
        listener.onToggled(isHidden);
    }
}
}
