/*
 * Lets the user choose the item a home-screen shortcut widget opens, and stores that choice for
 * the widget. onCreate reads the widget id from the launching intent, sets up a horizontal list
 * and starts LoadItemsTask, which fills the shared items field in the background using filters
 * read from the profile's settings. A refresh broadcast cancels that task and starts a new one. A
 * tap on a list item, a choice in the issue dialog, or a result from the external picker activity
 * all end in finishWithResult. It saves the id under a per-widget preferences key, broadcasts an
 * update to the widget provider and returns RESULT_OK. When a load returns an empty list, the
 * picker opens at once.
 */
package com.lorvoro.home.widget.shortcut;

import android.view.Gravity;
import android.view.Window;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.entitlements.ProfileManager;
import app.home.HomeSettings;
import app.resources4.AnimationRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.widget.HorizontalListView2;
import com.lorvoro.home.widget.NewAndRecentLoader;
import com.lorvoro.home.widget.RecentOrNewAdapter;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.view.NookAlertDialog;
import style.NookStyle;

import java.util.ArrayList;

/**
 * State is shared between the UI thread and LoadItemsTask: the task writes items, dao,
 * filterSettings, the include flags and the limits in the background, and onPostExecute and the
 * click handlers read items on the UI thread.
 */
public class ShortcutWidgetConfigure extends AppCompatActivity {
   private final String logTag = "ShortcutWidgetConfigure";
   /**
    * Stays 0 when the intent has no extras or no appWidgetId extra, and onCreate treats 0 as
    * having no widget to configure.
    */
   private int appWidgetId;
   private Context context;
   /**
    * Raw list of ProductModel entries; it is null until a load succeeds and is replaced by each
    * successful reload.
    */
   private ArrayList items;
   private Button moreButton;
   private HorizontalListView2 itemsList;
   private RecentOrNewAdapter adapter;
   /**
    * Holds the latest load only; the refresh receiver checks its status before starting a
    * replacement.
    */
   private AsyncTask loadTask;
   private BroadcastReceiver refreshReceiver;
   private HomeSettings filterSettings;
   private LibraryDao dao;
   private NewAndRecentLoader recentLoader;
   private boolean loading;
   private boolean includeBooks;
   private boolean includeMagazines;
   private boolean includeNewsstand;
   private boolean includeSamples;
   private boolean includeAudio;
   private boolean recentOnly;
   /**
    * These limits keep their default of 10 until the first background load overwrites them with
    * indexes from the settings.
    */
   public int latestLimit = 10;
   public int currentLimit = 10;
   public int recentLimit = 10;
   public int shortcutLimit = 10;
   /**
    * Same value as the literal 1 used when starting the picker and checked in onActivityResult.
    */
   private final int requestCode = 1;

