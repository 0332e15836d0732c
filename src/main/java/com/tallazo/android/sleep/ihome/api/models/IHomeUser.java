/*
 * Carries an account between the app and the iHome service as JSON through Jackson. Properties
 * with both a getter and a setter are bound by them. password, currentPassword and products have
 * only setters, so the @JsonProperty on their fields is what lets Jackson write them out. The
 * birthday, age and gender fields start at "not given" values, which getBirthday and getGender
 * turn into display text.
 */
package com.tallazo.android.sleep.ihome.api.models;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * An iHome account. The same shape is sent to register or save an account and comes back from
 * log-in, registration, user info and saving; the service never sends the passwords back. Null
 * fields are left out of the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class IHomeUser {

	/**
	 * Bound as JSON properties through their public getters and setters; each stays null when its
	 * key is absent, and a null one is then left out of the JSON.
	 */
	private String firstName;
	private String lastName;
	private String email;
	private String username;
	/**
	 * The new password. Empty when an edit keeps the old one.
	 */
	@JsonProperty
	private String password;
	/**
	 * Sent with an edit that changes the password.
	 */
	@JsonProperty
	private String currentPassword;
	/**
	 * 1-based, -1 when not given.
	 */
	private int birthdayMonth = -1;
	/**
	 * -1 when not given.
	 */
	private int birthdayDay = -1;
	/**
	 * 0 or less when not known.
	 */
	private int age = -1;
	/**
	 * "M", "F" or "U" (unspecified).
	 */
	private String gender = "U";
	private String zipCode;
	private boolean subscribed;
	/**
	 * This has only a setter, so the annotation on the field is what makes Jackson write the list;
	 * a null list is left out.
	 */
	@JsonProperty
	private List<IHomeProduct> products;
	/**
	 * Handed out by log-in and registration; it authenticates user info and edits.
	 */
	private String accessToken;

	/**
	 * 
	 * @return firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * 
	 * @param firstName
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * 
	 * @return lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * 
	 * @param lastName
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * First and last name separated by a space, the name shown for the account.
	 */
	@JsonIgnore
	public String getFullName() {
		// A missing part shows as the text "null", because Java string concatenation writes null
		// that way; with lastName unset, the result ends in " null".
		return firstName + " " + lastName;
	}

	/**
	 * 
	 * @return email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * 
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * 
	 * @param username
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 
	 * @param currentPassword
	 */
	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	/**
	 * The birthday as the picker labels it, month/day such as "3/14"; empty when not given.
	 */
	@JsonIgnore
	public String getBirthday() {
		// Both parts must be positive. Month 3 with day -1 gives "", and so do the defaults of -1
		// for both.
		if (birthdayMonth > 0 && birthdayDay > 0) {
			return birthdayMonth + "/" + birthdayDay;
		}
		return "";
	}

	/**
	 * 
	 * @return birthdayMonth
	 */
	public int getBirthdayMonth() {
		return birthdayMonth;
	}

	/**
	 * 
	 * @param birthdayMonth
	 */
	public void setBirthdayMonth(int birthdayMonth) {
		this.birthdayMonth = birthdayMonth;
	}

	/**
	 * 
	 * @return birthdayDay
	 */
	public int getBirthdayDay() {
		return birthdayDay;
	}

	/**
	 * 
	 * @param birthdayDay
	 */
	public void setBirthdayDay(int birthdayDay) {
		this.birthdayDay = birthdayDay;
	}

	/**
	 * 
	 * @return age
	 */
	public int getAge() {
		return age;
	}

	/**
	 * Takes the text of the age field (Jackson passes the JSON number as text too). Text that is
	 * not a whole number leaves the age unknown.
	 * 
	 * @param age
	 */
	public void setAge(String age) {
		try {
			// Spaces at either end are dropped first, so " 42 " gives 42, while "42.5" or ""
			// throws NumberFormatException and sets the age to -1.
			this.age = Integer.parseInt(age.trim());
		} catch (NumberFormatException e) {
			this.age = -1;
		}
	}

	/**
	 * Never null: an account without a gender, or whose gender was set to null, is "U".
	 * 
	 * @return gender
	 */
	public String getGender() {
		// The field can hold null after setGender(null), and this getter maps that null back to
		// "U".
		return gender == null ? "U" : gender;
	}

	/**
	 * 
	 * @param gender
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * 
	 * @return zipCode
	 */
	public String getZipCode() {
		return zipCode;
	}

	/**
	 * 
	 * @param zipCode
	 */
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * 
	 * @return subscribed
	 */
	public boolean isSubscribed() {
		return subscribed;
	}

	/**
	 * 
	 * @param subscribed
	 */
	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	/**
	 * 
	 * @param products
	 */
	public void setProducts(List<IHomeProduct> products) {
		this.products = products;
	}

	/**
	 * 
	 * @return accessToken
	 */
	public String getAccessToken() {
		// As part of a getter/setter pair, the token is also written into the JSON body whenever
		// it is set.
		return accessToken;
	}

	/**
	 * 
	 * @param accessToken
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}
