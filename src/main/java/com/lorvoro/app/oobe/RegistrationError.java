/*
 * Tags another cloud failure with a short alphabetic code. getMessage joins the code, a dash and
 * the delegate's message, and getKind returns the delegate's kind. Without a delegate, a
 * MessageError with no text is used, so the message ends right after the dash and the kind is
 * UNRECOVERABLE. For example, USER_REGISTRATION__LOGIN_REMOTE_PROBLEM with MessageError("timeout")
 * gives "D-timeout".
 */
package com.lorvoro.app.oobe;

import app.cloud2.CloudFailure;

public class RegistrationError extends CloudFailure {

    /**
     * Codes run A to Z, then AA to AS, plus PA to PC, with no code used twice, so each code points
     * back to exactly one constant.
     */
    public enum RegistrationErrorCode {

	  DEVICE_REGISTRATION__LOCAL_STATUS_NOT_OK ("A"),
	  DEVICE_REGISTRATION__REMOTE_PROBLEM ("B"),
	  USER_REGISTRATION__LOCAL_STATUS_NOT_OK ("C"),
	  USER_REGISTRATION__LOGIN_REMOTE_PROBLEM ("D"),
	  USER_REGISTRATION__ACCOUNT_CREATE_REMOTE_PROBLEM ("E"),
	  UNUSED43 ("F"),
	  UNUSED00 ("G"),
	  UNUSED01 ("H"),
	  UNUSED02 ("I"),
	  UNUSED03 ("J"),
	  UNUSED04 ("K"),
	  UNUSED05 ("L"),
	  UNUSED44 ("M"),
	  UNUSED06 ("N"),
	  UNUSED07 ("O"),
	  UNUSED08 ("P"),
	  UNUSED09 ("Q"),
	  UNUSED10 ("R"),
	  UNUSED11 ("S"),
	  UNUSED12 ("T"),
	  UNUSED13 ("U"),
	  UNUSED14 ("V"),
	  UNUSED15 ("W"),
	  UNUSED16 ("X"),
	  UNUSED17 ("Y"),
	  UNUSED18 ("Z"),
	  UNUSED19 ("AA"),
	  UNUSED20 ("AB"),
	  UNUSED21 ("AC"),
	  UNUSED22 ("AD"),
	  UNUSED23 ("AE"),
	  UNUSED24 ("AF"),
	  DEVICE_ACCOUNT_DELETION_FAILURE ("AG"),
	  UNUSED25 ("AH"),
	  UNUSED26 ("AI"),
	  UNUSED27 ("AJ"),
	  UNUSED28 ("AK"),
	  PROFILES_ACTIVITY_DOES_NOT_EXIST ("AL"),
	  RETRIEVE_SECURITY_QUESTIONS__NO_LOCAL_SERVICE ("AM"),
	  RETRIEVE_SECURITY_QUESTIONS__CRE ("AN"),
	  RETRIEVE_SECURITY_QUESTIONS__NULL_LIST ("AO"),
	  RETRIEVE_SECURITY_QUESTIONS__EMPTY_LIST ("AP"),
	  USER_REGISTRATION_SECONDARY__DATABASE_NOT_READY ("AQ"),
	  USER_REGISTRATION_SECONDARY__PRIMARY_USER_NOT_REGISTERED ("AR"),
	  PROFILE_CREATION_A ("PA"),
	  PROFILE_CREATION_B ("PB"),
	  PROFILE_CREATION_C ("PC"),
	  RETRIEVE_PASSWORD_RESTRICTIONS__NO_LOCAL_SERVICE("AS");

	  private String userAlphaCode;
	  RegistrationErrorCode(final String userAlphaCode) { this.userAlphaCode = userAlphaCode; }
	  /**
	   * Static and package-private, so only classes in this package can read a constant's code.
	   */
	  static String getUserAlphaCode(final RegistrationErrorCode code) {return code.userAlphaCode;} 
    }

    /**
     * Must not be null: getMessage reads its code through getUserAlphaCode.
     */
    private RegistrationErrorCode errorCode;
    /**
     * Must not be null: getKind and getMessage both call through it.
     */
    private CloudFailure delegate;

    public RegistrationError(final RegistrationErrorCode errorCode,
                             final CloudFailure delegate) {
        this.errorCode = errorCode;
        this.delegate = delegate;
    }

    public RegistrationError(final RegistrationErrorCode errorCode) {
        // The empty MessageError makes this error unrecoverable, and its message is just the code
        // and a dash, for example "AM-".
        this(errorCode, new MessageError());
    }

    @Override
    public FailureKind getKind() {
        return delegate.getKind();
    }

    @Override
    public String getMessage() {
        return RegistrationErrorCode.getUserAlphaCode(errorCode) + "-"
                + delegate.getMessage();
    }

}
