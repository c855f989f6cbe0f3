/*
 * Exercises the guard tour screens against the ApiServer: the tour list, a tour's stops, a stop's
 * detail, checking a stop by scanned code or by photo, and behaviour without a network. Helpers
 * find a screen's list fragment, build its rows through the adapter, click them and step through
 * the stop's option dialog. scan plays the external scanner app by registering it and sending back
 * its result. Tests then check what the screens show, the dialog message, the requests the server
 * logged, what it serves afterwards and the actions the app queues while offline.
 */
package com.jalraro.android.freedomsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.ui.GuardTourDetailActivity;
import com.jalraro.android.freedomsecurity.ui.GuardTourListActivity;
import com.jalraro.android.freedomsecurity.ui.ScanActivity;
import com.jalraro.android.freedomsecurity.ui.StopDetailActivity;
import com.jalraro.android.freedomsecurity.ui.StopReportActivity;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuardTourTest extends AppTestBase {

	private static Intent next(Activity from) {
		// Robolectric removes the intent as it returns it, so each call gives the next one.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The list of the screen's list fragment, once it holds rows. */
	private static ListView rows(FragmentActivity activity, int fragmentId) throws Exception {
		final ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
		// An empty list never satisfies this, so a screen that loads no rows makes the wait time
		// out.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static ListView stops(GuardTourDetailActivity tour) throws Exception {
		return rows(tour, R.id.guard_tour_detail_container);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh view for the position from the adapter with no recycled view, so rows can
		// be read without the list laying them out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(ListView list, int position) {
		// Goes through the list's own item-click handling, using that fresh view and the adapter's
		// id for the position.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	private ActivityController<GuardTourDetailActivity> tour(int tourId) {
		Intent intent = new Intent(app(), GuardTourDetailActivity.class).putExtra("item_id", tourId);
		// Built directly rather than through open, so tests can pause, restart or recreate it; it
		// is not in started, so teardown does not pause it.
		return Robolectric.buildActivity(GuardTourDetailActivity.class, intent).setup();
	}

	/** Taps a stop and picks a check (0 code, 1 photo) in the option dialog; gives the screen it opens. */
	private Intent check(GuardTourDetailActivity tour, int position, int option) throws Exception {
		click(stops(tour), position);
		// Tapping a stop shows an alert dialog with the check options, and it may appear only
		// after the looper runs.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		return next(tour);
	}

	/** Opens the scan screen as the code option starts it, and answers from a scanner app with code. */
	private void scan(Intent scanIntent, String code) {
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "scanner.app";
		scanner.activityInfo.name = "scanner.app.Scan";
		// With SCAN_ACTION resolvable, the scan screen starts the scanner for a result, and the
		// reply carries the code under SCAN_RESULT with RESULT_OK.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(ScanActivity.SCAN_ACTION), scanner);
		ScanActivity scan = open(ScanActivity.class, scanIntent);
		Intent asked = shadowOf(scan).getNextStartedActivityForResult().intent;
		shadowOf(scan).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(ScanActivity.SCAN_RESULT, code));
	}

	@Test
	public void toursOfThePropertyOpenTheirStops() throws Exception {
		logIn("guard@example.com", "guard123");
		GuardTourListActivity list = open(GuardTourListActivity.class, null);

		ListView tours = rows(list, R.id.guard_tour_list);
		assertEquals(2, tours.getAdapter().getCount());
		assertEquals("Night Round", text(row(tours, 0), R.id.guard_tour_txt_name));
		assertEquals("Pending", text(row(tours, 0), R.id.guard_tour_txt_status));
		click(tours, 0);

		// Opens the tour that the click on the first row asked for.
		ListView stops = stops(open(GuardTourDetailActivity.class, next(list)));
		assertEquals(3, stops.getAdapter().getCount());
		assertEquals("Lobby", text(row(stops, 0), R.id.stop_txt_name));
		assertEquals("Pending", text(row(stops, 0), R.id.stop_txt_status));
	}

	@Test
	public void stopDetailShowsDescriptionAndPicture() throws Exception {
		logIn("guard@example.com", "guard123");
		GuardTourDetailActivity tour = tour(1).get();
		// The details image on a stop row opens the stop detail screen rather than the option
		// dialog.
		row(stops(tour), 0).findViewById(R.id.stop_img_details).performClick();

		StopDetailActivity detail = open(StopDetailActivity.class, next(tour));
		assertEquals("Front desk, ground floor", text(detail.findViewById(android.R.id.content), R.id.stop_detail_txt_description));
		final ImageView picture = (ImageView) detail.findViewById(R.id.stop_detail_img_picture);
		waitUntil(() -> picture.getDrawable() != null);
		// The logged GET shows the picture was fetched from the stop's photo path on the server.
		assertTrue(server.requests().contains("GET /photos/lobby.jpg"));
	}

	@Test
	public void stopCheckedByCodeShowsCheckedWhenTheStopsReload() throws Exception {
		logIn("guard@example.com", "guard123");
		ActivityController<GuardTourDetailActivity> tour = tour(1);
		Intent scanIntent = check(tour.get(), 0, 0);
		// The tour goes to the background as it would behind the scan screen, so its later restart
		// and resume reload the stops.
		tour.pause().stop();
		scan(scanIntent, "HV-STOP-LOBBY");
		assertEquals(app().getString(R.string.report_stop_success), waitForDialogMessage());

		tour.restart().resume();
		final ListView stops = stops(tour.get());
		// The first stop leaves Pending after the reload, while the second, which was not checked,
		// stays Pending.
		waitUntil(() -> !text(row(stops, 0), R.id.stop_txt_status).equals("Pending"));
		assertEquals("Pending", text(row(stops, 1), R.id.stop_txt_status));
		ListView tours = rows(open(GuardTourListActivity.class, null), R.id.guard_tour_list);
		// Checking one stop moves the tour to In progress in a newly opened list.
		assertEquals("In progress", text(row(tours, 0), R.id.guard_tour_txt_status));
	}

	@Test
	public void wrongCodeShowsTheServersMessage() throws Exception {
		logIn("guard@example.com", "guard123");
		// The Lobby code is scanned at the stop in row 1, and the server rejects it with its own
		// message.
		scan(check(tour(1).get(), 1, 0), "HV-STOP-LOBBY");

		assertEquals("The code does not match this stop.", waitForDialogMessage());
	}

	@Test
	public void photoCheckReachesTheServer() throws Exception {
		logIn("guard@example.com", "guard123");
		StopReportActivity report = open(StopReportActivity.class, check(tour(1).get(), 1, 1));
		// Writes a 64 by 48 JPEG into the storage dir before the photo is tapped, so there is a
		// file to pick.
		try (FileOutputStream out = new FileOutputStream(new File(BitmapUtil.getStorageDir(), "stop.jpg"))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		final ImageView photo = (ImageView) report.findViewById(R.id.report_incident_img_photo);
		photo.performClick();
		// The chooser dialog's content has a ListView as its first child, and row 0 picks its
		// first entry.
		click((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0), 0);
		waitUntil(() -> photo.getDrawable() != null);
		report.findViewById(R.id.report_incident_btn).performClick();

		assertEquals(app().getString(R.string.report_stop_success), waitForDialogMessage());
		// Row 1 of tour 1 checks path 2 on the server.
		assertTrue(server.requests().contains("POST /api/v1/properties/1/guard_tours/1/paths/2/check"));
		// The stand-in keeps the picture as its first upload.
		assertEquals("image/png", new URL(server.apiUrl().replace("api/v1/", "uploads/100.png")).openConnection().getContentType());
	}

	private static void choosePicture(StopReportActivity report, int position) throws Exception {
		report.findViewById(R.id.report_incident_img_photo).performClick();
		// Idling lets the photo dialog appear before its options are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Option 0 of the photo dialog leads to the list of stored pictures and option 1 to the
		// camera, so a negative position picks the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position < 0 ? 1 : 0);
		if (position >= 0) {
			click((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0), position);
		}
	}

	@Test
	public void photoChosenAfterRotationsIsKeptWhenTheCaptureIsCancelled() throws Exception {
		logIn("guard@example.com", "guard123");
		ActivityController<GuardTourDetailActivity> tour = tour(1);
		click(stops(tour.get()), 1);
		// Recreating the tour while the option dialog is open, as on rotation, must keep the
		// dialog and the stop it belongs to.
		tour.recreate();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		for (int width : new int[] {64, 40}) {
			// Writes two pictures, 64 and 40 wide, so the uploaded width shows which one was sent.
			try (FileOutputStream out = new FileOutputStream(new File(BitmapUtil.getStorageDir(), width + ".jpg"))) {
				Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// Makes the camera option available, which choosePicture with -1 needs.
		offerCameraApp();
		ActivityController<StopReportActivity> report = Robolectric.buildActivity(StopReportActivity.class, next(tour.get())).setup();
		choosePicture(report.get(), 0);
		// Recreating between choices checks that the report screen keeps its state through a
		// rotation.
		report.recreate();
		choosePicture(report.get(), 1);
		choosePicture(report.get(), -1);
		// Answers the camera request with RESULT_CANCELED and no data, as when the user backs out
		// of the camera.
		shadowOf(report.get()).receiveResult(shadowOf(report.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		report.get().findViewById(R.id.report_incident_btn).performClick();

		assertEquals(app().getString(R.string.report_stop_success), waitForDialogMessage());
		assertTrue(server.requests().contains("POST /api/v1/properties/1/guard_tours/1/paths/2/check"));
		byte[] sent = served("uploads/100.png");
		// The upload is 64 wide, one of the files picked from the list, so the cancelled capture
		// did not drop the chosen picture.
		assertEquals(64, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
	}

	@Test
	public void offlineCodeCheckIsQueued() throws Exception {
		logIn("guard@example.com", "guard123");
		Intent scanIntent = check(tour(1).get(), 0, 0);
		// Connectivity goes off only after the stops have loaded, so only the scan result is
		// handled offline.
		setOnline(false);
		int sent = server.requests().size();
		scan(scanIntent, "HV-STOP-LOBBY");

		assertEquals(app().getString(R.string.action_saved), waitForDialogMessage());
		// The queued action holds the scanned code and stop id 1 for row 0, and the unchanged
		// request count shows nothing reached the server.
		StoredAction queued = ActionStore.getStoredActions(app().getCurrentUser()).get(0);
		assertEquals(StoredAction.StoredActionType.StopCheckActionType, queued.getActionType());
		assertEquals("HV-STOP-LOBBY", queued.getUid());
		assertEquals(1, queued.getStopId());
		assertEquals(sent, server.requests().size());
	}

	@Test
	public void stopsLoadWhenComingBackOnline() throws Exception {
		logIn("guard@example.com", "guard123");
		setOnline(false);
		ActivityController<GuardTourDetailActivity> tour = tour(1);
		assertEquals(app().getString(R.string.no_internet_connection), waitForDialogMessage());
		// No request for tour 1 was made while offline.
		assertFalse(server.requests().toString().contains("guard_tours/1"));

		tour.pause().stop();
		// Runs whatever the pause and stop posted before the network comes back.
		shadowOf(Looper.getMainLooper()).idle();
		setOnline(true);
		tour.restart().resume();
		// The reload needs no wait beyond the one inside stops, which polls until rows exist.
		assertEquals(3, stops(tour.get()).getAdapter().getCount());
	}
}
