/*
 * Holds an account hash string and returns it unchanged from toString.
 */
package app.cloud.account;

public class AccountHash {
    private String hash;

    public AccountHash(String hash) {
        this.hash = hash;
    }

    @Override
    public String toString() {
        return hash;
    }
}
