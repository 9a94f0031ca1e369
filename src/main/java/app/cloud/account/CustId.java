/*
 * Holds a customer id string and returns it unchanged from toString.
 */
package app.cloud.account;

public class CustId {
    private String value;

    public CustId(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
