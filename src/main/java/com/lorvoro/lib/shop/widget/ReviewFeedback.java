/*
 * Shows a yes/no helpfulness prompt and a report link for one review, and sends votes and reports
 * through tasks built on FlagReviewTask and ReportReviewTask. bind sets the review id and request
 * client, then redraws both parts from two static id sets that every instance in the process
 * shares. A click first checks the network; yes or no starts a vote task, and report opens a
 * single-choice dialog whose send button starts a report task. On success a task adds the id to
 * its set and redraws; on failure it shows a toast and re-enables its controls. bind should run
 * before any click, because each task reads reviewId and reviewService when it is built.
 */
package com.lorvoro.lib.shop.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.util.GPBAppConstants.ReviewCommentValue;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.productdetails.FlagReviewTask;
import com.lorvoro.lib.shop.productdetails.ReportReviewTask;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;
import debug.DebugConfig;

import app.resources4.ArrayRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import java.util.HashSet;

/**
 * Vote on the helpfulness of a review or flag it as inappropriate.
 */
public class ReviewFeedback extends LinearLayout implements View.OnClickListener {

    /**
     * Review ids whose vote succeeded, kept for the life of the process and shared by every
     * ReviewFeedback; reviewId is autoboxed to Integer, so add and contains match on the same
     * boxed value.
     */
    public static HashSet submittedFeedbackIds = new HashSet();

    /**
     * Review ids whose report succeeded, shared and boxed the same way as submittedFeedbackIds.
     */
    public static HashSet reportedReviewIds = new HashSet();

    private Context context;

    private LayoutInflater inflater;

    private TextView messageView;

    private View yesButton;

    private View dividerView;

    private View noButton;

    private TextView reportButton;

    /**
     * Built on the first report tap and shown again on later taps instead of being rebuilt.
     */
    private NookAlertDialog reportDialog;

    private BnCloudRequestClient reviewService;

    private int reviewId;

    /**
     * Reason picked in the report dialog; null while no row maps to a reason, which keeps send
     * disabled.
     */
    private ReviewCommentValue selectedComment = null;

    public ReviewFeedback(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        inflater = LayoutInflater.from(context);
        // attachToRoot true puts the inflated children under this LinearLayout, so the
        // findViewById calls below search them.
        inflater.inflate(LayoutRes2.review_feedback, this, true);

        messageView = (TextView)findViewById(ViewIds.review_feedback_message);
        yesButton = (View)findViewById(ViewIds.yes);
        yesButton.setOnClickListener(this);
        dividerView = findViewById(ViewIds.divider1);
        noButton = (View) findViewById(ViewIds.no);
        noButton.setOnClickListener(this);
        reportButton = (TextView)findViewById(ViewIds.report_review);
        reportButton.setOnClickListener(this);
    }

    /**
     * Points this view at a review and refreshes it from the shared sets, so a recycled view shows
     * that review's vote and report state. Votes and reports are sent through reviewService.
     */
    public void bind(int reviewId, BnCloudRequestClient reviewService) {
        this.reviewId = reviewId;
        this.reviewService = reviewService;
        updateVoteViews();
        updateReportButton();
    }

    @Override
    public void onClick(View v) {

        // Without a connection the tap only opens Wi-Fi settings; no task starts and no dialog
        // opens.
        if (!NookSystemUtils.isNetworkConnectedSafe())
        {
            CommonLaunchUtils.startWifiSettings(getContext(), false);
            return;
        }
        int id = v.getId();

        if (id == ViewIds.yes) {
            (new ReviewFeedbackVoteTask(true)).execute5();
        }
        else if (id == ViewIds.no) {
            (new ReviewFeedbackVoteTask(false)).execute5();
        }
        else if (id == ViewIds.report_review) {
            if (reportDialog == null) {
                showReportDialog();
            }
            else {
                reportDialog.show();
            }
        }
    }

