/*
 * Keeps one cached list of recent shelf products and rebuilds it from the library database when
 * the database change count moves or a reload is forced. Display filters (which content types to
 * show, plus four issue and download index values) are read per profile from the home settings
 * preferences XML, or from the settings object's getters when the file cannot be parsed. The shelf
 * queries combine those filters with the current profile's permissions. Construction queues
 * loadPreferences on a single background executor, and loadPreferences starts a thread that fills
 * the cache the first time. The public loaders clear the Binder calling identity around their
 * database work.
 */
package app.shelf;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Binder;

import androidx.annotation.WorkerThread;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.NewBookEanCache;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.home.widget.HomeWidgetConverter;
import com.lorvoro.home.widget.NewAndRecentLoader;
import com.lorvoro.home.widget.NewAndRecentLoader2;
import com.lorvoro.home.widget.ProductViewBitmapUtil;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;

import app.home.HomeSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ActiveShelfItemManager {
  /**
   * Only loadPreferences reads this, for the profile lookup; it keeps the context from the
   * constructor, while appContext is replaced by getInstance whenever a non-null context is
   * passed.
   */
  private static WeakReference contextRef;
  private static Context appContext;
  /**
   * A single worker thread, so tasks passed to post2 run one at a time in the order they were
   * posted.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  private LibraryDao database;
  private static ActiveShelfItemManager instance;

  /**
   * refresh queries the database only when this is true; the constructor already sets it.
   */
  private boolean loaded;

  private NewAndRecentLoader recentLoader;

  private ArrayList<ProductModel> recentList;

  private HomeWidgetConverter listLoader;

  /**
   * Passed to database.setProfile on each refresh made while the device is provisioned.
   */
  private long lastSyncId = 0; // last seen profile id
  /**
   * Database change count at the last successful load; refresh compares against it to skip
   * reloading.
   */
  private int changeCount;

  private ContentResolver contentResolver;

  /**
   * These defaults stay in force until loadPreferences reads the file or the settings, and they
   * also stay when its profile check fails.
   */
  private boolean showBooks = true;
  private boolean showAudiobooks = true;
  private boolean showComics = true;
  private boolean showKids = true;
  private boolean showMyFiles = true;
  private boolean showRecommendations = false;
  private boolean showApps = true;

  /**
   * All start at 1 and are passed to the loaders as-is, or as 0 when the profile lacks the
   * entitleBooks permission.
   */
  private int issuesNews, issuesMags, downloads, issuesCats;

  private HomeSettings settings;

  protected ActiveShelfItemManager(Context context) {
    loaded = true;
    recentList = new ArrayList<>();
    issuesNews = 1;
    issuesMags = 1;
    downloads = 1;
    issuesCats = 1;
    appContext = context;
    contextRef = new WeakReference(context);

    // The constructor does not load anything itself; the preference load runs later on the
    // executor thread.
    post2(this::loadPreferences);

  }

  /**
   * True when the sizes differ or the comparison throws, for example when recentList is null; two
   * lists of 3 give false.
   */
  private boolean sizeChanged(ArrayList<ProductModel> recommendations) {
    boolean changed = true;
    try {
      if (recommendations.size() == recentList.size()) {
        changed = false;
      }
    } catch (Exception ex) {
      changed = true;
    }
    return changed;
  }

  /**
   * Returns true when the argument is null or matches recentList entry by entry on getPath, and
   * false when sizes differ, any compared entry or path is null, or a path differs; refresh reads
   * false as the signal to replace the cache.
   */
  private boolean recommendsChanged( ArrayList<ProductModel> recommendations) {
    if (recommendations != null) {
      if (!sizeChanged(recommendations)) {
        int i = recentList.size();
        int j = 0;
        // Walks j from 0 up to recentList's size; sizeChanged has already made both sizes equal,
        // so get(j) stays in range for both lists.
        do {
          if (j >= i) {
            break;
          }
          if (recentList.get(j) == null || ((ProductModel) recentList.get(j)).getPath() == null || recommendations.get(j) == null || recommendations.get(j).getPath() == null) {
            return false;
          }
          if (!recommendations.get(j).getPath().equals(((ProductModel) recentList.get(j)).getPath())) {
            Log.d("ActiveShelfItemManager", "recommends changed");
            return false;
          }
          j++;
        } while (true);
      } else {
        Log.d("ActiveShelfItemManager", "recommends changed");
        return false;
      }
    }
    Log.d("ActiveShelfItemManager", "recommends not change");
    return true;
  }

  public static void post2(Runnable runnable) {
    executor.execute(runnable);
  }

  /**
   * Creates the instance lazily on first call; later calls do not build a new one, and the first
   * call's context is the one kept in contextRef.
   */
  public static ActiveShelfItemManager getInstance(Context context) {
    if (context != null) {
      appContext = context;
    }
    if (instance == null) {
      instance = new ActiveShelfItemManager(context);
    }
    return instance;
  }

  @WorkerThread
  private void loadPreferences() {
    Context context = (Context) ActiveShelfItemManager.contextRef.get();
    if (database == null) {
      database = new LibraryDao(NookApplication.getContext(), true);
    }
    if (contentResolver == null) {
      contentResolver = NookApplication.getContext().getContentResolver();
    }
    // The rest of the method runs only when feature 16 is on or the profile id is non-zero;
    // otherwise the filters keep their values and no recent load starts.
    long currentProfileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
    if ((NookApplication.hasFeature(16) || currentProfileId != 0L)) {
      XmlPullParser xmlPullParser = null;
      String prefs_attr = null;
      Reader reader = null;
      // Assigned before the try so that applySettings in the catch blocks always has a settings
      // object to read.
      HomeSettings homeSettings = new HomeSettings(NookApplication.getContext(), currentProfileId);
      settings = homeSettings;
      // read the preferences file directly; when it cannot be read the settings object is used instead
      try {
        // In the Android SharedPreferences XML layout, attribute 0 of an entry is its key and
        // attribute 1 holds a boolean's value, while string entries carry their value as element
        // text, which is why the issue and download keys are read at TEXT events.
        File file = new File("/data/data/" + NookApplication.getContext().getPackageName() + "/shared_prefs/" + settings.getPrefsName() + ".xml");
        reader = new FileReader(file);
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(reader);
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          if (eventType == XmlPullParser.START_TAG && xmlPullParser.getAttributeCount() >= 1) {
            // Remembers the latest key so that the next TEXT event is matched to it; it is not
            // cleared between elements.
            prefs_attr = xmlPullParser.getAttributeValue(0);
            if (xmlPullParser.getAttributeCount() >= 2) {
              if (prefs_attr.equals("custom_type_books")) {
                showBooks = Boolean.parseBoolean(xmlPullParser.getAttributeValue(1));
              } else if (prefs_attr.equals("custom_type_audiobooks")) {
                // Audiobooks and apps are shown only when their feature flag is on, whatever the
                // stored value is.
                showAudiobooks = NookApplication.hasFeature(65) && Boolean.parseBoolean(xmlPullParser.getAttributeValue(1));
              } else if (prefs_attr.equals("custom_type_apps")) {
                showApps = NookApplication.hasFeature(1) && Boolean.parseBoolean(xmlPullParser.getAttributeValue(1));
              } else if (prefs_attr.equals("show_comics")) {
                showComics = Boolean.parseBoolean(xmlPullParser.getAttributeValue(1));
              } else if (prefs_attr.equals("show_kids")) {
                showKids = Boolean.parseBoolean(xmlPullParser.getAttributeValue(1));
              } else if (prefs_attr.equals("custom_type_myfiles")) {
                showMyFiles = Boolean.parseBoolean(xmlPullParser.getAttributeValue(1));
              } else if (prefs_attr.equals("show_recommendations")) {
                showRecommendations = Boolean.parseBoolean(xmlPullParser.getAttributeValue(1));
              }
            }
          } else if (eventType == XmlPullParser.TEXT && prefs_attr != null) {
            // Text that parseFilterValue rejects with NumberFormatException is skipped, so the
            // index keeps its earlier value.
            try {
              if (prefs_attr.equals("issues_news")) {
                issuesNews = settings.parseFilterValue(xmlPullParser.getText());
              } else if (prefs_attr.equals("issues_mags")) {
                issuesMags = settings.parseFilterValue(xmlPullParser.getText());
              } else if (prefs_attr.equals("issues_cats")) {
                issuesCats = settings.parseFilterValue(xmlPullParser.getText());
              } else if (prefs_attr.equals("downloads")) {
                downloads = settings.parseFilterValue(xmlPullParser.getText());
              }
            } catch (NumberFormatException ex) {}
          }
          eventType = xmlPullParser.next();
        }
      } catch (FileNotFoundException e) {
        // Any failure, including a missing file, copies every filter from the settings object,
        // overwriting values parsed before the error.
        applySettings();
      } catch (XmlPullParserException e) {
        applySettings();
      } catch (IOException e) {
        applySettings();
      } catch (Exception e) {
        applySettings();
      } finally {
        // Closed in finally so the file handle is released on both the success path and every
        // failure path.
        if (reader != null) {
          try {
            reader.close();
          } catch (Exception ex) {}
        }

      }
      if (recentLoader == null)
        recentLoader = new NewAndRecentLoader(appContext, database, contentResolver);
      // Each call made while the list is still empty starts another loading thread; this call does
      // not wait, so callers can still see the empty list.
      if (recentList == null || recentList.size() == 0)
        (new Thread(this::loadRecent)).start();
      if (recentList != null && recentList.size() > 0)
        loaded = true;
    }
  }

  @WorkerThread
  private void loadRecent() {
    try {
      if (database == null) {
        database = new LibraryDao(NookApplication.getContext(), true);
      }
      if (recentLoader == null) {
        recentLoader = new NewAndRecentLoader(appContext, database, contentResolver);
      }
      recentList = recentLoader.loadRecentOrNewItems(appContext, null, showBooks, showAudiobooks, showApps, showComics, showKids, showMyFiles, issuesNews, issuesMags, downloads, issuesCats, showRecommendations, false);
      // Recording the count lets the next refresh skip the query when nothing in the database has
      // changed.
      changeCount = database.getChangeCount();
      Log.d("ActiveShelfItemManager", "First time load db, DB change count:" + changeCount);
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("ActiveShelfItemManager", "load recent fail. Db may not be created");
    }


  }

  /**
   * Does nothing when settings is null. Unlike the file parse, it copies the audiobooks and apps
   * flags without checking feature flags.
   */
  private void applySettings() {
    if (settings == null) {
      return;
    }
    showBooks = settings.isBooksEnabled();
    showAudiobooks = settings.isAudiobooksEnabled();
    showApps = settings.isAppsEnabled();
    showComics = settings.isComicsEnabled();
    showKids = settings.isKidsEnabled();
    showMyFiles = settings.isMyFilesEnabled();
    showRecommendations = settings.isRecommendationsEnabled();
    issuesNews = settings.getNewspapersIndex();
    issuesMags = settings.getMagazinesIndex();
    issuesCats = settings.getIssueCatsIndex();
    downloads = settings.getDownloadsIndex();
  }

  /**
   * Null until one of the loaders has created the database.
   */
  public LibraryDao getDatabase() {
    return database;
  }

  @WorkerThread
  public List<ProductModel> getRecentPurchased() {
    List<ProductModel> models = new ArrayList<>();
    // The database and content resolver calls run with this process's identity instead of a binder
    // caller's, and the finally block restores the caller's identity even when an exception is
    // thrown.
    long clearCallingIdentity = Binder.clearCallingIdentity();
    try {
    if (database == null){
      database = new LibraryDao(NookApplication.getContext(), true);
    }
    ProfileManager.ProfilePermissions permissions = ProfileHelper.getProfilePermissions(NookApplication.getContext(), database.getCurrentProfile());
    if (permissions == null || permissions.hasPermission("entitleBooks")) {
      LimitedCursor cursor = database.queryProducts(LibraryDao.MediaType.PRODUCTS, LibraryDao.SortOrder.RECENT_PURCHASED, LibraryDao.StackFilter.WITHOUT_STACKS, 500, LibraryDao.HomeFilter.IS_SHOW_ON_HOME);
      if (listLoader == null) {
        listLoader = new HomeWidgetConverter(appContext);
      }
      models = listLoader.convertCursor(cursor);
      // Trims the list from the end to at most 15 items: a 40-item result loses 25 and keeps 15.
      while (models.size() >= 16) {
        models.remove(models.size() - 1);
      }
    }
    return models;
    } finally {
      Binder.restoreCallingIdentity(clearCallingIdentity);
    }
  }

  @WorkerThread
  public ArrayList<ProductModel> loadShelfItems(int count) {
    long clearCallingIdentity = Binder.clearCallingIdentity();
    try {
    boolean doEntitleBooks;
    boolean showBooks;
    boolean showAudiobooks;
    boolean showApps;
    boolean showComics;
    boolean showKids;
    boolean showMyFiles;
    int newspassId;
    int magazinId;
    int downlaodId;
    int catscatsId;
    boolean showRecommendations;
    // Runs synchronously on the calling thread; it also creates database before its profile check,
    // and the permission lookup on the next line needs that.
    loadPreferences();
    ProfileManager.ProfilePermissions permissions = ProfileHelper.getProfilePermissions(NookApplication.getContext(), database.getCurrentProfile());
    if (permissions == null || permissions.hasPermission("entitleBooks")) {
      doEntitleBooks = true;
    } else {
      doEntitleBooks = false;
    }

    // Each content type requires both its stored preference and entitleBooks: for example,
    // showBooks set true without entitleBooks gives false.
    if (doEntitleBooks && this.showBooks) {
      showBooks = true;
    } else {
      showBooks = false;
    }

    if (doEntitleBooks && this.showAudiobooks) {
      showAudiobooks = true;
    } else {
      showAudiobooks = false;
    }

    if (doEntitleBooks && this.showApps) {
      showApps = true;
    } else {
      showApps = false;
    }

    if (doEntitleBooks && this.showComics) {
      showComics = true;
    } else {
      showComics = false;
    }

    if (doEntitleBooks && this.showKids) {
      showKids = true;
    } else {
      showKids = false;
    }

    boolean viewSideloaded;
    if (permissions == null || permissions.hasPermission("viewSideloaded")) {
      viewSideloaded = true;
    } else {
      viewSideloaded = false;
    }

    // My files depend on viewSideloaded rather than entitleBooks, and recommendations further down
    // depend on shop.
    if (this.showMyFiles && viewSideloaded) {
      showMyFiles = true;
    } else {
      showMyFiles = false;
    }

    boolean shop;
    if (permissions == null || permissions.hasPermission("shop")) {
      shop = true;
    } else {
      shop = false;
    }

    // Without the books entitlement, every issue and download index is passed as 0.
    if (doEntitleBooks) {
      newspassId = issuesNews;
    } else {
      newspassId = 0;
    }
    if (doEntitleBooks) {
      magazinId = issuesMags;
    } else {
      magazinId = 0;
    }
    if (doEntitleBooks) {
      downlaodId = downloads;
    } else {
      downlaodId = 0;
    }
    if (doEntitleBooks) {
      catscatsId = issuesCats;
    } else {
      catscatsId = 0;
    }
    if (this.showRecommendations && shop) { //recommendation
      showRecommendations = true;
    } else {
      showRecommendations = false;
    }

    NewAndRecentLoader2 loader = new NewAndRecentLoader2(appContext, database, contentResolver);
    // count is applied only through setMaxItems on this loader.
    loader.setMaxItems(count);
    ArrayList<ProductModel> result = loader.loadRecentOrNewItems(appContext, null, showBooks, showAudiobooks, showApps, showComics, showKids, showMyFiles, newspassId, magazinId, downlaodId, catscatsId, showRecommendations, false);
    return result;
    } finally {
      Binder.restoreCallingIdentity(clearCallingIdentity);
    }
  }

  @WorkerThread
  public ArrayList<ProductModel> getRecent(boolean forceReload) {
    return this.refresh(forceReload, -1);
  }

  @WorkerThread
  public ArrayList<ProductModel> refresh(boolean forcereload, int count) {

    ArrayList<ProductModel> result = null;
    long clearCallingIdentity = Binder.clearCallingIdentity();

    loadPreferences();
    if (forcereload) {
      ProductViewBitmapUtil.clearCache();
    }
    if (loaded) {
      try {
        if (database == null) {
          database = new LibraryDao(NookApplication.getContext(), true);
        }
        // The profile is synced only on a provisioned device; otherwise the database keeps
        // whatever profile it already had.
        if (NookSystemUtils.isDeviceProvisioned(appContext)) {
          ProfileManager.ProfileInfo info = ProfileManager.getCurrentProfileInfo2(appContext.getContentResolver());
          if (lastSyncId != info.profileId) {
            lastSyncId = info.profileId;
          }
          database.setProfile(lastSyncId, info.getType());
        }

        int currentChangeCount = database.getChangeCount();
        // When the count is unchanged and the reload is not forced, result stays null, so the
        // cached recentList is returned.
        if (currentChangeCount == changeCount && forcereload == false) {
          Log.d("ActiveShelfItemManager", "Database no change, skip load DB.");
        } else {
          Log.d("ActiveShelfItemManager", "Database changed, reload, " + "changeCount:" + currentChangeCount);

          NewBookEanCache.getInstance().reloadAsync();

          if (recentLoader == null) {
            recentLoader = new NewAndRecentLoader(appContext, database, contentResolver);
          }
          ProfileManager.ProfilePermissions permissions = ProfileHelper.getProfilePermissions(NookApplication.getContext(), database.getCurrentProfile());
          boolean entitleBooks;
          boolean show_books;
          boolean show_audiobooks;
          boolean show_apps;
          boolean show_comics;
          boolean show_kids;
          boolean show_myfiles;
          // Same rule as in loadShelfItems, written as a negation: a null permissions object
          // allows everything.
          if (permissions != null && !permissions.hasPermission("entitleBooks")) {
            entitleBooks = false;
          } else {
            entitleBooks = true;
          }
          if (entitleBooks && this.showBooks) {
            show_books = true;
          } else {
            show_books = false;
          }
          if (entitleBooks && this.showAudiobooks) {
            show_audiobooks = true;
          } else {
            show_audiobooks = false;
          }
          if (entitleBooks && showApps) {
            show_apps = true;
          } else {
            show_apps = false;
          }
          if (entitleBooks && showComics) {
            show_comics = true;
          } else {
            show_comics = false;
          }
          if (entitleBooks && showKids) {
            show_kids = true;
          } else {
            show_kids = false;
          }
          boolean viewSideloaded;
          if (permissions != null && !permissions.hasPermission("viewSideloaded")) {
            viewSideloaded = false;
          } else {
            viewSideloaded = true;
          }
          if (showMyFiles && viewSideloaded) {
            show_myfiles = true;
          } else {
            show_myfiles = false;
          }
          boolean shop;
          if (permissions != null && !permissions.hasPermission("shop")) {
            shop = false;
          } else {
            shop = true;
          }

          int newspassId;
          if (entitleBooks) {
            newspassId = issuesNews;
          } else {
            newspassId = 0;
          }
          int magazinId;
          if (entitleBooks) {
            magazinId = issuesMags;
          } else {
            magazinId = 0;
          }
          int downlaodId;
          if (entitleBooks) {
            downlaodId = downloads;
          } else {
            downlaodId = 0;
          }
          int catscatsId;
          if (entitleBooks) {
            catscatsId = issuesCats;
          } else {
            catscatsId = 0;
          }

          boolean tmp = false;
          if (showRecommendations && shop) { //recommendation
            tmp = true;
          } else {
            tmp = false;
          }
          result = recentLoader.loadRecentOrNewItems(appContext, null, show_books, show_audiobooks, show_apps, show_comics, show_kids, show_myfiles, newspassId, magazinId, downlaodId, catscatsId, tmp, false);
          // Updated only after a successful query, so a query that throws is tried again on the
          // next call.
          changeCount = currentChangeCount;
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("ActiveShelfItemManager", "load recent fail. Db may not be created");
      }
    }

    // A non-null result replaces the cache when it differs by size or by path: with cached paths
    // [a,b], a result [a,c] replaces the cache and a result [a,b] does not. A forced reload always
    // replaces it, even with null when the query failed.
    if (result != null && !recommendsChanged(result) || forcereload == true) {
      recentList = result;
    }
    Binder.restoreCallingIdentity(clearCallingIdentity);

    // Returns the cached list object itself, so every caller shares the same instance.
    return recentList;
  }
}
