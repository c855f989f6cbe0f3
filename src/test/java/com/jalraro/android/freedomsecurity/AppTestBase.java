package com.jalraro.android.freedomsecurity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.LoginResponseHandler;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ApiServer;

/**
 * Runs each test against a fresh API stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("api.url", server.apiUrl());
		FSApiClient.auth_token = "";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected FreedomSecurityApp app() {
		return (FreedomSecurityApp) FreedomSecurityApp.getContext();
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for a dialog other than a progress dialog and gives its message.
	 */
	protected static String waitForDialogMessage() throws Exception {
		waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Signs in the way the login screen does, without the screen.
	 */
	protected void logIn(String email, String password) throws Exception {
		FSApiClient.login(email, password, new LoginResponseHandler());
		waitUntil(() -> app().getCurrentUser() != null);
	}
}
