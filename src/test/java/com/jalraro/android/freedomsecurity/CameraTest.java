/*
 * Exercises the camera screens against the ApiServer: the camera list with its MJPEG previews, the
 * detail screen switching between live and recorded playback, sending a frame as an incident, and
 * error and lifecycle handling. Most tests log in, open the list through showList, sometimes move
 * on to the detail screen, and then use waitUntil to let frames and responses arrive. Only then do
 * they check the views, the requests the server logged or the data it now returns. The last three
 * tests drive MjpegView and CustomDigitalClock on their own and run the main looper by hand.
 */
package com.jalraro.android.freedomsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bralaria.dateslider.DateTimeSlider;
import com.jalraro.android.freedomsecurity.camera.video.MjpegInputStream;
import com.jalraro.android.freedomsecurity.camera.video.MjpegView;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.ui.CameraDetailActivity;
import com.jalraro.android.freedomsecurity.ui.CameraListActivity;
import com.jalraro.android.freedomsecurity.ui.CustomDigitalClock;
import com.jalraro.android.freedomsecurity.ui.ReportIncidentActivity;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;
import com.jalraro.android.freedomsecurity.util.RecyclingBitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes bitmaps hold real pixels, which waitForFrame reads to tell the two
 * streams apart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTestBase {


	private CameraListActivity showList() throws Exception {
		logIn("guard@example.com", "guard123");
		CameraListActivity list = open(CameraListActivity.class, null);
		// The list counts as ready once it shows two rows, one for each camera the server lists.
		waitUntil(() -> ((ListView) list.findViewById(android.R.id.list)).getChildCount() == 2);
		return list;
	}

	/** Opens the detail of the list's first camera, Front Gate, whose clock runs 300 s ahead. */
	private CameraDetailActivity showFrontGate() throws Exception {
		CameraListActivity list = showList();
		shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
		// The item click only records an intent, and open then builds the detail activity from it.
		return open(CameraDetailActivity.class, shadowOf(list).getNextStartedActivity());
	}

	/** Waits for a frame of the live (blue) or recorded (red) stream. */
	private static Bitmap waitForFrame(final MjpegView view, final boolean recorded) throws Exception {
		waitUntil(() -> {
			Bitmap frame = view.takeSnapshot();
			int pixel = frame == null ? 0 : frame.getPixel(4, 4);
			// A missing frame gives pixel 0, whose red and blue are equal, and that would satisfy
			// a wait for a live frame; the null check keeps the wait from passing early.
			return frame != null && (Color.red(pixel) > Color.blue(pixel)) == recorded;
		});
		return view.takeSnapshot();
	}

	private String lastCameraRequest() {
		// Scans a copy, so entries the server adds meanwhile cannot shift the indexes being read.
		// The latest matching request wins, and an empty string means there was none.
		List<String> requests = new ArrayList<String>(server.requests());
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).contains("RSetCGICamera.cgi")) {
				return requests.get(i);
			}
		}
		return "";
	}

	/** The first view of the type under root, or with the given text if that is not null. */
	private static <V extends View> V find(View root, Class<V> type, String text) {
		// When text is given, type must be a TextView kind, because the root is cast to TextView
		// for the comparison.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		// Searches depth first with children in order, so it returns the first match in layout
		// order.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			V found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void listShowsCamerasPlayingTheirStreams() throws Exception {
		CameraListActivity activity = showList();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals("Front Gate", ((TextView) list.getChildAt(0).findViewById(R.id.camera_txt_name)).getText().toString());
		assertEquals("Parking Lot", ((TextView) list.getChildAt(1).findViewById(R.id.camera_txt_name)).getText().toString());
		MjpegView row = (MjpegView) list.getChildAt(1).findViewById(R.id.camera_mjpeg_view);
		assertEquals(320, waitForFrame(row, false).getWidth());
		// Also waiting for the drawable shows the frame was handed to the row view, not just
		// decoded.
		waitUntil(() -> row.getDrawable() != null);

		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraDetailActivity.class.getName(), next.getComponent().getClassName());
		// Row 1 is expected to send item_id 2 to the detail screen.
		assertEquals(2, next.getIntExtra("item_id", 0));
	}

	@Test
	public void detailPlaysLiveThenRecordedFromThePickedTimeThenLive() throws Exception {
		CameraDetailActivity activity = showFrontGate();
		MjpegView view = (MjpegView) activity.findViewById(R.id.camera_detail_mjpeg_view);
		waitForFrame(view, false);
		// Playback times depend on the time difference the camera control measures, so history
		// opens only once the camera at index 1 of the app's list has measured one.
		waitUntil(() -> app().getCameras().get(1).getControl().getTimeDiff() != 0);

		shadowOf(activity).clickMenuItem(R.id.action_camera_history);
		// The history menu item opens a DateTimeSlider, whose pickers are found in its view tree
		// and set to yesterday at 10:30.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DateTimeSlider && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.DAY_OF_MONTH, -1);
		find(dialog.getWindow().getDecorView(), DatePicker.class, null).updateDate(picked.get(Calendar.YEAR),
				picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class, null);
		time.setHour(10);
		time.setMinute(30);
		picked.set(Calendar.HOUR_OF_DAY, 10);
		picked.set(Calendar.MINUTE, 30);
		// The OK button is found by its text, which is the platform's ok string.
		find(dialog.getWindow().getDecorView(), Button.class, activity.getString(android.R.string.ok)).performClick();

		waitForFrame(view, true);
		CustomDigitalClock clock = (CustomDigitalClock) activity.findViewById(R.id.camera_detail_txt_timer);
		Calendar shown = clock.getCalendar();
		SimpleDateFormat minutes = new SimpleDateFormat("yyyyMMddHHmm");
		// The comparison stops at the minute, because the seconds in picked come from the moment
		// the test ran.
		assertEquals(minutes.format(picked.getTime()), minutes.format(shown.getTime()));
		String start = lastCameraRequest().replaceAll(".*StartTime=(\\d{14}).*", "$1");
		long shift = new SimpleDateFormat("yyyyMMddHHmmss").parse(start).getTime() - shown.getTimeInMillis();
		// The StartTime sent to the camera is the shown time plus the camera's 300 s offset; for
		// example, shown 10:30:00 gives a StartTime ending in 103500. The 3 s of slack covers the
		// time that passes between steps.
		assertTrue("shifted by " + shift, Math.abs(shift - 300_000) < 3_000);

		// Tapping the clock during playback returns to live: the clock reads Live and the last
		// camera request is a GetCurVideo one.
		clock.performClick();
		assertEquals("Live", clock.getText().toString());
		waitForFrame(view, false);
		assertTrue(lastCameraRequest().contains("GetCurVideo"));
	}

	@Test
	public void arrowsSeekBackButNeverIntoTheFuture() throws Exception {
		CameraDetailActivity activity = showFrontGate();
		MjpegView view = (MjpegView) activity.findViewById(R.id.camera_detail_mjpeg_view);
		CustomDigitalClock clock = (CustomDigitalClock) activity.findViewById(R.id.camera_detail_txt_timer);
		waitUntil(() -> app().getCameras().get(1).getControl().getTimeDiff() != 0);

		// While live there is nothing later to seek to, so fast forward leaves the view live.
		activity.findViewById(R.id.camera_detail_btn_fast_forward).performClick();
		assertEquals("Live", clock.getText().toString());
		assertTrue(lastCameraRequest().contains("GetCurVideo"));

		// Taken before the click, so the ten-minute backward jump from now lands within 3 s of
		// this value.
		long tenMinutesAgo = System.currentTimeMillis() - 600_000;
		activity.findViewById(R.id.camera_detail_btn_fast_backward).performClick();
		waitForFrame(view, true);
		assertTrue(Math.abs(clock.getCalendar().getTimeInMillis() - tenMinutesAgo) < 3_000);
		String start = lastCameraRequest().replaceAll(".*StartTime=(\\d{14}).*", "$1");
		long shift = new SimpleDateFormat("yyyyMMddHHmmss").parse(start).getTime() - tenMinutesAgo;
		// As in history playback, the requested StartTime is 300 s later than the time the clock
		// shows.
		assertTrue("shifted by " + shift, Math.abs(shift - 300_000) < 3_000);
	}

	@Test
	public void reportButtonSendsTheFrameAsTheCamerasIncident() throws Exception {
		CameraDetailActivity detail = showFrontGate();
		waitForFrame((MjpegView) detail.findViewById(R.id.camera_detail_mjpeg_view), false);
		detail.findViewById(R.id.camera_detail_btn_report).performClick();
		ReportIncidentActivity report = open(ReportIncidentActivity.class, shadowOf(detail).getNextStartedActivity());
		((TextView) report.findViewById(R.id.report_incident_edit_notes)).setText("Gate left open");
		report.findViewById(R.id.report_incident_btn).performClick();

		assertEquals(report.getString(R.string.report_incident_success), waitForDialogMessage());
		// The request log holds method and path, so this shows the incident was posted under
		// property 1, camera 1.
		assertTrue(server.requests().contains("POST /api/v1/properties/1/cameras/1/incidents"));
		URL list = new URL(server.apiUrl() + "properties/1/incidents?auth_token=" + FSApiClient.auth_token);
		// Reads the incidents back from the server, taking the entry at index 0 to be this report.
		JSONObject incident = new JSONArray(new String(list.openStream().readAllBytes(), "UTF-8")).getJSONObject(0);
		assertEquals("Camera Front Gate", incident.getString("subject"));
		assertEquals("Gate left open", incident.getString("body"));
		Bitmap picture = BitmapFactory.decodeStream(new URL(incident.getString("attachment_url")).openStream());
		// The attachment has the stream's 320 pixel width, which shows the current frame was sent.
		assertEquals(320, picture.getWidth());
	}

	@Test
	public void failedListLoadShowsTheServersMessage() throws Exception {
		logIn("guard@example.com", "guard123");
		// Replacing the token after a real login makes the list's request fail, and the server's
		// error text becomes the dialog message.
		FSApiClient.auth_token = "expired";
		open(CameraListActivity.class, null);

		assertEquals("Invalid authentication token.", waitForDialogMessage());
	}

	@Test
	public void leavingTheListStopsTheStreamsAndComingBackRestartsThem() throws Exception {
		CameraListActivity activity = showList();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		MjpegView first = (MjpegView) list.getChildAt(0).findViewById(R.id.camera_mjpeg_view);
		waitUntil(first::isStreaming);

		// started.get(0) is the list's controller, because the list is the only screen this test
		// opened through open.
		started.get(0).pause();
		assertTrue(!first.isStreaming());
		// Only requests made after the resume are searched, so a match proves the stream was
		// requested again.
		int requests = server.requests().size();
		started.get(0).resume();
		waitUntil(() -> ((MjpegView) list.getChildAt(0).findViewById(R.id.camera_mjpeg_view)).isStreaming());
		assertTrue(server.requests().subList(requests, server.requests().size()).toString().contains("CamNumber=1&GetCurVideo"));
	}

	@Test
	public void aStreamThatEndsStopsWithItsLastFrameShown() throws Exception {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, frame);
		MjpegView view = new MjpegView(app(), null);
		// The input holds a single JPEG frame, so the stream ends right after it.
		view.setSource(new MjpegInputStream(new ByteArrayInputStream(frame.toByteArray())));

		// Once the input ends, the view stops streaming but keeps the last frame, so a snapshot is
		// still there.
		waitUntil(() -> !view.isStreaming());
		assertTrue(view.takeSnapshot() != null);
	}

	@Test
	public void framesArrivingBeforeTheScreenDrawsAreEachReleased() {
		MjpegView view = new MjpegView(app(), null);
		List<RecyclingBitmapDrawable> frames = new ArrayList<RecyclingBitmapDrawable>();
		for (int i = 0; i < 3; i++) {
			frames.add(BitmapUtil.getImagesDrawable(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
			// All three are set before the main looper runs, so the screen never draws the first
			// two.
			view.setImageDrawable(frames.get(i));
		}
		shadowOf(Looper.getMainLooper()).idle();

		// Each frame replaced before it was drawn has its bitmap recycled, and only the current
		// frame stays usable.
		assertTrue(frames.get(0).getBitmap().isRecycled());
		assertTrue(frames.get(1).getBitmap().isRecycled());
		assertFalse(frames.get(2).getBitmap().isRecycled());
	}

	@Test
	public void clockStoppedAndStartedAgainTicksOnceASecond() {
		CustomDigitalClock clock = new CustomDigitalClock(app());
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -10);
		// The first start gets a clone, so it cannot move past, which serves as the baseline.
		clock.setCalendar((Calendar) past.clone());
		clock.start();
		clock.stop();
		// The clock advances the very Calendar it was given, as the assertion on past shows.
		clock.setCalendar(past);
		clock.start();

		long shown = past.getTimeInMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five seconds of looper time must give exactly 5000 ms. A tick left over from the first
		// start would run alongside the new one; with both ticking the result would be 10000 ms.
		assertEquals(5_000L, past.getTimeInMillis() - shown);
	}
}
