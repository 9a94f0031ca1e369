/*
 * Hosts the account area of the profile as a list pane plus an optional details pane. onCreateView
 * picks the layout (a multi-window variant in landscape on a tablet in multi-window mode) and
 * records whether a visible details pane exists. It always places ProfileV5MainFragment in the
 * list pane under the tag "ProfileV5MainFragment" and passes it the selected tab. When there are
 * two panes, it sizes them by weight and fills the details pane with a starting fragment.
 * selectTabFromIntent and onConfigurationChanged both depend on hasDetailsPane, which only
 * onCreateView sets.
 */
package com.lorvoro.app.profiles;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.settings.FavoriteCategoriesFragment;
import com.lorvoro.lib.settings.TrendsFragment;
import com.lorvoro.lib.shop.filterbar.WishListFragment;

import debug.DebugConfig;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

public class ProfileV5MainContainerFragment extends Fragment {
	private View rootView;
	/**
	 * This stays false until onCreateView runs, so calls made before then act as single-pane.
	 */
	private boolean hasDetailsPane = false;

	/**
	 * Width 0 with a weight lets the LinearLayout split the space by ratio: weights 2 and 3 give
	 * the panes 40% and 60%. This needs rootView to be inflated with both panes present, which
	 * holds because callers run it only when hasDetailsPane is true.
	 */
	private void applyPaneWeights() {
		View listPane = rootView.findViewById(ViewIds.fragment_container);
		View detailsPane = rootView.findViewById(ViewIds.details_container);

		float leftWeight = getResources().getInteger(IntegerRes.fragment_container_weight);
		float rightWeight = getResources().getInteger(IntegerRes.details_container_weight);

		// In landscape, the separate landscape weight resources replace the portrait ones.
		if (DeviceUtils.isOrientationLandscape(getActivity())) {
			leftWeight = getResources().getInteger(IntegerRes.fragment_container_weight_land);
			rightWeight = getResources().getInteger(IntegerRes.details_container_weight_land);
		}

		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, leftWeight);
		LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, rightWeight);
		listPane.setLayoutParams(listParams);
		detailsPane.setLayoutParams(detailsParams);
	}

	public boolean getHasDetailsPane() { return hasDetailsPane; }

	public void selectTabFromIntent(Intent intent) {
		// In single-pane mode the intent is ignored.
		if (!getHasDetailsPane())
			return;

		// An intent without the extra opens tab 6.
		int selectedTab = intent.getIntExtra("selected_tab", 6);
		// The lookup uses the tag given when the list fragment was added in onCreateView.
		ProfileV5MainFragment listFragment = (ProfileV5MainFragment)getChildFragmentManager().findFragmentByTag("ProfileV5MainFragment");
		if (listFragment != null)
			listFragment.openTab(selectedTab);
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// This reapplies the weights for the new orientation when a rotation does not re-create
		// the view.
		if(hasDetailsPane) {
			applyPaneWeights();
		}
	}

	@Override public View onCreateView(@NonNull LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
		if ( DebugConfig.DEBUG ) { Log.d("ProfileV5MainContainerFragment", "onCreateView"); }

		if (DeviceUtils.isOrientationLandscape(getActivity()) && DeviceUtils.isInSMultiWindow(getActivity()) && DeviceUtils.isTablet())
			rootView = inflater.inflate(LayoutRes2.profile_v5_account_main_multi_window, container, false);
		else
			rootView = inflater.inflate(LayoutRes2.profile_v5_account_main, container, false);

		final View detailsPane = rootView.findViewById(ViewIds.details_container);
		// An absent or hidden details container means single-pane mode.
		hasDetailsPane = detailsPane != null && detailsPane.getVisibility() == View.VISIBLE;

		Bundle arguments = getArguments();
		// The value is -1 when there are no arguments or the key is missing, and it is passed on
		// to the list fragment unchanged.
		int selectedTab = -1;
		if (arguments != null) {
			selectedTab = arguments.getInt("selected_tab", -1);
		}
		Bundle profile_bundle = new Bundle();
		profile_bundle.putInt("selected_tab", selectedTab );

		Fragment pluginFragment = new ProfileV5MainFragment();
		pluginFragment.setArguments(profile_bundle);
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(ViewIds.fragment_container, pluginFragment, "ProfileV5MainFragment");
		t.commit();
		// Running the transaction now attaches the list fragment synchronously, so a tag lookup
		// and the details setup below can rely on it.
		getChildFragmentManager().executePendingTransactions();

		if (hasDetailsPane) {
			applyPaneWeights();

			// Back-stack entries mean the details pane already holds navigated content, so it is
			// left alone.
			if(getChildFragmentManager().getBackStackEntryCount() <= 0 ) {
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

				// The create_profile flag takes priority over the tab. Tab 3 gets its fragment
				// from createTabFragment, and otherwise the list fragment's current type decides:
				// 1 manage, 4 wish list, 11 favorite categories, and anything else trends.
				if(arguments != null && arguments.getBoolean("create_profile")){
					transaction.replace(ViewIds.details_container, new ProfileManageFragment());
				} else if(selectedTab == 3) {
					transaction.replace(ViewIds.details_container, ProfileV5MainFragment.createTabFragment( selectedTab, null ));
				} else {
					switch (ProfileV5MainFragment.getCurrentFragmentType()) {
						case 1:
							transaction.replace( ViewIds.details_container, new ProfileManageFragment() );
							break;
						case 4:
							transaction.replace( ViewIds.details_container, new WishListFragment() );
							break;
						case 11:
							transaction.replace( ViewIds.details_container, new FavoriteCategoriesFragment() );
							break;
						default:
							transaction.replace( ViewIds.details_container, new TrendsFragment() );
							break;
					}
				}
				transaction.commit();
				getChildFragmentManager().executePendingTransactions();
			} else {
				Log.d( "ProfileV5MainContainerFragment", "onCreateView - Back stack count > 0. Not adding new fragment.");
			}
		}
		return rootView;
	}
}
