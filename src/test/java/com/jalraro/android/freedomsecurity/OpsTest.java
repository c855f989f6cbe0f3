/*
 * Robolectric tests of the distress alarm, the per-user offline action queue and its dispatch,
 * drawer and toolbar navigation, log-out and password reset, all run against the test server.
 * Helpers match requests by prefix, read the newest listed incident, open the next started
 * activity after checking its class, and write queued actions straight through ActionStore. Most
 * tests log in first and then act through the screens. Dispatch is either started by a
 * connectivity broadcast or opened directly.
 */
package com.jalraro.android.freedomsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.ui.CameraListActivity;
import com.jalraro.android.freedomsecurity.ui.DispatchActionsActivity;
import com.jalraro.android.freedomsecurity.ui.DistressActivity;
import com.jalraro.android.freedomsecurity.ui.LoginActivity;
import com.jalraro.android.freedomsecurity.ui.ReportIncidentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class OpsTest extends AppTestBase {

	@Before
	public void alarmSound() {
		// ShadowMediaPlayer rejects data sources it has no media info for. This registers the
		// alert sound resource with a 1000 ms duration and no preparation delay, so playing the
		// alarm works in every test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.alert),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean sent(String request) {
		// Matches by prefix, so "POST /api/v1/properties" matches a POST to any property path.
		return server.requests().stream().anyMatch(r -> r.startsWith(request));
	}

	/** The newest incident of a property, as the API lists it. */
	private String newestIncident(int propertyId) throws Exception {
		// Takes element 0, the newest incident as the API lists it. Re-serializing through
		// org.json writes no spaces, so checks use "key":"value".
		return new org.json.JSONArray(apiGet("properties/" + propertyId + "/incidents")).getJSONObject(0).toString();
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Pops the next started intent, so each call moves on to the following activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private void tapDistress() {
		// Opens a fresh DistressActivity on every call.
		open(DistressActivity.class, null).findViewById(R.id.distress_img_alert).performClick();
	}

	@Test
	public void distressOnlineReachesTheServerWithThePropertysPosition() throws Exception {
		logIn("guard@example.com", "guard123");
		tapDistress();

		assertEquals(app().getString(R.string.report_incident_success), waitForDialogMessage());
		assertTrue(app().isAlarmOn());
		assertTrue(sent("POST /api/v1/properties/1/distresses"));
		// No fix is simulated, so the latitude is the property's own position, 40.7128.
		assertTrue(newestIncident(1).contains("\"latitude\":\"40.7128\""));
	}

	@Test
	public void distressSendsTheDevicesFix() throws Exception {
		logIn("guard@example.com", "guard123");
		DistressActivity activity = open(DistressActivity.class, null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.5);
		fix.setLongitude(-3.25);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling delivers the simulated fix to the activity's listener before the tap.
		idle();
		activity.findViewById(R.id.distress_img_alert).performClick();

		waitForDialogMessage();
		assertTrue(newestIncident(1).contains("\"latitude\":\"12.5\""));
	}

	@Test
	public void secondTapStopsTheAlarmAndSendsNothing() throws Exception {
		logIn("guard@example.com", "guard123");
		// With the alarm already playing, the tap only toggles it off.
		app().playAlarmSound();
		tapDistress();

		assertFalse(app().isAlarmOn());
		assertFalse(sent("POST /api/v1/properties/1/distresses"));
	}

	@Test
	public void offlineActionsAreQueuedAndSentWhenTheNetworkComesBack() throws Exception {
		logIn("guard@example.com", "guard123");
		setOnline(false);
		tapDistress();
		assertEquals(app().getString(R.string.action_saved), waitForDialogMessage());
		ReportIncidentActivity report = open(ReportIncidentActivity.class, null);
		((TextView) report.findViewById(R.id.report_incident_edit_notes)).setText("Broken window");
		report.findViewById(R.id.report_incident_btn).performClick();
		// The distress and the report are both queued: two actions and no POST.
		assertEquals(2, ActionStore.getStoredActions(app().getCurrentUser()).size());
		assertFalse(sent("POST /api/v1/properties"));

		setOnline(true);
		// Online again, the connectivity broadcast makes the app start DispatchActionsActivity
		// from the application context. Idling delivers the broadcast, and the intent is then read
		// from the app's shadow.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		Intent dispatch = shadowOf(app()).getNextStartedActivity();
		assertEquals(DispatchActionsActivity.class.getName(), dispatch.getComponent().getClassName());
		open(DispatchActionsActivity.class, dispatch);

		assertEquals(app().getString(R.string.pending_actions_sent), waitForDialogMessage());
		assertTrue(sent("POST /api/v1/properties/1/distresses"));
		assertTrue(sent("POST /api/v1/properties/1/incidents"));
		assertFalse(ActionStore.hasStoredActions(app().getCurrentUser()));
	}

	/**
	 * Fills every field any action kind may need, with property 1, tour 1 and recipient 2, and
	 * saves the action under the current user.
	 */
	private void queue(StoredAction.StoredActionType type, int cameraId, int stopId, String uid) {
		StoredAction action = new StoredAction();
		action.setActionType(type);
		action.setPropertyId(1);
		action.setCameraId(cameraId);
		action.setTourId(1);
		action.setStopId(stopId);
		action.setUid(uid);
		action.setSubject("Gate");
		action.setBody("Open");
		action.setRecipients(new ArrayList<Integer>(Arrays.asList(2)));
		ActionStore.saveAction(action, app().getCurrentUser());
	}

	@Test
	public void dispatchSendsEveryOtherKindOfAction() throws Exception {
		logIn("guard@example.com", "guard123");
		// Expected endpoints: alert goes to conversations; the camera incident with camera 2 goes
		// to cameras/2/incidents; the stop checks with stops 1 and 2 go to guard_tours/1/paths/1
		// and paths/2.
		queue(StoredAction.StoredActionType.AlertActionType, 0, 0, null);
		queue(StoredAction.StoredActionType.CameraIncidentActionType, 2, 0, null);
		queue(StoredAction.StoredActionType.StopCheckActionType, 0, 1, "HV-STOP-LOBBY");
		queue(StoredAction.StoredActionType.StopCheckWithPhotoActionType, 0, 2, null);
		long begin = System.nanoTime();
		open(DispatchActionsActivity.class, null);

		waitForDialogMessage();
		// 5_000_000_000 ns is 5 s. A dispatch that only ended by running out a timeout would
		// exceed it and fail with this message.
		assertTrue("waited out the timeout", System.nanoTime() - begin < 5_000_000_000L);
		assertTrue(sent("POST /api/v1/conversations"));
		assertTrue(sent("POST /api/v1/properties/1/cameras/2/incidents"));
		assertTrue(sent("POST /api/v1/properties/1/guard_tours/1/paths/1/check"));
		assertTrue(sent("POST /api/v1/properties/1/guard_tours/1/paths/2/check"));
		assertFalse(ActionStore.hasStoredActions(app().getCurrentUser()));
	}

	@Test
	public void aRefusedDispatchKeepsTheQueueAndSaysSo() throws Exception {
		logIn("guard@example.com", "guard123");
		queue(StoredAction.StoredActionType.DistressActionType, 0, 0, null);
		// With the token refused, the failure message is shown and the one queued distress stays
		// queued.
		FSApiClient.auth_token = "expired";
		open(DispatchActionsActivity.class, null);

		assertEquals(app().getString(R.string.operation_failed), waitForDialogMessage());
		assertEquals(1, ActionStore.getStoredActions(app().getCurrentUser()).size());
	}

	@Test
	public void aDamagedQueueFileIsDispatchedAsEmpty() throws Exception {
		logIn("guard@example.com", "guard123");
		// The queue file name is built from the logged-in user's name, here Sam Guard. Writing
		// truncated JSON into it must make dispatch treat the queue as empty and still report
		// success.
		try (java.io.FileOutputStream out = app().openFileOutput("Sam Guard_fsIncidents.json", Context.MODE_PRIVATE)) {
			out.write("[{\"actionType\":".getBytes("UTF-8"));
		}
		open(DispatchActionsActivity.class, null);

		assertEquals(app().getString(R.string.pending_actions_sent), waitForDialogMessage());
	}

	@Test
	public void anotherUsersQueueIsNotDispatched() throws Exception {
		logIn("guard@example.com", "guard123");
		queue(StoredAction.StoredActionType.DistressActionType, 0, 0, null);
		// Sam Guard's queue stays on disk while Alex Rivera logs in. The broadcast must start no
		// dispatch, because queues are read per user.
		app().reset();
		logIn("night.guard@example.com", "night123");
		assertEquals("Alex Rivera", app().getCurrentUser().getName());
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();

		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private void pickDrawerRow(Activity activity, String text) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			// Builds each row through the adapter with no recycled view, so no row needs to be
			// laid out or attached. Rows without a drawer_text label are skipped.
			View row = drawer.getAdapter().getView(i, null, drawer);
			TextView label = (TextView) row.findViewById(R.id.drawer_text);
			if (label != null && text.equals(label.getText().toString())) {
				// Passes the position as the id as well. A missing label ends in an AssertionError
				// naming it.
				drawer.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no drawer row " + text);
	}

	@Test
	public void pickingAPropertyReloadsItsCameras() throws Exception {
		logIn("guard@example.com", "guard123");
		CameraListActivity cameras = open(CameraListActivity.class, null);
		// Property 1 has two cameras. Picking Riverside Offices makes property 2 current and
		// starts a new camera list, which must fetch property 2's single camera, Reception.
		waitUntil(() -> app().getCameras() != null && app().getCameras().size() == 2);
		pickDrawerRow(cameras, "Riverside Offices");

		assertEquals(2, app().getCurrentPropertyId());
		next(cameras, CameraListActivity.class);
		waitUntil(() -> app().getCameras().size() == 1);
		assertTrue(sent("GET /api/v1/properties/2/cameras"));
		assertEquals("Reception", app().getCameras().values().iterator().next().getName());
	}

	@Test
	public void logOutReturnsToTheLoginScreen() throws Exception {
		logIn("guard@example.com", "guard123");
		// The token is kept here because log-out resets the static to an empty string, yet the
		// DELETE request must carry the old value.
		String token = FSApiClient.auth_token;
		DistressActivity activity = open(DistressActivity.class, null);
		pickDrawerRow(activity, app().getString(R.string.log_out));
		waitUntil(activity::isFinishing);

		assertNotNull(next(activity, LoginActivity.class).findViewById(R.id.login_btn));
		assertEquals("", FSApiClient.auth_token);
		assertNull(app().getCurrentUser());
		assertTrue(sent("DELETE /api/v1/tokens/" + token));
	}

	private int selectedMark(Activity activity, int button) {
		// Reads the visibility of the selected background inside the toolbar button tagged with
		// that action id.
		return activity.findViewById(R.id.toolbarContainer).findViewWithTag(button)
				.findViewById(R.id.toolbar_button_img_bg_selected).getVisibility();
	}

	@Test
	public void toolbarButtonOpensItsScreenMarked() throws Exception {
		logIn("guard@example.com", "guard123");
		CameraListActivity cameras = open(CameraListActivity.class, null);
		// Idling lets the toolbar finish marking its buttons before visibility is read.
		idle();
		assertEquals(View.VISIBLE, selectedMark(cameras, R.id.action_camera));
		cameras.findViewById(R.id.toolbarContainer).findViewWithTag(R.id.action_distress).performClick();

		assertTrue(cameras.isFinishing());
		DistressActivity distress = next(cameras, DistressActivity.class);
		idle();
		assertEquals(View.VISIBLE, selectedMark(distress, R.id.action_distress));
		// The button that is not selected is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, selectedMark(distress, R.id.action_camera));
	}

	private void forgotPassword(String email) {
		// Fills only the e-mail field and taps the forgot-password link; the result is waited for
		// by the caller.
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((TextView) activity.findViewById(R.id.login_txt_user)).setText(email);
		activity.findViewById(R.id.login_txt_forgot_pwd).performClick();
	}

	@Test
	public void passwordResetForAnUnknownEmailShowsTheServersMessage() throws Exception {
		forgotPassword("nobody@example.com");

		assertEquals("No account with that e-mail.", waitForDialogMessage());
	}

	@Test
	public void passwordResetOfflineShowsTheNoConnectionMessage() throws Exception {
		setOnline(false);
		forgotPassword("guard@example.com");

		assertEquals(app().getString(R.string.no_internet_connection), waitForDialogMessage());
		// Offline, the reset request is never sent.
		assertFalse(sent("GET /api/v1/users/password/reset"));
	}
}
