/*
 * Builds a navigation bar of shop, current-read, audiobooks, library and profile buttons, with a
 * hidden syncing banner stacked above them. init inflates one of two layouts depending on
 * multi-window landscape mode, wires each button to a handler that opens its section through
 * CommonLaunchUtils, and applies an optional selected target from XML. setSelected marks the
 * section in focus, and updatePushState marks the profile button when unread push notifications
 * exist. When EpdUtils.isEnabled() is true the bar hides itself and skips all setup, leaving its
 * view fields null; setSelected and updatePushState return early in that case, and
 * setSyncingVisible checks for null.
 */
package com.lorvoro.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.app.inbox.PushNotificationUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.home2.DefaultTarget;
import app.resources5.ColorRes;
import app.resources5.LayoutRes2;
import app.resources5.StringResources;
import app.resources5.StyleableIds;
import app.resources5.ViewIds;

import app.settings.SettingsAccessor;

import app.input.ViewUtils;

public class BottomBarLayout extends LinearLayout {

    private ImageButton currentReadButton;
    private TextView profileButton;
    private TextView shopButton;
    private TextView libraryButton;
    private TextView audiobooksButton;
    
    private TextView syncingView;
    /**
     * Assigned in init only when the bar is not hidden; createSyncingView reads this field, not
     * its parameter.
     */
    private Context context;
    
