/*
 * Robolectric tests of the alert screens and API calls against the server object the base class
 * provides. Each test logs in, opens screens through open, sendScreen or alertList, and waits with
 * waitUntil for background loads. It then checks views, dialogs, queued actions or the requests
 * the server logged. The helpers lay the list out so its rows exist as children, fill the To field
 * through its drop-down as a user would, and read row texts by view id.
 */
package com.jalraro.android.freedomsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.adapter.AlertDetailAdapter;
import com.jalraro.android.freedomsecurity.entity.Message;
import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetPropertyInfoResponseHandler;
import com.jalraro.android.freedomsecurity.network.responsehandler.GetRoleUserInfoResponseHandler;
import com.jalraro.android.freedomsecurity.network.responsehandler.ReplyConversationResponseHandler;
import com.jalraro.android.freedomsecurity.ui.AlertDetailActivity;
import com.jalraro.android.freedomsecurity.ui.AlertDetailFragment;
import com.jalraro.android.freedomsecurity.ui.AlertListActivity;
import com.jalraro.android.freedomsecurity.ui.SendAlertActivity;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics so pictures are really encoded and decoded and report their real sizes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertTest extends AppTestBase {

	/**
	 * A ListView only creates child rows once it is measured and laid out. The fixed 480x2000 size
	 * gives room for every row these tests read.
	 */
	private static ListView list(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/**
	 * position is a child index; it matches the adapter position only because the list is laid out
	 * from its top.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private AlertListActivity alertList() throws Exception {
		AlertListActivity activity = open(AlertListActivity.class, null);
		// Loading runs in the background, so the list is empty until the loader delivers.
		waitUntil(() -> list(activity).getCount() > 0);
		return activity;
	}

	/**
	 * Kept so a test can drive the send screen through pause, stop and destroy.
	 */
	private ActivityController<SendAlertActivity> sendController;

	/** The send screen as the alert list's menu item opens it, with its contacts loaded. */
	private SendAlertActivity sendScreen() throws Exception {
		AlertListActivity alerts = alertList();
		shadowOf(alerts).clickMenuItem(R.id.action_new_alert);
		// Built from the intent the menu item started. Window focus is needed for the To field's
		// drop-down to show.
		sendController = Robolectric.buildActivity(SendAlertActivity.class,
				shadowOf(alerts).getNextStartedActivity()).setup().windowFocusChanged(true);
		SendAlertActivity activity = sendController.get();
		// The contacts adapter is set only once contacts have loaded; before that, typing offers
		// nothing.
		waitUntil(() -> to(activity).getAdapter() != null);
		return activity;
	}

	private static MultiAutoCompleteTextView to(Activity activity) {
		return (MultiAutoCompleteTextView) activity.findViewById(R.id.send_alert_txt_to);
	}

	/** Types into the To field and taps the first contact the drop-down offers. */
	private static void pick(Activity activity, String typed) throws Exception {
		MultiAutoCompleteTextView to = to(activity);
		// The drop-down only shows for a focused field.
		to.requestFocus();
		to.append(typed);
		// The popup is read by reflection from the field's mPopup; item 0 is the first contact
		// matching the typed text.
		waitUntil(to::isPopupShowing);
		((ListPopupWindow) ReflectionHelpers.getField(to, "mPopup")).performItemClick(0);
	}

	private static void write(Activity activity, String subject, String body) {
		((TextView) activity.findViewById(R.id.send_alert_txt_subject)).setText(subject);
		((TextView) activity.findViewById(R.id.send_alert_txt_body)).setText(body);
	}

	/**
	 * True if the server logged a conversation POST, the request a send makes.
	 */
	private boolean sent() {
		return server.requests().contains("POST /api/v1/conversations");
	}

	@Test
	public void conversationListOpensAConversationsMessages() throws Exception {
		logIn("guard@example.com", "guard123");
		AlertListActivity activity = alertList();
		ListView list = list(activity);
		assertEquals(2, list.getCount());
		assertEquals("Broken light in the garage", text(list, 0, R.id.alert_txt_subject));
		assertEquals("Morgan Lee", text(list, 0, R.id.alert_txt_sender));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlertDetailActivity.class.getName(), next.getComponent().getClassName());
		AlertDetailActivity detail = open(AlertDetailActivity.class, next);
		waitUntil(() -> list(detail).getCount() == 1);
		assertEquals("The light on garage level 1 is out, take a torch on the sweep.",
				text(list(detail), 0, R.id.alert_detail_txt_body));
		ImageView picture = (ImageView) list(detail).getChildAt(0).findViewById(R.id.alert_detail_img_attachment);
		// The picture downloads in a background task, so the test waits for the drawable.
		waitUntil(() -> picture.getDrawable() != null);
		assertEquals(320, picture.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void alertToAPickedContactWithAPictureShowsInTheReloadedList() throws Exception {
		logIn("guard@example.com", "guard123");
		// Writes a 64x48 JPEG into the pictures folder so there is a picture on storage when the
		// attachment chooser runs.
		try (FileOutputStream out = new FileOutputStream(new File(BitmapUtil.getStorageDir(), "gate.jpg"))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SendAlertActivity activity = sendScreen();
		pick(activity, "Morg");
		// Picking the contact replaces the typed text with the contact's name and the comma
		// separator.
		assertEquals("Morgan Lee, ", to(activity).getText().toString());
		write(activity, "Gate left open", "The back gate was open at 11 pm.");
		activity.findViewById(R.id.send_alert_img_attachment).performClick();
		// The attachment button opens a dialog holding a list, and its first entry is chosen.
		ViewGroup chooser = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ListView) chooser.getChildAt(0)).performItemClick(null, 0, 0);
		ImageView preview = (ImageView) activity.findViewById(R.id.send_alert_img_attachment);
		// Waits for the preview so the picture is attached before sending.
		waitUntil(() -> preview.getDrawable() != null);
		activity.findViewById(R.id.send_alert_btn).performClick();

		// The success dialog must appear, and by then the progress dialog must be gone.
		assertEquals("The alert has been sent.", waitForDialogMessage());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG));
		// Reopening the list reloads it from the server. The new alert comes first, and its row
		// shows the attachment icon.
		ListView list = list(alertList());
		assertEquals("Gate left open", text(list, 0, R.id.alert_txt_subject));
		assertEquals("The back gate was open at 11 pm.", text(list, 0, R.id.alert_txt_body));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.alert_img_attachment).getVisibility());
	}

	@Test
	public void textTypedWithoutAPickedContactSendsNothing() throws Exception {
		logIn("guard@example.com", "guard123");
		SendAlertActivity activity = sendScreen();
		pick(activity, "Morg");
		to(activity).setText("");
		to(activity).append("Alex Rivera");
		write(activity, "Gate", "Open");
		activity.findViewById(R.id.send_alert_btn).performClick();

		assertEquals("", to(activity).getText().toString());
		// Runs pending main-thread work so that any dialog posted later would already be showing
		// when the null check runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(sent());
	}

	@Test
	public void offlineTheAlertIsQueuedInsteadOfSentToThePickedContactsLeft() throws Exception {
		logIn("guard@example.com", "guard123");
		SendAlertActivity activity = sendScreen();
		pick(activity, "Morg");
		pick(activity, "Alex");
		// Deletes exactly the first name and its separator, leaving only the second contact.
		to(activity).getText().delete(0, "Morgan Lee, ".length());
		write(activity, "Roof door", "Found unlocked.");
		// Switched off only now, so the contacts above still loaded online.
		setOnline(false);
		activity.findViewById(R.id.send_alert_btn).performClick();

		assertEquals(app().getString(R.string.action_saved), waitForDialogMessage());
		assertFalse(sent());
		List<StoredAction> queued = ActionStore.getStoredActions(app().getCurrentUser());
		assertEquals(StoredAction.StoredActionType.AlertActionType, queued.get(0).getActionType());
		assertEquals("Roof door", queued.get(0).getSubject());
		assertEquals(Arrays.asList(3), queued.get(0).getRecipients());
	}

	@Test
	public void leavingWhileTheAlertIsSentIsSafe() throws Exception {
		logIn("guard@example.com", "guard123");
		SendAlertActivity activity = sendScreen();
		pick(activity, "Morg");
		write(activity, "Gate", "Open");
		// The stand-in answers once it can log the request.
		synchronized (server.requests()) {
			// Holding the lock on the request log keeps the server from answering until the screen
			// has been closed and destroyed.
			activity.findViewById(R.id.send_alert_btn).performClick();
			shadowOf(activity).clickMenuItem(android.R.id.home);
			sendController.pause().stop().destroy();
		}

		// The alert still reaches the server after the screen that sent it is destroyed.
		waitUntil(() -> apiGet("conversations").contains("\"Gate\""));
		// The reply reaches the screen's handler within this second.
		long second = System.nanoTime() + 1_000_000_000L;
		waitUntil(() -> System.nanoTime() > second);
	}

	@Test
	public void aReusedMessageRowShowsTheNextMessagesPicture() throws Exception {
		Message plain = new Message();
		Message pictured = new Message();
		// Points at a picture path on the same server by replacing the API path in its URL.
		pictured.setImageLink(server.apiUrl().replace("api/v1/", "photos/garage-level-1.jpg"));
		AlertDetailAdapter adapter = new AlertDetailAdapter(app());
		adapter.update(Arrays.asList(plain, pictured));

		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.alert_detail_img_attachment).getVisibility());
	}

	@Test
	public void aRefusedSendShowsTheServersMessage() throws Exception {
		logIn("guard@example.com", "guard123");
		SendAlertActivity activity = sendScreen();
		pick(activity, "Morg");
		FSApiClient.auth_token = "expired";
		activity.findViewById(R.id.send_alert_btn).performClick();

		assertEquals("Invalid authentication token.", waitForDialogMessage());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG));
	}

	@Test
	public void aConversationTheServerDoesNotShowGivesItsMessage() throws Exception {
		logIn("night.guard@example.com", "night123");
		Intent intent = new Intent(app(), AlertDetailActivity.class).putExtra(AlertDetailFragment.ARG_ITEM_ID, 1);
		open(AlertDetailActivity.class, intent);

		assertEquals("Not found.", waitForDialogMessage());
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aReplyReturnsTheNewMessageAndJoinsTheConversation() throws Exception {
		logIn("night.guard@example.com", "night123");
		ReplyConversationResponseHandler handler = new ReplyConversationResponseHandler();
		FSApiClient.replyConversation(1, 0, "I can cover the gate.", handler);
		waitUntil(() -> handler.getMessage() != null);
		assertEquals("I can cover the gate.", handler.getMessage().getBody());
		assertEquals("Alex Rivera", handler.getMessage().getSenderName());

		ListView list = list(alertList());
		assertEquals("Delivery at the gate", text(list, 0, R.id.alert_txt_subject));
		assertEquals("I can cover the gate.", text(list, 0, R.id.alert_txt_body));
	}

	@Test
	public void propertyAndUserInfoComeBackAsTheServerHoldsThem() throws Exception {
		logIn("guard@example.com", "guard123");
		GetPropertyInfoResponseHandler property = new GetPropertyInfoResponseHandler();
		GetRoleUserInfoResponseHandler user = new GetRoleUserInfoResponseHandler();
		FSApiClient.getPropertyInfo(2, property);
		waitUntil(() -> property.getProperty() != null);
		FSApiClient.getRoleUserInfo(2, 3, user);
		waitUntil(() -> user.getUser() != null);

		assertEquals("Riverside Offices", property.getProperty().getName());
		assertEquals("400 River Road, Springfield", property.getProperty().getAddress());
		assertEquals("555-0200", property.getProperty().getPhone());
		assertEquals("Alex Rivera", user.getUser().getName());
	}
}