    private void showReportDialog() {
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(context);
        // checkedItem -1 opens the list with no row selected. The listener maps a row index to a
        // reason, e.g. row 2 gives OFF_TOPIC and row 5 gives VIOLATE_TERMS; any other index gives
        // null.
        builder.setSingleChoiceItems(ArrayRes2.review_flag, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                  case 0:
                      selectedComment = ReviewCommentValue.PLOT_SPOILER;
                      break;
                  case 1:
                      selectedComment = ReviewCommentValue.INAPPROPRIATE;
                      break;
                  case 2:
                      selectedComment = ReviewCommentValue.OFF_TOPIC;
                      break;
                  case 3:
                      selectedComment = ReviewCommentValue.SPAM;
                      break;
                  case 4:
                      selectedComment = ReviewCommentValue.UNDERAGE;
                      break;
                  case 5:
                      selectedComment = ReviewCommentValue.VIOLATE_TERMS;
                      break;
                  default:
                      selectedComment = null;
                      break;
                }

                // reportDialog is already assigned here, since create() stores it before show()
                // and rows can only be tapped once shown.
                reportDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(selectedComment != null);
            }
        })
            .setPositiveButton(StringResources.send, this::onReportConfirmed)
            .setNegativeButton(android.R.string.cancel, ReviewFeedback::onReportCancelled)
            .setTitle5(StringResources.review_flag_question);
        reportDialog = builder.create();
        reportDialog.setCanceledOnTouchOutside(false);
        reportDialog.show();
        // Set the send button disabled while there's still no item selected
        reportDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        // Starts the new dialog with no reason chosen, matching the disabled send button.
        selectedComment = null;
    }

    private void onReportConfirmed(DialogInterface dialog, int item) {
        // Dismisses, then starts the report with the reason current at confirm time; send is
        // enabled only while that reason is not null.
        dialog.dismiss();
        (new ReviewFeedbackReportTask(selectedComment)).execute5();
    }

    private static void onReportCancelled(DialogInterface dialog, int item) {
        dialog.dismiss();
    }

    private void updateReportButton() {
        // Reported reviews get a disabled button with the reported text; others get the enabled
        // report button, so a rebound view drops the previous review's state.
        if (reportedReviewIds.contains(reviewId)) {
            reportButton.setEnabled(false);
            reportButton.setText(StringResources.review_reported);
        }
        else {
            reportButton.setEnabled(true);
            reportButton.setText(StringResources.report_review);
        }
    }

    private void updateVoteViews() {
        // After a successful vote the question becomes a thank-you and the buttons and dividers
        // are hidden; otherwise the question returns and both buttons are shown and enabled.
        if (submittedFeedbackIds.contains(reviewId)) {
            messageView.setText(StringResources.review_feedback_thank_you);
            dividerView.setVisibility(View.GONE);
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
            View dividerView2 = findViewById(ViewIds.divider2);
            dividerView2.setVisibility(View.GONE);
        }
        else {
            messageView.setText(StringResources.review_feedback_question);
            messageView.setFocusable(true);
            dividerView.setVisibility(View.VISIBLE);
            yesButton.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
            yesButton.setEnabled(true);
            noButton.setEnabled(true);
        }
    }

    /**
     * Non-static, so it reads the outer reviewService and reviewId at construction and updates
     * this view's buttons in its callbacks; flag true is a yes vote, false a no vote.
     */
    public class ReviewFeedbackVoteTask extends FlagReviewTask {

        public ReviewFeedbackVoteTask(boolean flag) {
            super(reviewService, reviewId, flag);
            if (DebugConfig.enabled) Log.d("ReviewFeedback", "reviewId="+reviewId+", flag="+(flag?1:0));
        }

        @Override
        protected void prepareRequest() {
            // Disables both votes; onFailure re-enables them and onSuccess hides them through
            // updateVoteViews.
            yesButton.setEnabled(false);
            noButton.setEnabled(false);
        }

        @Override
        protected void onSuccess() {
            // The id goes in first so updateVoteViews finds it and switches to the thank-you
            // state.
            submittedFeedbackIds.add(reviewId);
            updateVoteViews();
        }

        @Override
        protected void onFailure() {
            SafeToast.makeText(getContext(), StringResources.unable_to_send_review_feedback_error, Toast.LENGTH_LONG).show();
            yesButton.setEnabled(true);
            noButton.setEnabled(true);
        }
    }

    /**
     * Sends the chosen reason for the bound review; the dialog enables send only once a reason is
     * set.
     */
    public class ReviewFeedbackReportTask extends ReportReviewTask {

        public ReviewFeedbackReportTask(ReviewCommentValue comment) {
            super(reviewService, reviewId, comment);
            if (DebugConfig.enabled) Log.d("ReviewFeedback", "reviewId="+reviewId+", reviewComment="+comment.toString());
        }

        @Override
        protected void prepareRequest() {
            // Disabled while this report runs; onFailure re-enables it and onSuccess keeps it
            // disabled through updateReportButton.
            reportButton.setEnabled(false);
        }

        @Override
        protected void onSuccess() {
            // The id goes in first so updateReportButton finds it and shows the reported text.
            reportedReviewIds.add(reviewId);
            updateReportButton();
        }

        @Override
        protected void onFailure() {
            SafeToast.makeText(getContext(), StringResources.unable_to_flag_review_feedback_error, Toast.LENGTH_LONG).show();
            reportButton.setEnabled(true);
        }
    }
}
