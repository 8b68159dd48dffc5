/*
 * Holds a user's account credentials and owner details together with a free-form string map of
 * additional info. The constructors differ in what they set. The four-argument one with a password
 * always creates an empty map. The variants taking a map store it as given, possibly null, and the
 * one without a password leaves the password null. addPayloadElement creates the map on first use,
 * so callers need not check for null before adding.
 */
package com.dradalor.airbi.descriptors;

import java.util.HashMap;

public class UserAccount {

	// Airbi account creation parameter
	private String username 			= null;
	private String password 			= null;
	private String accountOwner 		= null;
	private String unique_code 			= null;
	
	private HashMap<String, String> additional_info = null;

	
	/**
	 * Leaves every field null, including the map.
	 */
	public UserAccount() {
		// do nothing
	}

	public UserAccount(String username, String password, String accountOwner, String unique_code) {

		this.username 		= username;
		this.password 		= password;
		this.accountOwner 	= accountOwner;
		this.unique_code 	= unique_code;

		additional_info = new HashMap<String, String>();

	}

	public UserAccount(String username, String password, String accountOwner, String unique_code, HashMap<String, String> additional_info) {

		this.username 		= username;
		this.password 		= password;
		this.accountOwner 	= accountOwner;
		this.unique_code 	= unique_code;
		this.additional_info = additional_info;

	}

	public UserAccount(String username, String accountOwner, String unique_code, HashMap<String, String> additional_info) {

		this.username 		= username;
		this.accountOwner 	= accountOwner;
		this.unique_code 	= unique_code;

		this.additional_info = additional_info;

	}

	/**
	 * Adding a key that already exists replaces its value.
	 */
	public void addPayloadElement(String key, String value) {

		if (additional_info == null) {
			additional_info = new HashMap<String, String>();
		}

		additional_info.put(key, value);

	} 

	/**
	 * Returns the removed value, or null when the map is absent or lacks the key.
	 */
	public String removePayloadWithKey(String key) {

		if (additional_info == null) {
			return null;
		}

		return additional_info.remove(key);
	}

	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccountOwner() {
		return accountOwner;
	}

	public void setAccountOwner(String accountOwner) {
		this.accountOwner = accountOwner;
	}

	public String getUnique_code() {
		return unique_code;
	}

	public void setUnique_code(String unique_code) {
		this.unique_code = unique_code;
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it alter this account.
	 */
	public HashMap<String, String> getAdditional_info() {
		return additional_info;
	}

	public void setAdditional_info(HashMap<String, String> additional_info) {
		this.additional_info = additional_info;
	}



}
