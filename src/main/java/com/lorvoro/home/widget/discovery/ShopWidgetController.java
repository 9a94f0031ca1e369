/*
 * Drives the home-screen shop promotion widget: onReceive and onUpdate record the context, reload
 * the intervals and orientation, then route each broadcast to updateRemoteViews. updateRemoteViews
 * picks a display state for each widget id from the profile, the connectivity flags and the cached
 * promotion JSON. It asks the WidgetViewFactory for the matching RemoteViews and pushes them
 * through the provider. Missing or stale promotion JSON is requested by broadcast, and the
 * GET_GPB_DONE reply caches it and triggers a refresh. Per-widget states, the switch time, the
 * alarm and the connectivity flags are static, so every controller instance shares them.
 * appContext and the intervals must be set by onReceive or onUpdate before any other method runs.
 */
package com.lorvoro.home.widget.discovery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.home.widget.NookHomeWidgetService;
import com.lorvoro.home.widget.ShopWidgetProviderBase;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.SafeToast;
import app.entitlements.ProfileManager;
import app.input.MultiTapDetector;
import app.resources4.IntegerRes;
import app.resources4.ViewIds;
import debug.DebugConfig;
import packages.AppPackages;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller class for Discovery widget view
 *
 */
public class ShopWidgetController {
  
  private static final String TAG = "ShopWidgetController";
  /**
   * Per-widget rotation index and last shown state, keyed by app widget id; entries are created on
   * demand by getWidgetState and dropped in onDeleted.
   */
  private static SparseArray<WidgetStateHolder> widgetStates = new SparseArray<WidgetStateHolder>();
  /**
   * Assigned on every onReceive and onUpdate; the private helpers and downloadCovers read it, so
   * they assume one of those entry points has already run.
   */
  static Context appContext;
  private static AlarmManager alarmManager;
  private static PendingIntent alarmIntent;
  /**
   * Last configuration orientation seen by applyOrientation, passed to the click handler of the
   * promotion type.
   */
  private static int orientation;
  // intervals loaded from resources
  public static int shopPromoRefreshInterval;
  public static int shopPromoSwitchInterval;
  public static int widgetUpdateInterval;

  /**
   * Gates the hidden cache-reset gesture: the EASTER_CLICKED branch acts only when registerTap
   * returns true.
   */
  private static MultiTapDetector clickGuard = new MultiTapDetector(3);
  
  /**
   * Shared across all widgets: each refresh re-parses the cached JSON into it, and each widget
   * keeps only its own index into it.
   */
  private static ShopPromotionModel promoRotator = new ShopPromotionModel();
  
  //next time user should see a new promotion. (timestamp)
  static long nextSwitchTime;  
  
  /**
   * Stops ensureAlarm from stacking alarms; only onDisabled clears it.
   */
  private static boolean alarmScheduled = false;
  
  //whether or not an update is waiting for the network
  static boolean pendingNetworkUpdate = false;
  
  /**
   * Receives the finished RemoteViews for a widget id.
   */
  private ShopWidgetProviderBase widgetProvider;
  /**
   * Names the provider component, used both to list this widget's ids and as the target of the
   * alarm broadcast.
   */
  private Class<?> widgetProviderClass;
  private WidgetViewFactory layoutInfo;
  /**
   * Per instance, unlike the static state, so each controller starts the service at most once on
   * success.
   */
  private boolean serviceStarted = false;
  /**
   * Set from the ACTION_CONNECTIVITY extra; when true, widgets with no cached content show the
   * no-connection view instead of the other fallbacks.
   */
  private static boolean noConnectivity = false; 
  private enum ControllerState {
    NONE, INIT_STATE, SKIP_OOBE_STATE, NO_CONNECTION_STATE, KID_STATE, GPB_DOWNLOAD_FAIL_STATE, JSON_STATE
  }
  
  /**
   * Tracks what one widget shows, so a refresh redraws only when the state differs or an update is
   * forced.
   */
  private class WidgetStateHolder {
    public int currentIndex = 0;
    public ControllerState state;
    
