/*
 * Credit card add screen for setup, built on the base add-card fragment by filling in its hooks.
 * It inflates the form with setup titles and wires back navigation across a two-page form. It also
 * chooses where to go after a result: close the hosting activity or pop this fragment. A
 * recoverable submit failure opens Wi-Fi settings with request code 50, and returning from there
 * runs the page-shown hook again. Other failures show an error dialog, and dismissing that dialog
 * pops the back stack.
 */
package com.lorvoro.app.oobe;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.cloud2.DialogHelper;
import app.cloud2.FailureResult;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.app.profiles.LayoutModeDetector;
import com.lorvoro.view.SubActionBar;
import app.resources.LayoutIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import style.NookStyle;

public class CreditCardAddFragment extends CreditCardAddBaseFragment {
   /**
    * Both dialog variants in showResultDialog use this listener, so dismissing any error dialog
    * leaves this fragment.
    */
   private DialogInterface.OnDismissListener dismissListener = (dialog) -> {
      this.popBackStackOnDismiss(dialog);
   };

   @Override
   protected void onConnectedHook() {
   }

   @Override
   protected void onBeforeLoadHook() {
   }

   @Override
   protected void onFormReady() {
   }

   /**
    * On page two, back only returns to page one; on page one it leaves through the activity, and
    * if that destroyed the view, releaseAndNotify is then called.
    */
   public void handleBack() {
      if (this.isPageTwoVisible()) {
         this.showPageOne();
      } else {
         this.getActivity().onBackPressed();
         if (this.isViewDestroyed()) {
            this.releaseAndNotify();
         }
      }

   }

   @Override
   protected View createContentView() {
      View view = View.inflate(this.getActivity(), LayoutIds.s_credit_card_add0, null);
      TextView title = (TextView)view.findViewById(ViewIds.title);
      if (title != null) {
         title.setText(StringResources.title_credit_card_add_default_oobe);
      }

      TextView title2 = (TextView)view.findViewById(ViewIds.title2);
      if (title2 != null) {
         title2.setText(StringResources.title2_credit_card_add_default_oobe);
      }

      // This block is skipped while getView() is null. In portrait the title goes to the activity
      // toolbar and the sub action bar is hidden; in landscape the title sits in the sub action
      // bar, which also gets its own back action.
      if (this.getView() != null) {
         boolean isLandScape = LayoutModeDetector.isDetailContainerVisible(this.getView());
         SubActionBar subActionBar = (SubActionBar)view.findViewById(ViewIds.sub_actionbar);
         if (!isLandScape) {
            NookStyle.setTitleText((AppCompatActivity)this.getActivity(), this.getString(StringResources.title_credit_card_add_default_settings));
            subActionBar.setVisibility(View.GONE);
         } else {
            subActionBar.setSubActionBarTitle(this.getString(StringResources.title_credit_card_add_default_settings));
            // Mirrors handleBack but does not check for a destroyed view afterwards.
            subActionBar.setBackButtonAction(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  if (CreditCardAddFragment.this.isPageTwoVisible()) {
                     CreditCardAddFragment.this.showPageOne();
                  } else {
                     CreditCardAddFragment.this.getActivity().onBackPressed();
                  }

               }
            });
         }
      }

      return view;
   }

   @Override
   protected void onReleased() {
      OobeUtils.hideKeyboardAndFinish(this.getActivity());
   }

   /**
    * When the dedicated add-card activity hosts this fragment, the whole activity closes;
    * otherwise only this fragment is popped.
    */
   @Override
   protected void onCreditCardAdded() {
      if (this.getActivity() instanceof SCreditCardAddActivity) {
         this.getActivity().finish();
      } else {
         OobeUtils.popFragmentBackStack(this);
      }

   }

   @Override
   protected void onConnectionLost() {
      this.showResultDialog(null);
   }

   @Override
   protected void onMasterDataError() {
      this.showResultDialog(null);
   }

   @Override
   protected void onSubmitError(FailureResult ex) {
      if (ex.isRecoverable()) {
         this.startActivityForResult(CommonLaunchUtils.getWifiSettingsIntent(), 50);
      } else {
         this.showResultDialog(ex);
      }

   }

   /**
    * A null failure means there are no details, so the generic message is shown; otherwise the
    * dialog shows the failure's detail and code. In both cases onSubmitFinished runs right after
    * the dialog is shown.
    */
   private void showResultDialog(FailureResult ex) {
      String title;
      if (ex == null) {
         title = this.getString(StringResources.e_credit_card_add_generic_failure__vendorbn);
         DialogHelper.showGenericError(this.getActivity(), title, this.dismissListener);
      } else {
         title = this.getString(StringResources.title_e_generic);
         DialogHelper.showErrorDialog(this.getActivity(), title, ex.getErrorDetail(), ex.getErrorCode(), this.dismissListener);
      }

      this.onSubmitFinished();
   }

   private void popBackStackOnDismiss(DialogInterface dialog) {
      this.getFragmentManager().popBackStack();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   /**
    * Request code 50 matches the Wi-Fi settings launch in onSubmitError; the page-shown hook runs
    * again whatever the result code is.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 50) {
         this.onPageShownHook();
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      case android.R.id.home:
         this.handleBack();
         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }

}
