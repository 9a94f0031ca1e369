/*
 * Holds the details of an account request: user name, password, contact details, region, locale,
 * device model, token and secret. Android can pass it between components as a Parcelable.
 * writeToParcel writes the nine strings in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so both lists must change together. The
 * value constructors fill only some fields, and the rest stay empty until a setter fills them.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountCredentials implements Parcelable {

	/**
	 * Every field starts as the empty string, so a field no constructor or setter touches reads
	 * back as "" rather than null.
	 */
	String userName = "";
	String password = "";
	String email = "";
	String phone = "";
	String region = "";
	String locale = "";
	String deviceModel = "";

	String token = "";
	String secret = "";

	/* constructors */

	public AccountCredentials(String userName, String password, String email, String phone, String region) {

		this.userName = userName;
		this.password = password;
		this.email = email;
		this.phone = phone;
		this.region = region;
	}

	public AccountCredentials(String email, String phone, String region) {

		this.email = email;
		this.phone = phone;
		this.region = region;

	}

	public AccountCredentials(String userName, String password) {

		this.userName = userName;
		this.password = password;

	}
	/**
	 * Reads in exactly the order writeToParcel writes: userName, password, email, phone, region,
	 * locale, deviceModel, token, secret; reading one out of place would shift every later value
	 * into the wrong field.
	 */
	public AccountCredentials(Parcel in) {

		userName = in.readString();
		password = in.readString();

		email = in.readString();
		phone = in.readString();
		region = in.readString();
		locale = in.readString();
		deviceModel = in.readString();

		token = in.readString();
		secret = in.readString();

	}

	// getters
	public String getToken() {

		return token;

	}

	public String getUserName() {
		return userName;
	}

	public String getSecret() {

		return secret;

	}

	public String getPassword() {
		return password;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDeviceModel() {

		return deviceModel;

	}

	public String getLocale() {

		return locale;

	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getRegion() {
		return region;
	}

	// setters

	public void setToken(String token) {

		this.token = token;

	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSecret(String secret) {

		this.secret = secret;

	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDeviceModel(String deviceModel) {

		this.deviceModel = deviceModel;

	}

	public void setLocale(String locale) {

		this.locale = locale;

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(userName);
		dest.writeString(password);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(region);
		dest.writeString(locale);
		dest.writeString(deviceModel);
		dest.writeString(token);
		dest.writeString(secret);

	}

	/**
	 * Android uses this to rebuild instances from a Parcel; newArray returns an array of the
	 * requested size whose slots are all null.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public AccountCredentials createFromParcel(Parcel in) {

			return new AccountCredentials(in);

		}

		@Override
		public AccountCredentials[] newArray(int size) {

			return new AccountCredentials[size];

		}

	};

}
