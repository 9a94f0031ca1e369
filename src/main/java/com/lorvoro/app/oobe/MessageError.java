/*
 * Carries an optional text message as a cloud failure whose kind is always unrecoverable.
 */
package com.lorvoro.app.oobe;

import app.cloud2.CloudFailure;

/**
 * Simple wrapper for string message or an exception.
 */
public class MessageError extends CloudFailure {

    private String message;
    private Exception cause;

    public MessageError() {
    }

    public MessageError(final String message) {
        this.message = message;
    }

    @Override
    public FailureKind getKind() {
        // Every instance reports UNRECOVERABLE whatever its message.
        return FailureKind.UNRECOVERABLE;
    }

    @Override
    public String getMessage() {
        // Null parts are skipped, so the no-argument instance yields an empty string; a cause adds
        // only the capitals of its class name, for example IOException gives IOE.
        final StringBuilder sb = new StringBuilder();
        if (message != null) {
            sb.append(message);
        }
        if (cause != null) {
            sb.append(OobeUtils.getUpperCaseNameLetters(cause));
        }
        return sb.toString();
    }
}
