package auth;

/**
 * Result of a session or profile check: whether the check itself could be made, and whether the
 * device (or user) is registered.
 */
public class AuthStatus {
    private final boolean success;
    private final boolean registered;

    public AuthStatus(boolean success, boolean registered) {
        this.success = success;
        this.registered = registered;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isRegistered() {
        return registered;
    }
}
