/*
 * Holds a numeric account id, read back through getId.
 */
package app.cloud.account;

public class AccountId {
    private long id;

    public AccountId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
