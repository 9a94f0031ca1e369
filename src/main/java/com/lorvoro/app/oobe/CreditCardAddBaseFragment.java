/*
 * Runs a two-page form that lets the user add a credit card, filling its spinners from card master
 * data and sending the entry to a cloud service. onCreate moves any saved state into the activity
 * intent, onCreateView loads the master data from that intent or from an activity-scoped view
 * model and returns an empty ViewFlipper, and each arrival of master data connects to the cloud
 * request service. Once connected, the form built by the subclass is added to the flipper and
 * filled from saved state, a prefilled payment type or the device account. Next checks the card
 * fields and shows page two, while Submit checks every text field and runs an inner executor whose
 * success releases the fragment and whose known server error codes are mapped by a private enum.
 * Subclasses supply the content view and react through the abstract and empty hook methods.
 */
package com.lorvoro.app.oobe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import auth.AuthenticationManager;
import auth.UserData;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.cloud2.CloudRequestExecutor;
import app.cloud2.DialogHelper;
import app.cloud2.FailureResult;
import app.support.DismissFocusListener;
import style.NookStyle;
import hooks.ActivityHooks;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.bn.cloud.CloudApi.BnCloudServiceException;

import java.util.ArrayList;
import java.util.List;

public abstract class CreditCardAddBaseFragment extends Fragment implements BnCloudRequestClient.ServiceListener {

    private static final String TAG = "CreditCardAdd";

    /**
     * Bundle keys for the field values written in onSaveInstanceState and read back in
     * restoreFromBundle; the spinner entries hold the displayed text, not the codes, and are
     * restored by matching that text.
     */
    private static final String KEY_TS_FIRST_NAME = "first_name";
    private static final String KEY_TS_LAST_NAME = "last_name";
    private static final String KEY_TS_CARD_NUMBER = "card_number";
    private static final String KEY_TS_CARD_TYPE = "card_type";
    private static final String KEY_TS_EXPIRE_MONTH = "expire_month";
    private static final String KEY_TS_EXPIRE_YEAR = "expire_year";
    private static final String KEY_TS_ADDRESS1 = "address1";
    private static final String KEY_TS_ADDRESS2 = "address2";
    private static final String KEY_TS_CITY = "city";
    private static final String KEY_TS_STATE = "state";
    private static final String KEY_TS_COUNTRY_CODE = "country";
    private static final String KEY_TS_ZIP_CODE = "zip_code";
    /**
     * Saved once a card has been added, so a recreated fragment skips the form and only deals with
     * the success dialog.
     */
    protected static final String KEY_IS_RELEASED = "is_released";
    /**
     * Saved only when the success dialog was already dismissed, telling onCreate not to show it
     * again.
     */
    protected static final String KEY_IS_SHOW_DIALOG = "is_show_dialog";

    /**
     * Country the zip input was last set up for; null until the first updateZipCodeInput call, so
     * that first call always configures the input. The zip TextWatcher also reads it to decide on
     * US formatting.
     */
    private String lastCountryCode = null;

    /**
     * Set when the service connects and cleared by release; each AddCreditCardExecutor is built
     * with the value it has at submit time.
     */
    private BnCloudRequestClient requestService;
    /**
     * Source of every spinner's names and of the code lists passed next to each spinner when a
     * selection is read, so names and codes both come from this same object.
     */
    private GpbPurchase.CCMasterDataResponseV1 masterData;
    /**
     * Set by release; while true, Next no longer changes page and Submit sends nothing.
     */
    protected boolean isReleased = false;
    /**
     * Root view returned by onCreateView; the form is only added as its child once the service
     * connects, so zero children means the form is not built yet.
     */
    private ViewFlipper viewFlipper;
    /**
     * Static, so the value is shared by every instance of this class; it turns true only when the
     * success dialog is dismissed.
     */
    protected static boolean isSuccessDialogShown;
    /**
     * Scoped to the activity, so it outlives this fragment's view and is assigned only when the
     * intent has no master data extra.
     */
    private CreditCardMasterDataViewModel viewModel;


