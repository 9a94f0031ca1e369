/*
 * Shows a list of profiles in a spinner, with each row giving the profile's first name and avatar.
 * Both view methods reuse the recycled view or inflate the icon layout, then fill in the item at
 * that position. The avatar comes from the record fetched by profile id, using the context saved
 * at construction.
 */
package app.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import java.util.List;

public class ProfileSpinnerAdapter extends ArrayAdapter<ProfileManager.ProfileInfo> {

    private final LayoutInflater inflater;
    private Context context;
    /**
     * The layout given to the base adapter is the same one both view methods inflate, and the
     * inflater is created once here for reuse.
     */
    public ProfileSpinnerAdapter(Context context, List<ProfileManager.ProfileInfo> profiles) {
        super(context, LayoutRes2.library_spinner_dropdown_with_icon_layout , profiles);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        if (itemView == null) {
            itemView = inflater.inflate(LayoutRes2.library_spinner_dropdown_with_icon_layout , parent, false);
        }

        ProfileManager.ProfileInfo profile = getItem(position);
        TextView textView = (TextView) itemView.findViewById(android.R.id.text1);
        // The layout may lack text1, so the name is skipped rather than failing when it is absent.
        if(textView != null) textView.setText(profile.getFirstName());

        ImageView profileImage = (ImageView) itemView.findViewById(ViewIds.profile_avatar);

        // The image loader gets the record looked up again by id from ProfileManager, not the list
        // item itself.
        ProfileManager.ProfileInfo profileInfo = ProfileManager.getProfileInfoFromId(context, profile.getProfileId());

        ProfileHelper.loadProfileImage(context, profileImage, profileInfo, 1, null);

        return itemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Repeats getDropDownView step for step, so the closed spinner looks the same as a
        // dropdown row; a change to one should be made to both.
        View itemView = convertView;

        if (itemView == null) {
            itemView = inflater.inflate(LayoutRes2.library_spinner_dropdown_with_icon_layout , parent, false);
        }

        ProfileManager.ProfileInfo profile = getItem(position);
        TextView textView = (TextView) itemView.findViewById(android.R.id.text1);
        if(textView != null) textView.setText(profile.getFirstName());
        ImageView profileImage = (ImageView) itemView.findViewById(ViewIds.profile_avatar);

        ProfileManager.ProfileInfo profileInfo = ProfileManager.getProfileInfoFromId(context, profile.getProfileId());

        ProfileHelper.loadProfileImage(context, profileImage, profileInfo, 1, null);

        return itemView;
    }

}
