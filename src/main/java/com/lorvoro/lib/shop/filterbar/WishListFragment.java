/*
 * Shows the current profile's wish list in a child results grid fragment. onCreateView starts
 * connecting to the cloud request service and gets the activity-scoped ShopViewModel.
 * onViewCreated sets the title (the activity title in single-pane mode, the sub action bar in
 * two-pane mode) and starts an asynchronous profile lookup. When the profile arrives, a child
 * profile without "shop" permission sees a blocking message. Otherwise a CustomList wish-list
 * query is pushed into the view model and the grid fragment is added. Once connected, the cloud
 * client is handed to the view model, and it is released when the view is destroyed or the service
 * disconnects.
 */
package com.lorvoro.lib.shop.filterbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.cursor.SearchParams;
import app.display.PageKeyListener;
import app.entitlements.GetCurrentProfileTask;
import app.entitlements.ProfileManager;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import lists.CustomListType;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.MenuIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.strings.CommonStrings;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.app.profiles.LayoutModeDetector;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.view.SubActionBar;

import style.NookStyle;

public class WishListFragment extends Fragment implements BnCloudRequestClient.ServiceListener, PageKeyListener {

    /**
     * Assigned in updateProfile before shouldBlockWishList runs, because that check reads this
     * field rather than its argument.
     */
    protected ProfileManager.ProfileInfo profile;
    private ProfileManager.ProfilePermissions profileInfo;

    private TextView loadingText;
    private LinearLayout loadingView;
    /**
     * Set in onViewCreated from whether the detail container is visible; it decides whether the
     * title and search action go in the activity bar or the sub action bar.
     */
    private boolean isTwoPane;
    private SubActionBar subActionBar;

    private View.OnClickListener searchClickListener;
    private BnCloudRequestClient cloudService;
    private ShopViewModel viewModel;
    /**
     * Set only when the options menu is created, which is enabled only in single-pane mode, so
     * updateProfile touches it only when not two-pane.
     */
    private Menu optionsMenu;

    /**
     * Null until showResultsFragment runs, so onRefresh needs the wish list to have been shown
     * first.
     */
    ShopResultsGridFragment resultsFragment;


    /**
     * Results that arrive after the fragment is detached are ignored. A null profile (the error
     * path) is never blocked and goes on to load the wish list.
     */
    private void updateProfile(GetCurrentProfileTask.CurrentProfile currentProfile) {
        if(!isAdded())
            return;

        ProfileManager.ProfileInfo profile = currentProfile != null ? currentProfile.getProfileInfo() : null;
        profileInfo = currentProfile != null ? currentProfile.getPerms() : null;

        Log.d("WishListFragment", profile == null
                ? "profile null"
                : "profileId =" + profile.getProfileId() + ", name=" + profile.getFirstName() + ", isChild=" + profile.isChild());

        this.profile = profile;

        // The blocking message replaces the loading text, the loading view stays visible and the
        // search action is removed; returning here skips the wish-list load.
        if (shouldBlockWishList(profileInfo)) {
            loadingText.setText(getString(StringResources.kids_disable_wishlist_message, (profile != null ? profile.getFirstName() : "")));
            subActionBar.setRightActionIcon(null, null);
            if (!isTwoPane) {
                optionsMenu.findItem(ViewIds.action_search).setVisible(false);
            }
            return;
        } else {
            subActionBar.setRightActionIcon(ContextCompat.getDrawable(getActivity(), DrawableRes2.bn_ic_ab_wishlist_search), searchClickListener);
        }

        loadingView.setVisibility(View.GONE);

        showWishListResults();

        showResultsFragment();

    }

    /**
     * Blocks only when the profile is known, is a child, its permissions are known, and they lack
     * "shop"; an adult profile, or a child with null permissions, is never blocked.
     */
    private boolean shouldBlockWishList(ProfileManager.ProfilePermissions pi) {
        return this.profile != null && this.profile.isChild() && pi != null && !pi.hasPermission("shop");
    }

    /**
     * A failed lookup is treated as having no profile, so the wish list still loads unblocked.
     */
    private void onProfileError(Object data) {
        updateProfile(null);
    }

    private void onSearchClicked(View v) {
        LaunchUtils.openSearchActivity(requireActivity(), null, 5);
    }

    /**
     * Builds a CustomList query with the WishList id, the pairing that
     * ProductListController.getListType reports as 2, and passes it through an Intent because
     * restoreState reads its state from one.
     */
    private void showWishListResults() {
        SearchParams params = new SearchParams(SearchParams.SearchType.CustomList)
                .setLabel(getActivity().getString(CommonStrings.my_wishlist));
        params.setId(CustomListType.WishList.ordinal());

        Intent intent = new Intent();
        intent.putExtras(params.getBundle());
        viewModel.restoreState(requireActivity(), intent);
        viewModel.startLibraryLoad();
    }

