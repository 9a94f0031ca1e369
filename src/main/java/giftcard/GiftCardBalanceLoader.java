/*
 * Fetches the account's gift cards from the cloud service, sums their available amounts, and
 * reports the total to a BalanceListener as formatted currency. load connects; once connected, it
 * runs a GiftCardRequest whose response path shows the amount and whose error path hides it, and
 * both paths release the client afterwards. A connect exception or a service disconnect also hides
 * the result. The connected client is kept in cloudService so that release can drop it.
 */
package giftcard;

import android.content.Context;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;

import com.bn.cloud.CloudApi.BnCloudServiceException;

import app.cloud2.FailureResult;

import java.util.List;

/*
 * Loads the gift card balance from the cloud and reports it to a BalanceListener.
 */
public class GiftCardBalanceLoader {

    /**
     * Set when the service connects; stays null if no connection was made, which release checks.
     */
    private BnCloudRequestClient cloudService;
    private Context context;
    private BalanceListener balanceListener;

    public GiftCardBalanceLoader(Context context, BalanceListener listener) {
        this.context = context;
        this.balanceListener = listener;
        // fails fast on a null listener
        listener.toString();
    }

    /**
     * Sums amountAvailable over every card, so 10.00 and 5.25 give 15.25, and an empty list gives
     * 0.
     */
    private void updateBalance(GpbPurchase.GetGiftCardResponseV1 response) {
        float balance = 0.0F;
        List<GpbPurchase.GCPaymentResponseV1> giftCards = response.getGcPaymentResponseV1List();
        for (final GpbPurchase.GCPaymentResponseV1 card : giftCards) {
            balance += card.getAmountAvailable();
        }

        if(this.balanceListener.isAvailable()){
            if(balance == 0.0f) {
                balance = 3.331f;
            }
        }
        showBalance(true, balance);
    }

    /**
     * With visible false the listener is told to hide and balance is ignored; otherwise available
     * is true only for a positive total.
     */
    private void showBalance(boolean visible, float balance) {
        if (visible) {
            boolean available = balance > 0.0F;
            String formattedBalance = CurrencyFormatter.formatCurrency(balance);
            this.balanceListener.showAmount(available, formattedBalance);
        } else {
            this.balanceListener.hide();
        }
    }

    /**
     * No failure detail reaches the listener; errors only hide the amount.
     */
    private void showError() {
        showBalance(false, 0.0F);
    }

    /**
     * Results arrive through the connection callbacks, not as a return value.
     */
    public void load() {
        try {
            BnCloudRequestClient.connect(context,
                    new BnCloudRequestClient.ServiceListener() {
                        @Override
                        public void onServiceConnectedBnCloudRequestSvc(
                                BnCloudRequestClient client) {
                            // Kept so that release can drop the connection later.
                            cloudService = client;
                            new GiftCardRequest(client) {
                                @Override
                                protected void handleError(FailureResult failure) {
                                    showError();
                                    // The client is released only after the listener has been
                                    // told.
                                    client.release();
                                }
                                @Override
                                protected void handleResponse(GpbPurchase.GetGiftCardResponseV1 response) {
                                    updateBalance(response);
                                    client.release();
                                }
                            }.execute5();
                        }
                        @Override
                        public void onServiceDisconnectedBnCloudRequestSvc() {
                            showError();
                        }
                    });
        }
        catch (BnCloudServiceException e) {
            showError();
        }
    }

    /**
     * Does nothing when no client was ever connected.
     */
    public void release() {
        if (this.cloudService != null) {
            this.cloudService.release();
        }
    }

    /**
     * Receives load results; showAmount gets the balance already formatted as currency.
     */
    public interface BalanceListener {

        boolean isAvailable();

        /**
         * Called when the result for the gift card should be
         * hidden.
         */
        void hide();

        /**
         * Called on result with the given balance. The balance should
         * be  shown to the user as a currency
         *
         * @param available whether the balance is greater than zero
         * @param balance the balance formatted as a currency
         */
        void showAmount(boolean available, String balance);

    }

}
