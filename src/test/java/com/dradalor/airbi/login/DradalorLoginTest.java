package com.dradalor.airbi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dradalor.airbi.ABEngine;
import com.dradalor.airbi.HotspotTestBase;
import com.dradalor.airbi.descriptors.UserAccount;
import com.dradalor.airbi.rest.util.ConnectivityChecker;
import com.dradalor.airbi.storage.WiFiNetworkPreferencesManager;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One login attempt on a joined partner hotspot, as the service's login thread makes it: the
 * probe's answer and then the login service's answer decide it.
 */
public class DradalorLoginTest extends HotspotTestBase {

	private UserAccount account;
	private DradalorLoginRunnable login;

	@Before
	public void deviceWithAccount() {
		ABEngine engine = ABEngine.getInstance(app);
		account = engine.checkAndCreateNewUserAccountSync("WF-MIL-1", null);
		engine.setUserAccount(account);
		login = new DradalorLoginRunnable(PARTNER, app, 3, null);
	}

	@Test
	public void theLoginServiceAnswerCodeIsTheResult() {
		ABEngine engine = ABEngine.getInstance(app);
		engine.setUserAccount(new UserAccount(account.getUsername(), "wrong", account.getAccountOwner(), account.getUnique_code()));
		assertEquals(WiFiNetworkLogin.UNAUTHORIZED, login.loginProcedure().getCode());
		engine.setUserAccount(new UserAccount(account.getUsername(), "", account.getAccountOwner(), account.getUnique_code()));
		assertEquals(WiFiNetworkLogin.EMPTY_CREDENTIALS, login.loginProcedure().getCode());
		engine.setUserAccount(account);
		DradalorLoginRunnable.DRADALOR_LOGIN_REQUEST = gateway.url() + "/nothing/";
		assertEquals(WiFiNetworkLogin.GENERIC_OR_TIMED_OUT, login.loginProcedure().getCode());
		assertEquals(Arrays.asList("309", "302"), gateway.loginCodes());
		assertTrue(gateway.loggedIn().isEmpty());

		DradalorLoginRunnable.DRADALOR_LOGIN_REQUEST = gateway.loginUrl();
		assertEquals(WiFiNetworkLogin.AUT_LOGIN_SUCCESS, login.loginProcedure().getCode());
		assertEquals(Collections.singletonList(account.getUsername()), gateway.loggedIn());
		assertTrue(WiFiNetworkPreferencesManager.getStoredLastLogoutUrl(app).startsWith(gateway.url() + "/logout?token="));
	}

	@Test
	public void theProbeAnswerDecidesWhetherToLogIn() {
		// on a phone set to Turkish, whose upper case of "i" is a dotted capital I
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			// a redirect: its query string goes with the credentials to the login service
			assertEquals(WiFiNetworkLogin.AUT_LOGIN_SUCCESS, login.loginProcedure().getCode());
			assertEquals(Collections.singletonList("50"), gateway.loginCodes());
			// the test page: online already, no login sent
			assertEquals(WiFiNetworkLogin.AUT_LOGIN_SUCCESS, login.loginProcedure().getCode());
			assertEquals(1, gateway.loginCodes().size());
			// no answer: nothing to log in with
			ConnectivityChecker.CONN_CHECK_URL = gateway.url() + "/nothing";
			assertEquals(WiFiNetworkLogin.GENERIC_OR_TIMED_OUT, login.loginProcedure().getCode());
			assertEquals(1, gateway.loginCodes().size());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aLoginThatGetsNowhereEndsInAnErrorAndLeavesTheUserNetworkAlone() throws Exception {
		int home = onUserNetwork("HomeNet");
		connect(PARTNER);
		final List<Integer> errors = new ArrayList<Integer>();
		// the credential check fails on every attempt, so no network is joined and none undone
		Thread refused = new Thread(() -> otherLogin(false, false, errors).startWiFiLoginProcedure());
		refused.start();
		// on the joined hotspot the exchange gives no result on every attempt, or fails at once
		otherLogin(true, false, errors).startWiFiLoginProcedure();
		otherLogin(true, true, errors).startWiFiLoginProcedure();
		refused.join();
		assertTrue(shadowOf(wm()).isNetworkEnabled(home));
		Collections.sort(errors);
		assertEquals(Arrays.asList((int) WiFiNetworkLogin.LOGIN_FAILURE, (int) WiFiNetworkLogin.GENERIC_OR_TIMED_OUT,
				(int) WiFiNetworkLogin.ILLEGAL_CREDENTIALS), errors);
	}

	/** The login of another kind of hotspot, whose exchange gives no result or fails. */
	private WiFiNetworkLogin otherLogin(final boolean credentials, final boolean exchangeFails, final List<Integer> errors) {
		return new WiFiNetworkLogin(PARTNER, app, 3, new LoginListener() {
			public void onProcedureStarted() {
			}

			public void onLoginSuccess(short loginType, int redirectTimeMillis) {
			}

			public void onLoginError(int errorCode, String errorMessage) {
				synchronized (errors) {
					errors.add(errorCode);
				}
			}
		}) {
			protected boolean verifyUserCredential() {
				return credentials;
			}

			protected LoginResultDescriptor loginProcedure() {
				if (exchangeFails)
					throw new IllegalStateException("no answer");
				return null;
			}
		};
	}
}
