/*
 * Runs the share flow for the current page as a state machine over ShareState. reset starts it;
 * each step shows a dialog, the crop overlay or the chosen app and returns, and the matching
 * callback (content dialog, action mode done item, provider dialog, share activity result) calls
 * advanceState to resume. Once a provider is picked, onIntent renders the page, crops it or loads
 * the thumbnail, shareWithBitmap writes it to one JPEG in the cache, and sendShare attaches text
 * and starts the activity. Cancels go through cancelState, and abort ends the flow from any
 * unfinished step.
 */
package com.telsator.sharing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.telsator.digimagsolution.R;
import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.issue.Issue;
import com.telsator.reader.issue.IssuePresenter;
import com.telsator.repositories.RepositoryScope;
import com.telsator.toolbar.ToolbarBase;
import com.telsator.util.AppPaths;

import app.support.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ShareController implements DialogInterface.OnCancelListener, ActionMode.Callback, IntentListener {

    private final ShareListener listener;
    private final RepositoryScope repositories;
    private CropImageView cropImageView;
    private CropRegion clipper;
    private final Context context;
    private final View pageView;
    /**
     * Fixed path under the app cache; every image share overwrites this one file and sends it as a
     * file URI.
     */
    private final String imagePath;
    private final Fragment fragment;
    private final ToolbarBase layoutHost;

    private String thumbnailUrl;

    private ShareProviderChooser providerChooser;

    private boolean clippingAllowed;
    /**
     * Read once at construction and compared against none, full and thumb; ContentSelectListener
     * reads it too.
     */
    String shareMode;
    private ActionMode actionMode;
    private View clippingView;
    private ShareState state = ShareState.NONE;
    /**
     * Constructor.
     *
     * @param presenter provides access to the reader
     * @param repositories provides the context, the settings and the caches
     */
    public ShareController(IssuePresenter presenter, RepositoryScope repositories, final ToolbarBase transparent,
            ShareListener listener, Fragment fragment) {
        this.article = presenter.getCurrentArticle();
        this.repositories = repositories;
        this.context = repositories.getActivity();
        this.layoutHost = transparent;
        this.settings = repositories.getSettingsHub();
        this.listener = listener;
        this.thumbnailUrl = presenter.getCurrentArticle().getPageUrl(presenter.getCurrentPageIndex());
        this.pageView = presenter.getView();
        this.fragment = fragment;
        this.imagePath = AppPaths.getCacheDirPath(context) + "/sharing/share.jpg";

        this.shareMode = DMSettingsLoader.getString(SettingKeys.SHARE_MODE);
        this.clippingAllowed = DMSettingsLoader.getBoolean(SettingKeys.SHARE_CLIPPING_ENABLED);
        
        String mimeType = null;
        if (shareMode.equals("none") && !clippingAllowed) {
            mimeType = "text/plain";
        } else {
            mimeType = "image/*";
        }
        providerChooser = new ShareProviderChooser(context, mimeType);
    }

    private final Issue article;
    /**
     * Package-private because ContentSelectListener and ShareResultCallback set it; onIntent reads
     * it to decide what to render.
     */
    ShareContent contentType;
    private final DMSettingsLoader settings;

    public final ShareState getState() {
        return this.state;
    }

    /**
     * Steps that need the user show UI and return, and that UI's callback calls this again. Only
     * the NONE step loops on within the same call, when no dialog is needed: e.g. mode full with
     * clipping off picks PAGE_FULL, continues, and SELECT_CONTENT shows the provider chooser.
     */
    final void advanceState() {
        while (true) {
            /* Move to the next state */
            switch (this.state) {
                case NONE:
                    state = ShareState.SELECT_CONTENT;
                    ContentSelectListener itemListener;
                    AlertDialog dialog;
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.sharing_select_content_title));
                    final ShareContent shareContent;
                    // Mode none offers no page image, so content is clipping if allowed, else
                    // text, with no dialog.
                    if (shareMode.equals("none")) {
                        if (clippingAllowed) {
                            shareContent = ShareContent.PAGE_CLIPPING;
                        } else {
                            shareContent = ShareContent.TEXT_ONLY;
                        }
                    } else {
                        // ContentSelectListener sets contentType and calls back in with the state
                        // already at SELECT_CONTENT; cancelling ends the share.
                        if (DMSettingsLoader.getBoolean(SettingKeys.SHARE_CLIPPING_ENABLED)) {
                            itemListener = new ContentSelectListener(this);
                            builder.setItems(new String[] {
                                            context.getString(R.string.sharing_content_current_page),
                                            context.getString(R.string.sharing_content_page_clipping)},
                                    itemListener);
                            builder.setOnCancelListener(this);
                            dialog = builder.create();
                            dialog.show();
                            return;
                        } else {
                            if (shareMode.equals("full")) {
                                shareContent = ShareContent.PAGE_FULL;
                            } else {
                                shareContent = ShareContent.THUMBNAIL;
                            }
                        }
                    }
                    contentType = shareContent;
                    continue;
                case SELECT_CONTENT:

                    // Shows a crop overlay over the page inside the toolbar host and starts an
                    // action mode whose done item calls advanceState again.
                    if (contentType == ShareContent.PAGE_CLIPPING) {
                        this.state = ShareState.SELECT_CLIPPING;

                        LayoutInflater clippingInflater;
                        clippingInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        clippingView = clippingInflater.inflate(R.layout.crop_image, null);
                        layoutHost.addView(clippingView, false);
                        cropImageView = (CropImageView) clippingView.findViewById(R.id.image);
                        cropImageView.attachTo(pageView);
                        clipper = cropImageView.getCropper();
                        actionMode = clippingView.startActionMode(this);
                        return;
                    } else {
                        this.state = ShareState.SELECT_PROVIDER;
                        showProviderChooser();
                        return;
                    }
                case SELECT_CLIPPING:
                    this.state = ShareState.SELECT_PROVIDER;
                    showProviderChooser();
                    return;
                case SELECT_PROVIDER:
                    // State changes before the overlay goes, so finishing the action mode in
                    // dismissClipping does not see SELECT_CLIPPING and cancel the share.
                    this.state = ShareState.RUN_ACTIVITY;
                    if (clippingView != null) {
                        dismissClipping();
                    }
                    break;
                case RUN_ACTIVITY:
                    /* The share activity has returned - we are done */
                    this.state = ShareState.FINISHED;
                    listener.onShareStarted();
                    return;
                default:
                    break;
            }
            return;
        }
    }

    /* canceled states */
    private void cancelState() {
        // Most states end the share with onShareDone. From the provider chooser a clipping share
        // steps back to SELECT_CLIPPING, where the overlay and action mode are still shown, so the
        // user can adjust the crop and press done again.
        switch (this.state) {
            case NONE:
            case RUN_ACTIVITY:
            case SELECT_CONTENT:
                this.state = ShareState.FINISHED;
                listener.onShareDone();
                break;
            case SELECT_CLIPPING:
                /* Cancelling the clipping ends the share */
                dismissClipping();
                this.state = ShareState.FINISHED;
                listener.onShareDone();
                return;
            case SELECT_PROVIDER:
                /* If we cancel from provider while part of page, return to clipping */
                if (contentType == ShareContent.PAGE_CLIPPING) {
                    this.state = ShareState.SELECT_CLIPPING;
                    break;
                }
                this.state = ShareState.FINISHED;
                listener.onShareDone();
                return;
            case FINISHED:
                /* Done */
                return;
        }
    }

    public final void reset() {
        state = ShareState.NONE;
        advanceState();
    }

    /**
     * Clearing the fields marks clipping as gone, which advanceState checks before dismissing.
     */
    private void dismissClipping() {
        if (actionMode != null) {
            actionMode.finish();
        }
        layoutHost.removeView(clippingView);
        clippingView = null;
        cropImageView = null;
        clipper = null;
    }

    /**
     * In RUN_ACTIVITY a code of 1 completes the flow; any other code leaves the state unchanged.
     */
    public final void onShareResult(int resultCode) {
        if (resultCode == 1) {
            advanceState();
        }
    }

    /** Does the actual sharing */
    private void sendShare(Intent shareIntent) {
        String text = context.getString(R.string.sharing_text_format, article.getMetadata("shared article"),
                article.getKicker());
        
        String subject = context.getString(R.string.sharing_subject_format, article.getKicker());
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // contentType may have been switched to TEXT_ONLY by a failed render, load or save, in
        // which case no file is attached.
        if (contentType != ShareContent.TEXT_ONLY) {
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
        } else {
            shareIntent.setType("text/plain");
        }
        // advanceState runs first so the state is RUN_ACTIVITY, with the overlay removed, before
        // the activity starts with request code 1.
        advanceState();
        fragment.startActivityForResult(shareIntent, 1);
    }

    /** Preparing the share content */
    @Override
    public final void onIntent(final Intent shareIntent) {
        // Text goes out at once; images are produced first and then pass through shareWithBitmap,
        // which calls sendShare.
        if (this.contentType == ShareContent.TEXT_ONLY) {
            sendShare(shareIntent);
            return;
        }
        
        Bitmap bitmap = null;
        if (this.contentType == ShareContent.PAGE_FULL || this.contentType == ShareContent.PAGE_CLIPPING) {
            // Renders pageView at its measured size, so the view must already be laid out; a 1080
            // by 1600 view gives a 1080 by 1600 ARGB bitmap.
            bitmap = Bitmap.createBitmap(pageView.getMeasuredWidth(), pageView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            pageView.draw(canvas);
        }

        /*
         * If the request was for the full page, we can just share already - we have the full
         * page bitmap.
         */
        if (this.contentType == ShareContent.PAGE_FULL) {
            shareWithBitmap(shareIntent, bitmap);
        } else if (this.contentType == ShareContent.PAGE_CLIPPING) {
            if (bitmap != null) {
                /* Crop the page bitmap to the selected area */
                Rect cropRect = new Rect((int) clipper.cropArea.left, (int) clipper.cropArea.top,
                        (int)clipper.cropArea.right, (int) clipper.cropArea.bottom);

                final Bitmap bcropped;
                bcropped = Bitmap.createBitmap(
                        bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
                shareWithBitmap(shareIntent, bcropped);
            } else {
                /* We failed to render clipping - just go with text instead */
                contentType = ShareContent.TEXT_ONLY;
                shareWithBitmap(shareIntent, null);
            }
        } else if (this.contentType == ShareContent.THUMBNAIL) {
        	if (!"".equals(thumbnailUrl)) {
        		repositories.getReaderCache().loadScaledBitmap(thumbnailUrl, 1.0f, 1.0f, new ShareResultCallback(this,
                        shareIntent));
        		
        	} else {
        		/* No thumbnail - just go with text instead */
                contentType = ShareContent.TEXT_ONLY;
                shareWithBitmap(shareIntent, null);
        	}
        }
    }

    /** Save the share bitmap, if there is one */
    final void shareWithBitmap(Intent shareIntent, Bitmap bitmap) {
        // The bitmap is recycled whether or not saving succeeds, so callers must not use it
        // afterwards.
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                File f = new File(imagePath);
                f.getParentFile().mkdirs();
                fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                /* Could not save the image - just go with text instead */
                contentType = ShareContent.TEXT_ONLY;
            } finally {
                FileUtils.closeQuietly(fos);
                bitmap.recycle();
            }
        }
        sendShare(shareIntent);
    }

    /*
     * This is the share provider choice - we have a list of activities that
     * filters on the action "send" - user choice of where to share
     */

    private void showProviderChooser() {
        int titleId;
        if (contentType == ShareContent.PAGE_CLIPPING) {
            titleId = R.string.sharing_providers_part_page_title;
        } else {
            titleId = R.string.sharing_providers_page_title;
        }
        providerChooser.showChooser(titleId, this, this);
    }

    /** True iff PackageManager matches something handling our intent */
    public final boolean hasProviders() {
        return providerChooser.hasProviders();
    }

    /** Aborts the share from any unfinished state */
    public final void abort() {

        // SELECT_CLIPPING sets FINISHED before dismissing so the action mode's destroy callback
        // does not cancel again, then falls through to report onShareDone.
        switch (state) {
        /* Clear the clipper */
        case SELECT_CLIPPING:
            this.state = ShareState.FINISHED;
            dismissClipping();
            /* fallthrough code for all canceleable states */
        case NONE:
        case SELECT_CONTENT:
        case RUN_ACTIVITY:
        case SELECT_PROVIDER:
            this.state = ShareState.FINISHED;
            listener.onShareDone();
            break;

        case FINISHED:
        default:
            break;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The only item is the done action; in SELECT_CLIPPING this moves on to the provider
        // chooser.
        advanceState();
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelState();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      menu.add(Menu.NONE, 0, 0, R.string.sharing_clipping_action_done);
      return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first so dismissClipping does not finish a mode that is already gone; closing it
        // mid-clipping cancels the share.
        actionMode = null;
        if (state == ShareState.SELECT_CLIPPING) {
            /* If we destroyed action mode while clipping, stop everything */
            cancelState();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