    /**
     * Shared by the card type, month, year and state spinners when the EPD mode is enabled,
     * forwarding selection events to the subclass hooks.
     */
    protected AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            onItemSelectedHook();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            onNothingSelectedHook();
        }
    };

    // ------------------------------------------------------------------------
    // Methods of parsing fields.

    private void
    setMasterData(GpbPurchase.CCMasterDataResponseV1 masterData) {
        // Every delivery of master data, whether from the intent or from each LiveData emission,
        // starts a new service connection after storing the data.
        this.masterData = masterData;
        requestMasterData();
    }

    private String
    getSelectedCountry() {
        // Reads the selected country as a code, passing the spinner together with the country code
        // list of the current master data.
        Spinner input = (Spinner) getView().findViewById(ViewIds.creditCardCountry);
        String key = OobeUtils.getSelectedSpinnerItem(input, CreditCardHelper.getCountryCodes(masterData));
        return key;
    }

    private String
    getSelectedCardType() {
        Spinner input = (Spinner) getView().findViewById(ViewIds.creditCardType);
        String key = OobeUtils.getSelectedSpinnerItem(input, CreditCardHelper.getCardTypeCodes(masterData));
        return key;
    }

    private String
    getSelectedState() {
        Spinner input = (Spinner) getView().findViewById(ViewIds.creditCardState);
        // The state spinner lists US states, so the codes are read from the same US list.
        String key = OobeUtils.getSelectedSpinnerItem(input, CreditCardHelper.getStateCodes(masterData, "US"));
        return key;
    }

    private String
    getFirstName() {
        EditText input = (EditText) getView().findViewById(ViewIds.creditCardFirstName);
        return input.getText().toString();
    }

    private String
    getLastName() {
        EditText input = (EditText) getView().findViewById(ViewIds.creditCardLastName);
        return input.getText().toString();
    }

    private String
    getCardNumber() {
        EditText input = (EditText) getView().findViewById(ViewIds.creditCardNumber);
        return input.getText().toString();
    }

    private int
    getExpireMonth() {
        Spinner input = (Spinner) getView().findViewById(ViewIds.creditCardMonth);
        // Positions start at 0, so position 0 gives month 1 and position 11 gives month 12; the
        // month spinner must list months in calendar order.
        return input.getSelectedItemPosition() + 1;
    }

    private int
    getExpireYear() {
        Spinner input = (Spinner) getView().findViewById(ViewIds.creditCardYear);
        // The selected year entry must be a digit string such as "2030", which yields 2030; any
        // other text makes parseInt throw NumberFormatException.
        return Integer.parseInt((String) input.getSelectedItem());
    }

    private String
    getAddress1() {
        EditText input = (EditText) getView().findViewById(ViewIds.creditCardAddress1);
        // Both address lines and the city are trimmed, while the names, card number and zip code
        // are returned exactly as typed.
        return input.getText().toString().trim();
    }

    private String
    getAddress2() {
        EditText input = (EditText) getView().findViewById(ViewIds.creditCardAddress2);
        return input.getText().toString().trim();
    }

    private String
    getCity() {
        EditText input = (EditText) getView().findViewById(ViewIds.creditCardCity);
        return input.getText().toString().trim();
    }

    private String
    getZipCode() {
        EditText input = (EditText) getView().findViewById(ViewIds.creditCardZipCode);
        return input.getText().toString();
    }

    // ------------------------------------------------------------------------
    // Class methods.

    protected void
    showPageOne() {
        // Page one pairs with the Next button and page two with Submit, so exactly one of the two
        // buttons shows at a time.
        getView().findViewById(ViewIds.page0).setVisibility(View.VISIBLE);
        getView().findViewById(ViewIds.page1).setVisibility(View.GONE);
        getView().findViewById(ViewIds.btnNext).setVisibility(View.VISIBLE);
        getView().findViewById(ViewIds.btnSubmit).setVisibility(View.GONE);
        onPageToggleHook(false);
        refreshEpdScreen();
    }

    protected void
    showPageTwo() {
        getView().findViewById(ViewIds.page0).setVisibility(View.GONE);
        getView().findViewById(ViewIds.page1).setVisibility(View.VISIBLE);
        getView().findViewById(ViewIds.btnNext).setVisibility(View.GONE);
        getView().findViewById(ViewIds.btnSubmit).setVisibility(View.VISIBLE);
        onPageToggleHook(true);
        refreshEpdScreen();
    }

    protected boolean
    isPageTwoVisible() {
        // Without the EPD mode this reports false even when page two is on screen, so callers only
        // get a real answer on EPD devices.
        if (!EpdUtils.isEnabled() || getView() == null) {
            return false;
        }
        View page1 = getView().findViewById(ViewIds.page1);
        return page1 != null && page1.getVisibility() == View.VISIBLE;
    }

    protected boolean
    isViewDestroyed() {
        return getView() == null;
    }

    public void
    releaseAndNotify() {
        // Releases the service first and then lets the subclass react through onReleased.
        release();
        onReleased();
    }

    public void
    onNextClicked() {
        // Only the page-one card fields are checked here; address fields are left to
        // onSubmitClicked.
        String error = validateCardDetails();
        if (error != null) {
            DialogHelper.showErrorMessage(getActivity(), error);
        } else if (!isReleased) {
            showPageTwo();
        }
    }

    public void
    onSubmitClicked() {
        // The no-network message is matched by its text, so that case gets a Wi-Fi prompt instead
        // of a plain error dialog.
        String error = validateForm();
        if (error != null) {
            if (!error.equals(getActivity().getString(StringResources.no_network_connected_error_msg))) {
                DialogHelper.showErrorMessage(getActivity(), error);
            } else {
                DialogHelper.showWifiPrompt(getActivity(), getActivity().getString(StringResources.network_error_msg));
            }
        } else if (!isReleased) {
            try {
                // A new executor is made for each submit; any exception while starting it is
                // logged and reported through onMasterDataError.
                AddCreditCardExecutor executor = new AddCreditCardExecutor(requestService);
                executor.execute5();
            } catch (Exception e) {
                Log.e(TAG, "Unexpected Error for AddCreditCardExecutor. " + e);
                this.onMasterDataError();
            }
        }
    }

    // ------------------------------------------------------------------------
    // Hooks for subclasses.

    protected void
    onPageShownHook() {
    }

    protected void
    onItemSelectedHook() {
    }

    protected void
    onNothingSelectedHook() {
        refreshEpdScreen();
    }

    protected void
    onPageToggleHook(boolean showPageTwo) {
    }

    protected void
    onBeforeLoadHook() {
    }

    /**
     * Called after the form is filled from a prefilled payment type or the account, but not when
     * it is restored from saved state.
     */
    protected abstract void
    onFormReady();

    protected void
    onSubmitStarted() {
    }

    protected void
    onSubmitFinished() {
    }

    protected void
    onConnectedHook() {
    }

    /**
     * Called when the success dialog is dismissed, both after a live submit and after a recreation
     * that re-shows the dialog.
     */
    protected abstract void
    onCreditCardAdded();

    /**
     * The returned view must hold the card type, month, year, state, country and card number
     * views, which setupView uses without null checks; the Next and Submit buttons may be absent.
     */
    protected abstract View
    createContentView();

    /**
     * Receives submit failures whose code matches no CreditCardErrorType.
     */
    protected abstract void
    onSubmitError(FailureResult error);

    /**
     * Called when connecting to the cloud request service throws or when the service disconnects.
     */
    protected abstract void
    onConnectionLost();

    /**
     * Called when intent master data fails to parse, when the view model reports a network error,
     * or when starting the add request throws.
     */
    protected abstract void
    onMasterDataError();

    protected abstract void
    onReleased();

    //-----------------------------------------------------------------------

    private void
    updateZipCodeInput(View view, String countryCode){
        // Returning early when the country has not changed leaves the current input type, hint and
        // watchers untouched.
        if (countryCode.equals(lastCountryCode)) return;

        lastCountryCode = countryCode;
        EditText zipCode = (EditText) view.findViewById(ViewIds.creditCardZipCode);
        // US zips get a phone keypad limited to digits and a hyphen, which the watcher below
        // relies on for its formatting.
        if (countryCode.equalsIgnoreCase("US")) {
            zipCode.setInputType(InputType.TYPE_CLASS_PHONE);
            zipCode.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
            zipCode.setHint(StringResources.field_hint_ccba_zip_code_us);
        } else {
            // Other countries get free text with capital letters.
            zipCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            zipCode.setHint(StringResources.field_hint_ccba_zip_code_ca);
        }
        zipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Formats the zip as the user types. For a US zip with no hyphen and more than five
                // characters, a hyphen goes in at index 5, so "123456" becomes "12345-6". A trailing hyphen
                // removes every hyphen instead, so "12345-" becomes "12345". Edits made here call
                // this method again, but the second pass matches neither branch, so it stops.
                if ("US".equalsIgnoreCase(lastCountryCode) && !editable.toString().contains("-") && editable.length() > 5) {
                    editable.insert(5, "-");
                } else if(editable.toString().endsWith("-")) {
                    editable.replace(0, editable.length(), editable.toString().replace("-", ""));
                }
            }
        });
    }

    private void retrieveMasterDataFromIntent(Intent intent) {
        // The extra holds the serialized master data; a parse failure is logged and reported
        // through onMasterDataError instead of filling the form.
        byte[] b = intent.getByteArrayExtra("cc_master_data");
        try {
            this.setMasterData(GpbPurchase.CCMasterDataResponseV1.parseFrom(b));
        } catch (InvalidProtocolBufferException e) {
            Log.d(TAG, "retrieveMasterDataFromIntent", e);
            this.onMasterDataError();
        }
    }


    private void loadMasterData(){
        // Master data in the intent wins, whether the caller put it there or onCreate copied it
        // from saved state; otherwise it comes from the view model.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("cc_master_data")) {
            retrieveMasterDataFromIntent(intent);
        } else {
            viewModel = ViewModelProviders.of(getActivity()).get(CreditCardMasterDataViewModel.class);
            // Observing with the view lifecycle owner ties both observers to this view, so they
            // stop when the view is destroyed.
            viewModel.getMasterDataLiveData().observe(getViewLifecycleOwner(), masterData -> {
                setMasterData(masterData);
            });

            viewModel.getState().observe(getViewLifecycleOwner(), state -> {
                // Only the network error state is acted on; other load states are ignored here.
                if(state == CloudRequestViewModel.LoadState.NETWORK_ERROR) {
                    onMasterDataError();
                }
            });
        }
    }

    private String
    validateCardDetails() {
        // Checks run in a fixed order and the first error found is returned, so the user sees one
        // message at a time, for example first name before card number.
        String error;

        error = CreditCardHelper.validateFirstName(getActivity(), getFirstName());
        if (error != null) return error;

        error = CreditCardHelper.validateLastName(getActivity(), getLastName());
        if (error != null) return error;

        error = CreditCardHelper.validateCardNumber(getActivity(), getCardNumber());
        if (error != null) return error;

        error = CreditCardHelper.validateExpirationDate(getActivity(), getExpireMonth(), getExpireYear());
        if (error != null) return error;

        return null;
    }

    private String
    validateForm() {
        String error;

        // Rechecks the page-one fields first, since a submit can follow edits made after Next.
        error = validateCardDetails();
        if (error != null) return error;

        error = CreditCardHelper.validateAddressLine1(getActivity(), getAddress1());
        if (error != null) return error;

        error = CreditCardHelper.validateCity(getActivity(), getCity());
        if (error != null) return error;

        error = CreditCardHelper.validateZipCode(getActivity(), getZipCode());
        if (error != null) return error;

        error = CreditCardHelper.validateAddressLine2(getActivity(), getNoNetworkErrorMessage());
        if (error != null) return error;

        return null;
    }

    private String getNoNetworkErrorMessage() {
        return getActivity().getString(StringResources.no_network_connected_error_msg);
    }

    private void
    requestMasterData() {
        // A detached fragment skips the connection; the connected service arrives later through
        // onServiceConnectedBnCloudRequestSvc with this fragment as listener.
        if (getActivity() == null)
            return;

        try {
            BnCloudRequestClient.connect(getActivity(), this);
        } catch (BnCloudServiceException e) {
            Log.e(TAG, "begin", e);
            this.onConnectionLost();
        }
    }

    protected void
    refreshEpdScreen() {
        // Skip the full refresh on devices with the AW B300 solution.
        if (EpdUtils.isSupportedModel()) {
            Log.i(TAG, "Skip fullRefreshScreen on Device w/ AW B300 Solution");
        }
        else {
            EpdUtils.fullRefreshAfter(getView(), true, 800);
        }
    }

    //---------------------------------------------------

    protected void
    release() {
        // The flag is set before anything else so callers stop acting even if releasing the
        // service throws.
        isReleased = true;

        // The finally block drops the reference even when release throws, so a second call only
        // sets the flag again.
        if (requestService != null) {
            try {
                requestService.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                requestService = null;
            }
        }
    }

    /*
            Add Credit Card Section
    */

    private DismissFocusListener
    fieldErrorListenerFor(View view) {
        // Wraps the field view for use as an error dialog's dismiss listener; the enum below uses
        // it for the card number and name fields.
        return new DismissFocusListener(view, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private DismissFocusListener
    addressErrorListenerFor(View view) {
        // The same kind of listener, used by the enum for the first address line.
        return new DismissFocusListener(view, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private GpbPurchase.PaymentTypeV1.Builder
    buildPaymentType() {
        // Built from the current field values at the moment of the request; the card type is sent
        // as a code, not as its displayed name.
        GpbPurchase.PaymentTypeV1.Builder paymentType = GpbPurchase.PaymentTypeV1.newBuilder();
        paymentType.setCardNumber(getCardNumber());
        paymentType.setExpiredMonth(getExpireMonth());
        paymentType.setExpiredYear(getExpireYear());
        paymentType.setDefault(1);
        paymentType.setType(getSelectedCardType());
        paymentType.setFirstName(getFirstName());
        paymentType.setLastName(getLastName());
        return paymentType;
    }

    private GpbPurchase.AddressV1.Builder
    buildAddress() {
        // State and country are sent as codes read from the spinners, while the text fields are
        // read through their getters.
        GpbPurchase.AddressV1.Builder addr = GpbPurchase.AddressV1.newBuilder();
        addr.setAddress1(getAddress1());
        addr.setAddress2(getAddress2());
        addr.setCity(getCity());
        addr.setState(getSelectedState());
        addr.setCountryCode(getSelectedCountry());
        addr.setZipCode(getZipCode());
        return addr;
    }

    @Override
    public void
    onCreate(Bundle savedInstanceState) {
        NookStyle.apply(getActivity());
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A released fragment returns before the load hooks run; it either does nothing when the
        // dialog was already dismissed or shows the success dialog again.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(KEY_IS_RELEASED)) {
                isReleased = true;
                if (savedInstanceState.getBoolean(KEY_IS_SHOW_DIALOG)) {
                    return;
                }
                else {
                    DialogHelper.showMessage(getActivity(), StringResources.credit_card_add_successful,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // Marks the dialog as dismissed so a later save records it and
                                    // a further recreation does not show it again.
                                    isSuccessDialogShown = true;
                                    onCreditCardAdded();
                                }
                            });
                    return;
                }
            }

            // Move the saved state into the activity intent for later use.
            Intent intent = getActivity().getIntent();
            // Copying the master data bytes lets loadMasterData find them, and the whole bundle in
            // the intent lets onServiceConnectedBnCloudRequestSvc restore the fields.
            if (savedInstanceState.getByteArray("cc_master_data") != null) {
                intent.putExtra("cc_master_data",
                        savedInstanceState.getByteArray("cc_master_data"));
            }
            intent.putExtra("savedInstanceState", savedInstanceState);
        }
        onBeforeLoadHook();
        ActivityHooks.applyActivityHooks(getActivity());
    }

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an empty flipper is returned here; the form is added after master data arrives and
        // the service connects.
        loadMasterData();
        viewFlipper = new ViewFlipper(getActivity());
        return viewFlipper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing on destroy frees the service connection even if no submit ever finished.
        release();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hide the on-screen keyboard manually.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null, and the activity may be gone, so any exception here
            // is swallowed and the keyboard is simply left as it is.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }


    @Override
    public void
    onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A released fragment saves only the flags; otherwise the master data bytes are saved, or
        // null when none arrived yet.
        if (isReleased) {
            outState.putBoolean(KEY_IS_RELEASED, isReleased);
            if (isSuccessDialogShown)
                outState.putBoolean(KEY_IS_SHOW_DIALOG, isSuccessDialogShown);
        }
        else {
            outState.putByteArray("cc_master_data",
                    masterData != null ? masterData.toByteArray() : null);
            // With no form built or no view, only the master data is saved and the field keys stay
            // absent.
            if ((viewFlipper == null) ||
                    (viewFlipper.getChildCount() == 0)) {
                return;
            }
            View view = getView();
            if (view == null) {
                return;
            }
            // Store the values of the input fields in the bundle.
            outState.putString(KEY_TS_FIRST_NAME, getFirstName());
            outState.putString(KEY_TS_LAST_NAME, getLastName());
            outState.putString(KEY_TS_CARD_NUMBER, getCardNumber());
            // Spinner values are saved as their displayed text, which restoreFromBundle matches
            // back to an entry.
            outState.putString(KEY_TS_CARD_TYPE, ((Spinner) view.findViewById(ViewIds.creditCardType)).getSelectedItem().toString());
            outState.putString(KEY_TS_EXPIRE_MONTH, ((Spinner) view.findViewById(ViewIds.creditCardMonth)).getSelectedItem().toString());
            outState.putString(KEY_TS_EXPIRE_YEAR, ((Spinner) view.findViewById(ViewIds.creditCardYear)).getSelectedItem().toString());
            outState.putString(KEY_TS_ADDRESS1, getAddress1());
            outState.putString(KEY_TS_ADDRESS2, getAddress2());
            outState.putString(KEY_TS_CITY, getCity());
            outState.putString(KEY_TS_STATE, ((Spinner) view.findViewById(ViewIds.creditCardState)).getSelectedItem().toString());
            outState.putString(KEY_TS_ZIP_CODE, getZipCode());
            outState.putString(KEY_TS_COUNTRY_CODE, ((Spinner) view.findViewById(ViewIds.creditCardCountry)).getSelectedItem().toString());
        }
    }

    @Override
    public void
    onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient service) {
        // The service is stored before the activity check, so release can still free it when the
        // fragment is already detached.
        requestService = service;
        if (getActivity() == null)
            return;

        onConnectedHook();
        // No flipper means onCreateView never ran, so the fragment releases itself and notifies
        // the subclass instead of building the form.
        if (viewFlipper == null) {
            releaseAndNotify();
            return;
        }
        // The subclass form goes in at index 0 of the flipper.
        viewFlipper.addView(setupView(), 0);
        // Saved state takes priority over a prefilled payment type, which in turn takes priority
        // over the device account.
        if (getActivity().getIntent().hasExtra("savedInstanceState")) {
            Bundle savedState = getActivity().getIntent().getBundleExtra("savedInstanceState");
            restoreFromBundle(savedState);
        } else {
            byte[] paymentTypeBytes = getActivity().getIntent().getByteArrayExtra("prefill_payment_type");
            if (paymentTypeBytes != null) {
                try {
                    // A prefill that fails to parse is only logged; the fields stay empty and
                    // onFormReady is still called.
                    fillFromPaymentType(GpbPurchase.PaymentTypeV1.parseFrom(paymentTypeBytes));
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            } else {
                fillFromAccount();
            }

            onFormReady();
        }
    }

    @Override
    public void
    onServiceDisconnectedBnCloudRequestSvc() {
        this.onConnectionLost();
    }

    private void
    fillFromPaymentType(GpbPurchase.PaymentTypeV1 paymentType) {
        // Only the first name, last name and card type come from the prefilled payment type; the
        // card type is matched by its code position in the master data.
        View view = getView(); // Note: can be null

        if (view != null) {
            ((TextView) view.findViewById(ViewIds.creditCardFirstName)).setText(paymentType.getFirstName());
            ((TextView) view.findViewById(ViewIds.creditCardLastName)).setText(paymentType.getLastName());
            ((Spinner) view.findViewById(ViewIds.creditCardType)).setSelection(CreditCardHelper.getCardTypeCodes(masterData).indexOf(paymentType.getType()));
        }
    }

    private void
    fillFromAccount() {
        View view = getView(); // Note: can be null

        if (view != null) {
            // Names come from the device account's user data.
            AuthenticationManager accountManager = AuthenticationManager.create(getActivity());
            UserData account = accountManager.getDevice();

            ((TextView) view.findViewById(ViewIds.creditCardFirstName)).setText(account.getFirstName());
            ((TextView) view.findViewById(ViewIds.creditCardLastName)).setText(account.getLastName());
        }
    }

    private View
    setupView() {
        View container = this.createContentView();

        // The Submit and Next buttons are each optional; when present they call onSubmitClicked
        // and onNextClicked.
        View nextButton = container.findViewById(ViewIds.btnSubmit);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void
                onClick(View v) {
                    onSubmitClicked();
                }
            });
        }
        nextButton = container.findViewById(ViewIds.btnNext);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void
                onClick(View v) {
                    onNextClicked();
                }
            });
        }

        Spinner cardType = (Spinner) container.findViewById(ViewIds.creditCardType);
        ArrayList<String> cardTypes = CreditCardHelper.getCardTypeNames(masterData);
        // Card type names come from master data, in the same order as the codes read back by
        // getSelectedCardType.
        cardType.setAdapter(OobeUtils.createSpinnerAdapter(getActivity(), cardTypes));

        Spinner expireMonth = (Spinner) container.findViewById(ViewIds.creditCardMonth);
        List<String> expireMonths = CreditCardHelper.getMonthNames();
        expireMonth.setAdapter(OobeUtils.createSpinnerAdapter(getActivity(), expireMonths));

        Spinner expireYear = (Spinner) container.findViewById(ViewIds.creditCardYear);
        String[] expireYears = CreditCardHelper.getExpirationYears();
        expireYear.setAdapter(OobeUtils.createSpinnerAdapterFromArray(getActivity(), expireYears));

        if (EpdUtils.isEnabled()) {
            cardType.setOnItemSelectedListener(itemSelectedListener);
            expireMonth.setOnItemSelectedListener(itemSelectedListener);
            expireYear.setOnItemSelectedListener(itemSelectedListener);
        }

        EditText cardNumberInput = (EditText) container.findViewById(ViewIds.creditCardNumber);
        // The card number input accepts digits only.
        cardNumberInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        Spinner stateInput = (Spinner) container.findViewById(ViewIds.creditCardState);
        // The state list is always the US one, whatever country is selected.
        List<String> states = CreditCardHelper.getStateNames(masterData, "US");
        stateInput.setAdapter(OobeUtils.createSpinnerAdapter(getActivity(), states));

        Spinner countryInput = (Spinner) container.findViewById(ViewIds.creditCardCountry);
        ArrayList<String> countries = CreditCardHelper.getCountryNames(masterData);
        countryInput.setAdapter(OobeUtils.createSpinnerAdapter(getActivity(), countries));

        if (EpdUtils.isEnabled()) {
            countryInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // On each country selection the zip input is found through the activity's
                    // decor view and set up for the selected country code.
                    updateZipCodeInput(getActivity().getWindow().getDecorView(), getCountryOf(CreditCardAddBaseFragment.this));
                    onItemSelectedHook();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    onNothingSelectedHook();
                }
            });
        } else { // for normal
            countryInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    updateZipCodeInput(getActivity().getWindow().getDecorView(), getCountryOf(CreditCardAddBaseFragment.this));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        if (EpdUtils.isEnabled()) {
            stateInput.setOnItemSelectedListener(itemSelectedListener);
        }
        // The zip input starts in US mode, which also sets lastCountryCode, so a later selection
        // of the US changes nothing.
        updateZipCodeInput(container, "US");

        return container;
    }

    private void
    restoreFromBundle(Bundle savedState) {
        // Country is selected before updateZipCodeInput reads it, and the zip text is set last, so
        // the watcher for that country formats the restored zip.
        View view = getView(); // Note: can be null

        if (view != null) {
            ((TextView) view.findViewById(ViewIds.creditCardFirstName)).setText(savedState.getString(KEY_TS_FIRST_NAME));
            ((TextView) view.findViewById(ViewIds.creditCardLastName)).setText(savedState.getString(KEY_TS_LAST_NAME));
            ((TextView) view.findViewById(ViewIds.creditCardNumber)).setText(savedState.getString(KEY_TS_CARD_NUMBER));
            OobeUtils.selectSpinnerItem((Spinner) view.findViewById(ViewIds.creditCardType), savedState.getString(KEY_TS_CARD_TYPE));
            OobeUtils.selectSpinnerItem((Spinner) view.findViewById(ViewIds.creditCardMonth), savedState.getString(KEY_TS_EXPIRE_MONTH));
            OobeUtils.selectSpinnerItem((Spinner) view.findViewById(ViewIds.creditCardYear), savedState.getString(KEY_TS_EXPIRE_YEAR));
            OobeUtils.selectSpinnerItem((Spinner) view.findViewById(ViewIds.creditCardCountry), savedState.getString(KEY_TS_COUNTRY_CODE));
            updateZipCodeInput(view, getCountryOf(this));
            OobeUtils.selectSpinnerItem((Spinner) view.findViewById(ViewIds.creditCardState), savedState.getString(KEY_TS_STATE));
            ((TextView) view.findViewById(ViewIds.creditCardAddress1)).setText(savedState.getString(KEY_TS_ADDRESS1));
            ((TextView) view.findViewById(ViewIds.creditCardAddress2)).setText(savedState.getString(KEY_TS_ADDRESS2));
            ((TextView) view.findViewById(ViewIds.creditCardCity)).setText(savedState.getString(KEY_TS_CITY));
            ((TextView) view.findViewById(ViewIds.creditCardZipCode)).setText(savedState.getString(KEY_TS_ZIP_CODE));
        }
    }

    /**
     * Sends the add card request built from the current form and reports progress, errors and
     * success back to this fragment.
     */
    private class AddCreditCardExecutor extends CloudRequestExecutor<GpbPurchase.AddCreditCardResponseV1> {
        private LoadingDialog progressDialog;

        public
        AddCreditCardExecutor(BnCloudRequestClient requestService) {
            super(requestService);
        }

        private void
        dismissProgressDialog() {
            // Dismisses only a dialog that is showing and then clears it, so a second call does
            // nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                IntentUtils.dismissDialog(progressDialog);
                progressDialog = null;
            }
        }

        @Override
        protected BnCloudRequest
        createRequest() {
            // Fields are read when the request is built, through the static helpers that call the
            // private builders.
            GpbPurchase.PaymentTypeV1.Builder paymentType = getPaymentTypeBuilder(CreditCardAddBaseFragment.this);
            GpbPurchase.AddressV1.Builder address = getAddressBuilder(CreditCardAddBaseFragment.this);

            GpbPurchase.AddCreditCardRequestV1.Builder request = GpbPurchase.AddCreditCardRequestV1.newBuilder();
            request.setPaymentType(paymentType);
            request.setAddress(address);

            // The request is named "AddCreditCard", version "1", carries the serialized protobuf
            // and runs at high priority.
            return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "AddCreditCard", "1",
                    request.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH);
        }

        @Override
        protected void
        onFinished() {
            // The subclass is told first, then the working dialog is dismissed.
            onSubmitFinished();
            dismissProgressDialog();
        }

        @Override
        protected void
        onStarted() {
            // The subclass is told before the working dialog appears.
            onSubmitStarted();

            progressDialog = DialogHelper.createWorkingDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected void
        handleError(FailureResult error) {
            // Known error codes get a dialog whose dismiss listener targets the matching field; an
            // address error that carries detail shows the server's detail text instead of the
            // local message.
            CreditCardErrorType knownError = CreditCardErrorType.identifyFromCre(error);
            if(knownError != null) {
                CreditCardAddBaseFragment instance = CreditCardAddBaseFragment.this;
                if(CreditCardErrorType.ADDRESS_BAD.identify(error) && error.hasDetail()) {
                    DialogHelper.showErrorDialog(getActivity(), null, error.getErrorDetail(),
                            error.getErrorCode(), knownError.getDismissListenerOrNull(instance));
                } else {
                    DialogHelper.showErrorDialog(getActivity(), null,
                            knownError.getCustomerMessage(instance, error), error.getErrorCode(),
                            knownError.getDismissListenerOrNull(instance));
                }
            } else {
                // Unknown codes are left to the subclass.
                onSubmitError(error);
            }
        }

        @Override
        protected GpbPurchase.AddCreditCardResponseV1
        parseResponse(byte[] data) throws InvalidProtocolBufferException {
            return GpbPurchase.AddCreditCardResponseV1.parseFrom(data);
        }

        @Override
        protected void
        handleResponse(GpbPurchase.AddCreditCardResponseV1 response) {
            // Releasing first sets isReleased, which blocks further submits and makes a saved
            // state record the success.
            release();
            // Kept false until the dialog is dismissed, so a recreation before then shows the
            // dialog again from onCreate.
            isSuccessDialogShown = false;

            // Only show the dialog while the activity is still running.
            if (getActivity() != null && !getActivity().isFinishing()) {
                DialogHelper.showMessage(getActivity(),
                        StringResources.credit_card_add_successful, new DialogInterface.OnDismissListener() {
                            @Override
                            public void
                            onDismiss(DialogInterface dialog) {
                                isSuccessDialogShown = true;
                                onCreditCardAdded();
                            }
                        });
            }
        }
    }

    /**
     * Static accessors let the executor and the enum reach private members of a given instance.
     */
    static GpbPurchase.AddressV1.Builder
    getAddressBuilder(CreditCardAddBaseFragment instance) {
        return instance.buildAddress();
    }

    static GpbPurchase.PaymentTypeV1.Builder
    getPaymentTypeBuilder(CreditCardAddBaseFragment instance) {
        return instance.buildPaymentType();
    }

    static DismissFocusListener
    addressErrorListenerFor(CreditCardAddBaseFragment instance, View view) {
        return instance.addressErrorListenerFor(view);
    }

    static DismissFocusListener
    fieldErrorListenerFor(CreditCardAddBaseFragment instance, View view) {
        return instance.fieldErrorListenerFor(view);
    }

    /**
     * Maps server error codes to a local message and to a listener for the field at fault; each
     * constant matches one exact code string, and every constant overrides the listener method.
     */
    private enum CreditCardErrorType {
        NUMBER_BAD {
            @Override
            protected boolean identify(FailureResult error) {
                return "AD1301".equals(error.getErrorCode());
            }

            @Override
            protected String getCustomerMessage(CreditCardAddBaseFragment instance, FailureResult error) {
                return instance.getString(StringResources.error__credit_card_add__ad1301__number_bad);
            }

            @Override
            protected DialogInterface.OnDismissListener getDismissListenerOrNull(CreditCardAddBaseFragment instance) {
                return fieldErrorListenerFor(instance, instance.getActivity().findViewById(ViewIds.creditCardNumber));
            }
        },
        NUMBER_LENGTH {
            @Override
            protected boolean identify(FailureResult error) {
                return "AD1302".equals(error.getErrorCode());
            }

            @Override
            protected String getCustomerMessage(CreditCardAddBaseFragment instance, FailureResult error) {
                return instance.getString(StringResources.error__credit_card_add__ad1302__number_length);
            }

            @Override
            protected DialogInterface.OnDismissListener getDismissListenerOrNull(CreditCardAddBaseFragment instance) {
                return fieldErrorListenerFor(instance, instance.getActivity().findViewById(ViewIds.creditCardNumber));
            }
        },
        ADDRESS_BAD {
            @Override
            protected boolean identify(FailureResult error) {
                return "AD1322".equals(error.getErrorCode());
            }

            @Override
            protected String getCustomerMessage(CreditCardAddBaseFragment instance, FailureResult error) {
                return instance.getString(StringResources.error__credit_card_add__ad1322__address_bad);
            }

            @Override
            protected DialogInterface.OnDismissListener getDismissListenerOrNull(CreditCardAddBaseFragment instance) {
                return addressErrorListenerFor(instance, instance.getActivity().findViewById(ViewIds.creditCardAddress1));
            }
        },
        FIRST_NAME_MAX_CHAR_REACHED {
            @Override
            protected boolean identify(FailureResult error) {
                return "AD1313".equals(error.getErrorCode());
            }

            @Override
            protected String getCustomerMessage(CreditCardAddBaseFragment instance, FailureResult error) {
                return instance.getString(StringResources.e_credit_card_add_first_name_input_failure__vendorbn);
            }

            @Override
            protected DialogInterface.OnDismissListener getDismissListenerOrNull(CreditCardAddBaseFragment instance) {
                return fieldErrorListenerFor(instance, instance.getActivity().findViewById(ViewIds.creditCardFirstName));
            }
        },
        LAST_NAME_MAX_CHAR_REACHED {
            @Override
            protected boolean identify(FailureResult error) {
                return "AD1314".equals(error.getErrorCode());
            }

            @Override
            protected String getCustomerMessage(CreditCardAddBaseFragment instance, FailureResult error) {
                return instance.getString(StringResources.e_credit_card_add_last_name_input_failure__vendorbn);
            }

            @Override
            protected DialogInterface.OnDismissListener getDismissListenerOrNull(CreditCardAddBaseFragment instance) {
                return fieldErrorListenerFor(instance, instance.getActivity().findViewById(ViewIds.creditCardLastName));
            }
        };

        protected abstract boolean
        identify(FailureResult failure);

        protected abstract String
        getCustomerMessage(CreditCardAddBaseFragment instance, FailureResult error);

        protected DialogInterface.OnDismissListener
        getDismissListenerOrNull(CreditCardAddBaseFragment base) {
            return null;
        }

        /**
         * Returns the error type matching the given failure, or null if none matches.
         */
        public static CreditCardErrorType
        identifyFromCre(FailureResult error) {
            // Constants are tried in declaration order and the first match wins; null means the
            // code is not one of the five handled here.
            CreditCardErrorType[] allErrors = values();
            for (CreditCardErrorType errorType : allErrors) {
                if (errorType.identify(error))
                    return errorType;
            }
            return null;
        }
    }

    /**
     * Used by the country listeners and restoreFromBundle to read the selected country code.
     */
    static String getCountryOf(CreditCardAddBaseFragment instance) {
        return instance.getSelectedCountry();
    }
}
