/*
 * Material bottom bar with custom banner content. make picks one of two layouts by banner type,
 * records that type in a static field, wraps the view with a callback and sets the duration.
 * Chained setters then fill the title and body and wire the clicks. Both click paths dismiss the
 * bar and re-enable the audiobook player overlay for the host activity, so the parent's context
 * must be an Activity.
 */
package app.shelf2;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import app.library.model.AudiobooksManager;

import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.lorvoro.lib.epdcommon.EpdUtils;

import style.NookStyle;

import tb.AudiobookPlayerOverlay;

public class BannerSnackbar extends BaseTransientBottomBar<BannerSnackbar>
{
    /**
     * This field is static and shared by every instance, so the last call to make decides what
     * setBodyText sees, even for a bar built earlier.
     */
    private static BannerType currentBannerType;

    protected BannerSnackbar (@NonNull ViewGroup parent, @NonNull View content, @NonNull BannerContentView contentViewCallback)
    {
        super (parent, content, contentViewCallback);

    }

    public enum BannerType
    {
        UNARCHIVED_BANNER,
        PULL_TO_REFRESH_BANNER,
        LONG_PRESS_BANNER,
        SHELF_CUSTOM_SORT_BANNER
    }

    /**
     * Dismisses before re-enabling the overlay for the Activity obtained from getContext.
     */
    private void handleButtonClick ( View view )
    {
        BannerSnackbar.this.dismiss();
        AudiobookPlayerOverlay.Companion.setEnabledFor( (Activity) getContext(), true );
        AudiobooksManager.isPlaying();
    }

    /**
     * Runs the caller's listener first, so the overlay is re-enabled and the bar dismissed only
     * after the listener's work.
     */
    private void handleContentClick ( View.OnClickListener onClick, View view )
    {
        onClick.onClick ( view );
        AudiobookPlayerOverlay.Companion.setEnabledFor( (Activity) getContext(), true );
        AudiobooksManager.isPlaying();
        BannerSnackbar.this.dismiss();
    }

    public static BannerSnackbar make ( ViewGroup parent, int duration, BannerType bannerType )
    {
        View customView = null;

        LayoutInflater inflater = LayoutInflater.from ( parent.getContext() );

        // Only UNARCHIVED_BANNER reaches the archived layout. The other three types share the tips
        // layout, and any new enum constant would fall into the first branch.
        if ( !bannerType.equals ( BannerType.PULL_TO_REFRESH_BANNER ) && !bannerType.equals ( BannerType.LONG_PRESS_BANNER )&& !bannerType.equals ( BannerType.SHELF_CUSTOM_SORT_BANNER ))
        {
            customView = inflater.inflate ( LayoutRes2.archived_banner_layout, parent, false );
        }
        else
        {
            customView = inflater.inflate ( LayoutRes2.tips_tricks_banner_layout, parent, false );
        }

        currentBannerType = bannerType;
        final BannerContentView contentViewCallback = new BannerContentView ( customView );
        final BannerSnackbar snackbar = new BannerSnackbar ( parent, customView, contentViewCallback );
        final View snackbarView = snackbar.getView();
        // Zeroes the bar view's padding so the inflated layout fills it edge to edge.
        snackbarView.setPadding(0, 0, 0, 0);
        snackbar.setDuration ( duration );

        return snackbar;
    }

    /**
     * The snack_content view must be a LinearLayout in both inflated layouts, or the cast fails.
     */
    public BannerSnackbar setContentClickListener ( final View.OnClickListener onClick )
    {
        BannerSnackbar bannerSnack = this;
        ((LinearLayout) getView()
                .findViewById ( ViewIds.snack_content ))
                .setOnClickListener ( view -> bannerSnack.handleContentClick ( onClick, view ) );
        return this;
    }

    /**
     * Wires snackbar_btn to handleButtonClick; the button's text comes from the layout.
     */
    public BannerSnackbar setDismissButton (  )
    {
        final TextView action = (TextView) getView().findViewById ( ViewIds.snackbar_btn );

        action.setOnClickListener ( view ->
        {
            handleButtonClick ( view );
        } );

        return this;
    }


    public BannerSnackbar setBodyText ( CharSequence text )
    {
        // Sets body and button typefaces. The sync icon is added only when EPD is enabled and the
        // banner type is PULL_TO_REFRESH_BANNER. currentBannerType must already be set by make, or
        // the check throws.
        TextView textView = ( (TextView) getView().findViewById ( ViewIds.snackbar_body ));
        textView.setTypeface ( NookStyle.getTypeface ( "lato", Typeface.NORMAL ) );

        ((TextView) getView().findViewById ( ViewIds.snackbar_btn )).setTypeface ( NookStyle.getTypeface ( "lato", Typeface.BOLD ) );

        if ( EpdUtils.isEnabled() )
        {
            if ( currentBannerType.equals ( BannerType.PULL_TO_REFRESH_BANNER ) )
            {
                Drawable stateImage = getContext().getResources().getDrawable ( DrawableRes2.ic_ab_sync );
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds ( null, null, stateImage, null );
            }

        }

        textView.setText ( text );
        return this;
    }

    public BannerSnackbar setTitleText ( CharSequence text )
    {
        TextView textView = ( (TextView) getView().findViewById ( ViewIds.snackbar_title ));
        textView.setTypeface ( NookStyle.getTypeface ( "lato", Typeface.BOLD ) );
        textView.setText ( text );
        return this;
    }

    /**
     * Keeps the content view but does nothing on animate in or out, so the content gets no
     * animation of its own.
     */
    private static class BannerContentView implements ContentViewCallback
    {
        private View view;
        public BannerContentView(View view)
        {
            this.view = view;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
        }

        @Override
        public void animateContentOut(int delay, int duration) {
        }
    }

} // end of class BannerSnackbar