    /**
     * Add the ShopResultsGridFragment, which is used to show the wish list products.
     */
    private void showResultsFragment() {
        // Reuses a grid fragment already in the container, for example after re-creation, so only
        // a new instance is added and two are never stacked.
        Fragment existing = getChildFragmentManager().findFragmentById(ViewIds.fragment_container);
        resultsFragment = existing instanceof ShopResultsGridFragment ? (ShopResultsGridFragment) existing : new ShopResultsGridFragment();
        FragmentTransaction fm = this.getChildFragmentManager().beginTransaction();

        // Uses the view model's layout for the category when it has a valid query or is in
        // wish-list mode, and a plain list otherwise.
        if (viewModel.hasValidQuery() || viewModel.isWishlistMode()) {

            resultsFragment.setViewOptions(viewModel.getLayoutForCategory(), false, true, isTwoPane);
        }
        else {
            resultsFragment.setViewOptions(LibraryViewType.LIST, false, true, isTwoPane);
        }
        if (resultsFragment != existing) {
            fm.add(ViewIds.fragment_container, resultsFragment);
        }
        // This runs from the asynchronous profile callback, possibly after state was saved, which
        // a plain commit would reject.
        fm.commitAllowingStateLoss();
    }

    /**
     * Release errors are printed and dropped; the field is nulled in finally, so a second call
     * does nothing.
     */
    private void release() {
        if (cloudService != null) {
            try {
                cloudService.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cloudService = null;
            }
        }
    }

    /**
     * The callbacks run later, which is why updateProfile checks isAdded first.
     */
    public void loadProfile() {
        GetCurrentProfileTask.Launcher.start(requireActivity())
                .thenCallback(data -> updateProfile(data))
                .setErrorCallback(data -> onProfileError(data));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept so that updateProfile can hide the search item for blocked profiles.
        requireActivity().getMenuInflater().inflate(MenuIds.wishlist_searh_bar_menu, menu);
        optionsMenu = menu;
        super.onCreateOptionsMenu(menu, requireActivity().getMenuInflater());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = getActivity().getLayoutInflater().inflate(LayoutRes2.wishlist_fragment, container, false);

        try {
            // Connecting is asynchronous: the client arrives in
            // onServiceConnectedBnCloudRequestSvc. A failure is only logged and leaves
            // cloudService null.
            BnCloudRequestClient.connect(getActivity(), this);
            Log.d("WishListFragment", "onViewCreated: Made Request to " + "BnCloudRequestSvcManager for handler");
        } catch (BnCloudServiceException e) {
            Log.e("WishListFragment", Log.getStackTraceString(e));
        }

        loadingText = (TextView) rootView.findViewById(ViewIds.loading_view_text);
        loadingView = (LinearLayout) rootView.findViewById(ViewIds.loading_view);
        // Activity scope shares the view model with other fragments of the same activity; it is
        // also registered to observe this fragment's lifecycle.
        viewModel = new ViewModelProvider(requireActivity()).get(ShopViewModel.class);
        getLifecycle().addObserver(viewModel);
        searchClickListener = view -> onSearchClicked(view);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the connect call in onCreateView, so each view instance holds its own
        // connection.
        release();
        super.onDestroyView();
    }

    @Override
    public void onNextPageKeyEvent(KeyEvent event) {
        // Next-page keys go to setKeyDown and previous-page keys to setKeyUp.
        viewModel.setKeyDown(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_search) {
            LaunchUtils.openSearchActivity(requireActivity(), null, 5);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPreviousPageKeyEvent(KeyEvent event) {
        viewModel.setKeyUp(event);
    }

    public void onRefresh() {
        // Assumes the results fragment and its progress view already exist.
        resultsFragment.progressView.setVisibility(View.VISIBLE);
        viewModel.onSyncComplete();
    }

    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient cloudRequestClient) {
        // The client is passed to the view model, which uses it for cloud requests.
        this.cloudService = cloudRequestClient;
        viewModel.applyCloudState(cloudService);
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        release();
    }

    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the inflated view, so it runs here rather than in onCreateView.
        isTwoPane = LayoutModeDetector.isDetailContainerVisible(getView());
        subActionBar = (SubActionBar) getView().findViewById(ViewIds.sub_actionbar);

        // Set Title.
        if (!isTwoPane) {
            NookStyle.setTitleText((AppCompatActivity) getActivity(), getString(StringResources.wishlist));
            subActionBar.setVisibility(View.GONE);
            setHasOptionsMenu(true);
        } else {
            subActionBar.setSubActionBarTitle(getString(StringResources.wishlist));
            subActionBar.setVisibility(View.VISIBLE);
        }


        // The profile is reloaded each time the view is created, and the wish-list load follows
        // from its callback.
        loadProfile();

        // Only a results fragment kept from an earlier view gets its top margin here; a newly
        // created one is added later by showResultsFragment.
        if (resultsFragment != null) {
            resultsFragment.applyTopMargin();
        }
    }
}
