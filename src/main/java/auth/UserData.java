/*
 * Carries user profile values plus a success flag. The full constructor sets every field, while
 * the one-argument constructor sets only the flag, leaving every string null and accountId at -1.
 */
package auth;

/**

   @usage structure, if retrieved successfully, it contains user information

**/

public class UserData {

	private boolean success;

	private String username;
	private String firstName;
	private String lastName;
	private String customerId;

	/**
	 * The value -1 marks an absent account id, and hasAccountId compares against it, so a stored
	 * id of -1 would read as absent.
	 */
	private long accountId = -1;

	private String email;
	private String promotion;

	private String vodAccountHash;
	private String vodUserToken;
	private String vodDeviceToken;

	public UserData(boolean success,
			String username,
			String firstName,
			String lastName,
			String customerId,
			long accountId,
			String email,
			String promotion,
			String vodAccountHash,
			String vodDeviceToken,
			String vodUserToken) {
		this.success = success;
		this.username = username;
		this.firstName = firstName;
		this.lastName = lastName;
		this.customerId = customerId;
		this.accountId = accountId;
		this.email = email;
		this.promotion = promotion;
		this.vodAccountHash = vodAccountHash;
		this.vodDeviceToken = vodDeviceToken;
		this.vodUserToken = vodUserToken;
	}


	public UserData(boolean success) {
		this.success = success;
	}


	public long getAccountId() {
		return this.accountId;
	}


	public String getCustomerId() {
		return this.customerId;
	}


	public String getEmail() {
		return this.email;
	}


	public String getFirstName() {
		return this.firstName;
	}


	public String getLastName() {
		return this.lastName;
	}


	public String getPromotion() {
		return this.promotion;
	}


	public String getUsername() {
		return this.username;
	}

	public boolean isSuccess() {
		return this.success;
	}

	/**
	 * Returns false both for the one-argument constructor and for an id of -1 passed explicitly.
	 */
	public boolean hasAccountId() {
		return this.accountId != -1L;
	}
}
