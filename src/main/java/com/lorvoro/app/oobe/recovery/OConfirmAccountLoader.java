/*
 * Runs the wait screen that follows account confirmation and decides the next out-of-box step. It
 * asks OobeManager for that step, loads a promotion (a JSON file, then its image) when told to,
 * and otherwise runs credit-card requests before moving on to card entry or profile set-up.
 * Control enters through routeNextStep from onCreate. It re-enters routeNextStep after a promo
 * load ends or is cancelled, and after a stored card proves missing or expired. createCallHandler
 * stores the cloud client and card factory that routeNextStep needs for cloud work, and
 * getErrorHandler reads the shared accountState to choose the failure dialog.
 */
package com.lorvoro.app.oobe.recovery;

import android.view.WindowManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.google.protobuf.GeneratedMessageLite;
import com.lorvoro.app.oobe.CreditCardHelper;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.cloudcall.GetAllCategoryRequestExecutor;
import com.lorvoro.cloudcall.HandleErrorsCloudCallActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import auth.AuthStatus;
import auth.AuthenticationManager;

import account.payment.CcMasterDataRequest;
import account.payment.PaymentMethodsRequest;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.DownloadUtils;
import app.cloud2.FailureResult;

import hooks.ActivityHooks;
import netutils.UrlUtils;
import creditcard.CreditCardExecutorFactory;
import style.NookStyle;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class OConfirmAccountLoader extends HandleErrorsCloudCallActivity implements BnCloudRequestClient.ServiceListener {
   /**
    * Last step returned by OobeManager.getNextStep; createCallHandler and getErrorHandler read it
    * to pick the executor and the error dialog.
    */
   private OobeManager.NextStep accountState;
   /**
    * Stays null until createCallHandler runs; while it is null, routeNextStep starts no cloud or
    * card work for non-promo steps.
    */
   private BnCloudRequestClient cloudClient = null;
   /**
    * Created in createCallHandler together with cloudClient, so the executor builders below are
    * reached only once both are set.
    */
   private CreditCardExecutorFactory creditCardManager;
   /**
    * Handle returned by the OobeUtils EPD refresh helpers and passed back into their next call.
    */
   private EpdUtils.WindowFocusListener waitScreen;

   /**
    * Shared failure path for every promo step: it clears any stored promo data and routes again,
    * so the flow continues without a promotion.
    */
   private void cancelPromoLoad(String reason, Exception error) {
      if (error != null) {
         error.printStackTrace();
      }

      Log.d("Oobe", "PromoLoader cancelled: " + reason);
      OobeManager.getInstance().setPromoData((OobeManager.PromoInfo)null);
      this.routeNextStep();
   }

   /**
    * Takes the device's promotion code and downloads the matching JSON; for example, code ABC
    * gives the file name ABC.json, which NookSystemUtils and ActivityHooks turn into the full URL.
    */
   private void downloadPromoPayload() {
      Log.d("OConfirmAccountLoader", "AccountLoaderState: " + this.accountState + ", start OPromoLoader - downloadInitialPayload");
      String promoCode = AuthenticationManager.create(this).getDevice().getPromotion();
      // No promotion on the device: go straight to the cancel path, which clears promo data and
      // routes on.
      if (promoCode == null) {
         this.cancelPromoLoad("No promo attached to account", (Exception)null);
      } else {
         Log.d("Oobe", "PromoLoader requesting main payload from server");
         // The download runs asynchronously; a download error or bad JSON ends in cancelPromoLoad,
         // and a parsed object goes on to parsePromoJson.
         StringBuilder fileName = new StringBuilder();
         fileName.append(promoCode);
         fileName.append(".json");
         (new DownloadUtils.JsonDownloadTask("Oobe", UrlUtils.toUrl(ActivityHooks.resolveUrl(NookSystemUtils.buildOobeUrl(this, fileName.toString())))) {
            @Override
            protected void onError(Exception error) {
               OConfirmAccountLoader.this.cancelPromoLoad("Problem downloading json file or invalid json", error);
            }

            @Override
            protected void onResult(JSONObject json) {
               OConfirmAccountLoader.this.parsePromoJson(json);
            }
         }).execute();
      }
   }

   /**
    * Refreshes accountState on each call, so a later call can choose a different step after promo
    * data or the promo-seen flag has changed.
    */
   private void routeNextStep() {
      this.accountState = OobeManager.getInstance().getNextStep(this);
      if (this.accountState == OobeManager.NextStep.PROMO_LOADER) {
         this.downloadPromoPayload();
      } else {
         // With no client yet nothing starts here; createCallHandler does the same dispatch once a
         // client is given. The category request is fired before any card decision.
         if (this.cloudClient != null) {
            (new GetAllCategoryRequestExecutor(this.cloudClient)).execute5();
            // With purchases disabled, card steps are skipped, and profile set-up starts only for
            // a successful, registered profile; otherwise this method returns and the screen
            // stays.
            if (DeviceUtils.purchaseDisabled()) {
               Log.d("OConfirmAccountLoader", "Purchase disabled. Do not handle credit card");
               if (this.isUserLoggedIn(this)) {
                  OobeManager.getInstance().startProfileSetup(this);
               }
               return;
            }

            if (this.accountState == OobeManager.NextStep.CREDIT_CARD_MASTER_DATA) {
               this.createCreditCardMasterDataExecutor(this.cloudClient).execute5();
            } else if (this.accountState == OobeManager.NextStep.CREDIT_CARD_RETRIEVE) {
               this.createCreditCardCheckExecutor(this.cloudClient).execute5();
            } else {
               OobeManager.getInstance().startProfileSetup(this);
            }
         }

      }
   }

   private PaymentMethodsRequest createCreditCardCheckExecutor(BnCloudRequestClient client) {
      Log.d("OConfirmAccountLoader", "AccountLoaderState: " + this.accountState + ", start OCreditCardCheckDefault - getAccountCreditCardExecutor");
      return this.creditCardManager.getAccountCreditCardExecutor(client, new CreditCardExecutorFactory.ResultListener() {
         @Override
         public void dismiss() {
         }

         @Override
         public void onError(FailureResult failure) {
            OConfirmAccountLoader.this.onCloudError(failure);
         }

         @Override
         public void onStart() {
         }

         @Override
         public void onSuccess(GeneratedMessageLite response) {
            // The service is released before the isFinishing check, so it is released even when
            // the activity is closing.
            OConfirmAccountLoader.this.releaseService();
            if (!OConfirmAccountLoader.this.isFinishing()) {
               GpbPurchase.PaymentTypeV1 paymentType = CreditCardHelper.getDefaultPaymentType((GpbPurchase.PaymentMethodsResponseV1)response);
               // A default card that has not expired goes to profile set-up; a null or expired one
               // marks the promo as seen and routes again.
               if (paymentType != null && !CreditCardHelper.isPaymentTypeExpired(paymentType)) {
                  OobeManager.getInstance().startProfileSetup(OConfirmAccountLoader.this);
               } else {
                  OobeManager.getInstance().setPromoSeen(OConfirmAccountLoader.this);
                  OConfirmAccountLoader.this.routeNextStep();
               }
            }

         }
      });
   }

   /**
    * Builds the master-data request; on success the response's serialized bytes go to
    * showCreditCardAdd, and errors go to onCloudError.
    */
   private CcMasterDataRequest createCreditCardMasterDataExecutor(BnCloudRequestClient client) {
      Log.d("OConfirmAccountLoader", "AccountLoaderState: " + this.accountState + ", start OCreditCardAddMasterData - getCreditCardMasterDataExecuter");
      return this.creditCardManager.getCreditCardMasterDataExecutor(client, new CreditCardExecutorFactory.ResultListener() {
         @Override
         public void dismiss() {
         }

         @Override
         public void onError(FailureResult failure) {
            OConfirmAccountLoader.this.onCloudError(failure);
         }

         @Override
         public void onStart() {
         }

         @Override
         public void onSuccess(GeneratedMessageLite response) {
            OConfirmAccountLoader.this.releaseService();
            if (!OConfirmAccountLoader.this.isFinishing()) {
               OobeManager.getInstance().showCreditCardAdd(OConfirmAccountLoader.this, response.toByteArray());
            }

         }
      });
   }

   /**
    * Returns true only when a profile status exists and is both successful and registered; a null
    * status gives false.
    */
   private boolean isUserLoggedIn(Context context) {
      AuthStatus status = AuthenticationManager.create(context).getProfile();
      StringBuilder message = new StringBuilder();
      message.append("isLogin: status = ");
      message.append(status);
      android.util.Log.d("OConfirmAccountLoader", message.toString());
      boolean result = false;
      if (status == null) {
         return false;
      } else {
         boolean loggedIn = status.isSuccess();
         result = false;
         if (loggedIn) {
            boolean registered = status.isRegistered();
            result = false;
            if (registered) {
               result = true;
            }
         }

         return result;
      }
   }

   /**
    * A JSONException thrown while building PromoInfo ends in the cancel path.
    */
   private void parsePromoJson(JSONObject json) {
      Log.d("Oobe", "PromoLoader converting json to java");
      try {
         this.loadPromoImage(new OobeManager.PromoInfo(json));
      } catch (JSONException error) {
         this.cancelPromoLoad("Problem unmarshalling json object", error);
      }
   }

   private void loadPromoImage(final OobeManager.PromoInfo promo) {
      Log.d("Oobe", "PromoLoader requesting image from server");
      URL url;
      try {
         // A malformed URL cancels the promo load and leaves url null, so no image download
         // starts.
         url = new URL(promo.imageUrl);
      } catch (MalformedURLException error) {
         this.cancelPromoLoad("Problem with url found in json: " + promo.imageUrl, error);
         url = null;
      }

      if (url != null) {
         (new DownloadUtils.BitmapDownloadTask("Oobe", url) {
            @Override
            protected void onError(Exception error) {
               OConfirmAccountLoader.this.cancelPromoLoad("Problem downloading bitmap or bitmap invalid", error);
            }

            @Override
            protected void onResult(Bitmap bitmap) {
               // The image is attached and the promo stored before routing again, so the next step
               // can read the finished promo data.
               promo.setImage(bitmap);
               OobeManager.getInstance().setPromoData(promo);
               OConfirmAccountLoader.this.routeNextStep();
            }
         }).execute();
      }
   }

   @Override
   protected ErrorHandler getErrorHandler() {
      // Both card steps use the same generic card-failure dialog; dismissing it restores the wait
      // screen and still starts profile set-up, so a failed card request does not stop the flow.
      // Any other step gets no handler.
      if (this.accountState == OobeManager.NextStep.CREDIT_CARD_RETRIEVE) {
         this.waitScreen = OobeUtils.prepareEpdRefresh(this, this.waitScreen);
         return new DialogErrorHandler(StringResources.e_credit_card_check_generic_failure__vendorbn) {
            @Override
            protected void onDismissed() {
               OConfirmAccountLoader.this.waitScreen = OobeUtils.applyEpdRefresh(OConfirmAccountLoader.this, OConfirmAccountLoader.this.getString(StringResources.title_credit_card_A), OConfirmAccountLoader.this.waitScreen);
               OobeManager.getInstance().startProfileSetup(OConfirmAccountLoader.this);
            }
         };
      } else if (this.accountState == OobeManager.NextStep.CREDIT_CARD_MASTER_DATA) {
         this.waitScreen = OobeUtils.prepareEpdRefresh(this, this.waitScreen);
         return new DialogErrorHandler(StringResources.e_credit_card_check_generic_failure__vendorbn) {
            @Override
            protected void onDismissed() {
               OConfirmAccountLoader.this.waitScreen = OobeUtils.applyEpdRefresh(OConfirmAccountLoader.this, OConfirmAccountLoader.this.getString(StringResources.title_credit_card_A), OConfirmAccountLoader.this.waitScreen);
               OobeManager.getInstance().startProfileSetup(OConfirmAccountLoader.this);
            }
         };
      } else {
         return null;
      }
   }

   /**
    * Empty body: the back key does nothing on this screen.
    */
   @Override
   public void onBackPressed() {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      NookStyle.applyOobeStyle(this);
      super.onCreate(savedInstanceState);
      // Orientation is fixed only when OobeManager reports portrait-only.
      if (OobeManager.isPortraitOnly(this)) {
         IntentUtils.setOrientation(this, 7);
      }

      ActivityHooks.attach(this);
      // On EPD devices the soft keyboard starts hidden, the window is not resized for it, and the
      // status bar is shown.
      if (EpdUtils.isEnabled()) {
         this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
         EpdUtils.registerStatusBarName(0, "?Oobe");
         EpdUtils.showStatusBar();
      }

      // The wait screen is drawn before routing starts.
      this.waitScreen = OobeUtils.applyEpdRefresh(this, this.getString(StringResources.title_credit_card_A), this.waitScreen);
      this.routeNextStep();
   }

   /**
    * Stores the client and creates the card factory, then returns the card executor for the
    * current step instead of running it. It returns null for the promo step, for disabled
    * purchases and for non-card steps; in the last two cases it first starts profile set-up, here
    * without the login check that routeNextStep makes.
    */
   @Override
   protected CloudRequestExecutor createCallHandler(BnCloudRequestClient client) {
      this.cloudClient = client;
      this.creditCardManager = CreditCardExecutorFactory.Companion.create(this);
      if (this.accountState == OobeManager.NextStep.PROMO_LOADER) {
         return null;
      } else {
         (new GetAllCategoryRequestExecutor(client)).execute5();
         if (DeviceUtils.purchaseDisabled()) {
            Log.d("OConfirmAccountLoader", "Purchase disabled. Do not handle credit card");
            OobeManager.getInstance().startProfileSetup(this);
            return null;
         } else if (this.accountState == OobeManager.NextStep.CREDIT_CARD_RETRIEVE) {
            return this.createCreditCardCheckExecutor(client);
         } else if (this.accountState == OobeManager.NextStep.CREDIT_CARD_MASTER_DATA) {
            return this.createCreditCardMasterDataExecutor(client);
         } else {
            OobeManager.getInstance().startProfileSetup(this);
            return null;
         }
      }
   }

   @Override
   protected View createView() {
      // Generic wait layout, titled with the credit card title string.
      View view = View.inflate(this, LayoutRes2.o_wait_generic, null);
      ((TextView)view.findViewById(ViewIds.title)).setText(StringResources.title_credit_card_A);
      return view;
   }

   @Override
   protected boolean isStoreRequired() {
      return false;
   }
}
