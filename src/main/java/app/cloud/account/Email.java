/*
 * Holds an email string and returns it unchanged from toString.
 */
package app.cloud.account;

public class Email {
    private String value;

    public Email(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
