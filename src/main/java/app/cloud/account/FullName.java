package app.cloud.account;

/**
 * An account holder's first and last name, as the cloud's account messages give them. Either part
 * may be null; the registration code counts a null part as missing.
 */
public class FullName {
    private final String firstName;
    private final String lastName;

    public FullName(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public String toString() {
        return firstName + " " + lastName;
    }
}
