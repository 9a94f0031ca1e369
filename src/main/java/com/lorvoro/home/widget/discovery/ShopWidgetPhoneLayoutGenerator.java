/*
 * Builds the RemoteViews for a phone home-screen shop widget: promotion cards, text-only banners,
 * a loading placeholder, and screens for a failed download, no connection and the skip-oobe state.
 * Each public getter fetches the provider's host views for the widget id into currentViews, builds
 * a child view, and hands both to showContentWithReload, which puts the child into widget_view and
 * wires the reload and egg buttons. Cover images and backgrounds arrive later through callbacks,
 * which change the child views and push currentViews through the provider again. getPromoView
 * calls updateSizeAndShape first, so shape and coverWidth match the widget's current size before
 * any layout or image is built.
 */
package com.lorvoro.home.widget.discovery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.home.widget.ShopWidgetProviderBase;

import resources.R;

import app.cloud2.DownloadUtils;

import contentimage.ContentLayout;
import contentimage.FanImageBuilder;
import contentimage.SquareImageBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ShopWidgetPhoneLayoutGenerator extends WidgetViewFactory {
    private final String logTag = "ShopWidgetPhoneLayoutGenerator";
    /**
     * Column count from setOrientation. When it is 2, the content button is hidden in the LONG
     * layout and the ASSEMBLE button is hidden. It is also passed to both image builders as their
     * orientation.
     */
    private int columns = 1;

    private final ShopWidgetProviderBase provider;
    private final Context context;

    public enum LayoutShape {
        SQUARE,
        LONG
    };

    /**
     * Starts as SQUARE or the constructor's value; getPromoView overwrites it through
     * updateSizeAndShape before building anything.
     */
    private LayoutShape shape = LayoutShape.SQUARE;
    /**
     * Host views of the last built widget. Async callbacks read this field when they fire, so they
     * push whichever host views the most recent getter stored.
     */
    private RemoteViews currentViews;

    /**
     * Half of the averaged widget width, set in updateSizeAndShape. In LONG shape it is both the
     * fan image size and the maximum width of promotion_cover.
     */
    private int coverWidth = 0;

    /**
     * Indexed by title length modulo the array length (4), so the same title always gets the same
     * gradient.
     */
    private final int[] backgroundGradients = new int[] {
        R.drawable.background_gradient_green,
        R.drawable.background_gradient_purple,
        R.drawable.background_gradient_peuce,
        R.drawable.background_gradient_burgundy,
    };

    /**
     * Static, so it is shared by every instance. It holds the last skip-oobe background, shown at
     * once before the cached file or a download replaces it.
     */
    private static Bitmap cachedBackground;

    /**
     * Leaves shape at SQUARE until updateSizeAndShape runs.
     */
    public ShopWidgetPhoneLayoutGenerator(Context context, ShopWidgetProviderBase provider) {
        this.provider = provider;
        this.context=context;
    }

    public ShopWidgetPhoneLayoutGenerator(Context context, ShopWidgetProviderBase provider,
            LayoutShape shape) {
        this.provider = provider;
        this.context=context;
        this.shape = shape;
    }

    /**
     * Goes through setClickIntent, so the egg tap is a broadcast to the provider class with the
     * widget id as request code.
     */
    private void setupEggButton(RemoteViews views, int id) {
        Intent intent = ShopWidgetController.easterClickIntent(id);
        setClickIntent(views, R.id.egg, intent, id);
    }

    /**
     * Returns null when line is anything other than 1 or 2, so callers must pass one of those. The
     * button label and its content description are taken from action.
     */
    private RemoteViews createTextOnlyViews(int line, String title, String description, String button_text,
                                            final String action) {
        RemoteViews views = null;

        if (line == 1 || line == 2) {  //Don't handle more than 2 lines yet
            views = new RemoteViews(context.getPackageName(), R.layout.shop_widget_text_only);
            if (line == 1) {
                views.setInt(R.id.text_only_title, "setMaxLines", 1);
            } else {
                views.setInt(R.id.text_only_title, "setMaxLines", 2);
            }
            views.setTextViewText(R.id.text_only_title, title);
            views.setContentDescription(R.id.text_only_title, title);
            views.setTextViewText(R.id.text_only_description, description);
            views.setContentDescription(R.id.text_only_description, description);
            views.setTextViewText(R.id.text_only_button, action);
            views.setContentDescription(R.id.text_only_button, action);
        }

        return views;
    }

    /**
     * The container is cleared before the add, so repeated calls replace the content instead of
     * stacking children. The reload button is made visible here; a caller that wants it hidden
     * must hide it afterwards.
     */
    private void showContentWithReload(RemoteViews currentViews, RemoteViews contentViews,
        int appWidgetId) {
        currentViews.removeAllViews(R.id.widget_view);
        currentViews.setViewVisibility(R.id.reload_btn, View.VISIBLE);
        currentViews.addView(R.id.widget_view, contentViews);

        setNextClickIntent(currentViews, R.id.reload_btn, appWidgetId);

        //Set up Easter Egg button
        setupEggButton(currentViews, appWidgetId);
    }

    /**
     * LONG shape builds a fan image of coverWidth by coverWidth and ignores width and height.
     * SQUARE passes width and height through, and every caller here passes 0 for both. Any
     * exception from a builder is printed and null is returned, so callers check for null before
     * setting the bitmap.
     */
    private Bitmap generateBooksImage(ContentLayout layout, int width, int height, String coverPath1,
            String coverPath2, String coverPath3, boolean isApps) {
        Bitmap result = null;

        try {
            if (shape == LayoutShape.LONG) {
                Log.d(logTag, "generateBooksImage, Long case, size=" + coverWidth);
                result = new FanImageBuilder(context).setCoverPath1(coverPath1).setCoverPath2(coverPath2).setCoverPath3(coverPath3).setLayout(layout).setAppsMode(isApps).setSize(coverWidth,coverWidth).setOrientation(columns).build();
            } else if (shape == LayoutShape.SQUARE) {
                Log.d(logTag, "generateBooksImage, Square case");
                result =  new SquareImageBuilder(context).setCoverPath1(coverPath1).setSize(width, height).setCoverPath2(coverPath2).setCoverPath3(coverPath3).setLayout(layout).setAppsMode(isApps).setOrientation(columns).build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A single cover goes in the middle slot, with the outer slots left null.
     */
    private Bitmap generateSingleItemImage(String coverPath, boolean isApps) {
        return generateBooksImage(ContentLayout.CONTENT_1_ITEM, 0, 0,
                null,coverPath,null,isApps);
    }

    private Bitmap generateThreeItemImage(String coverPath1, String coverPath2, String coverPath3,
        float scale, boolean isApps) {
        return generateBooksImage(ContentLayout.CONTENT_3_ITEMS, 0, 0,
                coverPath1,coverPath2,coverPath3,isApps);
    }

    /**
     * Two covers fill the outer slots and leave the middle one null, which is the reverse of the
     * single-item case.
     */
    private Bitmap generateTwoItemImage(String coverPath1, String coverPath2, float scale, boolean isApps) {
        return generateBooksImage(ContentLayout.CONTENT_2_ITEMS, 0, 0,
                coverPath1,null,coverPath2,isApps);
    }

    private int getContentLayout() {
        if (shape == LayoutShape.LONG) {
            return R.layout.shop_widget_content_phone_long;
        } else {
            return R.layout.shop_widget_content_phone;
        }
    }

    /**
     * Reads the launcher's size options and averages min and max in each direction. Example:
     * widths 250 and 350 give w=300, heights 60 and 100 give h=80, and 300/80=3.75 is above 3.5,
     * so the shape is LONG with coverWidth=150.
     */
    private void updateSizeAndShape(final int appWidgetId) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Bundle appWidgetOptions = manager.getAppWidgetOptions(appWidgetId);

        int minWidth = appWidgetOptions
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = appWidgetOptions
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = appWidgetOptions
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = appWidgetOptions
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Integer division truncates odd sums, so widths 251 and 350 also give w=300.
        int w = (maxWidth + minWidth) / 2;
        int h = (maxHeight + minHeight) / 2;
        coverWidth = (int)((float)(w)/2);

        // shape checks
        if ((float) w / h > 3.5) {
            shape = LayoutShape.LONG;
        } else {
            shape = LayoutShape.SQUARE;
        }
        Log.d(logTag, String.format("min size:(w=%d, h=%d), max size:(w=%d, h=%d)",
                minWidth, minHeight,
                maxWidth, maxHeight));
        Log.d(logTag, "shape=" + shape);
    }

    /**
     * When the downloader reports a bitmap, it becomes the banner background and the provider is
     * asked to push currentViews again for this widget.
     */
    private void loadBackgroundImage(final RemoteViews views, String url, final int appWidgetId) {
        ShopWidgetBitmapDownloader d = new ShopWidgetBitmapDownloader(url,context,true){
            @Override
            protected void onBitmapReady(String url, Bitmap b) {
                views.setImageViewBitmap(R.id.text_widget_background, b);
                provider.updateRemoteViews(context,appWidgetId,currentViews);
            }
        };
        d.loadBitmap();
    }

    /**
     * The cache is one PNG in the app cache directory plus two SharedPreferences entries: the URL
     * it came from and when it was saved. If the cache is missing, stale, for another URL or
     * unreadable, the method falls through to a download.
     */
    private void loadSkipOobeBackground(final RemoteViews views, String url, final int appWidgetId) {
        SharedPreferences settings = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        long cachedTime = settings.getLong("skip_oobe_bg_cached_time", 0);
        String cachedUrl = settings.getString("skip_oobe_bg_cached_url", "");
        long time = System.currentTimeMillis() - cachedTime;
        // The resource value is compared with a millisecond difference, so it is read as
        // milliseconds.
        int interval = context.getResources().getInteger(R.integer.skip_oobe_refresh_interval);
        String oobeBgFileName = context.getCacheDir()+"/skip_oobe_bg.png";
        // A hit needs the same URL and an age strictly between 0 and the interval. Example: saved
        // 1000 ms ago with an interval of 3600000 is a hit. An age of 0 or below, such as after
        // the clock moved back, forces a download.
        if (!TextUtils.isEmpty(cachedUrl) && cachedUrl.equals(url) && time < interval && time > 0) {
            Log.i(logTag, "load cached skip oobe bg url " + oobeBgFileName);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(oobeBgFileName, opts);
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.text_widget_background, bitmap);
                provider.updateRemoteViews(context, appWidgetId,currentViews);
                // Keeps the decoded bitmap so the next getSkipOobeView can show it before any
                // loading.
                cachedBackground = bitmap;
                return;
            } else {
                Log.i(logTag, "load cached skip oobe bg failed");
            }
        }

        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            // A bad URL only logs. The view keeps whatever background it already had and nothing
            // is downloaded.
            Log.e(logTag, "Problem with url found in json: " + e);
        }
        if (u != null) {
            Log.i(logTag, "download bitmap: " + url);
            new DownloadUtils.BitmapDownloadTask(logTag, u) {
                @Override
                protected void onError(Exception e) {
                    Log.e(logTag, "Problem downloading bitmap or bitmap invalid: " + e);
                }

                @Override
                protected void onResult(Bitmap b) {
                    Log.i(logTag, "download bitmap successful");
                    views.setImageViewBitmap(R.id.text_widget_background, b);
                    provider.updateRemoteViews(context, appWidgetId,currentViews);
                    // The download is shown and stored in memory first, so a failed file write
                    // still leaves the new image visible.
                    cachedBackground = b;

                    FileOutputStream fos = null;
                    try
                    {
                        // Same path as the cache read above. If opening the file throws, the
                        // preferences are not updated and the old cache entry stays in place.
                        fos = new FileOutputStream(context.getCacheDir()+"/skip_oobe_bg.png");
                        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        SharedPreferences settings = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // The time and URL are written only after compress returns, so they
                        // describe the file just written.
                        editor.putLong("skip_oobe_bg_cached_time", System.currentTimeMillis());
                        editor.putString("skip_oobe_bg_cached_url", url);
                        editor.commit();
                        Log.i(logTag, "skip oobe bg saved");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Changes the given intent in place by adding the widget id and the explicit component. The
     * widget id is also the request code. PendingIntent matching ignores extras, so broadcasts for
     * one widget are told apart only by action, data and component.
     */
    private void setClickIntent(RemoteViews views, int viewId, Intent intent, int appWidgetId) {
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Explicit class, as for the next button: the provider's manifest filter takes updates only.
        intent.setClassName(context, provider.getClass().getName());
        PendingIntent pi = PendingIntent.getBroadcast(context,appWidgetId,intent,IntentUtils.getPendingIntentFlags());
        views.setOnClickPendingIntent(viewId, pi);
    }

    /**
     * The reload button sends this fixed action to the provider class, with the widget id in an
     * extra and as request code.
     */
    private void setNextClickIntent(RemoteViews views, int viewId, int appWidgetId) {
        Intent intent = new Intent("com.lorvoro.home.widget.NEXT_CLICKED");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setClassName(context, provider.getClass().getName());
        Log.d(logTag, "provider class name=" + provider.getClass().getName());
        PendingIntent pi = PendingIntent.getBroadcast(context, appWidgetId, intent, IntentUtils.getPendingIntentFlags());
        views.setOnClickPendingIntent(viewId, pi);
    }

    /**
     * A null title, description or book title hides its view, while non-null text is shown with a
     * matching content description. Example for the gradient: a title of length 9 gives 9 % 4 = 1,
     * which is purple; a null title gives index 0, which is green.
     */
    private RemoteViews setupContentWidget(String title, String bookTitle, String description, double rating,
                                        String buttonText) {
        Log.d(logTag, "setupContentWidget, title:" + title);
        RemoteViews views = new RemoteViews(context.getPackageName(), getContentLayout());
        int i = title == null ? 0 : title.length() % backgroundGradients.length;
        views.setInt(R.id.shop_widget_background, "setBackgroundResource", backgroundGradients[i]);
        if (title != null) {
            views.setTextViewText(R.id.content_widget_title, title);
            views.setContentDescription(R.id.content_widget_title, title);
        } else {
            views.setViewVisibility(R.id.content_widget_title, View.GONE);
        }
        if (description != null) {
            views.setTextViewText(R.id.content_widget_description, description);
            views.setContentDescription(R.id.content_widget_description, description);
        } else {
            views.setViewVisibility(R.id.content_widget_description, View.GONE);
        }
        if (bookTitle != null) {
            views.setTextViewText(R.id.content_widget_author, bookTitle);
            views.setContentDescription(R.id.content_widget_author, bookTitle);
        } else {
            views.setViewVisibility(R.id.content_widget_author, View.GONE);
        }
        // Stars are only set when rating is positive, so a rating of 0 leaves the layout's own
        // star state untouched.
        if (rating > 0) {
            int[] ratingIcons = { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 };
            for (int r = 0; r < 5; r++) {
                int drawableId = R.drawable.widget_star_empty;
                // Per star r from 0 to 4: full above r+0.75, half above r+0.25, else empty.
                // Example: rating 3.6 gives three full stars, a half star for r=3 because 3.6 is
                // above 3.25 but not above 3.75, and an empty fifth star.
                if (rating > (r + 0.75)) {
                    drawableId = R.drawable.widget_star_full;
                } else if (rating > (r + 0.25)) {
                    drawableId = R.drawable.widget_star_half;
                }
                views.setImageViewResource(ratingIcons[r], drawableId);
                views.setViewVisibility(ratingIcons[r], View.VISIBLE);
            }
        }
        // A null button text leaves the layout's own text in place instead of hiding the button.
        if (buttonText != null) {
            views.setTextViewText(R.id.content_widget_button, buttonText);
            views.setContentDescription(R.id.content_widget_button, buttonText);
        }

        if (shape == LayoutShape.LONG && columns == 2) {
            views.setViewVisibility(R.id.content_widget_button, View.GONE);
        }

        if (shape == LayoutShape.LONG) {
            views.setInt(R.id.promotion_cover, "setMaxWidth", coverWidth);
        }

        Log.d(logTag, "setupContentWidget finished");
        return views;
    }

    /**
     * Only stores the value. It takes effect on the next view build.
     */
    @Override
    public void setOrientation(int orientation) {
        columns = orientation;
    }

    @Override
    public RemoteViews getKidViews() {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.shop_widget_kids);
        return remoteViews;
    }

    /**
     * Single spaces instead of nulls keep the text views visible, because null would set them to
     * GONE. Rating 0 skips the stars. INVISIBLE keeps the button's space, while GONE removes the
     * cover entirely.
     */
    @Override
    public RemoteViews getWidgetViews(int appWidgetId) {
        RemoteViews views = setupContentWidget(" "," "," ",0," ");
        views.setViewVisibility(R.id.promotion_cover, View.GONE);
        views.setViewVisibility(R.id.content_widget_button, View.INVISIBLE);
        views.setViewVisibility(R.id.content_widget_progressBar, View.VISIBLE);
        return views;
    }

    @Override
    public RemoteViews getGpbFailView(int appWidgetId) {
        Log.d(logTag, "setupDownloadFailLayout");
        // Fetched fresh for each call and stored, so later async callbacks push this host.
        currentViews = provider.getRemoteViews(context, appWidgetId);

        RemoteViews failViews = new RemoteViews(context.getPackageName(), R.layout.shop_widget_no_connect_layout);
        String noConnect = context.getResources().getString(R.string.shop_widget_download_failed);
        failViews.setTextViewText(R.id.no_connect_text, noConnect);
        failViews.setContentDescription(R.id.no_connect_text, noConnect);

        showContentWithReload(currentViews, failViews, appWidgetId);

        return currentViews;
    }

    /**
     * Any index outside 0 to item count minus 1 falls back to the loading placeholder. Each
     * content type builds its own child view. LIST and EAN then ask for their covers
     * asynchronously, and ASSEMBLE asks for its background.
     */
    @Override
    public RemoteViews getPromoView(ShopPromotionModel promoModel, final int index, final int appWidgetId) {
        RemoteViews views = null;

        updateSizeAndShape(appWidgetId);

        if(index < 0 || index >= promoModel.getItemCount()) {
            Log.d(logTag, "setup default widget");
            views = getWidgetViews(appWidgetId);
        } else {
            ShopPromotionModel.PromotionItem item = promoModel.getItem(index);
            final ShopPromotionModel.PromotionContentType type = item.type;

            if (type == ShopPromotionModel.PromotionContentType.LIST) {
                Log.d(logTag, "setup LIST type promotion");
                views = setupContentWidget(item.getTitle(),null,item.getDescription(),
                                            0,item.getActionLabel());
                // The same intent object goes to both targets; setClickIntent sets identical
                // extras and component on it each time.
                final Intent intent = ShopWidgetController.buildWidgetClickIntent(type, item);
                setClickIntent(views, R.id.content_widget_root, intent, appWidgetId);
                setClickIntent(views, R.id.content_widget_button, intent, appWidgetId);

                ShopWidgetController.CoverListener listener = new ShopWidgetController.CoverListener() {

                    @Override
                    public void onCoversReady(RemoteViews views, ArrayList<String> coverPaths, int appWidgetId,
                                            boolean isApps, boolean size) {
                        Bitmap coverImg = null;
                        // ArrayList.remove(Object) drops only the first empty string, so later
                        // empty entries stay in the list.
                        coverPaths.remove("");
                        // Keeps at most three paths, dropping from the end.
                        while(coverPaths.size() > 3 ){
                            coverPaths.remove(coverPaths.size()-1);
                        }
                        // With zero paths no image is made, but the progress bar is still hidden
                        // and the host is pushed.
                        if (coverPaths.size() == 1) {
                            coverImg = generateSingleItemImage(coverPaths.get(0),isApps);
                            if (coverImg != null) {
                                views.setImageViewBitmap(R.id.promotion_cover, coverImg);
                            }
                        } else {
                            switch(coverPaths.size()){
                            case 1:
                                coverImg = generateSingleItemImage(coverPaths.get(0),isApps);
                                break;
                            case 2:
                                coverImg = generateTwoItemImage(coverPaths.get(0), coverPaths.get(1), 0, isApps);
                                break;
                            case 3:
                                coverImg = generateThreeItemImage(coverPaths.get(0), coverPaths.get(1), coverPaths.get(2),
                                                0, isApps);
                                break;
                            }

                            if (coverImg != null) {
                                views.setImageViewBitmap(R.id.promotion_cover, coverImg);
                            }
                        }
                        views.setViewVisibility(R.id.load_image_progressBar, View.GONE);
                        provider.updateRemoteViews(context,appWidgetId,currentViews);
                    }
                };
                ShopWidgetController.downloadCovers(views, item.getCoverPaths(), appWidgetId,
                                listener, item.isNewEdition(), item.isVisible());
            } else if (type == ShopPromotionModel.PromotionContentType.EAN) {
                Log.d(logTag, "setup EAN type promotion");

                // The author goes into the view filled from the bookTitle parameter, and the book
                // title into the description view.
                views = setupContentWidget(item.getTitle(),item.getAuthor(),item.getBookTitle(),
                        item.getRating(), item.getActionLabel());
                views.setViewVisibility(R.id.content_rating, View.VISIBLE);

                final Intent intent = ShopWidgetController.buildWidgetClickIntent(type, item);
                setClickIntent(views, R.id.content_widget_root, intent, appWidgetId);
                setClickIntent(views, R.id.content_widget_button, intent, appWidgetId);

                ShopWidgetController.CoverListener listener = new ShopWidgetController.CoverListener() {

                    @Override
                    public void onCoversReady(RemoteViews views, ArrayList<String> coverPaths,
                            int appWidgetId, boolean isApps, boolean flatten) {
                        Bitmap coverImg = null;
                        coverPaths.remove("");
                        // Only the first non-empty path is kept.
                        while(coverPaths.size() > 1 ){
                            coverPaths.remove(coverPaths.size()-1);
                        }
                        if (coverPaths.size() > 0) {
                            if (shape == LayoutShape.LONG) {
                                coverImg = generateSingleItemImage(coverPaths.get(0), isApps);
                                if (coverImg != null) {
                                    views.setImageViewBitmap(R.id.promotion_cover, coverImg);
                                }
                            } else {
                                // SQUARE shows the raw decoded file at its own size instead of a
                                // built image, so the path must point to a readable local file.
                                coverImg = BitmapFactory.decodeFile(coverPaths.get(0), null);
                                if (coverImg != null) {
                                    views.setImageViewBitmap(R.id.promotion_cover, coverImg);
                                }
                            }
                        }
                        views.setViewVisibility(R.id.load_image_progressBar, View.GONE);
                        provider.updateRemoteViews(context,appWidgetId,currentViews);
                    }
                };
                // Passes true as the last flag, where LIST passes item.isVisible().
                ShopWidgetController.downloadCovers(views, item.getCoverPaths(), appWidgetId,
                        listener, item.isNewEdition(), true);

            } else if (type == ShopPromotionModel.PromotionContentType.ASSEMBLE){
                Log.d(logTag, "setup ASSEMBLE type promotion");
                // Line count 1 always yields a non-null view here.
                views = createTextOnlyViews(1,item.getTitle(),item.getDescription(),null,item.getActionLabel());
                if (columns == 2) {
                    views.setViewVisibility(R.id.text_only_button, View.GONE);
                }
                // A null or empty background URL skips the download and keeps the layout's
                // background.
                if (!TextUtils.isEmpty(item.getBackgroundImage())) {
                    loadBackgroundImage(views, item.getBackgroundImage(),appWidgetId);
                }
                final Intent intent = ShopWidgetController.buildWidgetClickIntent(type, item);

                setClickIntent(views, R.id.text_widget_root, intent, appWidgetId);
                setClickIntent(views, R.id.text_only_button, intent, appWidgetId);

            }
        }

        // The host views are fetched after the child is built. Callbacks that fire later push this
        // same host object.
        currentViews = provider.getRemoteViews(context, appWidgetId);
        showContentWithReload(currentViews, views, appWidgetId);

        return currentViews;
    }

    @Override
    public RemoteViews getNoConnectionView(int appWidgetId) {
        Log.d(logTag, "setupNoConnectLayout");
        currentViews = provider.getRemoteViews(context, appWidgetId);

        RemoteViews noConnectView = new RemoteViews(context.getPackageName(),
            R.layout.shop_widget_no_connect_layout);
        String noConnect = context.getResources().getString(R.string.shop_widget_connectivity_disabled);
        noConnectView.setTextViewText(R.id.no_connect_text,noConnect);
        noConnectView.setContentDescription(R.id.no_connect_text, noConnect);

        Intent homeIntent = ShopWidgetController.homeIntentForWidget(appWidgetId);
        // Unlike the other click targets, this opens an activity directly instead of broadcasting
        // to the provider.
        PendingIntent pi = PendingIntent.getActivity(context, appWidgetId,
            homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        noConnectView.setOnClickPendingIntent(R.id.no_connect_root, pi);

        // The reload button stays visible here, so the user can retry from this screen.
        showContentWithReload(currentViews, noConnectView, appWidgetId);

        return currentViews;
    }

    @Override
    public RemoteViews getSkipOobeView(int appWidgetId) {
        Log.d(logTag, "setupSkipOobeLayout");

        // Always fetched and stored, even when the method returns null below.
        currentViews = provider.getRemoteViews(context, appWidgetId);
        RemoteViews skipOobeViews = null;
        SharedPreferences settings = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        // An empty stored action text means the skip-oobe info has not been fetched yet.
        String text = settings.getString("skip_oobe_action", "");
        if (!TextUtils.isEmpty(text)) {
            // Title and description are empty and their container is hidden, so only the
            // background and the action button show.
            skipOobeViews = createTextOnlyViews(1, "", "", null, text);
            skipOobeViews.setViewVisibility(R.id.text_widget_text_content, View.GONE);
            // Shows the last background at once; loadSkipOobeBackground then replaces it from the
            // file cache or a download.
            if (cachedBackground != null) {
                skipOobeViews.setImageViewBitmap(R.id.text_widget_background, cachedBackground);
            }
            String url = settings.getString("skip_oobe_image_url", "");
            if (!TextUtils.isEmpty(url)) {
                loadSkipOobeBackground(skipOobeViews, url,appWidgetId);
            }

            showContentWithReload(currentViews, skipOobeViews, appWidgetId);
            // Must come after showContentWithReload, which sets the reload button to VISIBLE.
            currentViews.setViewVisibility(R.id.reload_btn, View.GONE);

            Intent webIntent = ShopWidgetController.webStorefrontIntent();
            PendingIntent pi = PendingIntent.getActivity(context, appWidgetId,
                    webIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            skipOobeViews.setOnClickPendingIntent(R.id.text_widget_root, pi);
            skipOobeViews.setOnClickPendingIntent(R.id.text_only_button, pi);
            return currentViews;
        } else {
            Log.d(logTag, "kick off download skip oobe info");
            // Requests the skip-oobe info and returns null, so callers must handle a null view for
            // this widget.
            Intent intent = ShopWidgetController.skipOobeInfoIntent();
            IntentUtils.launchIntent(context, intent);
            return null;
        }
    }
}
