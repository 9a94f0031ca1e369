/*
 * Shows a newspaper as a list of sections beside a grid of the chosen section's articles, and
 * sends the user to the reader activity when an article is tapped. The Newspaper is loaded by a
 * loader for the path in the current intent; onLoadFinished stores it, and selectSection then
 * fills both adapters from it. The fields intent, contents, selectedSection and pendingLink are
 * shared by the lifecycle callbacks: onResume may set a pending link or a saved section before the
 * load ends, and onLoadFinished applies it afterwards. Some launch flags skip the section view and
 * forward the intent to the reader at once, and any load failure hands the file to the reader and
 * finishes.
 */
package com.lorvoro.lib.newspaper;

import nook.data.ReadingProgressStore;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources3.Dimensions;
import app.resources3.IntegerResources;
import app.resources3.LayoutRes2;
import app.resources3.MenuResources;
import app.resources3.ResourceIds;
import app.resources3.StyleIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.app.BaseActivity;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.usage.MediaDrmIdDescription;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import reader.theme.DebugFlags;
import style.NookStyle;
import packages.AppPackages;

public class SectionListActivity extends BaseActivity
  implements LoaderManager.LoaderCallbacks<Newspaper>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
  protected String articlePath;
  private SectionGridAdapter gridAdapter;
  protected GridView detailGrid;
  protected Newspaper contents;
  private ImageView actionBarImage;
  private View sectionsMenuView = null;
  private PopupWindow sectionPopup;
  private TextView sectionNameView = null;
  private TextView dateView = null;
  private String title;
  private String drmId;
  private String publisher;
  private String author;
  private String ean;
  private BroadcastReceiver finishReceiver;
  /**
   * -1 means no section was chosen; selectSection then shows section 0 but keeps -1 here.
   */
  protected int selectedSection = -1;

  protected ListView sectionList;
  protected SectionAdapter sectionAdapter; //ArrayAdapter<Newspaper.Section>
  private View sectionListShadow;
  /**
   * Read from the launch extras and passed on to the content-consumed analytics report in
   * onDestroy.
   */
  private boolean openedFromCurrentRead = false;

  private String prevScreen = null;
  private boolean launchFromWidget = false;

  private String pendingLink;
  private boolean launchedFromArticle = false;
  /**
   * 1 until the first article is opened by this instance, then 0; passed to the reader as
   * "first_time_open_book".
   */
  private int firstTimeOpenBook = 1;
  /**
   * The intent being shown, which is not always getIntent(): onNewIntent replaces it and
   * onSaveInstanceState keeps it across recreation.
   */
  private Intent intent;

  /**
   * Called by the multi-window listener to rebuild every view with the bundle from the first
   * setup.
   */
  static void setUpAfterModeChange(SectionListActivity activity, Bundle _savedInstanceState)
  {
    activity.setUpViews(_savedInstanceState);
  }

  private boolean launchReaderFromIntent(Intent intent)
  {
    // The flags are read from the argument, but the EAN and the Epub path below come from
    // this.intent.
    boolean fromRecent = intent.getBooleanExtra("launched_from_open_recent_book_button", false);
    boolean fromShare = intent.getBooleanExtra("look_up_a_word", false);
    if ((fromRecent) || (fromShare))
    {
      String ean = this.intent.getStringExtra("product_details_ean");
      Intent newIntent = new Intent();

      // Both flags are removed from the passed intent, so calling this again with the same intent
      // object returns false.
      intent.removeExtra("launched_from_open_recent_book_button");
      intent.removeExtra("look_up_a_word");
      newIntent.setClassName(AppPackages.readerPackage, "com.bn.nook.reader.activities.ReaderActivity");
      newIntent.setData(intent.getData());
      newIntent.putExtra("Epub", this.intent.getData().getPath());
      if (!TextUtils.isEmpty(ean))
      {
        ProductModel model = ProductUtils.getProductByEan(this, ean);
        this.drmId = MediaDrmIdDescription.from(model);
        // The reader is started only when the EAN resolves to a product that converts to a
        // ParcelableProduct; any other path returns false.
        if (model != null)
        {
          ParcelableProduct product = ParcelableProduct.fromProduct(model);
          model.activate();
          if (product != null)
          {
            newIntent.putExtra("marshalledParcelableProduct", product.toBytes());
            newIntent.putExtra("product_details_ean", ean);
            newIntent.putExtra("from_section_list_activity", true);
            AnalyticsManager.getInstance().contentConsumedData.mIsInNewspaperArticle = true;
            if (fromShare)
            {
              copyLocationExtras(newIntent, intent);
            }
            startActivity(newIntent);
            // Makes the next onResume count the user as still inside a newspaper article.
            this.launchedFromArticle = true;
            return true;
          }
        }
      }
    }
    this.launchedFromArticle = false;
    return false;
  }

  private void clearLastNewspaperPrefs()
  {
    // Removes all three keys that onResume reads to reopen the last article.
    SharedPreferences prefs = getSharedPreferences("LastNewspaperPref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove("ArticleLink");
    editor.remove("SectionNumber");
    editor.remove("Epub");
    editor.commit();
  }

  private void setUpViews(Bundle savedInstanceState)
  {
    this.actionBarImage = ((ImageView)getLayoutInflater().inflate(LayoutRes2.section_aciton_bar, null));
    ActionBar actionBar = getActionBar();
    actionBar.setCustomView(this.actionBarImage);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    int sectionListWidth = getResources().getDimensionPixelSize(Dimensions.width_of_showing_section_list);
    View v;

    // Portrait multi-window, then landscape multi-window, then the default layout; only the first
    // match is used.
    if (DeviceUtils.isPortraitPhoneSizeOfSMultiWindow(this, sectionListWidth))
    {
      v = getLayoutInflater().inflate(LayoutRes2.section_overview_for_portrait_samsung_multi_window, null);
    }
    else
    {
      if (DeviceUtils.isLandscapePhoneSizeOfSMultiWindow(this, sectionListWidth))
      {
        v = getLayoutInflater().inflate(LayoutRes2.section_overview_for_landscape_samsung_multi_window, null);
      }
      else
      {
        v = getLayoutInflater().inflate(LayoutRes2.section_overview_1, null);
      }
    }

    // Layouts without an inline section list get one that is shown in a popup
    this.sectionList = ((ListView)v.findViewById(ResourceIds.section_list));
    if (this.sectionList == null)
    {
      this.sectionsMenuView = getLayoutInflater().inflate(LayoutRes2.section_list, null);
      this.sectionList = ((ListView)this.sectionsMenuView.findViewById(ResourceIds.section_list));
    }
    this.sectionListShadow = v.findViewById(ResourceIds.section_list_shadow);
    this.detailGrid = ((GridView)v.findViewById(ResourceIds.section_detail));
    this.detailGrid.setOnScrollListener(this);
    this.sectionNameView = ((TextView)v.findViewById(ResourceIds.section_name));
    this.dateView = ((TextView)v.findViewById(ResourceIds.date));
    setContentView(v);
    // A saved "ExtraIntent" wins over getIntent(), so an intent swapped in by onNewIntent survives
    // recreation.
    if (savedInstanceState != null)
    {
      this.intent = ((Intent)savedInstanceState.getParcelable("ExtraIntent"));
    }
    if (this.intent == null)
    {
      this.intent = getIntent();
    }
    if (savedInstanceState != null)
    {
      this.selectedSection = savedInstanceState.getInt("SelectedSection", -1);
    }
    if (this.intent != null)
    {
      this.launchFromWidget = this.intent.getBooleanExtra("launch_from_widget", false);
      Log.d("SectionListActivity", "mLaunchFromWidget = " + this.launchFromWidget);
    }
    if (this.intent.getExtras() != null)
    {
      if (this.intent.getExtras().containsKey("currentRead_keyPressed"))
      {
        this.openedFromCurrentRead = this.intent.getExtras().getBoolean("currentRead_keyPressed", false);
      }
      // prevScreen falls back to the analytics screen currently shown, but only when the intent
      // has extras.
      if (this.intent.getExtras().containsKey("prevScreen"))
      {
        this.prevScreen = this.intent.getExtras().getString("prevScreen");
      }
      else if (AnalyticsManager.sCurrentScreen != null)
      {
        this.prevScreen = AnalyticsManager.sCurrentScreen;
      }
    }

    // A missing data URI throws here, so every launch must carry the newspaper path as data.
    this.articlePath = this.intent.getData().getPath();
    this.ean = this.intent.getStringExtra("EAN");
    this.author = this.intent.getStringExtra("product_details_author");
    this.title = this.intent.getStringExtra("product_details_title");
    this.publisher = this.intent.getStringExtra("product_details_publisher");

    this.sectionAdapter = new SectionAdapter(this);
    // Single choice, so setItemChecked in selectSection highlights exactly one row.
    this.sectionList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    this.sectionList.setAdapter(this.sectionAdapter);
    this.sectionList.setOnItemClickListener(this);

    // The default column count is replaced for a phone-size multi-window, or for a tablet-size
    // multi-window depending on whether it is taller than wide.
    int numColumns = getResources().getInteger(IntegerResources.section_columns);

    if (DeviceUtils.isPhoneSizeOfSMultiWindow(this, sectionListWidth))
    {
      numColumns = getResources().getInteger(IntegerResources.section_columns_for_samsung_multi_window_phone_mode);
    }
    else if ((DeviceUtils.isTabletSizeOfSMultiWindow(this, sectionListWidth)) && (DeviceUtils.isWidthSmallerThanHeightInSMultiWindow(this)))
    {
      numColumns = getResources().getInteger(IntegerResources.section_columns_for_portrait_samsung_multi_window_tablet_mode);
    }
    else if ((DeviceUtils.isTabletSizeOfSMultiWindow(this, sectionListWidth)) && (!DeviceUtils.isWidthSmallerThanHeightInSMultiWindow(this)))
    {
      numColumns = getResources().getInteger(IntegerResources.section_columns_for_landscape_samsung_multi_window_tablet_mode);
    }

    this.detailGrid.setNumColumns(numColumns);

    this.gridAdapter = new SectionGridAdapter(this, numColumns, this.articlePath);
    this.detailGrid.setAdapter(this.gridAdapter);
    this.detailGrid.setOnItemClickListener(this);
    this.detailGrid.setRecyclerListener(this.gridAdapter);
    // Loader id 0 is the only id onCreateLoader handles.
    getLoaderManager().initLoader(0, null, this);

    // This uses the activity's original intent, not this.intent, which may have come from the
    // saved state.
    launchReaderFromIntent(getIntent());

    AnalyticsManager.getInstance().contentConsumedData.clear();
    AnalyticsManager.getInstance().contentConsumedData.setStartTime();

    // Mode and size changes rebuild the views; a zone change is only logged.
    addStateChangeListener(new SMultiWindowActivity.StateChangeListener()
    {
      public void onModeChanged(boolean _isMultiWindow)
      {
        Log.d("SectionListActivity", "StateChangeListener: onModeChanged: " + _isMultiWindow);
        SectionListActivity.setUpAfterModeChange(SectionListActivity.this, savedInstanceState);
      }

      public void onSizeChanged(Rect _zone)
      {
        Log.d("SectionListActivity", "StateChangeListener: onSizeChanged: " + _zone);
        SectionListActivity.setUpAfterModeChange(SectionListActivity.this, savedInstanceState);
      }

      public void onZoneChanged(int _zone)
      {
        Log.d("SectionListActivity", "StateChangeListener: onZoneChanged: " + _zone);
      }
    });
  }

  private void copyLocationExtras(Intent newIntent, Intent intent)
  {
    // Extras that are absent are copied as null.
    String goToLoc = intent.getStringExtra("goto_location");
    String highlightLocStart = intent.getStringExtra("highlight_loc_start");
    String highlightLocEnd = intent.getStringExtra("highlight_loc_end");
    newIntent.putExtra("goto_location", goToLoc);
    newIntent.putExtra("highlight_loc_start", highlightLocStart);
    newIntent.putExtra("highlight_loc_end", highlightLocEnd);
  }

  /**
   * Only the text before the first "#" is used, as a section name: for "s#a", "s" is looked up.
   */
  private void scrollToPendingLink()
  {
    if ((this.pendingLink != null) && (this.contents != null))
    {
      int index = this.pendingLink.indexOf("#");
      // The link is kept, not cleared, when it has no "#", and this returns.
      if (index < 0)
        return;
      String sectionName = this.pendingLink.substring(0, index);
      int section = this.contents.findSectionIndex(sectionName);

      // An unknown section (negative index) is not selected, but the link is still cleared below.
      if ((section >= 0) && (section != this.selectedSection))
      {
        selectSection(section);
      }
      this.pendingLink = null;
    }
  }

  /**
   * Null before setUpViews has created the grid adapter.
   */
  public ImageLoader currentArticleAdapter()
  {
    if (this.gridAdapter == null)
    {
      return null;
    }
    return this.gridAdapter.getImageLoader();
  }

  public void selectSection(int newSection)
  {
    if (this.contents != null)
    {
      // A negative index falls back to section 0 for the grid, the checked row and the title.
      if (newSection >= 0)
      {
        this.gridAdapter.setItems(((Newspaper.Section)this.contents.getSections().get(newSection)).articles);
      }
      else
      {
        this.gridAdapter.setItems(((Newspaper.Section)this.contents.getSections().get(0)).articles);
      }
      this.detailGrid.setSelection(0);
      this.detailGrid.smoothScrollToPositionFromTop(0, 0);
      this.detailGrid.scheduleLayoutAnimation();
      // The list is refilled on every call, so its rows rebind and the bold row follows
      // selectedSection.
      this.sectionAdapter.clear();
      this.sectionAdapter.addAll(this.contents.getSections());
      if (newSection >= 0)
      {
        this.sectionList.setItemChecked(newSection, true);
      }
      else
      {
        this.sectionList.setItemChecked(0, true);
      }
      if (this.sectionNameView != null)
      {
        if (newSection >= 0)
        {
          this.sectionNameView.setText(((Newspaper.Section)this.contents.getSections().get(newSection)).title);
        }
        else
        {
          this.sectionNameView.setText(((Newspaper.Section)this.contents.getSections().get(0)).title);
        }
      }
      if (this.dateView != null)
      {
        this.dateView.setText(this.contents.getDate());
      }
    }
    else
    {
      // With no contents, only the grid is emptied.
      this.gridAdapter.setItems(null);
    }
    // The raw argument is stored, so after selectSection(-1) section 0 is shown while no row is
    // bold.
    this.selectedSection = newSection;
  }

  public void openArticle(int newSection, String link)
  {
    AnalyticsManager.getInstance().contentConsumedData.mIsInNewspaperArticle = true;
    if (DebugFlags.enabled)
    {
      Log.v("SectionListActivity", " [READER][NEWS]     on ArticleClicked()  section " + newSection + " link " + link);
    }

    // Copying the current intent keeps its data and extras for the reader.
    Intent intent = new Intent(this.intent);
    intent.setClassName(AppPackages.readerPackage, "com.bn.nook.reader.activities.ReaderActivity");

    intent.putExtra("Epub", this.intent.getData().getPath());
    intent.putExtra("ArticleLink", link);
    intent.putExtra("SectionNumber", newSection);
    intent.putExtra("product_details_ean", this.intent.getStringExtra("product_details_ean"));
    intent.putExtra("from_section_list_activity", true);
    intent.putExtra("first_time_open_book", this.firstTimeOpenBook);
    this.firstTimeOpenBook = 0;
    // CLEAR_TOP makes an existing reader instance above this one take the new article rather than
    // stack a second copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  public void openReaderOnLoadFailure()
  {
    if (DebugFlags.enabled)
    {
      Log.v("SectionListActivity", " [READER] [NEWS]        [onLoadFailed] ");
    }
    // The reader gets the same intent and opens the file without the section view; this activity
    // then finishes.
    Intent intent = new Intent(this.intent);
    intent.setClassName(ReaderUtils.readerPackage, "com.bn.nook.reader.activities.ReaderActivity");
    startActivity(intent);
    finish();
  }

  public void onLoadFinished(Loader<Newspaper> loader, Newspaper data)
  {
    if (DebugFlags.enabled)
    {
      Log.v("SectionListActivity", " [READER] [NEWS]        [onLoadFinished] ");
    }
    // A null result or an intent without data is treated as a failed load.
    if ((data == null) || (this.intent.getData() == null))
    {
      openReaderOnLoadFailure();
    }
    else
    {
      String path = this.intent.getData().getPath();
      // The contents must be set before scrollToPendingLink, because resolving the link needs the
      // section list.
      setContents(path, data);
      if ((data.getMastheadPath() != null) && (this.actionBarImage != null))
      {
        // The masthead image is loaded into the action bar view through the grid's image loader.
        currentArticleAdapter().display(path, data.getMastheadPath(), this.actionBarImage, true);
      }
      if (this.dateView != null)
      {
        this.dateView.setText(data.getDate());
        this.dateView.setVisibility(View.VISIBLE);
      }
      scrollToPendingLink();
    }
  }

  /**
   * Used when a different newspaper arrives, so the saved last-article prefs of the old paper are
   * not applied to the new one.
   */
  public void resetSelection()
  {
    this.selectedSection = -1;
    this.gridAdapter.setItems(null);
    this.sectionAdapter.clear();

    clearLastNewspaperPrefs();
  }

  public void setContents(String path, Newspaper newspaper)
  {
    this.contents = newspaper;
    this.gridAdapter.setSectionName(path);
    // Reapplies the kept selection, so a section restored from saved state shows once the load
    // finishes; with a null newspaper the grid is cleared.
    selectSection(this.selectedSection);
  }

  /**
   * Used only when the layout has an inline section list; the popup list is shown from
   * onOptionsItemSelected.
   */
  public void toggleSectionList()
  {
    // The shadow follows the list.
    if (this.sectionList.getVisibility() == View.VISIBLE)
    {
      this.sectionList.setVisibility(View.GONE);
      this.sectionListShadow.setVisibility(View.GONE);
    }
    else
    {
      this.sectionList.setVisibility(View.VISIBLE);
      this.sectionListShadow.setVisibility(View.VISIBLE);
    }
  }

  public void onBackPressed()
  {
    Log.d("SectionListActivity", "onBackPressed");
    // After a widget launch, back closes through ReaderUtils instead of the default back handling.
    if (!this.launchFromWidget)
    {
      super.onBackPressed();
    }
    else
    {
      ReaderUtils.closeActivity(this);
    }
  }

  public void onCreate(Bundle savedInstanceState)
  {
    // Set before super.onCreate.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onCreate(savedInstanceState);
    overridePendingTransition(0, 0);
    NookStyle.apply(this);
    setUpViews(savedInstanceState);
    // Each of the three actions finishes the activity, whatever the broadcast carries.
    this.finishReceiver = new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        if (DebugFlags.enabled)
        {
          Log.d("SectionListActivity", "onReceive: " + intent.getAction());
        }
        SectionListActivity.this.finish();
      }
    };
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.bn.intent.action.FINISH_READER");
    intentFilter.addAction("com.bn.intent.action.STATUS_BAR_MODE_CHANGE");
    intentFilter.addAction("com.bn.intent.action.VOLUME_BUTTON_PAGE_TURN");
    IntentUtils.registerReceiver(this, this.finishReceiver, intentFilter);
  }

  public Loader<Newspaper> onCreateLoader(int id, Bundle args)
  {
    // Returning null means no loader is created for other ids or for an intent without data.
    if (id != 0)
      return null;
    if (this.intent.getData() == null)
    {
      return null;
    }
    String articlePath = this.intent.getData().getPath();
    if (DebugFlags.enabled)
    {
      Log.v("SectionListActivity", " [READER] [NEWS]        [onCreateLoader] " + articlePath);
    }
    return new SectionArticleLoader(this, articlePath);
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(MenuResources.newspaper_actions, menu);
    return super.onCreateOptionsMenu(menu);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    Log.d("SectionListActivity", " [DRP][LIFE]      [ON DESTROY] ");
    // drmId is set only if launchReaderFromIntent got as far as looking up a product; otherwise it
    // stays null.
    AnalyticsManager.reportContentConsumed(this.ean, 3, false, "", this.author, this.publisher, this.title, this.openedFromCurrentRead, this.prevScreen, false, false, "EPUB", 0, this.drmId, false, false);

    // Matches the registration in onCreate.
    unregisterReceiver(this.finishReceiver);
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (parent == this.sectionList)
    {
      selectSection(position);
    }
    else
    {
      // An article opens with the current selectedSection, which may still be -1 if no section was
      // chosen.
      Newspaper.Article article = (Newspaper.Article)this.gridAdapter.getItem(position);
      if (article != null)
      {
        openArticle(this.selectedSection, article.path);
      }
    }
    // Any click in either view closes the section popup if it was opened.
    if (this.sectionPopup != null)
    {
      this.sectionPopup.dismiss();
    }
  }

  public void onLoaderReset(Loader<Newspaper> loader)
  {
    if (DebugFlags.enabled)
    {
      Log.v("SectionListActivity", " [READER] [NEWS]        [onLoaderReset] ");
    }
    // Clears the stored newspaper and empties the grid when the loaded data goes away.
    setContents(null, null);
  }

  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    if (DebugFlags.enabled)
    {
      Log.v("SectionListActivity", " [READER] [NEWS]        [onNewIntent] ");
    }
    if (intent.getData() == null)
    {
      return;
    }
    String newPath = intent.getData().getPath();
    String oldPath = this.intent.getData().getPath();
    // A new intent for the same path keeps the loaded data and the selection; only a different
    // path reloads.
    if ((newPath != null) && (!newPath.equals(oldPath)))
    {
      this.intent = intent;
      this.articlePath = newPath;
      getLoaderManager().restartLoader(0, null, this);
      resetSelection();
      // The masthead is blanked until the new load finishes; INVISIBLE keeps the date's space in
      // the layout.
      this.actionBarImage.setImageResource(android.R.color.transparent);
      if (this.dateView != null)
      {
        this.dateView.setVisibility(View.INVISIBLE);
      }
    }
    // An intent that is not forwarded to the reader becomes the activity's intent, so getIntent()
    // returns it afterwards.
    if (!launchReaderFromIntent(intent))
    {
      setIntent(intent);
    }
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == ResourceIds.action_sections)
    {
      // A null sectionsMenuView means the layout has its own list, so it is toggled in place.
      if (this.sectionsMenuView == null)
      {
        toggleSectionList();
      }
      else
      {
        int[] pos = new int[2];
        this.sectionNameView.getLocationInWindow(pos);
        // The width wraps the content, the height matches the grid, and true makes the popup
        // focusable. A background drawable is what lets PopupWindow dismiss on outside touches.
        this.sectionPopup = new PopupWindow(this.sectionsMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, this.detailGrid.getMeasuredHeight(), true);
        this.sectionPopup.setOutsideTouchable(true);
        this.sectionPopup.setBackgroundDrawable(new BitmapDrawable());
        this.sectionPopup.setAnimationStyle(StyleIds.SectionListAnimation);
        // y lines the popup up with the section name.
        this.sectionPopup.showAtLocation(this.sectionsMenuView, Gravity.RIGHT, 0, pos[1]);
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  protected void onPause()
  {
    super.onPause();
    if (!AnalyticsManager.getInstance().contentConsumedData.mIsInNewspaperArticle)
    {
      boolean exitReaderViaScreenPad = AnalyticsManager.getInstance().contentConsumedData.mDoesEnterAnotherPage;
    }
  }

  protected void onResume()
  {
    super.onResume();

    // The product-open timer stops unless the user is inside an article.
    AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.NEWSPAPER_READER);
    if (!AnalyticsManager.getInstance().contentConsumedData.mIsInNewspaperArticle)
    {
      AnalyticsManager.getInstance().contentConsumedData.stopProductOpenTimer();
    }
    // launchedFromArticle holds for one resume only: it sets the article flag once and is then
    // reset.
    if (this.launchedFromArticle)
    {
      AnalyticsManager.getInstance().contentConsumedData.mIsInNewspaperArticle = true;
      this.launchedFromArticle = false;
    }
    else
    {
      AnalyticsManager.getInstance().contentConsumedData.mIsInNewspaperArticle = false;
    }
    SharedPreferences prefs = getSharedPreferences("LastNewspaperPref", Context.MODE_PRIVATE);
    String lastLink = prefs.getString("ArticleLink", null);

    // The device field of the last position is preferred and the book id is the fallback; the
    // result becomes the link to resolve once contents exist.
    ReadingProgressStore.ProgressRecord record = NookApplication.getNookCoreContext(this).getProgressStore().getLastPosition(this.intent.getStringExtra("product_details_ean"), "");
    String newsPosition = record.getDevice();
    if (newsPosition == null)
    {
      newsPosition = record.getBookId();
    }
    this.pendingLink = newsPosition;

    scrollToPendingLink();

    String lastEpub = prefs.getString("Epub", null);

    // Saved prefs apply only to the same Epub path; prefs for another paper, or no saved path, are
    // cleared.
    if ((TextUtils.isEmpty(lastEpub)) || (!this.articlePath.equals(lastEpub)))
    {
      clearLastNewspaperPrefs();
    }
    else
    {
      int lastSection = prefs.getInt("SectionNumber", -1);
      if (!TextUtils.isEmpty(lastLink))
      {
        // The saved article is reopened first, then the saved section is chosen here if it
        // differs.
        openArticle(lastSection, lastLink);
      }
      if ((lastSection > -1) && (lastSection != this.selectedSection))
      {
        selectSection(lastSection);
      }
    }
  }

  protected void onSaveInstanceState(Bundle outState)
  {
    // Read back in setUpViews when the activity is recreated.
    outState.putParcelable("ExtraIntent", this.intent);
    outState.putInt("SelectedSection", this.selectedSection);
    super.onSaveInstanceState(outState);
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Pause image loading while the grid is flinging
    this.gridAdapter.getImageLoader().setPaused(scrollState == 2);
  }

  public boolean onSearchRequested()
  {
    // Returning false keeps the search key from starting a search on this screen.
    return false;
  }

  class SectionAdapter extends ArrayAdapter<Newspaper.Section>
  {
    private final LayoutInflater inflater;

    SectionAdapter(Context context)
    {
      // The same row layout is passed to the superclass and inflated in getView.
      super(context, LayoutRes2.bn_simple_list_item_activated_1);
      this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
      if (convertView == null)
      {
        convertView = this.inflater.inflate(LayoutRes2.bn_simple_list_item_activated_1, parent, false);
      }
      TextView tv = (TextView)convertView;
      Newspaper.Section section = (Newspaper.Section)getItem(position);

      // A null item shows as an empty row.
      tv.setText(section == null ? "" : section.toString());
      // Bold marks the selected section.
      tv.setTypeface(null, position == SectionListActivity.this.selectedSection ? Typeface.BOLD : Typeface.NORMAL);
      return tv;
    }
  }
}
