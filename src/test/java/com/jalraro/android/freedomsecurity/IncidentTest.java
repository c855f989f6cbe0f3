/*
 * Robolectric tests that drive incident reporting and viewing through the real screens against the
 * test server. Each test logs in, opens activities through the base class, and simulates taps,
 * dialog choices, camera results and location fixes. It then checks both the text the screens show
 * and what the server recorded or now lists. The private helpers make pictures, find lists inside
 * dialogs and read text views, so each test reads as a sequence of user steps.
 */
package com.jalraro.android.freedomsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.adapter.custom.ActionItem;
import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.ui.IncidentDetailActivity;
import com.jalraro.android.freedomsecurity.ui.IncidentDetailFragment;
import com.jalraro.android.freedomsecurity.ui.IncidentListActivity;
import com.jalraro.android.freedomsecurity.ui.NotificationListActivity;
import com.jalraro.android.freedomsecurity.ui.ReportIncidentActivity;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics let Bitmap.compress write a real JPEG and let the app decode it, so the photo
 * and attachment image views really get drawables.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncidentTest extends AppTestBase {

	/**
	 * Writes a 64 by 48 solid red JPEG at quality 90; the parent folder must already exist or
	 * FileOutputStream throws. Tests use it both as a file for the chooser to list and as the
	 * camera app's output.
	 */
	private static void writePicture(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Uses the platform list id, so the activity's layout must give its ListView
	 * android.R.id.list. Rows load asynchronously, so it blocks in waitUntil until the adapter
	 * exists and holds at least one row.
	 */
	private static ListView list(Activity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Depth-first search in child order that returns the first ListView found, or null if there is
	 * none. It is needed because the file chooser dialog uses a bare ListView with no id as its
	 * content. For a view that is neither a ListView nor a ViewGroup, the loop condition fails at
	 * once and the method returns null.
	 */
	private static ListView firstList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = firstList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The cast throws if the id names a view that is not a TextView. With several rows,
	 * findViewById returns the first match, which is the top row.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reportWithPictureFromTheFileChooserShowsInTheListAndDetail() throws Exception {
		logIn("guard@example.com", "guard123");
		// This is the only file in the storage folder, so it becomes row 0 of the chooser.
		writePicture(new File(BitmapUtil.getStorageDir(), "door.jpg"));
		ReportIncidentActivity report = open(ReportIncidentActivity.class, null);

		report.findViewById(R.id.report_incident_img_photo).performClick();
		// No camera app is offered in this test, so the photo tap leads straight to the chooser
		// and its first row is clicked. The tests that offer a camera get an option dialog first.
		shadowOf(firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
		ImageView photo = (ImageView) report.findViewById(R.id.report_incident_img_photo);
		waitUntil(() -> photo.getDrawable() != null);

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.5);
		here.setLongitude(-74.25);
		// Sets the network provider's last known location, so the report carries latitude 40.5 and
		// longitude -74.25 rather than any default position.
		shadowOf((LocationManager) report.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		((TextView) report.findViewById(R.id.report_incident_edit_notes)).setText("Broken window in the lobby.");
		report.findViewById(R.id.report_incident_btn).performClick();
		assertEquals(report.getString(R.string.report_incident_success), waitForDialogMessage());
		assertTrue(server.requests().contains("POST /api/v1/properties/1/incidents"));
		// Matches the listing text as the server writes it, with a space after the colon. OpsTest
		// re-serializes through org.json instead, which writes none.
		assertTrue(apiGet("properties/1/incidents").contains("\"latitude\": \"40.5\""));

		// Toolbar buttons are tagged with their action id, so the incident list is reached the way
		// a user would reach it. The started intent is then taken from the report's shadow.
		report.getWindow().getDecorView().findViewWithTag(R.id.action_incident).performClick();
		IncidentListActivity incidents = open(IncidentListActivity.class, shadowOf(report).getNextStartedActivity());
		ListView rows = list(incidents);
		assertEquals("Broken window in the lobby.", text(incidents, R.id.incident_txt_body));
		shadowOf(rows).performItemClick(0);
		Activity detail = open(IncidentDetailActivity.class, shadowOf(incidents).getNextStartedActivity());
		waitUntil(() -> text(detail, R.id.incident_detail_txt_body).length() > 0);
		assertEquals("Broken window in the lobby.", text(detail, R.id.incident_detail_txt_body));
		// The building name comes from property 1's data on the server, not from anything the
		// report sent.
		assertEquals("Harbor View Apartments", text(detail, R.id.incident_detail_txt_building_name));
		ImageView attachment = (ImageView) detail.findViewById(R.id.incident_detail_img_attachment);
		waitUntil(() -> attachment.getDrawable() != null);
	}

	@Test
	public void pictureFromTheCameraAppIsShown() throws Exception {
		logIn("guard@example.com", "guard123");
		offerCameraApp();
		ReportIncidentActivity report = open(ReportIncidentActivity.class, null);

		report.findViewById(R.id.report_incident_img_photo).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The capture intent must name its output Uri in EXTRA_OUTPUT. The test plays the camera
		// app by writing the JPEG to that path, then returns RESULT_OK with null data, so the app
		// has to read the picture from the file it named.
		Intent capture = shadowOf(report).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		writePicture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(report).receiveResult(capture, Activity.RESULT_OK, null);

		ImageView photo = (ImageView) report.findViewById(R.id.report_incident_img_photo);
		waitUntil(() -> photo.getDrawable() != null);
	}

	@Test
	public void pictureChosenBeforeACancelledCaptureIsSentAfterARotation() throws Exception {
		logIn("guard@example.com", "guard123");
		// The sequence is: choose door.jpg through the chooser (option 0), tap again, pick the
		// camera (option 1), cancel the capture, then recreate the activity. The chosen file must
		// survive both the cancel and the recreation.
		writePicture(new File(BitmapUtil.getStorageDir(), "door.jpg"));
		offerCameraApp();
		ReportIncidentActivity report = open(ReportIncidentActivity.class, null);
		View photo = report.findViewById(R.id.report_incident_img_photo);
		photo.performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
		photo.performClick();
		// Runs pending main-looper work so that the dialog from the second tap is the latest one
		// before its item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		// After recreate the old report instance is gone, so the button is taken from the
		// controller's new activity. The report reference is still used only for string lookup.
		started.get(0).recreate();
		started.get(0).get().findViewById(R.id.report_incident_btn).performClick();
		assertEquals(report.getString(R.string.report_incident_success), waitForDialogMessage());
		assertTrue(apiGet("properties/1/incidents").contains("/uploads/100.png"));
		// Byte 1 of the stored upload is 'P', as in a PNG signature, while a JPEG starts with 0xFF
		// 0xD8. So the chosen JPEG reaches the server re-encoded as PNG.
		assertEquals('P', served("uploads/100.png")[1]);
	}

	@Test
	public void aDetailThatFailedOfflineLoadsWhenShownAgainOnline() throws Exception {
		logIn("guard@example.com", "guard123");
		setOnline(false);
		Intent intent = new Intent(app(), IncidentDetailActivity.class).putExtra(IncidentDetailFragment.ARG_ITEM_ID, 1);
		open(IncidentDetailActivity.class, intent);
		assertEquals(app().getString(R.string.no_internet_connection), waitForDialogMessage());

		// The activity is paused and stopped, and the looper idled, before the network comes back.
		// After restart and resume the detail must load again, so the retry has to happen on those
		// lifecycle steps and not only on create.
		started.get(0).pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		setOnline(true);
		started.get(0).restart().resume();
		Activity detail = started.get(0).get();
		waitUntil(() -> text(detail, R.id.incident_detail_txt_body).length() > 0);
	}

	@Test
	public void offlineTheReportIsQueuedNotSent() throws Exception {
		logIn("guard@example.com", "guard123");
		setOnline(false);
		ReportIncidentActivity report = open(ReportIncidentActivity.class, null);

		((TextView) report.findViewById(R.id.report_incident_edit_notes)).setText("Gate left open by the café.");
		report.findViewById(R.id.report_incident_btn).performClick();

		assertEquals(report.getString(R.string.action_saved), waitForDialogMessage());
		List<StoredAction> queued = ActionStore.getStoredActions(app().getCurrentUser());
		assertEquals(1, queued.size());
		assertEquals(StoredAction.StoredActionType.IncidentActionType, queued.get(0).getActionType());
		assertEquals("Gate left open by the café.", queued.get(0).getBody());
		// No fix is simulated here. 40.7128 is the value that OpsTest's online distress test
		// expects as property 1's position.
		assertEquals("40.7128", queued.get(0).getLatitude());
		// Checks the whole request log as one string, so any request path containing "incidents"
		// fails the test, whatever its method.
		assertFalse(server.requests().toString().contains("incidents"));
	}

	@Test
	public void aNotificationOpensItsIncident() throws Exception {
		logIn("guard@example.com", "guard123");
		IncidentListActivity incidents = open(IncidentListActivity.class, null);
		ListView drawer = (ListView) incidents.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			Object item = drawer.getItemAtPosition(i);
			// Clicks every drawer row whose action is NOTIFICATIONS. Only one next started
			// activity is then read.
			if (item instanceof ActionItem && ((ActionItem) item).getActionIntent() == ActionItem.ActionItemIntent.NOTIFICATIONS) {
				shadowOf(drawer).performItemClick(i);
			}
		}
		Intent next = shadowOf(incidents).getNextStartedActivity();
		assertEquals(NotificationListActivity.class.getName(), next.getComponent().getClassName());
		NotificationListActivity notifications = open(NotificationListActivity.class, next);

		ListView rows = list(notifications);
		// The server holds two notifications for this user; the description checked is the top
		// row's.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Please follow up on the car alarm in the parking lot.", text(notifications, R.id.notification_txt_description));
		shadowOf(rows).performItemClick(0);

		Activity detail = open(IncidentDetailActivity.class, shadowOf(notifications).getNextStartedActivity());
		waitUntil(() -> text(detail, R.id.incident_detail_txt_body).length() > 0);
		assertEquals("Car alarm going off for ten minutes, nobody around.", text(detail, R.id.incident_detail_txt_body));
		assertEquals("Sam Guard", text(detail, R.id.incident_detail_txt_sender));
	}

	@Test
	public void aFailedIncidentLoadShowsTheServersMessage() throws Exception {
		logIn("guard@example.com", "guard123");
		// Id 999 has no incident on the server, so the dialog must show the server's own message
		// verbatim.
		Intent intent = new Intent(app(), IncidentDetailActivity.class).putExtra(IncidentDetailFragment.ARG_ITEM_ID, 999);
		open(IncidentDetailActivity.class, intent);

		assertEquals("Not found.", waitForDialogMessage());
	}

	@Test
	public void aRefusedReportShowsTheServersMessage() throws Exception {
		logIn("guard@example.com", "guard123");
		// Overwrites the static token after a successful login, so the next request is refused.
		FSApiClient.auth_token = "expired";
		ReportIncidentActivity report = open(ReportIncidentActivity.class, null);

		report.findViewById(R.id.report_incident_btn).performClick();

		assertEquals("Invalid authentication token.", waitForDialogMessage());
		// The progress dialog fragment must also be removed on failure, not only on success.
		assertNull(report.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG));
	}
}