   protected void onCreate(Bundle savedInstanceState) {
      this.context = this;
      this.getWindow().setBackgroundDrawable(new ColorDrawable(234881024));
      // It must be requested before setContentView or the platform throws.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      NookStyle.apply(this);
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      if(null != extras) {
         // A missing extra yields 0, the same as having no extras at all.
         this.appWidgetId = extras.getInt("appWidgetId", 0);
      }

      if(this.appWidgetId == 0) {
         this.finish();
      }

      // With no current profile the activity closes. Profile id 0 also runs the provisioning
      // check, which is asked to launch the first-run flow only when the device is not low-RAM.
      ProfileManager.ProfileInfo currentProfile = ProfileManager.getCurrentProfileInfo2(this.getContentResolver());
      if(null != currentProfile) {
         if(currentProfile.getProfileId() == 0L) {
            ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
            boolean launchFre = !activityManager.isLowRamDevice();
            NookSystemUtils.restartIfNotProvisioned(this.context, this, launchFre);
         }
      } else {
         this.finish();
      }

      this.setContentView(LayoutRes2.shortcut_configure_activity);
      DisplayMetrics dm = new DisplayMetrics();
      this.getWindowManager().getDefaultDisplay().getMetrics(dm);
      WindowManager.LayoutParams lp = this.getWindow().getAttributes();
      lp.width = dm.widthPixels;
      // With the width set to the display width, the window spans the full screen.
      lp.gravity = Gravity.LEFT;
      this.getWindow().setAttributes(lp);
      this.itemsList = (HorizontalListView2)this.findViewById(ViewIds.items_list);
      this.moreButton = (Button)this.findViewById(ViewIds.more_button);
      this.moreButton.setOnClickListener(new android.view.View.OnClickListener() {
         public void onClick(View v) {
            ShortcutWidgetConfigure.this.launchPickerActivity();
         }
      });
      this.itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes items directly, so the list must keep the adapter's
            // order. Items with a download EAN get the latest-or-current issue dialog; the others
            // are saved by path as non-subscriptions.
            ProductModel pm = (ProductModel)ShortcutWidgetConfigure.this.items.get(position);
            if(pm.getDownloadEan() != null) {
               ShortcutWidgetConfigure.this.showShortcutDialog(pm);
            } else {
               ShortcutWidgetConfigure.this.finishWithResult(pm.getPath(), false);
            }

         }
      });
      // The first load starts before the refresh receiver is registered, so loadTask is never null
      // when the receiver fires.
      this.loadTask = (new ShortcutWidgetConfigure.LoadItemsTask()).execute(new Void[0]);
      IntentFilter filter = new IntentFilter("com.bn.nook.widget.REFRESH_ACTIVESHELF_ACTIVITY");
      this.refreshReceiver = new BroadcastReceiver() {
         public void onReceive(Context arg0, Intent arg1) {
            Log.d("ShortcutWidgetConfigure", "Got refresh intent, update sItems");
            // cancel(false) does not interrupt a running doInBackground. A cancelled task calls
            // onCancelled instead of onPostExecute, so only the new task updates the list.
            if(ShortcutWidgetConfigure.this.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
               ShortcutWidgetConfigure.this.loadTask.cancel(false);
            }

            ShortcutWidgetConfigure.this.loadTask = (new ShortcutWidgetConfigure.LoadItemsTask()).execute(new Void[0]);
         }
      };
      IntentUtils.registerReceiver(this, this.refreshReceiver, filter);
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if(requestCode == 1) {
         // Any result other than RESULT_CANCELED is taken as a pick. On cancel with a loaded empty
         // list there is nothing left to choose, so the activity closes; before a load has given a
         // list (items still null) it stays open.
         if(resultCode != RESULT_CANCELED) {
            // The picker returns the chosen EAN and a subscription flag; a missing flag counts as
            // not a subscription.
            String ean = data.getStringExtra("product_details_ean");
            boolean subscription = data.getBooleanExtra("shortcut_is_subscription", false);
            Log.d("ShortcutWidgetConfigure", "Get result ean:" + ean);
            this.finishWithResult(ean, subscription);
         } else if(this.items != null && this.items.size() == 0) {
            this.finish();
         }
      }

   }

   /**
    * The row comes from the dialog list's checked position, not from which (the button id). Row 0,
    * the latest-issue entry, saves the download EAN as a subscription. Any other row saves the
    * path; for example, checked row 1 calls finishWithResult with the path and false.
    */
   private void onChoiceSelected(ProductModel pm, DialogInterface dialog, int which) {
      ListView lv = ((NookAlertDialog)dialog).getListView();
      int index = lv.getCheckedItemPosition();
      if(index == 0) {
         this.finishWithResult(pm.getDownloadEan(), true);
      } else {
         this.finishWithResult(pm.getPath(), false);
      }

   }

   /**
    * Returns the stored id for the widget, or null when none was saved; for example, widget 42 is
    * read from key shortcut_42.
    */
   static String loadShortcut(Context context, int appWidgetId) {
      // The file name and the shortcut_ key prefix must match in load, clear and save.
      SharedPreferences prefs = context.getSharedPreferences("ShortWidgetPref", Context.MODE_MULTI_PROCESS);
      return prefs.getString("shortcut_" + appWidgetId, null);
   }

   /**
    * commit writes synchronously, so the key is gone from storage when the method returns.
    */
   static void clearShortcut(Context context, int appWidgetId) {
      SharedPreferences prefs = context.getSharedPreferences("ShortWidgetPref", Context.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = prefs.edit();
      editor.remove("shortcut_" + appWidgetId);
      editor.commit();
   }

   /**
    * Example: a subscription chosen with EAN 123 is stored and sent as S-:123, while a plain
    * item's value is kept unchanged. The same id goes to preferences, to the provider broadcast
    * and to the result intent.
    */
   private void finishWithResult(String ean, boolean isSubscription) {
      String shortcutId = ean;
      // subscription shortcuts are stored with a marker prefix
      if(isSubscription) {
         shortcutId = "S-:" + ean;
      }

      // The synchronous save completes before the update broadcast is sent.
      this.saveShortcut(this.context, this.appWidgetId, shortcutId);
      this.broadcastUpdate(this.appWidgetId, shortcutId);
      Intent intent = new Intent();
      intent.putExtra("appWidgetId", this.appWidgetId);
      intent.putExtra("com.lorvoro.home.widget.activeshelf.bookid", shortcutId);
      this.setResult(RESULT_OK, intent);
      this.finish();
   }

   /**
    * Overwrites any id saved earlier for the same widget.
    */
   private void saveShortcut(Context context, int appwedgetId, String shortcutId) {
      SharedPreferences prefs = context.getSharedPreferences("ShortWidgetPref", Context.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("shortcut_" + appwedgetId, shortcutId);
      editor.commit();
   }

   /**
    * Explicit broadcast to the provider class. The widget id extra key here is appwidgetId in
    * lower case, unlike the appWidgetId key in the result intent.
    */
   private void broadcastUpdate(int appwidgetId, String shortcutId) {
      Intent intent = new Intent(this, NookShortcutWidgetProvider.class);
      intent.setAction("com.lorvoro.home.widget.shortcut.ACTION_UPDATE");
      intent.putExtra("appwidgetId", appwidgetId);
      intent.putExtra("com.bn.intent.extra.book.ean", shortcutId);
      IntentUtils.sendBroadcast(this.context, intent);
   }

   /**
    * The result returns through onActivityResult with request code 1.
    */
   private void launchPickerActivity() {
      Intent intent = new Intent();
      intent.setAction("com.lorvoro.library.SELECT_SHORTCUT_ITEM");
      ((Activity)this.context).startActivityForResult(intent, 1);
   }

   /**
    * Row 0 is preselected, so confirming without touching the list picks the latest issue. The
    * rows have no listener of their own; the choice is read only when the button labelled with the
    * OK string is pressed, and the cancel-labelled button just dismisses.
    */
   private void showShortcutDialog(final ProductModel pm) {
      DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            ShortcutWidgetConfigure.this.onChoiceSelected(pm, dialog, which);
         }
      };
      // This local list holds only the two dialog labels and hides the items field inside this
      // method.
      ArrayList items = new ArrayList();
      items.add(this.getString(StringResources.select_shortcut_latest_issue, new Object[]{pm.getFallbackTitle()}));
      items.add(this.getString(StringResources.select_shortcut_current_issue));
      (new NookAlertDialog.Builder(this)).setSingleChoiceItems((CharSequence[])items.toArray(new CharSequence[items.size()]), 0, (DialogInterface.OnClickListener)null).setNegativeButton(StringResources.button_ok, dialogOnClickListener).setPositiveButton(StringResources.button_cancel, (DialogInterface.OnClickListener)null).show3();
   }

   /**
    * The DAO is created lazily by LoadItemsTask, so it is still null if no background load has
    * run.
    */
   protected void onDestroy() {
      this.unregisterReceiver(this.refreshReceiver);
      NookApplication.clearGlideCache();
      if(this.dao != null) {
         this.dao.close();
      }

      super.onDestroy();
   }

   protected void onResume() {
      // The enter animation passed here is replaced by this class's override below.
      this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      super.onResume();
   }

   /**
    * Each transition requested from this activity uses the custom slide-in as its enter animation
    * and keeps only the caller's exit animation.
    */
   public void overridePendingTransition(int enterAnim, int exitAnim) {
      super.overridePendingTransition(AnimationRes.w_slide_in_right, exitAnim);
   }

   class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {
      /**
       * Runs off the UI thread. The DAO, settings and loader are created once and reused by later
       * reloads, while the flags and limits are read from the settings again on each run.
       */
      protected Boolean doInBackground(Void... ignore) {
         if(ShortcutWidgetConfigure.this.dao == null) {
            ShortcutWidgetConfigure.this.dao = new LibraryDao(ShortcutWidgetConfigure.this.context, true);
         }

         if(ShortcutWidgetConfigure.this.filterSettings == null) {
            // The settings are bound to the profile that is current when they are first created.
            ShortcutWidgetConfigure.this.filterSettings = new HomeSettings(ShortcutWidgetConfigure.this.context, ProfileManager.getCurrentProfileInfo2(ShortcutWidgetConfigure.this.context.getContentResolver()).getProfileId());
         }

         ShortcutWidgetConfigure.this.includeBooks = ShortcutWidgetConfigure.this.filterSettings.isBooksEnabled();
         ShortcutWidgetConfigure.this.includeMagazines = ShortcutWidgetConfigure.this.filterSettings.isAudiobooksEnabled();
         ShortcutWidgetConfigure.this.loading = false;
         ShortcutWidgetConfigure.this.includeNewsstand = ShortcutWidgetConfigure.this.filterSettings.isComicsEnabled();
         ShortcutWidgetConfigure.this.includeSamples = ShortcutWidgetConfigure.this.filterSettings.isKidsEnabled();
         ShortcutWidgetConfigure.this.includeAudio = ShortcutWidgetConfigure.this.filterSettings.isMyFilesEnabled();
         ShortcutWidgetConfigure.this.recentOnly = ShortcutWidgetConfigure.this.filterSettings.isRecommendationsEnabled();
         ShortcutWidgetConfigure.this.latestLimit = ShortcutWidgetConfigure.this.filterSettings.getNewspapersIndex();
         ShortcutWidgetConfigure.this.currentLimit = ShortcutWidgetConfigure.this.filterSettings.getMagazinesIndex();
         ShortcutWidgetConfigure.this.recentLimit = ShortcutWidgetConfigure.this.filterSettings.getDownloadsIndex();
         ShortcutWidgetConfigure.this.shortcutLimit = ShortcutWidgetConfigure.this.filterSettings.getIssueCatsIndex();
         if(ShortcutWidgetConfigure.this.recentLoader == null) {
            ShortcutWidgetConfigure.this.recentLoader = new NewAndRecentLoader(ShortcutWidgetConfigure.this.context, ShortcutWidgetConfigure.this.dao, ShortcutWidgetConfigure.this.context.getContentResolver());
         }

         try {
            // Any exception, such as the database not being created yet, returns FALSE and leaves
            // the items field as it was.
            ShortcutWidgetConfigure.this.items = ShortcutWidgetConfigure.this.recentLoader.loadRecentOrNewItems(ShortcutWidgetConfigure.this.context, null, ShortcutWidgetConfigure.this.includeBooks, ShortcutWidgetConfigure.this.includeMagazines, ShortcutWidgetConfigure.this.loading, ShortcutWidgetConfigure.this.includeNewsstand, ShortcutWidgetConfigure.this.includeSamples, ShortcutWidgetConfigure.this.includeAudio, ShortcutWidgetConfigure.this.latestLimit, ShortcutWidgetConfigure.this.currentLimit, ShortcutWidgetConfigure.this.recentLimit, ShortcutWidgetConfigure.this.shortcutLimit, ShortcutWidgetConfigure.this.recentOnly, false);
            return Boolean.TRUE;
         } catch (Exception e) {
            e.printStackTrace();
            Log.e("ShortcutWidgetConfigure", "load recent fail. Db may not be created");
            return Boolean.FALSE;
         }
      }

      protected void onPostExecute(Boolean b) {
         // A failed load (FALSE) left no items to show.
         if(Boolean.TRUE.equals(b)) {
            // An empty result opens the picker directly. The first non-empty result creates the
            // adapter; later results replace its contents in place, so the list keeps the same
            // adapter.
            if(ShortcutWidgetConfigure.this.items.size() == 0) {
               ShortcutWidgetConfigure.this.launchPickerActivity();
            } else if(ShortcutWidgetConfigure.this.adapter == null) {
               ShortcutWidgetConfigure.this.adapter = new RecentOrNewAdapter(ShortcutWidgetConfigure.this.context, ShortcutWidgetConfigure.this.items);
               ShortcutWidgetConfigure.this.itemsList.setAdapter(ShortcutWidgetConfigure.this.adapter);
            } else {
               ShortcutWidgetConfigure.this.adapter.clear();
               ShortcutWidgetConfigure.this.adapter.addAll(ShortcutWidgetConfigure.this.items);
            }
         }

      }
   }
}
