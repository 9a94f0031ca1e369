/*
 * Binds one audiobook part row and runs its download and delete flows. bindPart sets the icon,
 * spinner, colours and click handlers from the section's download state. It also stores a Boolean
 * tag on the icon, which onDownloadClick later reads to choose between deleting and downloading. A
 * download passes through a confirmation dialog, then checkNetworkAndDownload and an optional
 * cellular warning, and ends in startDownload, which marks the section DOWNLOADING and sends an
 * intent carrying the book and part number. A delete asks for confirmation and then hands the
 * part's items to the OnPartsChangedListener. The expand arrow follows the group's expanded state
 * and is animated only when a resource flag allows it.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.bnaudiobooksdk.AudiobookViewIds;
import com.lorvoro.bnaudiobooksdk.BoolResources;
import com.lorvoro.bnaudiobooksdk.ColorRes;
import com.lorvoro.bnaudiobooksdk.DrawableResources;
import com.lorvoro.bnaudiobooksdk.ResourceIds;
import com.lorvoro.view.NookAlertDialog;

import app.library.model.Audiobook;
import app.library.model.DownloadState;
import app.resources5.StringResources;
import style.NookStyle;

import expandable.ExpandableViewHolder;

public class PartViewHolder extends ExpandableViewHolder {

    private ConstraintLayout partView;
    private ImageView downloadStateIcon;
    private TextView partTitle;
    private TextView partDuration;
    private ImageView expandButton;
    private ProgressBar downloadProgress;
    private View topDivider;
    /**
     * Read once in the constructor; decides whether the first part row shows a top divider.
     */
    private final boolean showTopDivider;
    /**
     * Read once in the constructor; decides whether the expand arrow spins on expand and collapse.
     */
    private final boolean showExpandAnimation;
    private Context context;
    private OnPartsChangedListener listener;

    PartViewHolder(Context context, @NonNull View itemView, OnPartsChangedListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        partView = itemView.findViewById(AudiobookViewIds.part_view);
        downloadStateIcon = itemView.findViewById(AudiobookViewIds.iv_download_state);
        partTitle = itemView.findViewById(AudiobookViewIds.tv_part);
        partDuration = itemView.findViewById(AudiobookViewIds.tv_part_duration);
        expandButton = itemView.findViewById(AudiobookViewIds.btn_expand);
        downloadProgress = itemView.findViewById(AudiobookViewIds.download_progress_bar);
        topDivider = itemView.findViewById(AudiobookViewIds.top_divider);

        showTopDivider = this.context.getResources().getBoolean(BoolResources.download_in_parts_show_top_divider);
        showExpandAnimation = this.context.getResources().getBoolean(BoolResources.download_in_parts_show_expand_button_animation);

        // When enabled, the spinner's indeterminate drawable is wrapped so DrawableCompat can tint
        // it, then unwrapped and set back on the bar.
        boolean shouldSetTint = this.context.getResources().getBoolean(BoolResources.download_in_parts_set_progress_tint_color);
        if (shouldSetTint) {
            Drawable wrappedDrawable = DrawableCompat.wrap(downloadProgress.getIndeterminateDrawable());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this.context,
                    ColorRes.downloaded_in_part_progress_color));
            downloadProgress.setIndeterminateDrawable(DrawableCompat.unwrap(wrappedDrawable));
        }
    }

    @Override
    public void animateExpand( boolean expand) {
        super.animateExpand(expand);
        // Without the flag only the superclass expand handling runs and the arrow does not spin.
        if (!showExpandAnimation) {
            return;
        }

        Animation rotate;
        if (expand) {
            // Expanding spins from 180 to 0 degrees and collapsing from -180 to 0, both around the
            // arrow's centre over 200 ms; fillAfter holds the last frame.
            rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        } else {
            rotate = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        }
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        expandButton.startAnimation(rotate);
    }

    // rotate without animation
    @SuppressLint("NewApi")
    @Override
    public void setExpandRotation(boolean expand) {
        super.setExpandRotation(expand);
        // Sets the resting angle directly, 180 degrees when expanded and 0 when collapsed.
        expandButton.setRotation(expand ? 180f : 0);
    }

    public void bindPart(@NonNull final BookmarkSection section, final int position) {
        // The divider appears only above the first part, and only if the resource flag is on.
        this.topDivider.setVisibility(showTopDivider && position == 0 ? View.VISIBLE : View.GONE);

        // Downloaded parts show the overflow icon with tag TRUE, so a tap opens the delete dialog.
        if (section.getStatus() == DownloadState.DOWNLOADED) {
            downloadProgress.setVisibility(View.GONE);
            downloadStateIcon.setVisibility(View.VISIBLE);
            downloadStateIcon.setImageResource(DrawableResources.ic_part_overflow);
            downloadStateIcon.setTag(Boolean.TRUE);
        } else if (section.getStatus() == DownloadState.NOT_DOWNLOADED) {
            downloadProgress.setVisibility(View.GONE);
            downloadStateIcon.setVisibility(View.VISIBLE);
            downloadStateIcon.setImageResource(DrawableResources.ic_contents_download);
            downloadStateIcon.setTag(Boolean.FALSE);
        } else {
            // Any other state shows the spinner in place of the icon and marks a part download as
            // in progress for the book's file path, which onDownloadClick checks before offering
            // another download.
            downloadStateIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            AudioBookUtils.setDownloadPartInProgress(context, section.getBook().getFilePath(), true);
        }
        // Handlers are set again on each bind so a recycled row captures its current section and
        // position.
        downloadStateIcon.setOnClickListener((View v) -> onDownloadClick(section, position, v));
        expandButton.setOnClickListener(this);

        // The title uses the section's position number, while the duration field shows the
        // section's title string.
        partTitle.setText(context.getString(ResourceIds.dl_parts_part, section.getPosition()));
        partDuration.setText(String.valueOf(section.getTitle()));

        // Rows that are neither downloaded nor downloading get the not-downloaded colours;
        // downloading rows already use the downloaded look.
        if (section.getStatus() != DownloadState.DOWNLOADED && section.getStatus() != DownloadState.DOWNLOADING) {
            partView.setBackgroundColor(context.getResources().getColor(ColorRes.not_downloaded_chapter_background_color));
            partDuration.setTextColor(context.getResources().getColor(ColorRes.not_downloaded_chapter_text_color));
            partTitle.setTextColor(context.getResources().getColor(ColorRes.not_downloaded_chapter_text_color));
        } else {
            partView.setBackgroundColor(context.getResources().getColor(ColorRes.default_chapter_background_color));
            partDuration.setTextColor(context.getResources().getColor(ColorRes.default_chapter_text_color));
            partTitle.setTextColor(context.getResources().getColor(ColorRes.downloaded_in_part_text_color));
        }
    }

    private void onDownloadClick(BookmarkSection section, int position, View v) {
        // Reads the tag written by bindPart: TRUE for downloaded, FALSE for not downloaded.
        Boolean downloaded = (Boolean)v.getTag();
        if (downloaded) {
            confirmDelete(section);
        } else {
            // With no network the flow ends in a toast, and no dialog is opened.
            boolean networkAvailable = NookSystemUtils.checkConnectivityOrShowDialog(context);
            if (networkAvailable) {
                // While a part download is marked in progress for this book's file path, a toast
                // is shown instead of a second download dialog.
                if (!AudioBookUtils.isPartDownloadInProgress(context, section.getBook().getFilePath())) {
                    showChapterNotDownloadedDialog(section, position);
                } else {
                    Toast.makeText(context,
                            context.getString(ResourceIds.part_download_in_progress),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context,
                        context.getString(ResourceIds.part_download_no_network),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onDeleteConfirmed(BookmarkSection section, DialogInterface confirmDialog, int position) {
        // The dialog is closed first, so it goes away even if the update below throws.
        confirmDialog.cancel();
        try {
            // Section position 3 gives 2, and position 0 is clamped to 0 rather than -1.
            final int chapter = section.getPosition() - 1;
            int pos = chapter < 0 ?
                    0 : chapter;

            listener.onPartUpdated(pos, section.getItems());

            // The icon and tag switch to the not-downloaded state at once, so the next tap offers
            // a download without waiting for a rebind.
            downloadStateIcon.setImageResource(DrawableResources.ic_contents_download);
            downloadStateIcon.setTag(Boolean.FALSE);
        } catch (Exception e) {
            // Failures are only printed; the dialog is already closed and the icon may keep its
            // old state.
            e.printStackTrace();
        }
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onDownloadConfirmed(BookmarkSection section, int position,
                                            DialogInterface dialog, int which) {
        // The network check may open Wi-Fi settings or the cellular warning instead of downloading
        // straight away.
        checkNetworkAndDownload(section, position);
        dialog.dismiss();
    }

    private static void onDismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onCellularDownloadConfirmed(BookmarkSection section, int position,
                                                    DialogInterface confirmDialog, int position1) {
        // The user has accepted cellular here, so the download starts without checking the network
        // again.
        startDownload(section, position);
        confirmDialog.dismiss();
    }

    private static void onCellularDismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void startDownload(BookmarkSection section, int position) {
        // INVISIBLE keeps the icon's layout space while the spinner shows.
        downloadStateIcon.setVisibility(View.INVISIBLE);
        downloadProgress.setVisibility(View.VISIBLE);
        // With the section marked DOWNLOADING, a later bindPart shows the spinner and the
        // downloaded colours for this part.
        section.setStatus(DownloadState.DOWNLOADING);
        launchDownloadIntent(section.getBook(), position);
    }

    private void launchDownloadIntent(Audiobook product, int position) {
        // The request leaves this class as an intent carrying the audiobook and the part number,
        // which is the position bindPart received.
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.download.audiobook");
        Log.d(
                "PartViewHolder",
                "launchDownloadPartIntent: Launch download for content ID = " + product.getFilePath() + ", part = " + position
        );
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bn.audiobook.product", product);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.part.num", position);
        IntentUtils.launchIntent(context, intent);
    }

    private void confirmDelete(final BookmarkSection section) {

        // No dialog is built without a context or for an Activity that is finishing or destroyed,
        // because a dialog cannot attach to a dead window.
        if (context == null) {
            return;
        }
        if (context instanceof Activity && (((Activity)context).isFinishing() || ((Activity)context).isDestroyed()) ) {
            return;
        }


        // Format the Title/Message
        String title = String.format(context.getString(ResourceIds.delete_part_title), section.getPosition());
        // The title and the message both take the section's position number.
        String message = String.format(context.getString(ResourceIds.delete_part_message), section.getPosition());

        // Create the Dialog
        NookAlertDialog.Builder deleteAlert = new NookAlertDialog.Builder(context);
        deleteAlert.setTitle4(title);
        deleteAlert.setMessage2(message);

        // Negative Button - Keep in Cloud
        deleteAlert.setNegativeButton(context.getResources().getString(ResourceIds.delete_locker_item_action_keep_in_cloud), (dialog, which) -> onDeleteConfirmed(section, dialog, which));

        // Positive Button - Cancel
        deleteAlert.setPositiveButton(context.getResources().getString(ResourceIds.button_cancel), (dialog, which) -> onCancelClick(dialog, which));

        // Style it
        NookAlertDialog alertDialog = deleteAlert.create();
        // The message view exists only once the dialog is shown, so the "Part N" substring is
        // styled afterwards through NookStyle.setStyledText with the Lato font.
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        String rawString = message;
        String partial = "Part " + section.getPosition();
        String[] subStrings = new String[]{partial};
        NookStyle.setStyledText(textView, rawString, subStrings, "Lato", 1);
    }

    private void showChapterNotDownloadedDialog(BookmarkSection section, int position) {
        // The number fills both the title and the message; the size shown is parseRuntimeToOffset
        // of the section title, formatted as a file size.
        int num = section.getPosition();
        new NookAlertDialog.Builder(context)
                .setTitle4(context.getString(ResourceIds.chapter_not_downloaded_title,
                        num))
                .setMessage2(context.getString(ResourceIds.chapter_not_downloaded_msg,
                        num, Formatter.formatFileSize(context,
                                AudioBookUtils.parseRuntimeToOffset(section.getTitle()))))
                .setNegativeButton(ResourceIds.chapter_not_downloaded_pos_button,
                        (dialog, which) -> onDownloadConfirmed(section, position, dialog, which))
                .setPositiveButton(ResourceIds.cancel_button,
                        (dialog, which) -> onDismissClick(dialog, which))
                .show3();
    }

    private void showCellularWarning(BookmarkSection section, int position) {

        // Without a context no warning is shown and nothing downloads.
        if (context == null) {
            return;
        }

        String message = context.getString(
                StringResources.cellular_only_dialog_message,
                Formatter.formatFileSize(context,
                        AudioBookUtils.parseRuntimeToOffset(section.getTitle())));

        // The download button calls onCellularDownloadConfirmed, and the dismiss button only
        // closes the dialog.
        final NookAlertDialog dialog = new NookAlertDialog.Builder(context)
                .setTitle5(StringResources.cellular_only_dialog_title)
                .setMessage2(message)
                .setNegativeButton(ResourceIds.btn_download,
                        (dialog1, which) -> onCellularDownloadConfirmed(section, position, dialog1, which))
                .setPositiveButton(ResourceIds.dismiss_button,
                        (dialog12, which) -> onCellularDismissClick(dialog12, which))
                .create();
        dialog.show();
    }

    /**
     * Checks the wifi connection and whether cellular downloads are allowed,
     *   and begins the download if all checks pass.
     * If there is no wifi connection, and cellular downloads are restricted,
     *   then the wifi settings screen will be launched to allow a wifi connection
     *   to be established.
     * If there is no wifi connection, and cellular downloads are allowed,
     *   then a warning is displayed with an option to begin downloading over cellular.
     */
    public void checkNetworkAndDownload(BookmarkSection section, int position) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing Wi-Fi NetworkInfo counts as disconnected, and a device without cellular
        // support goes straight to startDownload even when Wi-Fi is off.
        if ((info == null || !info.isConnected()) && DeviceUtils.isCellularSupportedDevice(context)) {
            if (NookSystemUtils.isCellularDownloadRestricted(context)) {
                CommonLaunchUtils.startWifiSettings(context, false);
            } else {
                showCellularWarning(section, position);
            }
        }else{
            startDownload(section, position);
        }
    }
}