    WidgetStateHolder() {
      state = ControllerState.NONE;
    }
    
    // return true if State has changed
    public boolean changeState(ControllerState newState) {
      if (newState != state) {
        Log.d(TAG, "State change, old state:" + state + ", new state:" + newState);
        state = newState;
        return true;
      } else {
        Log.d(TAG, "new state:" + newState + " is the same as old state, don't update");
      }
      return false;
    }
  }
  
  public interface CoverListener{
    /**
     * Called at most once per downloadCovers call, after every URL has reported a bitmap; urls
     * lists them in completion order, not in request order.
     */
    public void onCoversReady(RemoteViews views, ArrayList<String> urls, int id, boolean forceUpdate, boolean changed);
  };
  
  public ShopWidgetController(ShopWidgetProviderBase widgetProvider, Class<?> providerClass, WidgetViewFactory layoutInfo) {
    if(DebugConfig.enabled) {
      Log.d(TAG, "ShopWidgetController constructor, instance:" + hashCode());
    }
    this.widgetProvider = widgetProvider;
    this.widgetProviderClass = providerClass;
    this.layoutInfo = layoutInfo;
  }
  
  /**
   * Feeds the current configuration orientation to the view factory before any views are built,
   * and keeps a copy for click handling.
   */
  private void applyOrientation(Context context) {
    Configuration config = context.getResources().getConfiguration();
    if (layoutInfo != null) {
      layoutInfo.setOrientation(config.orientation);
    } else {
      Log.e(TAG, "Layout info is null!");
    }
    orientation = config.orientation;
  }
  
  /**
   * When urls is null, returns without touching views; an empty array only shows the progress bar,
   * because the listener is never called.
   */
  protected static void downloadCovers(final RemoteViews views, final String[] urls, final int id,
      final CoverListener listener, final boolean forceUpdate, final boolean changed) {
    
    if (urls == null){
      return;
    }
    
    views.setViewVisibility(ViewIds.load_image_progressBar, View.VISIBLE); 
    final ArrayList<String> paths = new ArrayList<String>();
    
    for (String url : urls) {
      // One downloader per URL; each completion adds its URL to the shared list, and the one that
      // makes the list the same size as urls fires the listener.
      final ShopWidgetBitmapDownloader dl = new ShopWidgetBitmapDownloader(url, appContext, false) {
        private ShopWidgetBitmapDownloader self;
        {
          self = this;
        }
        @Override
        protected void onBitmapReady(String url, final Bitmap bitmap) {
          paths.add(url);
          Log.d(TAG, "cover ready, pathSize:" + paths.size() + ", url length:" + urls.length);
          if (paths.size() == urls.length) {
            //All paths are ready, notify!
            listener.onCoversReady(views, paths, id, forceUpdate, changed);
          }
        }
      }; 
      dl.loadBitmap();
    }
  }
  
  //Shop promo json string is cached locally
  
  private JSONObject getCachedPromo(int id) {
    SharedPreferences sp = appContext.getSharedPreferences(
        "app_data", Context.MODE_PRIVATE);
    String jsonStr = sp.getString("shop_promo", "");
    long jsonCachedTime = sp.getLong("shop_promo_time", 0L);
    JSONObject promo = null;
    if (!TextUtils.isEmpty(jsonStr)) {
      try {
        Log.i(TAG, "use cached JSON obj");
        promo = new JSONObject(jsonStr);
      }
      catch (JSONException jsonEx) {}
    }
    
    long timeDelta = System.currentTimeMillis() - jsonCachedTime;
    //check if expire or invalid
    if (promo == null || timeDelta > shopPromoRefreshInterval || timeDelta < 0) {
      //expire, request JSON string from cloud
      requestInitialPayload(id);      
    }
    return promo;
  }
  
  public static Intent easterClickIntent(int appWidgetId) {
    Intent intent = new Intent("com.lorvoro.home.widget.EASTER_CLICKED");
    intent.putExtra("appWidgetId", appWidgetId);
    return intent;
  
  }
  
