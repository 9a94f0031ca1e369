/*
 * Shows the profiles from a content provider in a one-column grid and hands the user's pick to the
 * host activity. A cursor loader queries the provider, sorted by type and then first name, and
 * wraps the result. onLoadFinished then swaps it into the grid adapter. A click records the chosen
 * item's id, and also the profile id for profile rows, then enables the middle button. Pressing
 * that button builds a Bundle and passes it to onStateComplete. onCreateView must run before
 * onActivityCreated, which configures the grid view it stores.
 */
package com.lorvoro.app.profiles;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.entitlements.ProfileCursor;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NetworkMonitor;

import debug.DebugConfig;
import packages.AppPackages;

import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

public class ProfilePickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    protected Button middleButton;
    private ProfileV5CreateBaseActivity activity;
    protected NetworkMonitor connectivity;
    protected GridView gridView;
    protected ProfileGridAdapter adapter;
    /**
     * Long.MIN_VALUE means nothing has been clicked yet; the middle button stays disabled until a
     * click replaces it.
     */
    private long selectedId = Long.MIN_VALUE;
    /**
     * Set only when the clicked row is a profile item, and read by submitProfile only in that same
     * case.
     */
    private long selectedProfileId = Long.MIN_VALUE;

    private void saveSelectedProfileId(int i)
    {
        ProfileManager profile = ProfileManager.getProfileAt(adapter, i);
        selectedProfileId = profile.getProfileId();
    }

    protected Loader<Cursor> createProfileLoader()
    {
        AsyncTaskLoader<Cursor> loader = new CursorLoader(
                activity,
                ProfileUris.CLIENT_URI,
                ProfileUris.PROFILE_COLUMNS,
                null,
                null,
                "type ASC, firstName ASC")
        {
            @Override
            public ProfileCursor loadInBackground()
            {
                if (DebugConfig.enabled)
                    Log.d("ProfilePickerFragment", "Loading profiles from provider...");
                // Wraps the parent loader's cursor in a ProfileCursor built from the same column
                // list that the query used.
                return new ProfileCursor(super.loadInBackground(), ProfileUris.PROFILE_COLUMNS);
            }
        };
        // Reloads caused by provider changes are delivered at most once every 500 ms.
        loader.setUpdateThrottle(500L);
        return loader;
    }

    protected ProfileGridAdapter createAdapter()
    {
        return new ProfileGridAdapter(activity, null, new ProfileGridAdapter.ProfileGridCallbacks()
        {
            @Override
            public boolean canEditProfiles()
            {
                // These callbacks fix the adapter's mode for this screen: editing is off, manage
                // mode is on and selection is allowed.
                return false;
            }

            @Override
            public boolean isManageMode()
            {
                return true;
            }

            @Override
            public boolean isSelectionAllowed()
            {
                return true;
            }

            @Override
            public int getOverlayBackground()
            {
                return DrawableRes2.bn_content_picker_profile_activated_stateful_color;
            }

            @Override
            public ProfileManager getCurrentProfile()
            {
                Cursor cursor = adapter.getCursor();
                // Takes row 0 of the current cursor, so the "current" profile is whichever row
                // sorts first by type and then first name.
                return ProfileManager.fromCursorAt(cursor, 0);
            }
        });
    }

    protected void handleItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Marks the clicked position for animation and redraws the grid so the new selection
        // shows.
        adapter.setFirstAnimatedPosition(position);
        adapter.notifyDataSetChanged();
        selectedId = id;
        // Any click enables submitting, including clicks on rows that add a profile.
        middleButton.setEnabled(true);
        if (adapter.isProfileItem(id))
        {
            saveSelectedProfileId(position);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data)
    {
        adapter.swapCursor(data);
    }

    protected void submitProfile(View view)
    {
        Bundle bundle = new Bundle();
        // selectedId is the grid row id; only profile rows send an existing profileId.
        if (adapter.isProfileItem(selectedId))
        {
            bundle.putLong("profileId", selectedProfileId);
        }
        else
        {
            // Creating a new profile needs the network; prompt for Wi-Fi when offline
            if (connectivity.isOffline())
            {
                if (DebugConfig.enabled)
                    Log.d("ProfilePickerFragment", "Internet is unreachable, showing wifi dialog" );
                Intent intent = new Intent(AppPackages.networkSettingsAction).putExtra("extra_message", getString(StringResources.create_profile_network_msg));
                startActivity(intent);
                // Returns without calling onStateComplete, so the picker stays on screen and the
                // user can submit again once online.
                return;
            }
            // The add-adult entry gives profileType 2, and any other non-profile entry gives 1.
            bundle.putInt("profileType", adapter.isAddAdultItem(selectedId) ? 2 : 1);
        }
        activity.onStateComplete(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a ProfileV5CreateBaseActivity; any other host throws
        // ClassCastException.
        activity = (ProfileV5CreateBaseActivity)getActivity();
        connectivity = new NetworkMonitor(activity);
        adapter = createAdapter();
        gridView.setAdapter(adapter);
        gridView.setNumColumns(1);
        gridView.setVerticalSpacing(0);
        int padding = getResources().getDimensionPixelSize(DimensionIds.profile_body_margin_horizontal);
        // Replaces only the horizontal padding and keeps the vertical padding from the layout.
        gridView.setPadding(padding, gridView.getPaddingTop(), padding, gridView.getPaddingBottom());
        // Loader id 0; initLoader reuses an existing loader with this id instead of querying
        // again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        try
        {
            // Reads the dimensions again for the new configuration; any failure, such as a missing
            // view, is printed and then ignored.
            View frame = getView().findViewById(ViewIds.header_interest);
            frame.getLayoutParams().height = getResources().getDimensionPixelSize(DimensionIds.profile_header_margin_top);
            frame.requestLayout();
            int m = getResources().getDimensionPixelSize(DimensionIds.profile_grid_margin_top_bottom);
            int l = getResources().getDimensionPixelSize(DimensionIds.profile_grid_margin_horizontal);
            View grid = getView().findViewById(ViewIds.gallery);
            // Unlike onActivityCreated, this uses the grid margin dimensions and also sets the top
            // and bottom padding.
            grid.setPadding(l, m, l, m);
            grid.requestLayout();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args)
    {
        return createProfileLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false, so the fragment manager attaches the returned view to its
        // container.
        View view = getActivity().getLayoutInflater().inflate(LayoutRes2.profile_picker_layout, container, false);
        middleButton = (Button) view.findViewById(ViewIds.middle_button);
        middleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitProfile(v);
            }
        });
        // Stays disabled until handleItemClick runs for the first time.
        middleButton.setEnabled(false);

        gridView = (GridView) view.findViewById(ViewIds.gallery);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                handleItemClick(adapterView, view, i, l);
            }
        });
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaches the cursor from the adapter when the fragment is destroyed.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
        // Removes the adapter's cursor when the loader's data is reset.
        adapter.changeCursor(null);
    }

}
