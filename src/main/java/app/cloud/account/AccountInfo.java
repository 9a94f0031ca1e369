/*
 * Groups the account fields a request carries: email, customer id, first and last name, plus an
 * account id.
 */
package app.cloud.account;

public class AccountInfo {
    private Email email;
    private String firstName;
    private String lastName;
    private CustId custId;
    private AccountId accountId;

    /**
     * The getters expose email, custId and the two names, which are the four fields GpbMessageUtil
     * reads; accountId has no getter here.
     */
    public AccountInfo(Email email, CustId custId, String firstName, String lastName, AccountId accountId) {
        this.email = email;
        this.custId = custId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.accountId = accountId;
    }

    public CustId getCustId() {
        return custId;
    }

    public Email getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
