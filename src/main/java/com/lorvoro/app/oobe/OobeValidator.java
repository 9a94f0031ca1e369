/*
 * Checks the fields of the sign-up and sign-in forms. Each validate method returns a localized
 * error text for the first problem found, or null when the input passes. An email is judged by
 * Android's EMAIL_ADDRESS pattern after trimming. A password must match the server's pattern from
 * OobeManager, contain a digit, and contain at least one character that lowercasing changes.
 */
package com.lorvoro.app.oobe;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Spinner;

import java.util.regex.Matcher;

import app.resources4.StringResources;

public abstract class OobeValidator {

    public static String validateCreateEmailAndPassword(
            final Activity activity,
            final String email,
            final String password) {

        // The password is looked at only when the email is invalid, so a valid email returns null
        // whatever the password is. A bad email with a bad password gives the combined text plus
        // the format rules; a bad email with a good password gives the username text alone.
        if (isInvalidEmail(email)) {
            final String s = activity.getString(StringResources.field_error_create_username);
            if (TextUtils.isEmpty(password) || !isValidPassword(password)) {
                return activity.getString(StringResources.field_error_create_username_password)
                        + " " + activity.getString(StringResources.field_error_create_password_format);
            }
            return s;
        }
        return null;
    }

    public static String validateFirstName(final Activity activity, final String firstName) {
        if (TextUtils.isEmpty(firstName)) {
            return activity.getString(StringResources.field_error_create_first_name);
        }
        return null;
    }

    public static String validateLastName(final Activity activity, final String lastName) {
        if (TextUtils.isEmpty(lastName)) {
            return activity.getString(StringResources.field_error_create_last_name);
        }
        return null;
    }

    public static String validateLoginEmail(final Activity activity, final String email) {
        if (isInvalidEmail(email)) {
            return activity.getString(StringResources.field_error_login_email);
        }
        return null;
    }

    public static String validateLoginPassword(final Activity activity, final String password) {
        if (TextUtils.isEmpty(password)) {
            return activity.getString(StringResources.field_error_login_password);
        }
        return null;
    }

    public static String validateConfirmPassword(
            final Activity activity, final String password, final String confirmPassword) {
        // The empty check runs first, so isValidPassword never gets null, since matches on null
        // would throw.
        if (TextUtils.isEmpty(password) || !isValidPassword(password)) {
            return activity.getString(StringResources.field_error_create_password_format);
        }
        // A null or different confirmPassword makes equals false and returns the confirm error.
        if (!password.equals(confirmPassword)) {
            return activity.getString(StringResources.field_error_create_password_confirm);
        }
        return null;
    }

    public static String validateSecurityAnswer(final Activity activity, final String answer) {
        if (TextUtils.isEmpty(answer)) {
            return activity.getString(StringResources.field_error_create_security_answer);
        }
        return null;
    }

    public static String validateSecurityQuestion(final Activity activity, final int selectedItem) {
        // INVALID_POSITION means the spinner has nothing selected.
        if (selectedItem == Spinner.INVALID_POSITION) {
            return activity.getString(StringResources.field_error_create_security_question);
        }
        return null;
    }

    public static boolean isInvalidEmail(final String stringToCheck) {

        // Null and empty strings both count as invalid.
        if (TextUtils.isEmpty(stringToCheck)) {
            return true;
        }

        // Trimming first means leading or trailing spaces alone do not fail the check.
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(
                stringToCheck.trim());
        return !matcher.matches();
    }

    public static boolean isValidPassword(String password) {
        // must match the server's password pattern, contain a digit and an upper-case letter
        if (password.matches(OobeManager.getInstance().getRestrictions().value)) {
            // matches needs the whole string to match, so the wildcards on both sides find a digit
            // anywhere.
            final boolean hasDigit = password.matches(".*\\d.*");
            // A password equal to its lowercase form has no letter that lowercasing changes; for
            // example abc1 fails here while aBc1 passes if the server pattern also accepts it. The
            // password must not be null.
            final boolean isNonCapital = password.equals(password.toLowerCase());
            return hasDigit && !isNonCapital;
        } else {
            return false;
        }
    }
}
