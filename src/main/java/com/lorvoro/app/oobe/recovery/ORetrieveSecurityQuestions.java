/*
 * Shows a working dialog, connects to the cloud request service, and once the service calls back
 * runs one QuestionsRequest on the connected client. The request's handlers decide how the screen
 * ends: a parsed response is converted and given to OobeManager, and an error finishes with code
 * 0. The dialog and the client are shared between the activity and the inner request, and
 * onDestroy releases whichever of them is still held.
 */
package com.lorvoro.app.oobe.recovery;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.DialogHelper;
import app.cloud2.FailureResult;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.gpb.account.GpbAccount;
import com.bn.nook.cloud.iface.Log;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.app.oobe.OobeManager;
import com.lorvoro.app.oobe.OobeUtils;
import com.lorvoro.app.oobe.SecurityQuestion;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

/**
 * Step of the create-account route (request 970): fetches the security questions that a new
 * account picks from and hands them to OobeManager, which finishes this screen with RESULT_OK. A
 * failed fetch finishes it with RESULT_CANCELED.
 */
public class ORetrieveSecurityQuestions extends AppCompatActivity implements BnCloudRequestClient.ServiceListener {
    private static final String TAG = "ORetrieveSecurityQuestions";

    /**
     * Set only by the service's connect callback and cleared on disconnect; onDestroy releases it
     * only while it is non-null.
     */
    private BnCloudRequestClient requestService;
    /**
     * Whichever of finishWith, handleResponse or onDestroy runs first dismisses and nulls this, so
     * the null checks keep a second dismissal from happening.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = DialogHelper.createWorkingDialog(this);
        dialog.show();
        try {
            // The client arrives later through onServiceConnectedBnCloudRequestSvc; if connecting
            // throws, the screen ends at once with 0, which is Activity.RESULT_CANCELED.
            BnCloudRequestClient.connect(this, this);
        } catch (BnCloudServiceException e) {
            Log.e(TAG, "connect: " + e.getMessage());
            finishWith(0);
        }
    }

    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient client) {
        requestService = client;
        // The request can only be built once a connected client exists, so it starts here rather
        // than in onCreate.
        new QuestionsRequest(client).execute5();
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        // Only the reference is dropped, so that onDestroy does not release a client that has
        // already disconnected.
        requestService = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (requestService != null) {
            requestService.release();
            requestService = null;
        }
    }

    /**
     * The dialog is dismissed before OobeUtils ends the screen with the given code.
     */
    private void finishWith(int resultCode) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        OobeUtils.finishWithResultCode(this, resultCode);
    }

    private class QuestionsRequest extends CloudRequestExecutor<GpbAccount.SecurityQuestionResponseV1> {
        QuestionsRequest(BnCloudRequestClient client) {
            super(client);
        }

        @Override
        protected BnCloudRequest createRequest() {
            // The body is an empty SecurityQuestionRequestV1 from an unfilled builder, sent as a
            // GPB payload at HIGH priority.
            return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "GetSecurityQuestion", 1,
                    GpbAccount.SecurityQuestionRequestV1.newBuilder().build().toByteArray(),
                    60L, BnCloudRequest.RequestPriority.HIGH);
        }

        @Override
        protected GpbAccount.SecurityQuestionResponseV1 parseResponse(byte[] payload) throws InvalidProtocolBufferException {
            return GpbAccount.SecurityQuestionResponseV1.parseFrom(payload);
        }

        @Override
        protected void handleError(FailureResult result) {
            Log.e(TAG, "security questions: " + result);
            // Every failure result ends the screen with code 0, the same as a failed connect.
            finishWith(0);
        }

        @Override
        protected void handleResponse(GpbAccount.SecurityQuestionResponseV1 response) {
            // Each proto question is wrapped in a SecurityQuestion in the server's order; an empty
            // list gives an empty array, which is still passed on.
            List<GpbAccount.SecurityQuestionV1> list = response.getSecurityQuestionsList();
            SecurityQuestion[] questions = new SecurityQuestion[list.size()];
            for (int i = 0; i < questions.length; i++) {
                questions[i] = new SecurityQuestion(list.get(i));
            }
            // The screen is not finished here, so the dialog is closed directly and OobeManager
            // takes over from this point.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            OobeManager.getInstance().saveSelectedItems(ORetrieveSecurityQuestions.this, questions);
        }
    }
}
