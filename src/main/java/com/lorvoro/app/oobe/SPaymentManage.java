/*
 * Shows a payment-methods web viewer and names SPaymentManageUrlRetriever as the activity that
 * fetches its URL. A load failure shows a generic error with support details and finishes the
 * screen when the dialog is dismissed.
 */
package com.lorvoro.app.oobe;

import android.content.DialogInterface;
import android.os.Bundle;

import app.cloud2.DialogHelper;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.support2.SupportMessages;
import com.bn.nook.util.IntentUtils;

public class SPaymentManage extends PaymentManage {
	/**
	 * The dialog argument is not used; any dismissal finishes the screen.
	 */
	private void finishOnDialogDismissed(DialogInterface dialog) {finish();}
	@Override protected void onViewCreated() {super.onViewCreated();}
	@Override protected void onGenericLoadError() {
		final SPaymentManage thisActivity = this;
		DialogHelper.showGenericError(this, SupportMessages.getMessageWithSupport(this, StringResources.e_payment_methods_generic_failure), dialog -> thisActivity.finishOnDialogDismissed(dialog));
	}
	@Override protected int getContentLayout() {return LayoutRes2.s_payment_methods_webviewer;}
	@Override protected Class getRetrieverActivityClass() {return SPaymentManageUrlRetriever.class;}
	public void closeScreen() {finish();}
	/**
	 * Back closes the screen directly, with no cancel step.
	 */
	@Override public void onBackPressed() {closeScreen();}
	@Override protected void onCreate(Bundle savedInstanceState) { IntentUtils.setupActivity(this, 1); super.onCreate(savedInstanceState);}
}
