/*
 * Sets up a tutorial screen around a given view, choosing a tablet or phone page controller from a
 * boolean resource and handing it most of the work. showTutorial is the entry point: it loads the
 * content and registers one-shot layout listeners that size the indicator and body, re-apply the
 * inner view's params and set its top margin. It also wires the dismiss button and styles the
 * center image. Each animator getter forwards to a fixed controller builder, and the display
 * metrics read in the constructor drive every size computed here.
 */
package tutorial;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.lorvoro.lib.library.tutorial.Indicator;

import app.resources4.BooleanRes;
import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

public class TutorialLayout {
    /**
     * Must be an Activity, because exitApplication casts it both to mark the tutorial seen and to
     * finish.
     */
    private Context context;

    private View rootView;
    private View innerView;
    /**
     * Holds either page type as a TutorialTabAnimator; every animator getter and the top margin
     * come from it.
     */
    private TutorialTabAnimator controller;

    /**
     * Filled once in the constructor from the default display and not refreshed afterwards.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    public TutorialLayout(Context context, View tutorialView) {
        this.rootView = tutorialView;
        this.context = context;

        // Cached for the listeners, which read it through getInnerView.
        innerView = tutorialView.findViewById(ViewIds.inner);

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Create the appropriate type of controller based on the presence of a tablet device
        controller = this.context.getResources().getBoolean(BooleanRes.is_tablet)
                ? new ListTutorialPage(context, tutorialView)
                : new ViewTypeTutorialPage(context, tutorialView);

    }

    private void styleCenterImage() {
        // Runs only when DeviceUtils.isHeightBelow980HdpiDevice is true; otherwise the image keeps
        // its layout values.
        if (!DeviceUtils.isHeightBelow980HdpiDevice()) {
            return;
        }

        ImageView centerImageView = (ImageView) rootView.findViewById(ViewIds.center_image);

        // Load the image at three fifths of the screen width and half of its height
        RequestOptions options = new RequestOptions()
                .override(displayMetrics.widthPixels * 3 / 5, displayMetrics.heightPixels / 2);

        // On a 1080 by 1920 display the override asks for 648 by 960 pixels before the circular
        // crop.
        RequestBuilder<Drawable> requestBuilder =
                Glide.with(centerImageView)
                        .load(DrawableRes2.current_read_empty_new)
                        .apply(options);

        requestBuilder.circleCrop().into(centerImageView);

        // The image's parent must be a LinearLayout for these params, which replace its
        // layout-file size and margins with wrap content and the vertical margin resource.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int vMargin = context.getResources().getDimensionPixelSize(DimensionIds.tutorial_main_v_margin);
        params.setMargins(0, vMargin, 0, vMargin);
        params.gravity = Gravity.CENTER;
        centerImageView.setLayoutParams(params);
    }

    private int getTopMargin() {
        // Read when the delayed top-margin update runs, not when the listener is registered.
        return controller.getTargetHeight();
    }

    protected Animator getFadeInAnimator() {
        return controller.buildFilterSortAnimator();
    }

    private void exitApplication(View view) {
        // Records the tutorial as seen before launching the app by its label and closing this
        // activity.
        IntentUtils.markTutorialSeen((Activity) context, true);
        IntentUtils.launchAppWithLabel(context, context.getString(StringResources.app_label_nook));

        ((Activity)context).finish();
    }


    protected Animator getFadeOutAnimator() {
        return controller.buildHideFilterAnimator();
    }

    protected Animator getSlideInAnimator() {
        return controller.buildShowLayoutAnimator();
    }

    protected Animator getSlideOutAnimator() {
        return controller.buildRecentAnimator();
    }

    /**
     * Set any content-based params values and click listeners
     *
     */
    public void showTutorial() {

        final ViewGroup inner = (ViewGroup) rootView.findViewById(ViewIds.inner);
        final ViewGroup bottomArea = (ViewGroup) rootView.findViewById(ViewIds.bottom_area);

        // Content for the all-titles item type is loaded before the listeners are registered.
        controller.replaceLibraryContent(TutorialItemGrid.ItemType.ALL_TITLES);

        // Sizes the indicator and body once inner has been laid out
        inner.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on its first call even if that layout has zero height, so the sizing
                // happens at most once and is skipped when the first layout is empty.
                inner.removeOnLayoutChangeListener(this);

                if (Math.abs(bottom - top) > 0) {
                    ViewGroup body = (ViewGroup) getRootView().findViewById(ViewIds.body);

                    Indicator indicatorView = (Indicator) getRootView().findViewById(ViewIds.indicator);
                    LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();

                    if (DeviceUtils.isHeightBelow980HdpiDevice()) {
                        // On a 1080 px wide display the indicator gets 540 px here, or 360 px in
                        // the other branch.
                        indicatorParams.width = (int) (getDisplayMetrics().widthPixels / 2.0f);
                    }
                    else {
                        indicatorParams.width = (int) (getDisplayMetrics().widthPixels / 3.0f);
                    }
                    indicatorView.setLayoutParams(indicatorParams);

                    LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams) body.getLayoutParams();

                    if (DeviceUtils.isHeightBelow980HdpiDevice()) {
                        // A 1920 px high display gives 1728 px here and the full 1920 otherwise,
                        // written into the body's existing params object.
                        bodyParams.height = 9 * getDisplayMetrics().heightPixels / 10;
                    }
                    else {
                        bodyParams.height = getDisplayMetrics().heightPixels;
                    }

                    // The controller receives the same bounds this callback got and lays out the
                    // page content.
                    getController().layoutContent(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }
            }
        });

        bottomArea.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Unlike the inner listener, this one stays attached through empty layouts and is
                // removed only once the bottom area has a height.
                if (Math.abs(bottom - top) > 0) {

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getInnerView().getLayoutParams();
                    // Setting the inner view's unchanged params back requests a new layout of it.
                    getInnerView().setLayoutParams(params);
                    bottomArea.removeOnLayoutChangeListener(this);
                }
            }
        });

        final View.OnLayoutChangeListener innerListener = new View.OnLayoutChangeListener() {
            void applyTopMargin() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getInnerView().getLayoutParams();

                params.topMargin = getTopMargin();
                getInnerView().setLayoutParams(params);
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Applies the top margin 100 ms after the first non-empty layout
                if (Math.abs(bottom - top) > 0) {
                    getRootView().removeOnLayoutChangeListener(this);
                    // The Handler is created inside the layout callback on the UI thread, so the
                    // margin update runs there about 100 ms later.
                    new Handler().postDelayed(()->applyTopMargin(), 100);
                }
            }
        };
        rootView.addOnLayoutChangeListener(innerListener);

        // The got-it button marks the tutorial seen and leaves through exitApplication.
        rootView.findViewById(ViewIds.got_it).setOnClickListener((view)->exitApplication(view));

        styleCenterImage();
    }

    protected Animator getIntroAnimator() {
        return controller.buildSlideInAnimator();
    }

    protected Animator getIntroReverseAnimator() {
        return controller.buildExploreDifferentAnimator();
    }

    protected Animator getOutroAnimator() {
        return controller.buildSlideOutAnimator();
    }

    /**
     * goNext is passed straight to the controller's flip animator to pick the direction.
     */
    public Animator getPageAnimator(boolean goNext) {
        return controller.createFlipAnimator(goNext);
    }

    protected Animator getNextAnimator() {
        return controller.buildAllTitlesTabAnimator();
    }

    protected Animator getPreviousAnimator() {
        return controller.buildShelvesTabAnimator();
    }

    /**
     * Private accessors through which the anonymous listeners reach the fields.
     */
    private View getRootView() {
        return rootView;
    }

    private View getInnerView() {
        return innerView;
    }

    private TutorialTabAnimator getController() {
        return controller;
    }

    private DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }
}
