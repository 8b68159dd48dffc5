/*
 * Carries the data for updating a user account: its unique code, the app name and a list of string
 * maps with additional info. It is a plain holder; nothing is checked, and the list is stored and
 * returned exactly as passed.
 */
package com.dradalor.airbi.descriptors;

import java.util.HashMap;
import java.util.List;

public class updateUserAccountDescriptor {

	private String unique_code = null;
	private String app_name = null;

	/**
	 * Package-private, unlike the other fields, so classes in this package can read and write it
	 * directly.
	 */
	List<HashMap<String, String>> additional_info = null;

	public updateUserAccountDescriptor() {
		// do nothing
	}

	public updateUserAccountDescriptor(String unique_code, String app_name, List<HashMap<String, String>> additional_info) {
		this.unique_code = unique_code;
		this.app_name = app_name;
		this.additional_info = additional_info;
	}

	public String getUnique_code() {
		return unique_code;
	}

	public void setUnique_code(String unique_code) {
		this.unique_code = unique_code;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public List<HashMap<String, String>> getAdditional_info() {
		return additional_info;
	}

	public void setAdditional_info(List<HashMap<String, String>> additional_info) {
		this.additional_info = additional_info;
	}



}
