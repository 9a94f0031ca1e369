package com.bn.nook.util;

import android.app.Activity;
import android.util.Log;

import com.bn.nook.model.product.ProductModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors that a reader screen met while it opened or showed a book, kept in order for the
 * error dialog and the feedback that the user sends. Each report also goes to the crash log.
 */
public class ReaderErrorRecord {

    private static final String TAG = "ReaderErrorRecord";

    private final Activity activity;
    private ProductModel product;
    private final List<ErrorInfo> errors = new ArrayList<>();

    public ReaderErrorRecord(Activity activity) {
        this(activity, null);
    }

    public ReaderErrorRecord(Activity activity, ProductModel product) {
        this.activity = activity;
        this.product = product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public void clear() {
        errors.clear();
    }

    public void addError(ErrorInfo errorInfo) {
        if (errorInfo != null) {
            errors.add(errorInfo);
        }
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public ErrorInfo getFirstError() {
        return errors.isEmpty() ? null : errors.get(0);
    }

    /** Records an error of an error domain ("com.bn.DRPReader.ErrorDomain #") with its number. */
    public void recordError(String domain, int number, String details) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setErrorCode(domain + number);
        errorInfo.setErrorNumber(number);
        errorInfo.setErrorDetails(details);
        addError(errorInfo);
        reportErrorOccurred();
    }

    /** Reports the recorded errors with the user's details (feedback on an error dialog). */
    public void reportError(String details) {
        report("reader error feedback: " + details);
    }

    /** Reports that the recorded errors were shown. */
    public void reportErrorOccurred() {
        report("reader error");
    }

    private void report(String what) {
        StringBuilder message = new StringBuilder(what);
        if (product != null) {
            message.append(" ean=").append(product.getEan());
        }
        if (activity != null) {
            message.append(" in ").append(activity.getClass().getSimpleName());
        }
        for (ErrorInfo errorInfo : errors) {
            message.append(errorInfo);
        }
        Log.w(TAG, message.toString());
        CrashTracker.leaveBreadcrumb(message.toString());
    }
}