    public BottomBarLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }
    
    public BottomBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }
    
    private void createSyncingView() {
        syncingView = new TextView(context);
        syncingView.setText(StringResources.syncing_library);
        syncingView.setTextColor(Color.WHITE);
        syncingView.setBackgroundColor(getContext().getResources()
                .getColor(ColorRes.semi_tranparent_black));
        syncingView.setWidth(LayoutParams.MATCH_PARENT);
        syncingView.setGravity(Gravity.CENTER_HORIZONTAL);
        
        addView(syncingView);
        syncingView.setVisibility(View.GONE);
    }
    
    @SuppressWarnings("deprecation")
    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // On this path no child views are created, so every button field and syncingView remain
        // null.
        if (EpdUtils.isEnabled()) {
            this.setVisibility(GONE);
            return;
        }
        this.setOrientation(VERTICAL);

        this.context = context;
        
        // Must come after the context assignment, because the banner TextView is built from that
        // field; added before inflation, so it sits above the buttons in this vertical layout.
        createSyncingView();

        // Inflate the right layout
        if (DeviceUtils.isInSMultiWindow(context) && this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes2.smulti_window_bottom_bar_layout, this, true);
        } else {
            ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes2.bottom_bar_layout, this, true);
        }

        // The bar's height equals the action bar height; the cast requires the view's context to
        // be an Activity, otherwise ClassCastException is thrown.
        LayoutParams mParams2 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                ViewUtils.getActionBarHeight((Activity)getContext()));
        this.setLayoutParams(mParams2);
        

        shopButton = (TextView)findViewById(ViewIds.bottom_nav_shop);
        shopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShopClick(v);
            }
        });

        currentReadButton = (ImageButton)findViewById(ViewIds.bottom_nav_current_read);
        currentReadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCurrentReadClick(v);
            }
        });
        
        audiobooksButton = (TextView) findViewById(ViewIds.bottom_nav_audiobooks);
        audiobooksButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudiobooksClick(v);
            }
        });

        // The audiobooks button is shown only when NookApplication.hasFeature(65) is true;
        // otherwise GONE removes it from the layout.
        if (NookApplication.hasFeature(65)) {
        	audiobooksButton.setVisibility(View.VISIBLE);
        } else {
        	audiobooksButton.setVisibility(View.GONE);
        }

        libraryButton = (TextView)findViewById(ViewIds.bottom_nav_library);
        libraryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLibraryClick(v);
            }
        });

        profileButton = (TextView)findViewById(ViewIds.bottom_nav_profile);
        profileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileClick(v);
            }
        });
        
        // The selected attribute must exactly match a NavTarget constant name, for example
        // "LIBRARY" activates the library button; an unknown name makes valueOf throw
        // IllegalArgumentException, which is logged and leaves nothing selected.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.BottomBarLayout, defStyle, defStyleRes);
        final String targetStr = a.getString(StyleableIds.BottomBarLayout_selected);
        a.recycle();
        if (!TextUtils.isEmpty(targetStr)) {
            try {
                final DefaultTarget.NavTarget target = DefaultTarget.NavTarget.valueOf(targetStr);
                setSelected(target);
            }
            catch (final IllegalArgumentException ex) {
                Log.w("BottomBarLayout", "init: " + ex.toString());
            }
        }

        // Runs last so that profileButton already exists when the unread state is applied.
        updatePushState();
    }

    private void onShopClick(View v) {
        CommonLaunchUtils.openShop(getContext(), null);
        // Only the shop and library handlers save a default target; current read, audiobooks and
        // profile do not.
        DefaultTarget.saveDefaultTarget(DefaultTarget.NavTarget.HOMEHUB_SHOP);
    }

    private void onCurrentReadClick(View v) {
        CommonLaunchUtils.openLastReadBookWithOptions(getContext(), true, true);
    }

    private void onAudiobooksClick(View v) {
    	CommonLaunchUtils.openAudiobooks(getContext(), null);
    }

    private void onLibraryClick(View v) {
        // Tapping library while it is already the activated section does nothing: no relaunch and
        // no default-target write.
        if (libraryButton.isActivated()) {
            return;
        }
        CommonLaunchUtils.openLibraryDefault(getContext());
        DefaultTarget.saveDefaultTarget(DefaultTarget.NavTarget.LIBRARY);
    }

    private void onProfileClick(View v) {
        CommonLaunchUtils.openProfileActivity(getContext());
    }
    
    /*
     * Call from outside to set visibility for the syncing view.
     */
    public void setSyncingVisible(boolean isVisible) {
        // Null when the bar was hidden during init, so the call is then ignored.
        if (syncingView != null) {
            if (isVisible) {
                syncingView.setVisibility(View.VISIBLE);
            } else {
                syncingView.setVisibility(View.GONE);
            }
        }
    }

    public void updatePushState() {
        if (EpdUtils.isEnabled()) return;

        int unreadCount = PushNotificationUtils.getUnreadCount();
        // Push counts as enabled when the setting is absent; the profile button is selected only
        // when both conditions hold, so 3 unread with push disabled leaves it unselected.
        boolean pushEnabled = SettingsAccessor.getBooleanSetting(NookApplication.getContext(), "pushEnabled", true);
        profileButton.setSelected(unreadCount > 0 && pushEnabled);
    }
    
    /**
     * Pass the NavTarget enum for the section in focus
     */
    public void setSelected(DefaultTarget.NavTarget target) {
        // Overloads View.setSelected(boolean) with a section target. Branches only ever set a
        // button activated and none clears one, so a later call with another target leaves the
        // earlier button active too; a null target throws NullPointerException at equals.
        if (EpdUtils.isEnabled()) return;

        // Profile stays clickable for every handled target except PROFILE, where it is disabled
        // while it is the section in focus; QUICKREADS activates no button.
        if (target.equals(DefaultTarget.NavTarget.CURRENTLY_READING)) {
            currentReadButton.setActivated(true);
            profileButton.setClickable(true);
        } else if (target.equals(DefaultTarget.NavTarget.HOMEHUB_SHOP)) {
            shopButton.setActivated(true);
            profileButton.setClickable(true);
        } else if (target.equals(DefaultTarget.NavTarget.LIBRARY)) {
            libraryButton.setActivated(true);
            profileButton.setClickable(true);
        } else if (target.equals(DefaultTarget.NavTarget.QUICKREADS)) {
            profileButton.setClickable(true);
        } else if (target.equals(DefaultTarget.NavTarget.PROFILE)) {
            profileButton.setActivated(true);
            profileButton.setClickable(false);
        } else if (target.equals(DefaultTarget.NavTarget.AUDIOBOOKS)) {
            audiobooksButton.setActivated(true);
            profileButton.setClickable(true);
        }
    }
}
