/*
 * Feeds the avatar grid: positions below 18 show drawable resources from the given id list as the
 * cell background, and position 18 shows a bitmap decoded from a file in the profile avatar
 * directory. Cells are recycled, and the avatar ImageView is looked up again in each reused view.
 */
package com.lorvoro.app.profiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.entitlements.ProfileManager;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import java.util.ArrayList;

public class ProfileAvatarAdapter extends BaseAdapter {

    private Context context;
    private ArrayList avatarIds;

    public Bitmap loadSocialAvatar() {
        // Decodes the file on every call, and this happens on each getView for position 18;
        // BitmapFactory returns null when the file is missing or unreadable, which leaves the cell
        // blank.
        return BitmapFactory.decodeFile(ProfileManager.avatarDir + "social_avatar.png");
    }

    public ProfileAvatarAdapter(Context context, ArrayList<Integer> avatarIds) {
        this.context = context;
        this.avatarIds = avatarIds;
    }


    @Override
    public Integer getItem(int position) {
        return (Integer) avatarIds.get(position);
    }

    @Override
    public int getCount() {
        return avatarIds.size();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell positions apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView avatarView = null;

        if (convertView == null) {
            convertView = View.inflate(context, LayoutRes2.profile_grid_item_avatar, null);
            avatarView = (ImageView) convertView.findViewById(ViewIds.avatar);

        } else {
            avatarView = (ImageView) convertView.findViewById(ViewIds.avatar);
        }

        // Each branch clears the other image source because cells are reused: without
        // setImageBitmap(null), a recycled social-avatar cell would draw its old bitmap over the
        // new background. Positions above 18 are left as the recycled view had them.
        if (position < 18) {
            avatarView.setImageBitmap(null);
            // The list value at this position is used directly as a drawable resource id.
            avatarView.setBackgroundResource(getItem(position));
        } else if (position == 18) {
            avatarView.setBackgroundResource(0);
            avatarView.setImageBitmap(loadSocialAvatar());
        }

        return convertView;
    }

}