  /**
   * Fire-and-forget request for new promotion data; the result comes back as the GET_GPB_DONE
   * broadcast handled in onReceive.
   */
  private void requestInitialPayload(int id) {
    Log.d(TAG, "downloadInitialPayloadByGPB");
    Intent intent = new Intent();
    intent.setAction("com.lorvoro.home.widget.GET_GPB");
    intent.putExtra("appWidgetId", id);
    IntentUtils.sendBroadcast(appContext, intent);
  }
  
  /**
   * Never returns null: an unknown id gets a fresh holder in state NONE with index 0, stored at
   * once.
   */
  private WidgetStateHolder getWidgetState(int id) {
    WidgetStateHolder state = widgetStates.get(id);
    if (state == null) {
      state = new WidgetStateHolder();
      widgetStates.put(id, state);
    }
    return state;
  }
  
  /**
   * Sets the switch time 2000 ms before the alarm delay, so the refresh the alarm triggers one
   * full interval later finds the current time past nextSwitchTime and rotates. With a 60000 ms
   * interval, the switch time is now + 58000 and the alarm fires after 60000. The value is
   * persisted so resumeShopPromo can restore it.
   */
  private void scheduleNextSwitch() {    
    nextSwitchTime = System.currentTimeMillis() + shopPromoSwitchInterval - 2000;
    // persist this value and reschedule the alarm
    SharedPreferences preferences = appContext.getSharedPreferences(
        "app_data", Context.MODE_PRIVATE);
    preferences.edit().putLong("shop_promo_next_switch_time", nextSwitchTime).commit();
    scheduleAlarm();
    Log.i(TAG, "set next switch time: " + nextSwitchTime);
  }
  
  public static Intent webStorefrontIntent() {
    Intent intent = new Intent();
    intent.setClassName(AppPackages.shopPackage, "com.lorvoro.lib.shop.WebStorefrontActivity");
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("user_product_type", 0);
    return intent;
  }
  
  /**
   * Opens the Wi-Fi settings screen, tagged with the widget id.
   */
  public static Intent homeIntentForWidget(int appWidgetId) {
    Intent intent = CommonLaunchUtils.getWifiSettingsIntent();
    intent.putExtra("appWidgetId", appWidgetId);
    return intent;
  }
  
  public static Intent skipOobeInfoIntent() {
    Intent intent = new Intent();
    intent.setAction("com.lorvoro.home.widget.DOWNLOAD_SKIP_OOBE_INFO");
    return intent;  
  }
  
  /**
   * The enum type travels as a Serializable extra and is cast back in the WIDGET_CLICKED branch of
   * onReceive; the item JSON travels as a string.
   */
  public static Intent buildWidgetClickIntent(ShopPromotionModel.PromotionContentType type, ShopPromotionModel.PromotionItem promoItem) {
    Intent widgetClickIntent = new Intent("com.lorvoro.home.widget.WIDGET_CLICKED");
    widgetClickIntent.putExtra("extra_widget_type", type);
    widgetClickIntent.putExtra("shop_promo_title", promoItem.getTitle());
    widgetClickIntent.putExtra("extra_json", promoItem.getItemJson().toString());
    return widgetClickIntent;
  }
  
  //load widget update and promo switch intervals
  private void loadIntervals() {    
    applyOrientation(appContext);
    ShopWidgetController.widgetUpdateInterval = appContext.getResources().getInteger(
        IntegerRes.widget_update_interval);
    ShopWidgetController.shopPromoRefreshInterval = appContext.getResources().getInteger(
        IntegerRes.shop_promo_refresh_interval);
    ShopWidgetController.shopPromoSwitchInterval = appContext.getResources().getInteger(
        IntegerRes.shop_promo_switch_interval);
  }
  
