/*
 * Shows a quote (the message plus a "title by author" line) on a colored template, lets the user
 * pick one of four themes, edit the text in QuoteOfTheDayEditActivity, and share a PNG of the
 * drawn quote. initContent builds everything from the launching intent: it sets the layout,
 * themes, square preview size and a layout listener. Each layout pass runs onGlobalLayout, which
 * shrinks the text until it fits and then schedules previewRefresher on handler6. That runnable
 * renders drawView into previewView. selectedIndex is the shared theme choice: list clicks set it,
 * saved state restores it, and the editor, onAttachedToWindow and the multi-window callbacks read
 * it. initContent must run before applyTheme, because it creates themes, the views and handler6.
 */
package com.lorvoro.app.share;

import android.util.TypedValue;
import android.view.Gravity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.widget.HorizontalListView2;
import com.lorvoro.app.BaseAppCompatActivity;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.resources5.ColorRes;
import app.resources5.Dimens;
import app.resources5.DrawableRes2;
import app.resources5.LayoutRes2;
import app.resources5.MenuIds;
import app.resources5.ViewIds;

import style.NookStyle;

public class QuoteOfTheDayActivity extends BaseAppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Key for selectedIndex in saved state; initContent reads the same string as a literal.
     */
    private static final String IMAGE_OBJECT_POSITION = "image_object_position";
    /**
     * Used three ways: as the intent extra sent to the editor, as the key in the editor's result,
     * and as the saved-state key.
     */
    private static final String EXTRA_EDIT_MESSAGE = "extra_edit_message";
    private static final String EXTRA_EDIT_INFO = "extra_edit_info";
    private static final String TAG = "QuoteOfTheDayActivity";

    String ean;
    Handler handler6;
    HorizontalListView2 horizontalListView;
    String author;
    ListView listView;
    String message;
    /**
     * Orientation captured in initContent; refreshPreview uses it to decide whether the preview
     * follows its width or its height.
     */
    int orientation;
    FrameLayout previewLayout;
    String title;
    QuoteTheme[] themes;
    View drawView;
    TextView message1View;
    TextView message2View;
    ImageView previewView;
    ImageView imageView;
    String editMessage;
    String editInfo;
    /**
     * Index into themes; 0 (yellow) until a click or restored state changes it.
     */
    int selectedIndex = 0;
    View messageSpace;
    View messageLayout;
    /**
     * Placeholder runnable; initContent replaces it with a delayed version before any refresh is
     * scheduled.
     */
    Runnable previewRefresher = new Runnable()
    {
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    refreshPreview();
                }
            });
        }
    };

    /**
     * Template drawable, list thumbnail and resolved colors for one theme; the two background
     * colors become the editor's gradient start and end.
     */
    public class QuoteTheme {
        final int backgroundColor;
        final int backgroundLightColor;
        final int templateResId;
        final int textColor;
        final int thumbResId;

        public QuoteTheme(int templateResId, int thumbResId, int textColor, int backgroundLightColor, int backgroundColor) {
            this.templateResId = templateResId;
            this.thumbResId = thumbResId;
            this.textColor = textColor;
            this.backgroundLightColor = backgroundLightColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * Serves theme thumbnails to either list; the item id is just the position.
     */
    public class ThemeAdapter extends BaseAdapter {
        private Context context;
        private final QuoteTheme[] themes;

        public ThemeAdapter(Context context, QuoteTheme[] quoteThemeArr) {
            this.context = context;
            this.themes = quoteThemeArr;
        }

        public int getCount()
        {
            return this.themes.length;
        }

        public Object getItem(int position) {
            QuoteTheme[] allThemes = this.themes;
            return allThemes[position];
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses convertView when one is given and inflates the item layout only otherwise; only
         * its image is updated per position.
         */
        public View getView(int position, View convertView, ViewGroup container)
        {
            LayoutInflater imageInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = imageInflater.inflate(LayoutRes2.quote_of_the_day_image_item, null);
            ((ImageView)convertView.findViewById(ViewIds.image)).setImageResource(this.themes[position].thumbResId);
            return convertView;
        }
    }

    /**
     * Builds the four themes in the order yellow, red, green, blue, so a list position equals an
     * index into themes. A layout may hold the horizontal list, the vertical list or both; each
     * one present gets its own adapter and the same click handling.
     */
    private void setupThemeList()
    {
        themes = new QuoteTheme[]{
                new QuoteTheme(DrawableRes2.template_yellow, DrawableRes2.thumb_yellow,
                        getResources().getColor(ColorRes.quote_yellow_text_color),
                        getResources().getColor(ColorRes.quote_yellow_background_light_color),
                        getResources().getColor(ColorRes.quote_yellow_background_color)
                ),
                new QuoteTheme(DrawableRes2.template_red, DrawableRes2.thumb_red,
                        getResources().getColor(ColorRes.quote_red_text_color),
                        getResources().getColor(ColorRes.quote_red_background_light_color),
                        getResources().getColor(ColorRes.quote_red_background_color)
                ),
                new QuoteTheme(DrawableRes2.template_green, DrawableRes2.thumb_green,
                        getResources().getColor(ColorRes.quote_green_text_color),
                        getResources().getColor(ColorRes.quote_green_background_light_color),
                        getResources().getColor(ColorRes.quote_green_background_color)
                ),
                new QuoteTheme(DrawableRes2.template_blue, DrawableRes2.thumb_blue,
                        getResources().getColor(ColorRes.quote_blue_text_color),
                        getResources().getColor(ColorRes.quote_blue_background_light_color),
                        getResources().getColor(ColorRes.quote_blue_background_color)
                )
        };
        // Template background that applyTheme swaps per theme.
        imageView = findViewById(ViewIds.image);

        horizontalListView = findViewById(ViewIds.horizontal_view);
        if (horizontalListView != null)
        {
            horizontalListView.setAdapter(new ThemeAdapter(this, themes));
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                {
                    // Store the index before applying, so a later save, editor launch or re-init
                    // uses this theme.
                    selectedIndex = position;
                    applyTheme(themes[position]);
                }
            });
        }
        listView = findViewById(ViewIds.list_view);
        if (listView != null)
        {
            listView.setAdapter(new ThemeAdapter(this, themes));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                {
                    selectedIndex = position;
                    applyTheme(themes[position]);
                }
            });
        }
    }

    /**
     * Resets the editable text to the intent's message and a fresh info line, so any earlier edits
     * are dropped each time initContent runs.
     */
    private void initTextViews()
    {
        editMessage = message;
        editInfo = buildInfoLine();
        message1View = findViewById(ViewIds.message1);
        message2View = findViewById(ViewIds.message2);
    }

    /**
     * Makes previewView a centered square that fits the space left after the reserved margins. For
     * example, a 1080-pixel-wide window with 80 reserved gives 1000; a 1920-pixel-high window with
     * 400 reserved gives 1520; the preview is min(1000, 1520) = 1000 pixels.
     */
    private void setupPreview()
    {
        drawView = findViewById(ViewIds.drawview);
        previewView = findViewById(ViewIds.preview);
        previewView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                openEditor();
            }
        });
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)previewView.getLayoutParams();
        int reservedWidth = getResources().getDimensionPixelSize(Dimens.quote_preview_reserved_width);
        int windowWidth;
        // Use the multi-window width when DeviceUtils reports one; otherwise use the full screen
        // width. The height below follows the same rule.
        if (DeviceUtils.getMultiWindowWidth(this, false) != null) {
            windowWidth = DeviceUtils.getMultiWindowWidth(this, false).intValue();
        } else {
            windowWidth = DeviceUtils.getScreenWidth(this);
        }
        int availableWidth = windowWidth - reservedWidth;
        int reservedHeight;
        // A portrait-shaped split window reserves a different height.
        if (DeviceUtils.isWidthSmallerThanHeightInSMultiWindow(this)) {
            reservedHeight = getResources().getDimensionPixelSize(Dimens.quote_preview_reserved_height_on_s_multi_window);
        } else {
            reservedHeight = getResources().getDimensionPixelSize(Dimens.quote_preview_reserved_height);
        }
        int windowHeight;
        if (DeviceUtils.getMultiWindowHeight(this, false) != null) {
            windowHeight = DeviceUtils.getMultiWindowHeight(this, false).intValue();
        } else {
            windowHeight = DeviceUtils.getScreenHeight(this);
        }
        // Square preview that fits in the remaining space
        int previewSize = Math.min(availableWidth, windowHeight - reservedHeight);
        layoutParams.height = previewSize;
        layoutParams.width = previewSize;
        layoutParams.gravity = Gravity.CENTER;
        previewView.setLayoutParams(layoutParams);
    }


    /**
     * Sets the content view first, because every findViewById below depends on it; it can run
     * again on multi-window changes and rebuilds all view references. The saved index is read only
     * when a bundle is passed; otherwise selectedIndex stays at its current value. handler6 is
     * created before the layout listener is added, because onGlobalLayout calls scheduleRefresh.
     */
    private void initContent(Bundle saveInstanceState)
    {
        NookStyle.apply(this);
        applyLayout();
        NookStyle.setupToolbar(this);
        NookStyle.applyActionBarStyle(this, true);
        if (saveInstanceState != null)
        {
            int inputInt = this.selectedIndex;
            selectedIndex = saveInstanceState.getInt("image_object_position", inputInt);
        }
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        author = intent.getStringExtra("author");
        message = intent.getStringExtra("message");
        ean = intent.getStringExtra("ean");
        initTextViews();
        updateMessageText();
        setupThemeList();
        setupPreview();
        handler6 = new Handler();
        messageSpace = findViewById(ViewIds.message_space);
        messageLayout = findViewById(ViewIds.message_layout);
        // Starts the text-shrinking loop in onGlobalLayout for this layout.
        messageLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        previewLayout = findViewById(ViewIds.preview_layout);
        orientation = getResources().getConfiguration().orientation;
        // Each refresh waits 100 ms on the UI thread before capturing, which blocks that thread
        // for that time.
        previewRefresher = new Runnable()
        {
            public void run()
            {
                runOnUiThread(new Runnable()
                {

                    public void run()
                    {
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }
                        refreshPreview();
                    }
                });
            }
        };
    }

    /**
     * Resets both text sizes to their defaults before setting the text, so the shrink loop in
     * onGlobalLayout starts again from the default sizes for the new text.
     */
    private void updateMessageText()
    {
        message1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimens.quote_message_default_text_size));
        message2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimens.quote_info_default_text_size));
        message1View.setText(editMessage);
        message2View.setText(editInfo);
    }

    /**
     * Picks one of three layouts: normal, split-screen landscape, or split-screen portrait when
     * the split window is narrower than it is tall.
     */
    private void applyLayout()
    {
        if (!DeviceUtils.isInSSplitWindow(this)) {
            setContentView(LayoutRes2.quote_of_the_day_layout);
        } else if (!DeviceUtils.isWidthSmallerThanHeightInSMultiWindow(this)) {
            setContentView(LayoutRes2.quote_of_the_day_layout_for_s_split_screen_landscape);
        } else {
            setContentView(LayoutRes2.quote_of_the_day_layout_for_s_split_screen_portrait);
        }
    }

    /**
     * Renders drawView to a timestamped PNG in the cache subfolder quoteImages and shares it with
     * the product URL as text. The content URI comes from the FileProvider authority and is built
     * before the file exists. Earlier images in the folder are deleted first.
     */
    private void shareImage() {
        Bitmap bitmap = captureView(drawView);
        File imageDir = new File(getCacheDir(), "quoteImages");
        File imageFile = new File(imageDir, System.currentTimeMillis() + "QuoteOfTheDay.png");
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.lorvoro.fileprovider", imageFile);
        try {
            // Keep only the newest image in the cache folder
            if (!imageDir.exists()) {
                imageDir.mkdir();
            } else {
                File[] oldFiles = imageDir.listFiles();
                for (File fileDelete : oldFiles) {
                    fileDelete.delete();
                }
            }
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            // Any failure while writing is logged and nothing is shared. The bitmap is recycled in
            // every case.
            FileOutputStream outputStream = new FileOutputStream(imageFile.getAbsoluteFile());
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            if (!written) {
                throw new IOException("Could not write " + imageFile.getName());
            }
        } catch (Exception exception) {
            Log.d(TAG, "shareImage: failed to write image: " + exception);
            return;
        } finally {
            bitmap.recycle();
        }
        // Reached only after the PNG was written; the failure path returns above.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, ProductUtils.getProductUrl(this, ean));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the receiving app read the content URI.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(shareIntent, "Share Using...");
        PackageManager packageManager = getPackageManager();
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY; when no app handles the share, nothing is
        // launched and no message is shown.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, 65536);
        if (activities.size() > 0) {
            // Request code 0 makes onActivityResult finish this activity after the chooser
            // returns, whatever the result.
            startActivityForResult(chooserIntent, 0);
        }
    }

    /**
     * Passes the current text and the selected theme's text and gradient colors; request code 1
     * routes the edited text back through onActivityResult.
     */
    private void openEditor() {
        Intent intent = new Intent(this, QuoteOfTheDayEditActivity.class);
        intent.putExtra(EXTRA_EDIT_MESSAGE, editMessage);
        intent.putExtra(EXTRA_EDIT_INFO, editInfo);
        intent.putExtra("extra_text_color", themes[selectedIndex].textColor);
        intent.putExtra("extra_background_start_color", themes[selectedIndex].backgroundLightColor);
        intent.putExtra("extra_background_end_color", themes[selectedIndex].backgroundColor);
        startActivityForResult(intent, 1);
    }

    /**
     * For a title X and author Y this gives: - "X" by Y. A null field appears as the text "null".
     */
    private String buildInfoLine() {
        return "- \"" + title + "\" by " + author;
    }

    /**
     * Removes any pending refresh first, so repeated requests collapse into one run after the last
     * requested delay.
     */
    private void scheduleRefresh(long delayMillis)
    {
        handler6.removeCallbacks(previewRefresher);
        handler6.postDelayed(previewRefresher, delayMillis);
    }

    /**
     * The preview becomes a square: in portrait, its side is the preview width capped at 750
     * pixels, so a 900-pixel width gives 750; in any other orientation, it is the preview height.
     * The full-size capture is scaled to that square and then recycled. Any exception, such as a
     * zero-sized view before layout, is printed and leaves the preview cleared.
     */
    private void refreshPreview() {
        int size;
        if (previewView.getWidth() < 750) {
            size = previewView.getWidth();
        } else {
            size = 750;
        }
        int size2 = previewView.getHeight();
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            size = size2;
        }
        try {
            previewView.setImageDrawable(null);
            Bitmap captureView = captureView(drawView);
            previewView.setImageBitmap(Bitmap.createScaledBitmap(captureView, size, size, true));
            captureView.recycle();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Code 0 is the share chooser and always closes this screen. Code 1 is the editor and acts
     * only on RESULT_OK. After new text, the listener is added again so the text shrinks to fit
     * once more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            finish();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            editMessage = data.getStringExtra(EXTRA_EDIT_MESSAGE);
            editInfo = data.getStringExtra(EXTRA_EDIT_INFO);
            updateMessageText();
            messageLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * Applies the current theme once the window exists; initContent has already filled themes and
     * restored selectedIndex.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        applyTheme(themes[selectedIndex]);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Multi-window mode and size changes rebuild the whole screen with no bundle and then reapply
     * the current theme. selectedIndex survives this, but edited text goes back to the intent's
     * message. Zone changes are only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initContent(savedInstanceState);

        this.addStateChangeListener(new SMultiWindowActivity.StateChangeListener()
        {

            public void onModeChanged(boolean inMode)
            {
                Log.d(QuoteOfTheDayActivity.TAG, "StateChangeListener: onModeChanged: " + inMode);
                initContent(null);
                applyTheme(themes[selectedIndex]);
            }

            public void onSizeChanged(Rect rect)
            {
                Log.d(QuoteOfTheDayActivity.TAG, "StateChangeListener: onSizeChanged: " + rect);
                initContent(null);
                applyTheme(themes[selectedIndex]);
            }

            public void onZoneChanged(int inInt)
            {
                Log.d(QuoteOfTheDayActivity.TAG, "StateChangeListener: onZoneChanged: " + inInt);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.quote_of_the_day_share_menu, menu);
        return true;
    }

    /**
     * Drops the preview and template drawables before the activity goes away.
     */
    @Override
    public void onDestroy() {
        previewView.setImageDrawable(null);
        imageView.setImageDrawable(null);
        super.onDestroy();
    }

    /**
     * While the spacer below the message has zero height, both texts shrink by 3 pixels, which
     * causes another layout pass and another call. For example, 60 becomes 57, then 54, and so on.
     * Once the spacer has height, the listener removes itself. Each pass schedules a refresh, and
     * only the last one fires, 300 ms after the final pass.
     */
    public void onGlobalLayout() {
        // Shrink the text until the message leaves free space
        if (messageSpace.getHeight() == 0) {
            message2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, message2View.getTextSize() - 3.0f);
            message1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, message1View.getTextSize() - 3.0f);
        } else {
            messageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        scheduleRefresh(300);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();
        // Home behaves like Back.
        if (menuItemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (menuItemId == ViewIds.action_done) {
            // Share the rendered image.
            shareImage();
        } else if (menuItemId == ViewIds.action_edit) {
            openEditor();
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Runs after onCreate, so it replaces the intent-based text that initTextViews set with the
     * saved edits and resets the text sizes.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editMessage = savedInstanceState.getString(EXTRA_EDIT_MESSAGE);
        editInfo = savedInstanceState.getString(EXTRA_EDIT_INFO);
        updateMessageText();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(IMAGE_OBJECT_POSITION, selectedIndex);
        outState.putString(EXTRA_EDIT_MESSAGE, editMessage);
        outState.putString(EXTRA_EDIT_INFO, editInfo);
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap that the caller must recycle.
     * Bitmap.createBitmap throws if the width or height is zero, for example before layout.
     */
    public Bitmap captureView(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Swaps the template and text color; the preview is refreshed 50 ms later through
     * scheduleRefresh.
     */
    private void applyTheme(QuoteTheme quoteTheme) {
        imageView.setImageResource(quoteTheme.templateResId);
        message2View.setTextColor(quoteTheme.textColor);
        message1View.setTextColor(quoteTheme.textColor);
        scheduleRefresh((long) 50);
    }

    /**
     * These static helpers only forward to the matching instance methods.
     */
    static void selectTheme(QuoteOfTheDayActivity quoteOfTheDayActivity, QuoteTheme quoteTheme) {
        quoteOfTheDayActivity.applyTheme(quoteTheme);
    }

    static void reinitialize(QuoteOfTheDayActivity quoteOfTheDayActivity, Bundle bundle) {
        quoteOfTheDayActivity.initContent(bundle);
    }

    static void onPreviewClick(QuoteOfTheDayActivity quoteOfTheDayActivity) {
        quoteOfTheDayActivity.openEditor();
    }

    static void refreshPreviewFromActivity(QuoteOfTheDayActivity quoteOfTheDayActivity) {
        quoteOfTheDayActivity.refreshPreview();
    }
}
