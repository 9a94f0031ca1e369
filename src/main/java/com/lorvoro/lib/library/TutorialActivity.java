/*
 * Shows a full-screen library tutorial whose pages are driven by a TutorialController. Horizontal
 * flings on the content view move to the previous or next page. The dismiss button marks the
 * tutorial as seen, sets the app label and closes. The controller is created once, on the first
 * onResume, and seeded with the view-opportunity and active-tab extras; onDestroy reports the
 * analytics it gathered.
 */
package com.lorvoro.lib.library;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import style.NookStyle;
import tutorial.TutorialController;

import com.bn.nook.util.ActivityUtils;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.usage.AnalyticsManager;

public class TutorialActivity extends AppCompatActivity {
    private View contentView;
    private TutorialController tutorialController;

    /**
     * Marks the tutorial as seen and sets the app label before closing, so both are stored even
     * though the activity ends right after.
     */
    private void onDismissClicked(View view) {
        IntentUtils.setTutorialSeen(this, true);
        IntentUtils.setAppLabel(this, getString(StringResources.app_label_nook));
        finish();
    }

    /**
     * Passes every event to the detector and returns true so the view keeps receiving the whole
     * gesture, including the move and up events a fling needs.
     */
    private static boolean handleTouch(GestureDetector detector, View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Style and window flags are applied before super.onCreate and before the layout is set.
        NookStyle.apply(this);
        IntentUtils.applyWindowFlags(this, 7);
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.tutorial_library);
        ActivityUtils.configureStatusBar(this);

        // Set up tutorial view
        contentView = findViewById(ViewIds.contentview);
        ((TextView) findViewById(ViewIds.all_item_text)).setText(getIntent().getStringExtra("tutorial_extra_filter_text"));

        findViewById(ViewIds.dismiss).setOnClickListener(view -> onDismissClicked(view));

        // Set up touch handling
        final GestureDetector detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                super.onFling(e1, e2, velocityX, velocityY);

                // Before the first onResume there is no controller, so flings are not consumed.
                if (tutorialController == null) {
                    return false;
                }

                // Direction comes only from start and end X: a left-to-right fling goes back,
                // while anything else, including no horizontal movement, goes forward.
                if (e1.getX() < e2.getX()) {
                    tutorialController.previous();
                }
                else {
                    tutorialController.next();
                }

                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps are consumed so they are not handled as anything else.
                return true;
            }
        });

        contentView.setOnTouchListener((view, event) -> handleTouch(detector, view, event));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the analytics of the controller created in onResume, including the
        // view-opportunity and active-tab values set there.
        AnalyticsManager.reportTutorialViewed(this.tutorialController.getAnalytics().genData());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hide title bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Initialize tutorial controller
        if (tutorialController != null) {
            // Already initialized
            return;
        }

        // The guard above keeps a single controller across pause and resume, so page position and
        // analytics carry over.
        this.tutorialController = new TutorialController(this, contentView);
        this.tutorialController.reset();
        // The view opportunity defaults to 0 when the extra is missing.
        this.tutorialController.getAnalytics().setViewOpportunity(
                getIntent().getIntExtra("tutorial_extra_view_opportunity", 0));
        this.tutorialController.getAnalytics().setActiveTab(
                getIntent().getStringExtra("tutorial_extra_active_component"));
    }
}
