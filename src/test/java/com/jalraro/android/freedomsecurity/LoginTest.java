/*
 * Robolectric tests of the login screen against the test server. A helper types the credentials
 * and taps the button. A successful login finishes the screen, starts the camera list and sets the
 * current user from the server's reply; a bad password shows the server's message in a dialog.
 */
package com.jalraro.android.freedomsecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.ui.CameraListActivity;
import com.jalraro.android.freedomsecurity.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

	private LoginActivity submit(String user, String password) {
		// Uses setupActivity directly, which creates, starts and resumes the login screen before
		// the fields are filled.
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((TextView) activity.findViewById(R.id.login_txt_user)).setText(user);
		((TextView) activity.findViewById(R.id.login_txt_password)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		return activity;
	}

	@Test
	public void loginOpensTheCameraList() throws Exception {
		final LoginActivity activity = submit("guard@example.com", "guard123");
		// Login is asynchronous; the started intent is read only after the activity finishes.
		waitUntil(activity::isFinishing);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Sam Guard", app().getCurrentUser().getName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		submit("guard@example.com", "wrong");

		assertEquals("Invalid email or password.", waitForDialogMessage());
	}
}
