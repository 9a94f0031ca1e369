/*
 * A compound button with three check states: checked, unchecked, and a middle state shown as
 * unchecked plus activated. setState also handles enabling and disabling.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class TriBox extends CompoundButton {
   public TriBox(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Example: 3 of 3 enabled items checked gives CHECKED, 1 of 3 gives MIDDLE, and 0 checked gives
    * UNCHECKED even when nothing is enabled.
    */
   public static TriBox.State stateOf(int checkedCount, int enabledCount) {
      if (checkedCount == enabledCount && checkedCount != 0) {
         return State.CHECKED;
      } else {
         return checkedCount == 0 ? State.UNCHECKED : State.MIDDLE;
      }
   }

   public void setChecked(boolean checked) {
      // Clearing the activated flag makes a plain check or uncheck leave the middle state.
      super.setActivated(false);
      super.setChecked(checked);
   }

   public void setState(TriBox.State state) {
      if (state == State.CHECKED) {
         super.setChecked(true);
         super.setActivated(false);
      } else if (state == State.MIDDLE) {
         super.setChecked(false);
         super.setActivated(true);
      } else if (state == State.UNCHECKED) {
         super.setChecked(false);
         super.setActivated(false);
      } else if (state == State.ENABLED) {
         this.setEnabled(true);
      } else if (state == State.DISABLED) {
         this.setEnabled(false);
      }

   }

   public static enum State {
      CHECKED,
      MIDDLE,
      UNCHECKED,
      ENABLED,
      DISABLED;
   }
}