  /**
   * A missing saved switch time reads as -1, so the first JSON refresh always sees the current
   * time past it, advances the index and schedules a new switch.
   */
  private void resumeShopPromo(Context context) {
    //   make sure we have a service running to provide new ads
    startWidgetService(context);
    
    // load next switch time from settings
    SharedPreferences preferences = appContext.getSharedPreferences(
        "app_data", Context.MODE_PRIVATE);
    nextSwitchTime = preferences.getLong("shop_promo_next_switch_time", -1L);
    ensureAlarm();
  }

  /**
   * Writes the JSON and its timestamp in one commit, so getCachedPromo measures age from this
   * moment.
   */
  private void cachePromo(JSONObject promo) {
    String promoStr = promo.toString();
    SharedPreferences sp = appContext.getSharedPreferences(
        "app_data", Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = sp.edit();
    ed.putString("shop_promo", promoStr);
    ed.putLong("shop_promo_time", System.currentTimeMillis());
    ed.commit();
  }
  
  /**
   * One-shot, non-wakeup alarm on the elapsed-realtime clock, so it is delivered only once the
   * device is awake; the ALARM_REFRESH handler re-arms it to keep the rotation going.
   */
  private void scheduleAlarm() {
    alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
    alarmIntent = buildAlarmIntent(appContext);
    alarmManager.set(AlarmManager.ELAPSED_REALTIME,
        SystemClock.elapsedRealtime() + shopPromoSwitchInterval, alarmIntent);
  }
  
  /**
   * Same action, same request code 0 and same flags each time, so the PendingIntent matches the
   * previous one: set() replaces the pending alarm rather than adding a new one, and cancel()
   * finds it.
   */
  private PendingIntent buildAlarmIntent(Context context) {
    Intent intent = new Intent(context, widgetProviderClass);
    intent.setAction("com.lorvoro.home.widget.ALARM_REFRESH");
    return PendingIntent.getBroadcast(context, 0, intent, IntentUtils.getPendingIntentFlags());
  }

  /**
   * Reports no connection when there is no active network.
   */
  private boolean isNetworkConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info == null ? false : info.isConnected();
  }
  
  /**
   * Schedules rotation only when promotions must switch faster than the regular widget update
   * would redraw; otherwise the periodic update is left to do the work.
   */
  private void ensureAlarm() {
    if (!alarmScheduled) {
      if (shopPromoSwitchInterval < widgetUpdateInterval) {
        Log.i(TAG, "add Alarm");
        scheduleAlarm();
        alarmScheduled = true;
      }
    }
  }
  
  /**
   * A failed start is swallowed and leaves serviceStarted false, so the next resume tries again.
   */
  private void startWidgetService(Context context) {
    if (!serviceStarted) {
      try {
        Intent service = new Intent(context, NookHomeWidgetService.class);
        service.putExtra("refresh_shop", true);
        context.startService(service);
        serviceStarted = true;
      } catch (Exception ignore) { }
    }
  }
  
