/*
 * Extends RequestReply with an optional Bundle, passing the request id, code and description
 * straight to the superclass constructor.
 */
package auth;

import android.os.Bundle;

import app.auth.RequestReply;

/**
 * Response object delivered to the callbacks of the AuthenticationManager.
 */
public class AuthResponse extends RequestReply {
    AuthResponse(final long reqId, final String code, final String  desc) {
        super(reqId, code, desc);
    }

    /**
     * Starts null and changes only through setBundle, so getBundle may return null.
     */
    Bundle bundle = null;
    
    public Bundle getBundle() {
        return this.bundle;
    }
    
    public void setBundle(final Bundle bundle) {
        this.bundle  = bundle;
    }
}
