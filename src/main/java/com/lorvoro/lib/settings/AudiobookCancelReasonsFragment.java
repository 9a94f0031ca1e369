/*
 * Drives a two-step cancellation screen. onViewCreated wires the views, reads the account id and
 * credit count from stored subscription details, and asks for a cloud client. The reason picked in
 * the radio group is held in two fields that the cancel command later sends. The cancel button's
 * tag records the step: 1 checks the reason, and 2 cancels outright. Every command callback hides
 * the progress overlay, then either starts an error activity or hands the host listener a Bundle
 * whose "destination" key says where to go next.
 */
package com.lorvoro.lib.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.credit.CancelCreditSubscriptionCommand;
import app.credit.CancelCreditsReasonCommand;
import app.cloud2.FailureResult;
import app.cursor.JoinedCursor;
import app.cursor.SearchParams;
import app.library.ui.LibraryUtils;
import app.resources4.DimensionIds;
import app.resources4.StringIds;
import app.resources4.StringResources;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;
import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.widget.CustomLinearLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.lorvoro.lib.shop.filterbar.ShopViewModel;
import com.lorvoro.usage.AnalyticsManager;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import lists.CustomListType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a cancellation reason and cancel the credit subscription. The host activity
 * must implement AudiobookSettingsFragment.FragmentListener, or onAttach throws. The
 * reasons load once the cloud service hands over its client. If credits remain, the first press on
 * cancel shows a credits and wishlist screen, and a second press cancels.
 */
public class AudiobookCancelReasonsFragment extends Fragment implements BnCloudRequestClient.ServiceListener, CancelCreditsReasonCommand.CancelReasonsListener, CancelCreditSubscriptionCommand.CancelSubscriptionListener {
    private static final String TAG = "AudiobookCancelReasonsFragment";
    /**
     * Destination value handed to the host after a successful cancellation.
     */
    private static final String CANCEL_SUBSCRIPTION_RESULT_FRAGMENT_TAG = "cancel_subscription_result";
    /**
     * The subscription's EAN from stored details, sent with the cancel command.
     */
    private String accountId;
    private Context context;
    private EditText otherReasonEditText;
    private FrameLayout progressBarLayout;
    private RadioGroup reasonRadioGroup;
    /**
     * Set in onAttach and cleared in onDetach; onCancelResponse checks isAdded before using it.
     */
    private AudiobookSettingsFragment.FragmentListener listener;
    /**
     * Stays null until a radio button is checked, and a null code makes the first cancel press
     * show the select_reason toast instead.
     */
    private String cancelReasonCode = null;
    /**
     * Starts as the chosen reason's text; for code "C99" it is replaced by the typed text when
     * cancel is pressed.
     */
    private String cancelReasonText = null;
    /**
     * Null until the service connects and again after release(); the commands are built with
     * whatever it holds at that moment.
     */
    private BnCloudRequestClient cloudRequestHandler;
    /**
     * Read in onViewCreated; any value above zero makes the first valid cancel press show the
     * credits panel instead of cancelling.
     */
    private int remainingCredits = 0;
    private Button cancelSubscriptionButton;
    private TextInputLayout textInputContainer;
    private ShopViewModel shopViewModel;
    /**
     * Untyped list of ProductModel objects, rebuilt by readWishlistItems and handed to the gallery
     * adapter.
     */
    private List wishlistItems;
    private Group browseWishlistGroup;
    private Group cancellationReasonGroup;
    private TextView browseHeadingView;
    private TextView extraInfo2View;
    private RecyclerView wishlistRecyclerView;
    /**
     * Destination value handed to the host when the browse heading is tapped.
     */
    private static final String RESULT_FRAGMENT_TAG = "wistlist_fragment_result";


