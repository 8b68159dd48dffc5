/*
 * Callbacks for the results of user account creation, retrieval and update. Failures arrive
 * through onAccountError, with error codes such as the four declared here.
 */
package com.dradalor.airbi;

import com.dradalor.airbi.descriptors.UserAccount;

public interface AccountManagementListener {

	int ON_ACCOUNT_CREATION_ERROR		= 500;
	int ON_ACCOUNT_RETRIEVE_ERROR		= 501;
	int ON_ACCOUNT_UPDATE_ERROR			= 502;
	int ON_ACCOUNT_CHECK_AND_CREATE_ERROR = 503;

	public void onAccountCreated(UserAccount account);

	public void onAccountRetrieved(UserAccount account);
	
	public void onAccountUpdated(UserAccount account);
	
	public void onAccountError(int errorCode, String errorSring);
	
}
