/*
 * Base for account requests that run as a blocking Runnable but do their work on the main thread.
 * run posts message 1, which calls the subclass's sendRequest. The subclass's response object
 * later calls complete, which posts message 2. processResponse then checks the result, calls
 * onError or onSuccess, and reset sets finished so run returns. response is the state shared by
 * the callback, the handler and the subclasses.
 */
package d0;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.auth.RegistrationResult;

import app.cloud.account.AccountHash;
import app.cloud.account.AccountId;
import app.cloud.account.CustId;
import app.cloud.account.DeviceInfo;
import app.cloud.account.Email;
import app.cloud.account.FullName;
import app.cloud.account.Token;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.app.DeviceManager;

public abstract class BaseAccountRequest implements Runnable {
    // for sending messages across threads
    private Handler handler = new MessageHandler();

    // the pending response
    protected RequestResponse response;

    /**
     * Volatile because run polls it on the worker thread while reset sets it on the main thread.
     * Nothing sets it back to false, so a second run would post a new start but not wait for it.
     */
    private volatile boolean finished = false;
    private Context context;
    private RegistrationResult listener;

    public BaseAccountRequest(Context context, RegistrationResult listener) {
        this.context = context;
        this.listener = listener;
    }

    // joins the two parts with the "-:-" separator
    private final String joinKey(String firstName, String lastName) {
        StringBuilder name = new StringBuilder();
        name.append(firstName);
        name.append("-:-");
        name.append(lastName);

        return new String(name);
    }

    /**
     * Setting finished releases the thread waiting in run, and onReset lets subclasses drop their
     * own references to the response.
     */
    private void reset() {
        finished = true;
        response = null;

        onReset();
    }

    private final String getFirstName() {
        String firstname = null;

        if (null != response) {
            firstname = response.firstName;
        }

        return firstname;
    }

    private final String getLastName() {
        String lastname = null;

        if (null != response) {
            lastname = response.lastName;
        }

        return lastname;
    }

    private boolean isValid() {
        return response.isSuccess();
    }

    /**
     * A response is valid only if succeeded is true and both name fields are empty (see
     * isSuccess). Otherwise those two fields are joined into the key sent with error code 1. reset
     * runs on both paths, so run stops waiting once any response is processed.
     */
    private void processResponse() {
        if (!isValid()) {
            String key = joinKey(getFirstName(), getLastName());
            Log.e("Nook", "onReceivedResponse(): Error sending request");
            getListener().onError(1, key);
        }
        else {
            onSuccess();
        }

        reset();
    }

    private void startRequest() {
        sendRequest();
    }

    /**
     * Saves the account data through a UserRegistrationHandler. After the handler's own broadcast,
     * the overrides forward the outcome to this request's listener: onSuccess with an empty
     * Bundle, or onError with the handler's code and message.
     */
    protected void registerAccount(Token token, FullName name, AccountId accountId, CustId custId, Email email,
                                   String promotionCode, AccountHash accountHash, Token deviceToken, Token userToken) {

        UserRegistrationHandler registrationHandler = new UserRegistrationHandler(getContext()) {
            @Override
            protected void onFailure(int code, String message) {
                super.onFailure(code, message);

                // put the message back together
                BaseAccountRequest.this.getListener().onError(code, joinKey(message, null));
            }

            @Override
            protected void onSuccess() {
                super.onSuccess();

                BaseAccountRequest.this.getListener().onSuccess(new Bundle());
            }
        };

        registrationHandler.register(token, name, accountId, custId, email, promotionCode,
                                     accountHash, deviceToken, userToken);
    }

    protected abstract void onReset();

    protected Context getContext() {
        return context;
    }

    // read client (device) information from the system
    protected DeviceInfo createClientInfo() {
        return new DeviceInfo(DeviceManager.getSerialNumber(context),
                              DeviceManager.getModel(context),
                              DeviceManager.getSourceId(context),
                              DeviceUtils.getTwoDigitSoftwareVersionFromManifest(context),
                              DeviceUtils.getVersionNameFromManifest(context));
    }

    protected RegistrationResult getListener() {
        return listener;
    }

    protected abstract void onSuccess();

    protected abstract void sendRequest();

    // queues processing of the response on the main thread (message 2)
    protected void scheduleProcess() {
        handler.sendMessage(handler.obtainMessage(2));
    }

    // starts the request and waits until the response has been processed
    @Override
    public void run() {
        // Blocks the calling thread, checking every 200 ms, and keeps waiting after an interrupt.
        // Calling run on the main thread would never return, because the handler could not
        // dispatch its messages there.
        scheduleStart();

        while (!finished) {
            try {
                Thread.sleep(200, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // queues the start of the request on the main thread (message 1)
    protected void scheduleStart() {
        handler.sendMessage(handler.obtainMessage(1));
    }

    // dispatches the start and process messages on the main thread
    private class MessageHandler extends Handler {
        public MessageHandler() {
            // Bound to the main looper, so sendRequest and processResponse always run on the main
            // thread, whichever thread built the request.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    startRequest();
                    break;

                case 2:
                    processResponse();
                    break;

                default:
                    Log.e("Nook", "handleMessage(): Unknown message ID [" + msg.what + "]");
                    break;
            }
        }
    }

    protected abstract class RequestResponse {
        public boolean completed = false;

        public boolean succeeded;
        public String firstName;
        public String lastName;

        public Token authToken;
        public FullName userName;
        public AccountId accountId;
        public CustId customerId;
        public Email email;
        public String promotion;
        public AccountHash vodAccountHash;
        public Token vodDeviceToken;
        public Token vodUserToken;

        protected void complete(boolean succeeded, String firstName, String lastName, Token authToken,
                                FullName userName, AccountId accountId, CustId customerId,
                                Email email, String promotion, AccountHash vodAccountHash,
                                Token vodDeviceToken, Token vodUserToken) {
            this.completed = true;

            this.succeeded = succeeded;
            this.firstName = firstName;
            this.lastName = lastName;

            this.authToken = authToken;
            this.userName = userName;
            this.accountId = accountId;
            this.customerId = customerId;
            this.email = email;
            this.promotion = promotion;
            this.vodAccountHash = vodAccountHash;
            this.vodDeviceToken = vodDeviceToken;
            this.vodUserToken = vodUserToken;

            // Posting rather than calling processResponse directly moves processing to the main
            // thread, whatever thread the endpoint callback used.
            scheduleProcess();
        }

        /**
         * A success flag alone is not enough: with succeeded true but firstName "x", the result
         * counts as a failure.
         */
        public boolean isSuccess() {
            return (succeeded &&
                    ((firstName == null) || (firstName.length() == 0))
                    &&
                    ((lastName == null) || (lastName.length() == 0)));
        }
    }
}
