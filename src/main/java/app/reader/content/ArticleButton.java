/*
 * Drives a toggle button shown in a FrameLayout, with a separate label view used as its "cancel"
 * face. Taps on the container's parent flip the selected flag, send message 912 to the handler
 * and, outside article mode, swap the button for the label via showCancelState. A tap in that
 * cancel state runs postOverlayUpdate, which resumes reading, hides both views and reinstalls the
 * toggle listener. bindContainer has to run before any method that touches the container, and
 * bindLabel before showCancelState or postOverlayUpdate.
 */
package app.reader.content;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.resources3.AnimationIds;
import app.resources3.DrawableIds;
import app.resources3.StringResources2;

import reader.content.AnimationAdapter;

public class ArticleButton {
    /**
     * Gates the toggle listener: while false, taps change nothing and send no message.
     */
    private boolean enabled;
    private TextView label;
    /**
     * Logical toggle state, kept apart from the container view's own selected state, which article
     * mode drives on its own.
     */
    private boolean selected;
    private FrameLayout container;
    /**
     * In article mode the button stays visible: taps only alternate the container's selected
     * state, and neither the fade-out end nor hideIfInactive hides it.
     */
    private boolean articleMode;
    private Animation showAnimation, hideAnimation;
    private Handler handler;
    private int mode;

    /**
     * Installed on the container's parent, not on the container, by bindContainer, showButton and
     * hideButtonsAndBind.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ArticleButton.this.container == null) {
                return;
            } else if (!enabled) {
                return;
            }

            ArticleButton.this.selected = !ArticleButton.this.selected;

            if (ArticleButton.this.handler != null) {
                // The handler receives the new flag as arg1 (1 for selected, 0 for not) before
                // article mode can turn it back.
                ArticleButton.this.handler.obtainMessage(912, ArticleButton.this.selected ? 1 : 0, 0).sendToTarget();
            }

            // In article mode, a tap on an unselected container flips the flag and then flips it
            // back. For example, false becomes true, message 912 carries 1, and the flag returns
            // to false while the container becomes selected.
            if (ArticleButton.this.articleMode) {
                if (ArticleButton.this.container.isSelected()) {
                    ArticleButton.this.container.setSelected(false);
                } else {
                    ArticleButton.this.selected = !ArticleButton.this.selected;
                    ArticleButton.this.container.setSelected(true);
                }
            } else {
                // Outside article mode, only a tap that turns the flag on swaps the button for its
                // cancel label; a tap that turns it off just sends the message.
                if (ArticleButton.this.selected && !articleMode) {
                    ArticleButton.this.container.setVisibility(View.GONE);
                    ArticleButton.this.container.setSelected(false);
                    showCancelState();

                    ReaderActivity.getSharedReader().notifyLayoutChanged();
                }
            }

            return;
        }
    };

    /**
     * Listener for the cancel state, put on the parent by showCancelState; it always resumes
     * reading undocked.
     */
    private final View.OnClickListener hideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            postOverlayUpdate(false);
        }
    };

    public ArticleButton(Context context) {
        showAnimation = AnimationUtils.loadAnimation(context, AnimationIds.fade_in);
        hideAnimation = AnimationUtils.loadAnimation(context, AnimationIds.fade_out);
        hideAnimation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (ArticleButton.this.container != null) {
                    if (!ArticleButton.this.articleMode) {
                        ArticleButton.this.container.setVisibility(View.GONE);
                    }
                }

                ArticleButton.this.container.setSelected(false);
            }
        });
    }

    /**
     * Runs on the UI thread through postOverlayUpdate; the label must already be bound. The passed
     * view is the container's parent, which gets the toggle listener back.
     */
    private void hideButtonsAndBind(DrpReaderEngine engine, boolean docked, View container) {
        engine.resumeReading(docked);
        this.label.setVisibility(View.GONE);
        this.container.setVisibility(View.GONE);
        container.setOnClickListener(clickListener);
    }

    public void postOverlayUpdate(final boolean docked) {
        // With no shared reader engine nothing is posted, so the views and listeners stay as they
        // were.
        final DrpReaderEngine engine = ReaderActivity.getSharedReader();

        if (engine == null) {
            return;
        }

        final View container = (View) this.container.getParent();
        // Posting to the parent view runs the work on its UI thread after the messages already
        // queued there.
        container.post(() -> hideButtonsAndBind(engine, docked, container));
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void hideButton() {
        this.container.clearAnimation();
        this.container.setVisibility(View.GONE);
        this.container.setSelected(false);
    }

    /**
     * In every mode, a visible container is hidden only outside article mode. The animation is
     * always cleared and the container always unselected.
     */
    public void hideIfInactive() {
        this.container.clearAnimation();

        if (this.container.getVisibility() == View.VISIBLE) {
            if (this.mode == 1) {
                if (!this.articleMode) {
                    this.container.setVisibility(View.GONE);
                }
            } else {
                if (!this.articleMode) {
                    this.container.setVisibility(View.GONE);
                }
            }
        }

        this.container.setSelected(false);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * The container must be a FrameLayout with a parent view, because its parent receives the
     * clicks.
     */
    public void bindContainer(View container) {
        this.container = (FrameLayout) container;
        ((View) this.container.getParent()).setOnClickListener(this.clickListener);
    }

    public void setContainerSelected(boolean value) {
        this.container.setSelected(value);
    }

    public void bindLabel(View label) {
        this.label = (TextView) label;
    }

    public void setSelectedFlag(boolean value) {
        this.selected = value;
    }

    /**
     * Sets both flags and restyles the container: the first child's text uses the multi label in
     * article mode. Without a bound container only the flags change.
     */
    public void configureArticleButton(boolean isSelected, boolean pArticleMode) {
        this.selected = isSelected;
        this.articleMode = pArticleMode;

        if (this.container != null) {
            this.container.setBackgroundResource(DrawableIds.article_button);

            ((TextView) this.container.getChildAt(0)).setText(this.articleMode ? StringResources2.article_view_button_label_multi : StringResources2.article_view_button_label);

            this.container.setSelected(false);
        }
    }

    /** Shows the state the button's selection stands for, as a tap leaves it. */
    public void update() {
        if (this.selected) {
            showCancelState();
        } else {
            hideIfInactive();
        }
    }

    public void showButton() {
        this.container.setVisibility(View.VISIBLE);
        this.container.bringToFront();

        // On an EPD display with no reader overlay, the label is hidden, the first child shown and
        // the toggle listener put back on the parent. Elsewhere, the listener and label stay as
        // they were.
        if (EpdUtils.isEnabled() && !ReaderActivity.getSharedReader().isOverlayVisible()) {
            if (this.label != null) {
                this.label.setVisibility(View.GONE);
            }

            this.container.getChildAt(0).setVisibility(View.VISIBLE);

            ((View) this.container.getParent()).setOnClickListener(clickListener);
        }

        this.container.setEnabled(true);
        this.container.startAnimation(this.showAnimation);
        ReaderActivity.getSharedReader().notifyLayoutChanged();
    }

    /**
     * Does nothing off EPD displays. Otherwise it shows the label instead of the first child and
     * routes the next parent tap to hideClickListener.
     */
    public void showCancelState() {
        if (!EpdUtils.isEnabled()) {
            return;
        }

        this.container.setVisibility(View.VISIBLE);
        this.label.setVisibility(View.VISIBLE);
        this.container.getChildAt(0).setVisibility(View.GONE);
        ((View) this.container.getParent()).setOnClickListener(hideClickListener);
        this.container.bringToFront();
    }
}
