/*
 * Shows the active shelf as a full-width, left-anchored, translucent window with a welcome line, a
 * library shortcut and a horizontal list of products taken from the shared
 * ActiveShelfWidgetController.products list. The adapter is rebuilt on every resume. A refresh
 * receiver registered in onCreate and unregistered in onDestroy refills that adapter from the same
 * shared list. Tapping an item broadcasts its position to the widget provider.
 */
package com.lorvoro.home.widget.activeshelf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import packages.AppPackages;
import app.entitlements.ProfileManager;
import app.resources4.AnimationRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shelf.ActiveShelfWidgetController;
import style.NookStyle;

import com.bn.nook.util.IntentUtils;
import com.bn.nook.widget.HorizontalListView2;
import com.lorvoro.home.widget.ActiveShelfWidgetProvider;
import com.lorvoro.home.widget.RecentOrNewAdapter;

public class ActiveShelfActivity extends Activity
{

	 /**
	  * Assigned only in onResume, so it is null until the first resume; the refresh receiver reads
	  * it through getAdapter.
	  */
	 private RecentOrNewAdapter adapter;
	 static RecentOrNewAdapter getAdapter(ActiveShelfActivity activity){
		 return activity.adapter;
	 }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x0e000000));
        // requestWindowFeature must run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activeshelf_activity);
        DisplayMetrics dm =new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Widening the window to the display width and anchoring it left lets the translucent
        // panel span the screen.
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.LEFT;
        this.getWindow().setAttributes(lp);
        View libraryIcon = findViewById(ViewIds.library_icon);
        libraryIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(AppPackages.libraryPackage, "com.lorvoro.lib.library.MainActivity"));
                // REORDER_TO_FRONT brings an existing library activity forward instead of stacking
                // a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ActiveShelfActivity.this.startActivity(intent);
                // The override below replaces the enter animation, so slide_down is not used here;
                // only slide_up takes effect.
                ActiveShelfActivity.this.overridePendingTransition(AnimationRes.slide_down, AnimationRes.slide_up);
            }
        });
        ProfileManager.ProfileInfo info = ProfileManager.getCurrentProfileInfo2(this.getContentResolver());
        String welcomeMsg = String.format(this.getString(StringResources.someone_nook_library), info.getFirstName());
        TextView welcomeText = (TextView) this.findViewById(ViewIds.welcome_text);
        welcomeText.setText(welcomeMsg);

        // Reload the adapter's items when a refresh is requested
        IntentFilter intentFilter = new IntentFilter("com.bn.nook.widget.REFRESH_ACTIVESHELF_ACTIVITY");
        // On refresh the adapter is emptied and refilled from the shared product list, so the list
        // mirrors that list's current contents.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				getAdapter(ActiveShelfActivity.this).clear();
                getAdapter(ActiveShelfActivity.this).addAll(ActiveShelfWidgetController.products);
            }
        };
        registerReceiver(refreshReceiver, intentFilter);
    }

    private BroadcastReceiver refreshReceiver;

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume ()
    {
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        super.onResume();
        // A new adapter on each resume picks up whatever the shared product list holds at that
        // moment.
        adapter = new RecentOrNewAdapter(this, ActiveShelfWidgetController.products);
        HorizontalListView2 listView = (HorizontalListView2) findViewById(ViewIds.items_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(ActiveShelfActivity.this, ActiveShelfWidgetProvider.class);
                intent.setAction("com.lorvoro.home.widget.activeshelf.CLICK_BOOK");
                // Only the list position is sent, under the bookid key; the provider must map it
                // back to a product.
                intent.putExtra("com.lorvoro.home.widget.activeshelf.bookid", position);
                IntentUtils.sendBroadcast(ActiveShelfActivity.this, intent);
            }
        });
    }
    
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Every transition started by this activity gets w_slide_in_left as its enter animation,
        // and the caller's exit animation is kept; for example, onResume's slide_in_left is
        // replaced.
        super.overridePendingTransition(AnimationRes.w_slide_in_left, exitAnim);
    }
    
}
