/*
 * Settings screen with four payment options keyed 1 to 4: gift card, credit card, purchase
 * passcode and redeem access code. onCreateView maps each key to its area view, reads the current
 * profile and attaches click listeners. A click passes through a 500 ms debounce in openOption,
 * and createPaymentFragment builds the fragment for that key. That fragment replaces the details
 * pane in two-pane layout, or the main container otherwise, and is added to the back stack.
 * onActivityCreated must run before any click so that twoPane is set. onResume shows or hides the
 * card areas and refreshes the passcode on/off label.
 */
package com.lorvoro.lib.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.entitlements.ProfileManager;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shop.product.ShopPreferences;

import com.bn.nook.util.DeviceUtils;
import com.lorvoro.app.oobe.CreditCardManageFragment;
import com.lorvoro.app.oobe.GiftCardManageFragment;
import com.lorvoro.app.oobe.SRedeemAccessCodeManage;
import com.lorvoro.app.profiles.ProfileV5PassCodeFragment;
import com.lorvoro.view.SubActionBar;

import style.NookStyle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountPaymentFragment extends Fragment {

    boolean twoPane = false;
    HashMap optionViews = new HashMap();
    private View rootView;
    private ProfileManager.ProfileInfo purchaseState;

    /**
     * Codes 1 to 4 match the optionViews keys; any other code falls back to the credit card
     * screen.
     */
    public static Fragment createPaymentFragment(int opCode, ProfileManager.ProfileInfo info) {
        Fragment payFragment;
        switch (opCode) {
            case 1:
                payFragment = new GiftCardManageFragment();
                break;
            case 2:
                payFragment = new CreditCardManageFragment();
                break;
            case 3:
                payFragment = new ProfileV5PassCodeFragment();
                break;
            case 4:
                payFragment = new SRedeemAccessCodeManage();
                break;
            default:
                payFragment = new CreditCardManageFragment();
        }
        return payFragment;
    }

    /**
     * The entry key is the Integer 1 to 4 stored in onCreateView, so unboxing it gives the option
     * type.
     */
    private void onOptionEntryClick(Map.Entry entry, View view) {
        this.openOption(((Integer) entry.getKey()).intValue());
    }

    protected void openOption(int type) {
        long clicktime = System.currentTimeMillis();
        // ignore clicks within 500 ms of the previous one
        if (this.lastClickTime == 0L && clicktime - this.lastClickTime >= 500L || clicktime - this.lastClickTime >= 500L) {
            // The timestamp is stored before the profile checks. A click blocked for a child
            // profile still starts a new 500 ms window.
            this.lastClickTime = clicktime;
            // Nothing opens when there is no profile or its id is 0.
            if(purchaseState != null && purchaseState.getProfileId() != 0L) {
                // These are every type the screen offers, so a child profile cannot open any
                // payment option.
                if(purchaseState.isChild() && (type == 2 || type == 1 || type == 3 || type == 4)) {
                    return;
                }

                Fragment fragment = createPaymentFragment(type, purchaseState);
                FragmentTransaction ft = this.getParentFragmentManager().beginTransaction();
                // The fragment's simple class name serves as both the fragment tag and the
                // back-stack entry name.
                ft.replace(this.twoPane? ViewIds.details_container: ViewIds.fragment_container, fragment, fragment.getClass().getSimpleName());
                ft.addToBackStack(fragment.getClass().getSimpleName());
                ft.commit();
            }
        }

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Two-pane mode is detected by a visible details container beside this fragment's view.
        View detailsFrame = ((ViewGroup)this.getView().getParent()).findViewById(ViewIds.details_container);
        this.twoPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        SubActionBar subActionBar = (SubActionBar)this.getView().findViewById(ViewIds.sub_actionbar);
        // In single-pane mode the title goes to the activity and the sub action bar is hidden. In
        // two-pane mode the sub action bar carries the title.
        if(!this.twoPane) {
            NookStyle.setTitleText((AppCompatActivity)this.getActivity(), this.getString(StringResources.payment));
            subActionBar.setVisibility(View.GONE);
        } else {
            subActionBar.setVisibility(View.VISIBLE);
            subActionBar.setSubActionBarTitle(this.getString(StringResources.payment));
        }

    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(LayoutRes2.account_payment_fragment, container, false);
        // These keys must match the op codes in createPaymentFragment, or a click opens the wrong
        // screen.
        this.optionViews.put(Integer.valueOf(1), this.rootView.findViewById(ViewIds.gift_card_area));
        this.optionViews.put(Integer.valueOf(2), this.rootView.findViewById(ViewIds.credit_card_area));
        this.optionViews.put(Integer.valueOf(3), this.rootView.findViewById(ViewIds.purchase_passcode_area));
        this.optionViews.put(Integer.valueOf(4), this.rootView.findViewById(ViewIds.redeem_access_code_area));
        // The profile is read once per view creation and is not refreshed in onResume.
        this.purchaseState = ProfileManager.getCurrentProfileInfo2(this.requireActivity().getContentResolver());
        Iterator iterator = this.optionViews.entrySet().iterator();

        while(iterator.hasNext()) {
            // Each listener captures its own entry so that the click handler gets the right key.
            final Map.Entry entry = (Map.Entry)iterator.next();
            ((View)entry.getValue()).setOnClickListener(e -> onOptionEntryClick(entry, e));
        }

        return this.rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // This drops the references to the destroyed views. The next onCreateView fills the map
        // again.
        this.optionViews.clear();
        this.rootView = null;
    }

    public void onResume() {
        super.onResume();
        // The purchase-disabled flag affects only the credit and gift card areas. The passcode and
        // redeem areas stay as the layout set them.
        if (!DeviceUtils.purchaseDisabled()) {
            this.rootView.findViewById(ViewIds.credit_card_area).setVisibility(View.VISIBLE);
            this.rootView.findViewById(ViewIds.gift_card_area).setVisibility(View.VISIBLE);

        } else {
            this.rootView.findViewById(ViewIds.credit_card_area).setVisibility(View.GONE);
            this.rootView.findViewById(ViewIds.gift_card_area).setVisibility(View.GONE);
        }

        TextView purchaseProtectionState = (TextView)this.rootView.findViewById(ViewIds.purchase_passcode_value);
        if(ShopPreferences.isPasswordProtected()) {
            purchaseProtectionState.setText(StringResources.purchase_passcode_on);
        } else {
            purchaseProtectionState.setText(StringResources.purchase_passcode_off);
        }

    }

    /**
     * Starts at 0, so the first click always passes the 500 ms check against the current time.
     */
    private long lastClickTime = 0L;
}
