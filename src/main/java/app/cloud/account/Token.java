/*
 * Holds a token string, possibly null, returned unchanged from toString.
 */
package app.cloud.account;

public class Token {
    private String value;

    public Token(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
