/*
 * Shows the user's gift cards as a list of masked numbers and remaining balances, or an empty
 * layout with an add button, and opens the add-card screen on request. onCreateView inflates the
 * layout and subscribes to an activity-scoped GiftCardViewModel. onResume checks whether a detail
 * container is visible and asks the view model to fetch cards. The observed response and load
 * state then drive showGiftCards, the progress bar and the error screens. The inSubFlow flag, set
 * in onResume, picks the container, fragment manager and action bar used for adding a card.
 */
package com.lorvoro.app.oobe;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import app.cloud2.CloudErrorCode;
import app.cloud2.DialogHelper;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.profiles.LayoutModeDetector;
import com.lorvoro.view.SubActionBar;
import giftcard.CurrencyFormatter;
import style.NookStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GiftCardManageFragment extends Fragment {
    private View.OnClickListener addCardListener;
    private FrameLayout details;
    /**
     * True when LayoutModeDetector reports a visible detail container. It is recomputed on each
     * onResume and read by openAddCard and onPrepareOptionsMenu.
     */
    private boolean inSubFlow;
    /**
     * The present and absent layouts share the details frame, and showGiftCards makes one of them
     * visible at a time.
     */
    private View presentLayout;
    private View absentLayout;
    private View progressBar;
    private GiftCardViewModel viewModel;

    private ListAdapter buildAdapter(List<Map<String, Object>> cardData) {
        // These keys must match the ones addCardRow writes; each key feeds the view id at the same
        // index in to.
        String[] from = {"number_with_xxx_prefix", "value"};
        int[] to = {ViewIds.giftCardNumber, ViewIds.giftCardValue};
        return new SimpleAdapter(getActivity(), cardData, LayoutRes2.s_gift_card_item, from, to);
    }

    private void showErrorDialog() {
        // Dismissing the dialog runs onErrorDismissed, which pops this fragment off the back
        // stack.
        DialogHelper.showGenericError(getActivity(), getActivity().getString(StringResources.e_gift_card_check_generic_failure__vendorbn), dialog -> onErrorDismissed(dialog));
    }

    private void launchAddGiftCard() {
        // Starts the error dialog activity for the last cloud response under request code 50,
        // which onActivityResult checks to retry loading. The error code text is parsed as an int,
        // so it must be numeric.
        CloudErrorCode lastErrorCode = viewModel.getLastResponse();
        startActivityForResult(LaunchUtils.createErrorDialogIntent(null, null, Integer.parseInt(lastErrorCode.getErrorCode()), lastErrorCode.getErrorCode(), null), 50);
    }

    private float addCardRow(GpbPurchase.GCPaymentResponseV1 card, List<Map<String, Object>> listAdapter) {
        float amt = card.getAmountAvailable();
        Map<String, Object> map = new LinkedHashMap<>();
        // Only the number the response carries is shown, behind eleven asterisks; for example 1234
        // becomes ***********1234.
        map.put("number_with_xxx_prefix", "***********" + card.getGiftCardNumber());
        // The row text is the balance label, a space, then the amount formatted by
        // CurrencyFormatter.
        map.put("value", getString(StringResources.remaining_balance) + " " + CurrencyFormatter.formatCurrency(amt));
        listAdapter.add(map);
        return amt;
    }

    /**
     * The dismiss callback can arrive after the activity has gone. The pop runs only while it is
     * still alive, and it uses the fragment manager that holds this fragment.
     */
    private void onErrorDismissed(DialogInterface dialog) {
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            getFragmentManager().popBackStack();
        }
    }

    private void openAddCard(View v) {
        FragmentTransaction transaction;
        FragmentManager fm;
        int containerId;
        // In the detail container the add screen replaces this one inside the parent fragment's
        // child manager; otherwise it replaces the whole fragment container. A true inSubFlow
        // therefore requires a parent fragment.
        containerId = inSubFlow ? ViewIds.details_container : ViewIds.fragment_container;

        GiftCardAddFragment fragment = new GiftCardAddFragment();
        fm = inSubFlow ? getParentFragment().getChildFragmentManager() : getFragmentManager();
        transaction = fm.beginTransaction();
        transaction.replace(containerId, fragment);
        // The transaction goes on the back stack so Back returns to this list, and onResume then
        // fetches the cards again.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Observers are bound to the fragment's view, so they are removed at onDestroyView.
     * showGiftCards still checks for a destroyed view.
     */
    private void observeGiftCards() {
        viewModel.getGiftCardResponse().observe(getViewLifecycleOwner(), response -> {
            showGiftCards(response);
        });
    }

    private void observeState() {
        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            // LOADING and DONE only toggle the progress bar. NETWORK_RECONNECT opens the error
            // dialog activity and NETWORK_ERROR shows the generic error dialog. Any other state is
            // ignored.
            if (state == CloudRequestViewModel.LoadState.LOADING) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (state == CloudRequestViewModel.LoadState.DONE) {
                progressBar.setVisibility(View.GONE);
            } else if (state == CloudRequestViewModel.LoadState.NETWORK_RECONNECT) {
                launchAddGiftCard();
            } else if (state == CloudRequestViewModel.LoadState.NETWORK_ERROR) {
                showErrorDialog();
            }
        });
    }

    private void showGiftCards(GpbPurchase.GetGiftCardResponseV1 value) {
        // The observer can fire after onDestroyView has nulled the views or after the fragment is
        // detached; in that case nothing is drawn.
        if (details == null || !isAdded()) {
            return;
        }
        boolean hasCard = value.getGcPaymentResponseV1List().size() > 0;
        List<Map<String, Object>> cardData = new ArrayList<Map<String, Object>>();
        if (hasCard) {
            for (GpbPurchase.GCPaymentResponseV1 card : value.getGcPaymentResponseV1List()) {
                addCardRow(card, cardData);
            }
        }

        // An empty response leaves cardData empty, so the absent layout with its add button is
        // shown instead of the list.
        if (cardData.size() > 0) {
            ListView list = presentLayout.findViewById(ViewIds.list);
            list.setAdapter(
                    buildAdapter(cardData));
            // The divider is set before setListHeight, which reads the divider height into its
            // sum.
            list.setDivider(null);
            setListHeight(list);
            presentLayout.setVisibility(View.VISIBLE);
            // Both layouts sit in one frame, so bringToFront keeps the visible one above the
            // other.
            presentLayout.bringToFront();
            absentLayout.setVisibility(View.GONE);
        } else {
            absentLayout.setVisibility(View.VISIBLE);
            absentLayout.bringToFront();
            presentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Sizes the list to hold all its rows. Each row is built from the adapter and measured with
     * unspecified size, then the row heights, the vertical padding and one divider between each
     * pair of rows are added up. Example: three rows of 60 px with 8 px top and bottom padding
     * give 16 + 180 + 2 × divider height. Lists with zero or one row keep their layout height.
     */
    private void setListHeight(ListView listview) {
        ListAdapter adapter = listview.getAdapter();
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        int val = listview.getPaddingTop() + listview.getPaddingBottom();

        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listview);
            // Rows that are ViewGroups get wrap-content params before measure(0, 0).
            if (listItem instanceof ViewGroup) {
                listItem.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(0, 0);
            val += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = val
                + (listview.getDividerHeight()
                * (adapter.getCount() - 1));
        listview.setLayoutParams(params);
    }

    private void setupViewModel() {
        // The view model is scoped to the activity, so the same instance comes back while the
        // activity lives, even after this fragment's view is recreated.
        viewModel = ViewModelProviders.of(getActivity()).get(GiftCardViewModel.class);
        observeGiftCards();
        observeState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the error dialog started on a network reconnect; retry once connected
        if (requestCode == 50 && NookSystemUtils.isNetworkConnected()) {
            viewModel.startLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are never called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View manage = getActivity().getLayoutInflater().inflate(LayoutRes2.giftcard_manage, container, false);
        details = manage.findViewById(ViewIds.giftcard_manage_frame);
        // One listener serves the empty-state button, the options menu item and the sub action bar
        // icon.
        addCardListener = v -> openAddCard(v);
        presentLayout = details.findViewById(ViewIds.giftcard_present_layout);
        absentLayout = details.findViewById(ViewIds.giftcard_absent_layout);
        progressBar = details.findViewById(ViewIds.giftcard_progress_bar);
        Button addGiftCard = absentLayout.findViewById(ViewIds.add_gift_card);
        addGiftCard.setOnClickListener(addCardListener);
        // Subscribing on each onCreateView fits the view-lifecycle binding noted at
        // observeGiftCards, so a recreated view gets its own subscription.
        setupViewModel();
        return manage;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets showGiftCards tell that the view is gone.
        details = null;
        presentLayout = null;
        absentLayout = null;
        progressBar = null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_add_new_gift_card) {
            // openAddCard does not use its view argument, so null is passed.
            addCardListener.onClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu item is added only outside the detail container; inside it, the sub action
        // bar's add icon takes its place.
        if (!inSubFlow) {
            MenuItem menuAddGiftCard = menu.add(0, ViewIds.action_add_new_gift_card, 0, StringResources.add_gift_card);
            menuAddGiftCard.setIcon(DrawableRes2.bn_ic_ab_add);
            menuAddGiftCard.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume from the current view.
        inSubFlow = LayoutModeDetector.isDetailContainerVisible(getView());
        SubActionBar actionBar = getView().findViewById(ViewIds.giftcard_sub_actionbar);
        // Outside the detail container the activity title is set and the sub action bar is hidden;
        // inside it, the sub action bar shows the title.
        if (!inSubFlow) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(), getString(StringResources.title_gift_card_manage));
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setSubActionBarTitle(getString(StringResources.title_gift_card_manage));
        }
        if (actionBar != null) {
            // The add icon and the back action are wired in both modes.
            actionBar.setRightActionIcon(ContextCompat.getDrawable(getActivity(), DrawableRes2.ic_dark_add_new), addCardListener);
            actionBar.setBackButtonAction(view -> onBackClicked(view));
        }
        // The fetch runs on every resume, and its results arrive through the observers set up in
        // onCreateView.
        viewModel.fetchGiftCard();
    }
}
