package app.auth;

import android.os.Bundle;

import java.util.concurrent.ExecutionException;

/**
 * Takes the outcome of one account request: the result bundle when it succeeded, the error code
 * and key when it failed. getBundle hands the bundle on, or throws the failure.
 */
public class RegistrationResult {
    private Bundle bundle;
    private boolean failed;
    private int errorCode;
    private String errorKey;

    public synchronized void onSuccess(Bundle bundle) {
        this.bundle = bundle;
    }

    public synchronized void onError(int code, String key) {
        failed = true;
        errorCode = code;
        errorKey = key;
    }

    public synchronized Bundle getBundle() throws ExecutionException {
        if (failed) {
            throw new ExecutionException(errorKey + " (" + errorCode + ")", null);
        }
        return bundle;
    }
}
