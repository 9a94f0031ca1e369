/*
 * Feeds a grid of profile tiles from a profile cursor and adds up to two extra "add profile" tiles
 * after the real rows. getCount and getItemId define those extra positions: ids -1 and -2 mark
 * them, and ids of 0 or more are cursor rows. getView moves the cursor, reuses or inflates a view,
 * and populateItem fills in name, activation, enabled look and divider from the row and the
 * callbacks. When the count changes after the first layout, items from firstAnimatedPosition
 * onward fade in once.
 */
package com.lorvoro.app.profiles;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;

import app.resources4.AnimationRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

public class ProfileGridAdapter extends CursorAdapter {

    /**
     * Supplied by the host for state the adapter does not hold: the current profile, manage mode,
     * edit rights, whether add tiles may appear, and the overlay background resource.
     */
    public interface ProfileGridCallbacks {
        ProfileManager getCurrentProfile();
        boolean isManageMode();
        boolean canEditProfiles();
        boolean isSelectionAllowed();
        int getOverlayBackground();
    }

    private LayoutInflater inflater;
    private ProfileGridCallbacks callbacks;
    /**
     * Count seen on the previous getView; a change away from a non-zero value switches on the
     * fade-in.
     */
    private int previousCount;
    /**
     * -1 until it is set; in manage mode the item at this position is drawn activated instead of
     * the current profile.
     */
    private int firstAnimatedPosition = -1;
    private Context context;
    private boolean animateNewItems;

    public ProfileGridAdapter(Context context, Cursor cursor, ProfileGridCallbacks callbacks) {
        // autoRequery is false, so the cursor is not requeried automatically when its data
        // changes.
        super(context, cursor, false);
        setContext(context);
        this.callbacks = callbacks;
    }

    private void bindItem(View itemView, Context ctx, Cursor cursor, int position) {
        populateItem(itemView, ctx, cursor, position);
    }

    private void populateItem(View itemView, Context ctx, Cursor cursor, int position) {
        ProfileManager pm = null;
        long id = getItemId(position);
        // The extra add tiles have negative ids, take the else branch and never read the cursor.
        boolean isProfile = isProfileItem(id);
        boolean isCurrentItem = false;
        boolean isEnabled = true;
        String name = null;

        if (isProfile) {
            pm = ProfileManager.fromCursorAt(cursor, position);
            ProfileManager currentProfile = callbacks.getCurrentProfile();
            name = pm.getFirstName().toUpperCase();
            isCurrentItem = currentProfile != null && pm.getProfileId() == currentProfile.getProfileId();

            // The primary profile is enabled only if editing is allowed, and other profiles start
            // enabled; features 7 and 6 then disable child or standard profiles.
            isEnabled = pm.isPrimaryProfile() ? callbacks.canEditProfiles() : true;

            if ((NookApplication.hasFeature(7) && pm.isChild())
                    || (NookApplication.hasFeature(6) && pm.isStandardProfile())) {
                isEnabled = false;
            }
        } else {
            name = ctx.getString(isAddChildItem(id)
                    ? StringResources.add_adult_profile
                    : StringResources.add_child_profile)
                    .toUpperCase();
        }

        ImageView avatar = (ImageView) itemView.findViewById(ViewIds.icon_image);
        // Profile tiles hide the icon but keep its space; add tiles show it.
        avatar.setVisibility(isProfile ? View.INVISIBLE : View.VISIBLE);
        View divider = itemView.findViewById(ViewIds.profile_item_divider);
        // The last position, extra tiles included, has no divider.
        divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        TextView name_view = (TextView) itemView.findViewById(ViewIds.profile_item_name);
        LinearLayout overlay = (LinearLayout) itemView.findViewById(ViewIds.profile_overlay);
        int backage_id = callbacks.getOverlayBackground();
        overlay.setBackgroundResource(backage_id);
        if (callbacks.isManageMode()) {
            // Manage mode replaces the current-profile check, so only the item at
            // firstAnimatedPosition is activated.
            isCurrentItem = (position == firstAnimatedPosition);
        }
        itemView.setActivated(isCurrentItem);
        // A clickable item view consumes the click, so disabled items do not reach the grid
        itemView.setClickable(!isEnabled);
        name_view.setText(name);

        ColorStateList state = name_view.getTextColors();
        // Disabled names are drawn at alpha 0x66 (about 40%) of their color list; enabled names
        // are drawn at full 0xff.
        name_view.setTextColor(state.withAlpha(isEnabled ? 0xff : 0x66));
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        // Throws so that all binding goes through getView and bindItem, which need the position to
        // handle the extra tiles.
        throw new UnsupportedOperationException();
    }

    public void setContext(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    public boolean isAddChildItem(long itemId) {
        return itemId == -1;
    }

    public boolean isAddAdultItem(long itemId) {
        return itemId == -2;
    }

    public boolean isProfileItem(long itemId) {
        return itemId >= 0;
    }

    public void setFirstAnimatedPosition(int position) {
        firstAnimatedPosition = position;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Extra tiles appear only for 1 to 5 real rows, a non-null current profile and allowed
        // selection. Example: 3 rows with feature 8 give 5 positions; with only feature 7 or 6
        // they give 4.
        if ((count > 0) && (count < 6) && (callbacks.getCurrentProfile() != null) && callbacks.isSelectionAllowed()){
            if (NookApplication.hasFeature(8)) {
                count += 2;
            } else if (NookApplication.hasFeature(7) || NookApplication.hasFeature(6)){
                count++;
            }
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        int count = super.getCount();
        if (position == count) {
            // The first extra position gets -2 when feature 6 is on, otherwise -1; the second
            // always gets -2. Example: 3 rows, feature 8 and no feature 6 give ids -1 and -2 at
            // positions 3 and 4.
            return NookApplication.hasFeature(6) ? -2 : -1;
        }
        if (position == count + 1) {
            return -2;
        }

        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // previousCount starts at 0, so the first layout only records the count; any later change
        // switches on the fade-in.
        if (previousCount != getCount()) {
            if (previousCount != 0) {
                animateNewItems = true;
            }
            previousCount = getCount();
        }

        Cursor cursor = getCursor();
        // Extra positions lie past the cursor's rows, so the cursor is left where it is for them.
        if (cursor != null && position < cursor.getCount()) {
            if (!cursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        }

        View result = convertView;
        if (result == null) {
            result = newView(context, cursor, parent);
        }

        bindItem(result, context, cursor, position);
        // Fades in each item from firstAnimatedPosition onward; reaching the last position turns
        // fading off until the count changes again, and with -1 every position qualifies.
        if (animateNewItems && position >= firstAnimatedPosition) {
            Animation fadein = AnimationUtils.loadAnimation(context, AnimationRes.fadein_change);
            result.setAlpha(1.0f);
            result.startAnimation(fadein);
            if (position == previousCount - 1) {
                animateNewItems = false;
            }
        }

        return result;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Ignores the cursor and uses the inflater set in setContext.
        return inflater.inflate(LayoutRes2.profile_grid_item_no_avatar, parent, false);
    }
}
