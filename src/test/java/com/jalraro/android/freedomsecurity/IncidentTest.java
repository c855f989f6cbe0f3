package com.jalraro.android.freedomsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.ui.IncidentListActivity;
import com.jalraro.android.freedomsecurity.ui.ReportIncidentActivity;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncidentTest extends AppTestBase {

	private static void writePicture(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView list(Activity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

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

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void reportWithPictureFromTheFileChooserShowsInTheListAndDetail() throws Exception {
		logIn("guard@example.com", "guard123");
		writePicture(new File(BitmapUtil.getStorageDir(), "door.jpg"));
		ReportIncidentActivity report = open(ReportIncidentActivity.class, null);

		report.findViewById(R.id.report_incident_img_photo).performClick();
		shadowOf(firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
		ImageView photo = (ImageView) report.findViewById(R.id.report_incident_img_photo);
		waitUntil(() -> photo.getDrawable() != null);

		((TextView) report.findViewById(R.id.report_incident_edit_notes)).setText("Broken window in the lobby.");
		report.findViewById(R.id.report_incident_btn).performClick();
		assertEquals(report.getString(R.string.report_incident_success), waitForDialogMessage());
		assertTrue(server.requests().contains("POST /api/v1/properties/1/incidents"));

		IncidentListActivity incidents = open(IncidentListActivity.class, null);
		ListView rows = list(incidents);
		assertEquals("Broken window in the lobby.", text(incidents, R.id.incident_txt_body));
		shadowOf(rows).performItemClick(0);
		Activity detail = open(com.jalraro.android.freedomsecurity.ui.IncidentDetailActivity.class,
				shadowOf(incidents).getNextStartedActivity());
		waitUntil(() -> text(detail, R.id.incident_detail_txt_body).length() > 0);
		assertEquals("Broken window in the lobby.", text(detail, R.id.incident_detail_txt_body));
		assertEquals("Harbor View Apartments", text(detail, R.id.incident_detail_txt_building_name));
		ImageView attachment = (ImageView) detail.findViewById(R.id.incident_detail_img_attachment);
		waitUntil(() -> attachment.getDrawable() != null);
		assertNotNull(attachment.getDrawable());
	}
}
