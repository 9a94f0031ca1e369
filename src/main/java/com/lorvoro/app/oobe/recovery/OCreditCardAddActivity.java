package com.lorvoro.app.oobe.recovery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bn.nook.util.CrashTracker;
import com.lorvoro.app.oobe.CreditCardAddFragment;
import com.lorvoro.app.oobe.OobeManager;

import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import style.NookStyle;

/**
 * Hosts the card entry fragment. The back key is ignored.
 */
public class OCreditCardAddActivity extends AppCompatActivity {
   @Override
   public void onBackPressed() {
   }

   @Override
   public void onCreate(Bundle savedInstance) {
      NookStyle.apply(this);
      super.onCreate(savedInstance);
      CrashTracker.leaveBreadcrumb(new StringBuilder().append("drawable bn_ab_nook_logo resource id ").append(DrawableRes2.bn_ab_nook_logo).toString());
      this.setContentView(LayoutRes2.profile_v5_o_credit_card);
      NookStyle.setupToolbar(this);
      NookStyle.applyActionBarStyle(this, true);
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      String fragmentTag = "CreditCardAdd";
      // After recreation the fragment manager already holds the tagged fragment, so a new one is
      // added only when none is found.
      // The fragment pops itself once the card is added; the flow then goes on to profile set-up,
      // as it does after the other card steps.
      fragmentManager.addOnBackStackChangedListener(() -> {
         if (fragmentManager.getBackStackEntryCount() == 0) {
            OobeManager.getInstance().startProfileSetup(this);
         }
      });
      if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
         fragmentManager.beginTransaction().replace(ViewIds.fragment_container, new CreditCardAddFragment(), fragmentTag).addToBackStack(null).commit();
      }
   }
}