  /**
   * Chooses the state in priority order: no profile (id 0), then child profile, then adult with
   * cached JSON. With no cached JSON the state stays INIT_STATE and the default view is shown. A
   * JSONException leaves the state as JSON_STATE with no views, which also falls back to the
   * default view.
   */
  private void updateRemoteViews(Context context, int id, boolean forceUpdate) {
    Log.d(TAG, "updateRemoteViews for widget id:" + id + ", forceUpdate:" + forceUpdate);
    WidgetStateHolder stateHolder = getWidgetState(id);
    ControllerState state = ControllerState.INIT_STATE;
    RemoteViews views = null;
    
    final RemoteViews defaultView = layoutInfo.getWidgetViews(id);
    ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(appContext.getContentResolver());

    //1.) Check profile, if EMPTY, show skip OOBE or connection error, if KID show KID msg
    long profileId = profileInfo.getProfileId();
    if (profileId == 0) {
      Log.i(TAG, "No profile found");
      // check if we have cached skip oob data, if there exist cached data, update SKIP OOB widget
      // if no cached data, need to show "No internet connection" info
      SharedPreferences sp = appContext.getSharedPreferences(
          "app_data", Context.MODE_PRIVATE);
      String action = sp.getString("skip_oobe_action", "");
      boolean hasConnectivity = isNetworkConnected(context);
      Log.d(TAG, "action = " + action + " mNoConnectivity = " + noConnectivity + ", is Connect = " + hasConnectivity);
      
      // Without the global no-connectivity flag, a missing profile always gets the skip-OOBE view.
      // With the flag set, that view is kept only if a skip-OOBE action is cached and the device
      // reports a connection.
      if (noConnectivity && ( TextUtils.isEmpty(action) || !hasConnectivity) ) {
        state = ControllerState.NO_CONNECTION_STATE;
        Log.i(TAG, "no connectivity & no cache");
        views = layoutInfo.getNoConnectionView(id);
      } else {        
        state = ControllerState.SKIP_OOBE_STATE;
        views = layoutInfo.getSkipOobeView(id);
      }
    } else if(profileInfo.isChild()) {
      Log.i(TAG, "Kid profile, show KID text");
      state = ControllerState.KID_STATE;
      views = layoutInfo.getKidViews();
    } else {
      //if profile is not child, show JSON cached content. If no JSON cached content available, we first start service 
      //to get JSON from cloud, then show JSON cached content
      JSONObject promo = getCachedPromo(id);
      if (promo != null) {
        Log.i(TAG, "JSON case");
        state = ControllerState.JSON_STATE;
        try {
          promoRotator.parseItems(promo);
          long time = System.currentTimeMillis();
          Log.i(TAG, "cur time:  " + time);
          Log.i(TAG, "next time: " + nextSwitchTime);
          // Time-based rotation: once the switch time has passed, advance this widget's index,
          // push the switch time forward and force a redraw even if the state is unchanged.
          if (time > nextSwitchTime) {
            stateHolder.currentIndex = promoRotator.nextIndex(stateHolder.currentIndex);
            scheduleNextSwitch();
            forceUpdate = true;
          }
          views = layoutInfo.getPromoView(promoRotator, stateHolder.currentIndex, id);
          
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    // Because || short-circuits, a forced update does not call changeState, so the stored state
    // stays as it was.
    if (forceUpdate || stateHolder.changeState(state)) {
      Log.d(TAG, "updateRemoteView");
      if (views != null) {
        widgetProvider.updateRemoteViews(context, id, views);
      } else { 
        widgetProvider.updateRemoteViews(context, id, defaultView);
      }
    }
    else {
      Log.d(TAG, "update RemoteView is not necessary");
    }
  }

  /**
   * Drops the per-widget holders; a re-added id starts again from state NONE and index 0.
   */
  public void onDeleted(Context context, int[] widgetIds) {
    Log.d(TAG, "onDeleted");
    //Remove states from SparseArray
    for (int id : widgetIds) {
      widgetStates.remove(id);
    }
  }
  
  /**
   * Rebuilds an identical PendingIntent so cancel matches the scheduled alarm, and clears the flag
   * so ensureAlarm can schedule again.
   */
  public void onDisabled(Context context) {
    Log.i(TAG, "onDisabled");
    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(buildAlarmIntent(context));
    alarmScheduled = false;
  }
  
  public void onReceive(Context context, Intent intent) {
    boolean forceUpdate = false;
    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
    // A missing id reads as 0, which the refresh branch treats as "update every widget of this
    // provider".
    int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    String action = intent.getAction();
    appContext = context;
    // load intervals every time the widget gets updated
    loadIntervals();
    
    Log.d(TAG, "intent received: " + action + ", controller instance:" + hashCode());
    
    if (action.equals("com.lorvoro.home.widget.ACTION_REFRESH") || 
        action.equals("com.android.launcher.action.INSTALL_SHORTCUT") || 
        action.equals("com.lorvoro.home.widget.NEXT_CLICKED") ||
        action.equals("com.lorvoro.home.widget.ACTION_ORIENTATION_CHANGE")) {
      Log.d(TAG, "Refresh!! orientation:" + orientation + ", widgetID:" + widgetID);
      int widgetIds[] = widgetManager.getAppWidgetIds(new ComponentName(context
          .getPackageName(), widgetProviderClass.getName()));
      for (int id : widgetIds) {
        if (widgetID == 0 || widgetID == id) {
          final WidgetStateHolder stateHolder = (WidgetStateHolder) getWidgetState(id);
          Log.d(TAG, "Update widget with id:" + id + ", current Index:" + stateHolder.currentIndex);
          // Orientation changes redraw even when the state is unchanged, since the layout differs.
          forceUpdate = action.equals("com.lorvoro.home.widget.ACTION_ORIENTATION_CHANGE");
          // Only the widget whose id was sent advances, so NEXT_CLICKED without an id refreshes
          // but does not rotate; the manual step also restarts the switch timer.
          if (action.equals("com.lorvoro.home.widget.NEXT_CLICKED") && id == widgetID) {
            stateHolder.currentIndex = promoRotator.nextIndex(stateHolder.currentIndex);
            Log.d(TAG, "Click shop next, new index:" + stateHolder.currentIndex);
            scheduleNextSwitch();
            forceUpdate = true;
          }
          updateRemoteViews(context, id, forceUpdate);
        }
      }
    } else if ("com.lorvoro.home.widget.WIDGET_CLICKED".equals(action)) {
      
      AnalyticsManager.reportDeviceHome("Search");
      AnalyticsManager.reportPromoWidgetClicked(intent.getStringExtra("shop_promo_title"));
      ShopPromotionModel.PromotionContentType type = (ShopPromotionModel.PromotionContentType) intent.getSerializableExtra("extra_widget_type");
      // Uses the orientation from the loadIntervals call at the top of this method.
      type.handleClick(appContext, intent, orientation);

    } else if ("com.lorvoro.home.widget.ACTION_CONNECTIVITY".equals(action)) {
      // Records the flag, then re-enters onReceive with an id-less refresh so every widget
      // re-evaluates its fallback view.
      noConnectivity = intent.getBooleanExtra(
          "com.lorvoro.home.widget.extra_internet_unreachable", false);
      Intent intentRefresh = new Intent();
      intentRefresh.setAction("com.lorvoro.home.widget.ACTION_REFRESH");
      if(DebugConfig.enabled)
        Log.d(TAG, "Connectivity change, has connection:" + !noConnectivity);
      onReceive(context, intentRefresh);
    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      // Reacts only after a failed download has set pendingNetworkUpdate; the flag is cleared
      // before the refresh, so one reconnect triggers a single full refresh.
      if (pendingNetworkUpdate) {
        boolean isConnected = isNetworkConnected(context);
        Log.i(TAG, "isConnected=" + isConnected);
        if (isConnected) {
          pendingNetworkUpdate = false;
          if (DebugConfig.enabled)
            Log.d(TAG, "Got CONNECTIVITY_ACTION, pending network update case");
          Intent intentRefresh = new Intent();
          intentRefresh.setAction("com.lorvoro.home.widget.ACTION_REFRESH");
          //force refresh, the intent contains no extra, so all widgets are updated
          onReceive(context, intentRefresh);
        }
      }
    } else if ("com.lorvoro.home.widget.GET_GPB_DONE".equals(action)) {
      boolean err = intent.getBooleanExtra("extra_gpb_error", false);

      // On failure, the view changes only when there is no cached JSON; with a cache the widget
      // keeps showing the old promotion. Either way pendingNetworkUpdate is set so the next
      // network connection retries through a refresh.
      if (err) {
        Log.i(TAG, "json GPB download failed");
        WidgetStateHolder stateH = getWidgetState(widgetID);
        // update pending network update to true
        pendingNetworkUpdate = true;
        SharedPreferences sp = appContext.getSharedPreferences(
            "app_data", Context.MODE_PRIVATE);
        String cachedJson = sp.getString("shop_promo", "");
        RemoteViews views = null;
        
        if (noConnectivity && TextUtils.isEmpty(cachedJson)) {
          Log.i(TAG, "no internet connectivity and no cached data");
          //no network connection
          if (stateH.changeState(ControllerState.NO_CONNECTION_STATE)) {
            views = layoutInfo.getNoConnectionView(widgetID);
            widgetProvider.updateRemoteViews(appContext, widgetID, views);
          }
        } else if (TextUtils.isEmpty(cachedJson)) {
          Log.i(TAG, "wifi connected but GPB REQ failed");
          if (stateH.changeState(ControllerState.GPB_DOWNLOAD_FAIL_STATE)) {
            views = layoutInfo.getGpbFailView(widgetID);
            widgetProvider.updateRemoteViews(appContext, widgetID, views);
          }
        }
        
      } else {
        // Cache the data and request an update for the widget again
        try {
          String promoJson = intent
              .getStringExtra("extra_shop_widget_data");
          JSONObject promo = new JSONObject(promoJson);
          // Caching first means the refresh below finds fresh JSON in getCachedPromo and does not
          // request it again.
          cachePromo(promo);
          Intent intentRefresh = new Intent();
          intentRefresh.setAction("com.lorvoro.home.widget.ACTION_REFRESH");
          // Refreshes only the widget named in the reply; with id 0 this becomes a refresh of all
          // widgets.
          intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
          onReceive(context, intentRefresh);
        } catch (JSONException e) {
          Log.e(TAG, "intent INTENT_GET_GPB_DONE process failed: " + e);
        }
      }
    } else if ("com.lorvoro.home.widget.EASTER_CLICKED".equals(action)) {
      if (clickGuard.registerTap()) {
        SafeToast.makeText(appContext, "Refreshed", Toast.LENGTH_LONG).show();
        Log.i(TAG, "Easter Egg triggered, refresh widget data from cloud");
        
        SharedPreferences sp = appContext.getSharedPreferences(
            "app_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Clears the promotion and skip-OOBE caches and zeroes their timestamps, so the next
        // refresh finds no usable JSON and requests it again.
        ed.putString("shop_promo", "");
        ed.putLong("shop_promo_time", 0L);
        ed.putInt("shop_promo_right_index", 0);
        
        ed.putString("skip_oobe_text", "");
        ed.putString("skip_oobe_image_url", "");
        ed.putString("skip_oobe_action", "");
        ed.putLong("skip_oobe_cached_time", 0L);
        ed.putLong("skip_oobe_bg_cached_time", 0L);
        ed.putString("skip_oobe_bg_cached_url", "");
        ed.commit();
        
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context
            .getPackageName(), widgetProviderClass.getName()));
        for (int id : ids) {
          WidgetStateHolder state = getWidgetState(id);
          if (state != null) {
            // Resetting to NONE makes the next changeState report a change, so each widget
            // redraws; the index restarts at the first promotion.
            state.state = ControllerState.NONE; // force refresh
            state.currentIndex = 0;
          }

        }
        onReceive(context, new Intent("com.lorvoro.home.widget.ACTION_REFRESH"));
      }
      
    //handle alarm that indicated we need to rotate the shop container  
    } else if ("com.lorvoro.home.widget.ALARM_REFRESH".equals(action)) {
      // The alarm is one-shot, so it is re-armed here before the refresh that performs the
      // rotation.
      scheduleAlarm();
      onReceive(context, new Intent("com.lorvoro.home.widget.ACTION_REFRESH"));
    }
  }
  
  /**
   * Restores the saved switch time and makes sure the service and the alarm are running before
   * forcing a redraw of each id passed in.
   */
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    Log.d(TAG, "onUpdate is called");
    appContext = context;
    // load intervals every time the widget gets updated
    loadIntervals();
    // load last known state and resume the life cycle
    resumeShopPromo(context);

    for (int i = 0; i < appWidgetIds.length; i ++) {
      refreshWidget(context, appWidgetIds[i]);
    }
  
  }
  
  /**
   * Always forces a redraw, whether or not the state changed.
   */
  public void refreshWidget(Context context, int appWidgetId) {
    updateRemoteViews(context, appWidgetId, true);
  }
}