    /**
     * Each reason becomes an inflated radio button with 20dp side margins and a 10dp top margin,
     * carrying the reason object as its tag so onReasonChecked can read the code and text back.
     * With an empty list, no buttons are added, so nothing can be chosen and every first-step
     * press gives the select_reason toast.
     */
    private void addCancelReasonButtons(List<GpbPurchase.CancelCodeReason> cancelCodeReasons) {
        for (int i=0 ; i<cancelCodeReasons.size() ; i++){
            Log.e(TAG," i"+cancelCodeReasons.get(i).getReasonText().trim());
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(LayoutRes2.cancellation_reason_radio_button, null);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            int margin = dimenToPixels(DimensionIds.dimen_20dp);
            layoutParams.setMargins(margin, dimenToPixels(DimensionIds.dimen_10dp), margin, 0);
            radioButton.setLayoutParams(layoutParams);
            // A generated id is needed because the group's check listener hands back only the id,
            // which onReasonChecked resolves through findViewById.
            radioButton.setId(View.generateViewId());
            radioButton.setTag(cancelCodeReasons.get(i));
            radioButton.setText(cancelCodeReasons.get(i).getReasonText().trim());
            reasonRadioGroup.addView(radioButton);
            reasonRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onReasonChecked(radioGroup, checkedId));
        }
    }

    /**
     * Returns whatever LibraryUtils.columnWidth gives for this list, the current orientation and a
     * 20dp value; the result goes to the gallery adapter's constructor.
     */
    private int calculateColumns(Context context, RecyclerView recyclerView, int columnInDp) {
        return LibraryUtils.columnWidth(context, recyclerView, columnInDp, context.getResources().getConfiguration().orientation, dimenToPixels(DimensionIds.dimen_20dp));
    }

    /**
     * Sends the reason code and text as they stand; onCancelResponse or onCancelError later hides
     * the overlay shown here.
     */
    private void cancelCreditSubscription() {
        Log.e(TAG," cancelCreditSubscription");

        showProgressBar();

        // Create and dispatch the cmd
        new CancelCreditSubscriptionCommand(this.cloudRequestHandler, this, this.accountId, cancelReasonCode, cancelReasonText).execute5();
    }

    /**
     * Check if the device has a network connection, or is connecting to one.
     *
     * @return True if connected or connecting, false otherwise.
     */
    @SuppressLint("MissingPermission")
    private boolean checkNetworkConnection() {
        // Stays false when the fragment has no activity.
        boolean connected = false;
        FragmentActivity activity = getActivity();
        if (null != activity) {
            ConnectivityManager connectivityManager = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));

            if (connectivityManager == null) {
                return false;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo, meaning no active network, counts as disconnected.
            connected = (null != networkInfo && networkInfo.isConnectedOrConnecting());
        }
        return connected;
    }

    /**
     * Replaces the list on each call and walks every row by position, taking the cached product
     * for each row's cursor position.
     */
    private void readWishlistItems(Cursor cursor) {
        this.wishlistItems = new ArrayList();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            ProductCursor productCursor = cursorToProduct(cursor);
            ProductModel cachedProduct = ProductUtils.getCachedProduct(productCursor, productCursor.getPosition());
            this.wishlistItems.add(cachedProduct);
        }
    }

    /**
     * The overlay shown here is hidden by onReasonsResponse or onReasonsError.
     */
    private void loadCancelReasons() {
        showProgressBar();
        CancelCreditsReasonCommand cmd = new CancelCreditsReasonCommand(this.cloudRequestHandler, this);
        cmd.execute5();
    }

    /**
     * getDimension returns pixels as a float, and the cast truncates, so 52.5 becomes 52.
     */
    private int dimenToPixels(int dimenId) {
        return (int) getResources().getDimension(dimenId);
    }

    /**
     * A ProductCursor is returned as it is. Any other cursor must be a JoinedCursor, or the cast
     * outside the try throws. If getPrimaryCursor throws, or returns something other than a
     * ProductCursor, the method returns null.
     */
    private ProductCursor cursorToProduct(Cursor cursor) {
        ProductCursor productCursor;
        if (cursor instanceof ProductCursor) {
            return (ProductCursor) cursor;
        }
        JoinedCursor joinedCursor = (JoinedCursor) cursor;
        try {
            productCursor = (ProductCursor) joinedCursor.getPrimaryCursor();
        } catch (Exception e) {
            return null;
        }
        return productCursor;
    }

    private void hideProgressBar(){
        progressBarLayout.setVisibility(View.GONE);

    }
    /**
     * A CustomList search whose id is the ordinal of CustomListType.WishList, labelled with the
     * my_wishlist string.
     */
    private SearchParams buildWishlistQuery() {
        return new SearchParams(SearchParams.SearchType.CustomList)
            .setLabel(getString(StringResources.my_wishlist))
            .setId(CustomListType.WishList.ordinal())
            .setProductType(8);
    }

    private void hideBrowseWishlistGroup(){
        browseWishlistGroup.setVisibility(View.GONE);
    }

    /**
     * The checked id is resolved through the group, and that button's tag supplies the reason.
     * Code "C99" shows the free-text field and any other code hides it.
     */
    private void onReasonChecked(RadioGroup radioGroup, int checkedId) {
        View findViewById = this.reasonRadioGroup.findViewById(checkedId);
        if (((GpbPurchase.CancelCodeReason) findViewById.getTag()).getReasonCode().equals("C99")) {
            textInputContainer.setVisibility(View.VISIBLE);
        } else {
            textInputContainer.setVisibility(View.GONE);
        }
        this.cancelReasonCode = ((GpbPurchase.CancelCodeReason) findViewById.getTag()).getReasonCode();
        this.cancelReasonText = ((GpbPurchase.CancelCodeReason) findViewById.getTag()).getReasonText();
    }

    /**
     * With tag 1, a reason is required, and for "C99" the typed text must be non-empty. Credits
     * above zero then show the credits panel and set the tag to 2; otherwise it cancels at once.
     * Any other tag cancels without checks. For example, with 3 credits and a reason chosen, the
     * first press shows the panel and the second press cancels.
     */
    private void onSubscriptionButtonClick(View rootView, View v) {

           if ( ((Integer)v.getTag()).intValue() == 1) {
                           if (cancelReasonCode != null) {
                               if (cancelReasonCode.equals("C99")) {
                                   // For "C99" the typed text replaces the listed reason text that
                                   // gets sent.
                                   cancelReasonText = otherReasonEditText.getText().toString();
                                   // TextUtils.isEmpty rejects only null or zero-length text, so
                                   // text made only of spaces passes.
                                   if (TextUtils.isEmpty(cancelReasonText)) {
                                       Toast.makeText(context, StringResources.enter_reason, Toast.LENGTH_LONG).show();
                                       return;
                                   }
                               }
                               if(remainingCredits > 0){
                                    showRemainingCredits(rootView);
                                   textInputContainer.setVisibility(View.GONE);

                               }else{
                                   cancelCreditSubscription();

                               }
                           } else {
                               Toast.makeText(context, StringResources.select_reason, Toast.LENGTH_LONG).show();
                           }
           }else{
                           cancelCreditSubscription();
           }
    }

    /**
     * Hands navigation to the host through a Bundle whose "destination" is RESULT_FRAGMENT_TAG.
     */
    private  void onBrowseWishlistClick(View view){
        Bundle result = new Bundle();
        result.putString("destination", RESULT_FRAGMENT_TAG);
        listener.onSubscriptionChanged(result);
    }

    /**
     * The ViewModel is scoped to this fragment and is given the current cloud client. The fragment
     * observes its result state as lifecycle owner, selects the wishlist query, shows the overlay
     * and then asks for a refresh.
     */
    private void loadWishlist() {
        shopViewModel = new ViewModelProvider(this).get(ShopViewModel.class);
        shopViewModel.applyCloudState(cloudRequestHandler);
        shopViewModel.getResultState().observe(this, (resultState) -> onWishlistLoaded(resultState));
        shopViewModel.selectQuery(buildWishlistQuery());
        showProgressBar();
        shopViewModel.refreshResults();
    }

    /**
     * Setting the tag to 2 makes the next press cancel. The heading joins still_have_x_credits,
     * formatted with the count, to the credit_amount plural for that count, so 1 credit takes the
     * singular form. The wishlist views looked up here are the ones showWishlistRecommendations
     * later fills.
     */
    private void showRemainingCredits(View view) {
        cancelSubscriptionButton.setTag(2);
        cancellationReasonGroup.setVisibility(View.GONE);
        TextView headingView = view.findViewById(ViewIds.heading_view);
        headingView.setText((getString(StringResources.still_have_x_credits, Integer.valueOf(remainingCredits)))+getResources().getQuantityString(StringIds.credit_amount, remainingCredits));
        TextView extraInfoView = view.findViewById(ViewIds.extra_info_view);
        extraInfoView.setText(getResources().getQuantityString(StringIds.remaining_credit_info, remainingCredits));
        browseHeadingView = view.findViewById(ViewIds.browse_heading_view);
        extraInfo2View = view.findViewById(ViewIds.extra_info_2_view);
        wishlistRecyclerView = view.findViewById(ViewIds.wishlist_recyclerview);
        loadWishlist();

    }

    /**
     * Relies on the views found by showRemainingCredits and the items just read by
     * readWishlistItems; the browse heading becomes the link to the full wishlist. The value 3
     * goes in as columnInDp.
     */
    private void showWishlistRecommendations(){
        browseWishlistGroup.setVisibility(View.VISIBLE);
        browseHeadingView.setVisibility(View.VISIBLE);
        browseHeadingView.setOnClickListener((view1 -> onBrowseWishlistClick(view1)));
        extraInfo2View.setText(StringResources.need_inspiration);
        extraInfo2View.setVisibility(View.VISIBLE);
        ProductGalleryAdapter productGalleryAdapter = new ProductGalleryAdapter(calculateColumns(getActivity(), this.wishlistRecyclerView, 3));
        productGalleryAdapter.setItems(this.wishlistItems);
        wishlistRecyclerView.setAdapter(productGalleryAdapter);
        wishlistRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), 0, false));
        wishlistRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * A state not from cache ends loading only when it carries a source, and then the wishlist
     * panel is hidden; one with a null source leaves the overlay showing. A cached state with
     * rows, such as 4, shows those 4 products; a cached state with 0 rows hides the panel.
     */
    private void onWishlistLoaded(ShopViewModel.ResultState resultState) {
        if (!resultState.fromCache) {

            if  (resultState.source !=null) {
                hideProgressBar();
                hideBrowseWishlistGroup();
            }

        } else {
            if  (resultState.cursor.getCount() >0){
                hideProgressBar();
                readWishlistItems(resultState.cursor);
                showWishlistRecommendations();
            }else{
                hideProgressBar();
                hideBrowseWishlistGroup();
            }
        }
    }
    /**
     * The finally block clears the field even when release throws, so the same client is not
     * released twice; any exception is only logged.
     */
    private void release() {
        if ( cloudRequestHandler != null ) {
            try {
                cloudRequestHandler.release();
            } catch (Exception e){
                Log.e(TAG, Log.getStackTraceString(e));
            }finally {
                cloudRequestHandler = null;
            }
        }
    }

    /**
     * Code 1 maps to the cloud request error, 2 to no connection and 3 to the cancel error; any
     * other code leaves the message empty. The isAdded guard is needed because getString throws on
     * a detached fragment. Request code 1520 is matched in onActivityResult.
     */
    private void showErrorDialogPopup(int errorCode) {

        if(!isAdded()){
            return;
        }

        String errorMessage="";

        switch (errorCode){
            case 1:
                errorMessage = getString(StringResources.bn_cloud_request_error);
                break;
            case 2:
                errorMessage = getString(StringResources.password_wifi_not_connected);
                break;
            case 3:
                errorMessage = getString(StringResources.cancel_credit_subscription_error);
        }

        Intent intent = new Intent(this.context, AudiobookErrorDialogActivity.class);
        intent.putExtra("title", getString(StringResources.audiobook_subscription_error_title)).putExtra(
            "message", errorMessage);
        startActivityForResult(intent, 1520);
    }

    private void showProgressBar(){
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReasonsResponse(List<GpbPurchase.CancelCodeReason> reasons) {
        addCancelReasonButtons(reasons);
        hideProgressBar();


    }


    /**
     * The overlay is hidden before the attachment check; the popup uses code 3, the cancel error
     * message.
     */
    @Override
    public void onReasonsError(FailureResult failure) {

        hideProgressBar();

        if (!isAdded()) {
            Log.e(TAG, "Fragment was not attached to a context.");
            return;
        }

        Log.e(TAG,  "handleCancelReasonsError: " + failure.toString());
        showErrorDialogPopup(3);

    }

    /**
     * The log carries the error description when the failure has detail, otherwise its error code.
     * While detached, it returns before hiding the overlay.
     */
    @Override
    public void onCancelError(FailureResult failure) {
        Log.e(TAG, "handleCancelCreditSubscriptionError: " + failure + "; "
                + (failure.hasDetail() ? failure.getErrorDesc() : failure.getErrorCode()));

        if (!isAdded()) {
            return;
        }
        hideProgressBar();
        showErrorDialogPopup(3);
    }

    /**
     * The analytics event is reported even when detached. The stored details are updated only
     * while attached, to INACTIVE with the response's credit total and cancel date and the current
     * time, and then the host is told to go to the result destination.
     */
    @Override
    public void onCancelResponse(GpbPurchase.CancelCreditPurchaseSubscriptionResponseV1 response) {


        Log.d(TAG, "handleCancelCreditSubscriptionResponse: Successful call");

        AnalyticsManager.reportSubscriptionViewed(TAG, "Cancel", "NA");

        if (!isAdded()) {
            return;
        }
        AnalyticsManager.setPropertySubscriptionStatus("INACTIVE");
        hideProgressBar();

        SubscriptionDetails subscriptionDetails = SubscriptionUtil.getSubscriptionDetails(context);
        subscriptionDetails.updateStatus("INACTIVE", response.getTotalAvailableCredit(), response.getCancelDate(), System.currentTimeMillis());
        SubscriptionUtil.setSubscriptionDetails(context, subscriptionDetails);

        Bundle result = new Bundle();
        result.putString("destination", CANCEL_SUBSCRIPTION_RESULT_FRAGMENT_TAG);
        listener.onSubscriptionChanged(result);
    }


    /**
     * Any result from the error activity closes this screen by a back press, whatever the result
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1520 && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts, inflation and the subscription utilities.
        this.context = context;
        if (context instanceof AudiobookSettingsFragment.FragmentListener) {
            this.listener = (AudiobookSettingsFragment.FragmentListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutRes2.audiobook_cancel_reasons, viewGroup, false);
    }

    /**
     * Releasing here means a client still held is given up; one that connects later is released in
     * onServiceConnectedBnCloudRequestSvc by its isAdded check.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        this.release();
    }

    /**
     * A client different from the one held causes the old one to be released first; the same
     * client arriving again is kept. The new client is released at once when the fragment is no
     * longer added. Otherwise the network check chooses between loading reasons and error popup
     * code 2.
     */
    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestClient) {
        Log.d(TAG, "onServiceConnectedBnCloudRequestSvc: Successful call; handler received");
        if (this.cloudRequestHandler != bnCloudRequestClient) {
            this.release();
        }
        this.cloudRequestHandler = bnCloudRequestClient;
        if (!isAdded()) {
            this.release();
            return;
        }
        if (checkNetworkConnection()){
            loadCancelReasons();
        }else{
            showErrorDialogPopup(2);
        }

    }

    /**
     * Only logs; the field keeps its client.
     */
    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        Log.w(TAG, "onServiceDisconnectedBnCloudRequestSvc: Service disconnected");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle){
        super.onViewCreated(view, bundle);

        reasonRadioGroup = view.findViewById(ViewIds.cancellation_radio_group);
        progressBarLayout= view.findViewById(ViewIds.progress_bar_layout);
        textInputContainer = view.findViewById(ViewIds.textContainer);
        otherReasonEditText = view.findViewById(ViewIds.other_reason_edit_text);
        cancelSubscriptionButton = view.findViewById(ViewIds.cancel_subscription_button);
        cancellationReasonGroup = view.findViewById(ViewIds.group_cancellation_reason);
        browseWishlistGroup = view.findViewById(ViewIds.group_browse_wishlist);
        // Tag 1 marks the first step that onSubscriptionButtonClick checks.
        cancelSubscriptionButton.setTag(1);

        cancelSubscriptionButton.setOnClickListener(v -> onSubscriptionButtonClick(view, v) );
        Button keepSubscriptionButton = view.findViewById(ViewIds.keep_subscription_button);
        keepSubscriptionButton.setOnClickListener(v -> getActivity().onBackPressed());


        try {
            BnCloudRequestClient.connect(getActivity(), this);
            Log.d(TAG, "onViewCreated: Made Request to BnCloudRequestSvcManager for handler");
        } catch (BnCloudServiceException exception) {
            Log.e(TAG, Log.getStackTraceString(exception));
            // Code 1 shows the cloud request error.
            showErrorDialogPopup(1);
        }


        // The account id and credit count read here are used only when the cancel button is
        // pressed.
        SubscriptionDetails subscriptionDetails = SubscriptionUtil.getSubscriptionDetails(context);
        accountId = subscriptionDetails.getEan();
        remainingCredits = subscriptionDetails.getAvailableCredit();


    }
}
