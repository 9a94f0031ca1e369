/*
 * Adds a gift card to the account by card number and security PIN through a cloud request client.
 * Creating the fragment starts a client connection, and the connect callback stores the client,
 * focuses the number field, raises the keyboard and wires the submit and PIN-help buttons.
 * Submitting checks that the number is non-empty, then runs the inner executor, which builds a
 * protobuf request from both fields and shows a working dialog while it runs. The stored client
 * and the released flag are shared across these steps: release frees the client, and once it has
 * run, later submits do nothing.
 */
package com.lorvoro.app.oobe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.DialogHelper;
import app.cloud2.FailureResult;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase.AddGiftCardRequestV1;
import com.bn.gpb.account.GpbPurchase.AddGiftCardResponseV1;
import com.bn.gpb.account.GpbPurchase.GCPaymentTypeV1;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.app.profiles.LayoutModeDetector;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SubActionBar;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import style.NookStyle;

public class GiftCardAddFragment extends Fragment implements BnCloudRequestClient.ServiceListener {

  /**
   * Set by the connect callback and cleared by release; onSubmit hands it to each new
   * AddGiftCardTask.
   */
  private BnCloudRequestClient cloudService;
  /**
   * Set by release and never reset, so once a request succeeds, a generic failure is shown or the
   * fragment is destroyed, onSubmit starts no further request.
   */
  private boolean released = false;
  /**
   * True when a detail container is visible. The sub action bar then carries the title and its own
   * back button instead of the activity title.
   */
  private boolean useSubActionBar = false;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    useSubActionBar = LayoutModeDetector.isDetailContainerVisible(getView());
    SubActionBar subActionBar = getView().findViewById(ViewIds.sub_actionbar);
    // In single-pane layout the title goes on the activity's bar and the sub action bar is hidden.
    if (!useSubActionBar) {
      NookStyle.setTitleText((AppCompatActivity)getActivity(),
          getString(StringResources.title_gift_card_add));
      subActionBar.setVisibility(View.GONE);
    }
    else {
      subActionBar.setSubActionBarTitle(getString(StringResources.title_gift_card_add));
      subActionBar.setBackButtonAction(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getActivity().onBackPressed();
        }
      });
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Code 50 matches the Wi-Fi settings launch in handleError, so returning from settings calls
      // onPaymentSetupResult, which is empty in this class.
      case 50:
        onPaymentSetupResult();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    NookStyle.apply(getActivity());
    super.onCreate(savedInstanceState);
    // The connection starts in onCreate, before the view exists. The client arrives later through
    // onServiceConnectedBnCloudRequestSvc.
    beginAddGiftCard();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return getActivity().getLayoutInflater().inflate(LayoutRes2.s_gift_card_add, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releasing here frees the client and blocks any later submit.
    release();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the home/up item is consumed; it releases the client and navigates back.
    if (item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);

    onHomePressed();
    return true;
  }

  @Override
  public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient service) {
    this.cloudService = service;

    // If the view is gone the client is still stored, but the field focus and button listeners are
    // not set up.
    if (getView() == null) return;

    final EditText number = (EditText) getView().findViewById(ViewIds.giftCardNumber);
    number.requestFocus();
    number.postDelayed(new Runnable() {
      @Override
      public void run() {
        focusInput(number);
      }
    }, 50);

    getView().findViewById(ViewIds.btnSubmit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSubmitClicked(v);
      }
    });
    getView().findViewById(ViewIds.learn_more_gift_card_pin)
             .setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                 showPinHelp(v);
               }
             });
  }

  @Override
  public void onServiceDisconnectedBnCloudRequestSvc() {
    // A lost connection is handled like a failed request: a generic error is shown and the client
    // is released.
    onRequestFailed();
  }

  @Override
  public void onStop() {
    super.onStop();

    // Any exception is swallowed, for example when no view has focus and getCurrentFocus returns
    // null.
    try {
      InputMethodManager imm = (InputMethodManager)
          getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
    catch (Exception ex) {
    }
  }

  public void finishAndGoBack() {
    release();
    navigateBack();
  }

  protected void beginAddGiftCard() {
    try {
      // Connection failures are logged and shown as the generic failure dialog.
      BnCloudRequestClient.connect(getActivity(), this);
    }
    catch (BnCloudServiceException ex) {
      Log.e("SGiftCardAdd", "begin", ex);
      onRequestFailed();
    }
  }

  private String getGiftCardNumber() {
    // Reads from the activity's view tree, not from the fragment's own view.
    return ((EditText) getActivity().findViewById(ViewIds.giftCardNumber)).getText().toString();
  }

  private String getGiftCardPin() {
    return ((EditText) getActivity().findViewById(ViewIds.giftCardPin)).getText().toString();
  }

  protected void navigateBack() {
    if (getActivity() != null) {
      getActivity().onBackPressed();
    }
  }

  /**
   * Called only when the success message is dismissed.
   */
  protected void navigateBackOnDismiss() {
    if (getActivity() != null) {
      getActivity().onBackPressed();
    }
  }

  protected void onRequestFailed() {
    showFailureDialog();
  }

  /**
   * Repeated calls are harmless: after the first, cloudService is null and only the flag is set
   * again. The finally block clears the reference even if release throws.
   */
  protected void release() {
    released = true;
    if (cloudService != null) {
      try {
        cloudService.release();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      finally {
        cloudService = null;
      }
    }
  }

  private void showFailureDialog() {
    // Releasing first means a later submit is ignored; dismissing the dialog passes result code 0
    // to OobeUtils.finishWithResultCode.
    release();
    DialogHelper.showGenericError(getActivity(),
        getString(StringResources.e_gift_card_add_generic_failure__vendorbn),
        di -> onFailureDismissed(di));
  }

  private void onFailureDismissed(DialogInterface di) {
    OobeUtils.finishWithResultCode(getActivity(), 0);
  }

  protected void onPaymentSetupResult() {
  }

  public void onHomePressed() {
    finishAndGoBack();
  }

  public void onSubmit() {
    final String errorMessage = validateInput();
    if (errorMessage != null) {
      DialogHelper.showErrorMessage(getActivity(), errorMessage);
      return;
    }

    // Validation runs before this check, so an empty number still shows its error after the client
    // has been released.
    if (released) return;
    try {
      // Any exception thrown while creating or starting the task shows the generic failure dialog.
      new AddGiftCardTask(cloudService).execute5();
    }
    catch (Exception e) {
      showFailureDialog();
    }
  }

  private void focusInput(EditText input) {
    showSoftKeyboard(input);
  }

  private void onSubmitClicked(View view) {
    onSubmit();
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Returns null when the number is acceptable, otherwise the error text. Only emptiness is
   * checked: null or "" gives the error, while " " passes, because TextUtils.isEmpty tests length
   * only.
   */
  public static String validateGiftCardNumber(AppCompatActivity activity, String number) {
    String result = null;
    if (TextUtils.isEmpty(number)) {
      return activity.getString(StringResources.field_error_gift_card_number);
    }
    return result;
  }

  private void showPinHelp(View view) {
      // Title and body strings are joined with a newline into one message.
      String message = getResources().getString(StringResources.gift_card_pin_explain_title__vendorbn)
               + "\n" + getResources().getString(StringResources.gift_card_pin_explain_body__vendorbn);
      new NookAlertDialog.Builder(getActivity())
      .setTitle5(StringResources.learn_more)
      .setMessage2(message)
      .setPositiveButton(android.R.string.ok, 
          (di, i) -> dismissDialog(di, i))
      .show3();
  }

  private void showSoftKeyboard(View view) {
    if (getContext() == null) return;

    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // SHOW_FORCED requests the keyboard even if the input method would otherwise decline.
      imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
  }

  /**
   * Returns null when input is valid; the PIN is sent as entered, even if empty.
   */
  private String validateInput() {
    // Only the card number is required
    String errorMessage = validateGiftCardNumber((AppCompatActivity) getActivity(), getGiftCardNumber());
    if (errorMessage != null) {
      return errorMessage;
    }

    return null;
  }

  /**
   * Supplies the hooks the cloud executor calls: the request, its parsing, success and error
   * handling, and the progress dialog shown when it starts and dismissed when it finishes.
   */
  private class AddGiftCardTask extends CloudRequestExecutor<AddGiftCardResponseV1> {

    private LoadingDialog dialog;

    public AddGiftCardTask(BnCloudRequestClient client) {
      super(client);
    }

    @Override
    protected BnCloudRequest createRequest() {

      AddGiftCardRequestV1.Builder addGiftCardReq = AddGiftCardRequestV1.newBuilder();
      GCPaymentTypeV1.Builder gcPaymentTypeBuilder = GCPaymentTypeV1.newBuilder();

      gcPaymentTypeBuilder.setGiftCardNumber(GiftCardAddFragment.this.getGiftCardNumber());
      gcPaymentTypeBuilder.setSecurityPin(GiftCardAddFragment.this.getGiftCardPin());
      addGiftCardReq.setPaymentType(gcPaymentTypeBuilder);

      // The built protobuf is sent as a GPB payload named "AddGiftCard", version "1", at high
      // priority.
      return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
          "AddGiftCard", "1", addGiftCardReq.build().toByteArray(),
          60L, BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected void handleError(FailureResult failure) {
      // A recoverable failure opens Wi-Fi settings without releasing the client, so the user can
      // submit again after returning.
      if (failure.isRecoverable()) {
        startActivityForResult(CommonLaunchUtils.getWifiSettingsIntent(), 50);
        return;
      }
      else if (failure.hasDetail()) {
        DialogHelper.showErrorDialog(GiftCardAddFragment.this.getActivity(),
                getString(StringResources.title_e_generic),
                failure.getErrorDesc(), failure.getErrorCode(), null);
      }
      else {
        // Failures with neither are shown as the generic error, which releases the client.
        GiftCardAddFragment.this.showFailureDialog();
      }
    }

    @Override
    protected void handleResponse(AddGiftCardResponseV1 response) {
      // Releasing before the message stops a second submit from sending the card again. The
      // message is skipped if the activity is already finishing, and its dismissal navigates back.
      GiftCardAddFragment.this.release();
      if (!GiftCardAddFragment.this.getActivity().isFinishing()) {
        DialogHelper.showMessage(GiftCardAddFragment.this.getActivity(),
        StringResources.gift_card_add_successful,
        new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface intf) {
            navigateBackOnDismiss();
          }
        });
      }
    }

    @Override
    protected AddGiftCardResponseV1 parseResponse(byte[] responseData) throws InvalidProtocolBufferException {
      return AddGiftCardResponseV1.parseFrom(responseData);
    }

    @Override
    protected void onFinished() {
      dismissProgress();
    }

    @Override
    protected void onStarted() {
      showProgress();
    }

    private void dismissProgress() {
      // The null check turns a second dismiss call into a no-op.
      if (dialog != null) {
        IntentUtils.dismissQuietly(dialog);
        dialog = null;
      }
    }

    private void showProgress() {
      dialog = DialogHelper.createWorkingDialog(GiftCardAddFragment.this.getActivity());
      dialog.show();
    }
  }
}
