/*
 * Sets up every Robolectric test in the app. Before each test it starts an ApiServer, points the
 * api.url system property at it and clears the static auth token; after each test it pauses every
 * activity opened through open and stops the server. Subclasses open screens with open, then use
 * waitUntil, which keeps running the main looper, so network callbacks arrive before they assert.
 * The other helpers register a camera app and media provider, switch connectivity on and off, read
 * from the server directly and sign in without the login screen.
 */
package com.jalraro.android.freedomsecurity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.LoginResponseHandler;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ApiServer;

/**
 * Runs each test against a fresh API stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;
	/**
	 * Holds the controllers from open, in the order they were started, and tests may index it
	 * (index 0 is the first screen opened). Teardown pauses each one, but activities built
	 * directly with Robolectric.buildActivity are never added here.
	 */
	protected final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("api.url", server.apiUrl());
		// The token is a static field, so without this reset a login from an earlier test would
		// carry over into this one.
		FSApiClient.auth_token = "";
	}

	/**
	 * The screens are paused first, which stops their camera streams.
	 */
	@After
	public void stopServer() {
		started.forEach(ActivityController::pause);
		server.stop();
	}

	/**
	 * Builds and shows the activity, as Android does with the intent (null: a plain start).
	 */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible before it
		// returns.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** The media store, as far as the camera intent asks it: a file it scans keeps its file URI. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever path the caller passes as arg comes back as a file URI under
			// Intent.EXTRA_STREAM, with no lookup.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining operations do nothing and return null or zero.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A camera and an app that takes pictures, so the picture dialog offers the camera. */
	protected void offerCameraApp() {
		PackageManager packages = app().getPackageManager();
		shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "Camera";
		// Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes that intent resolve to this
		// package, and the provider built next answers calls made to MediaStore.AUTHORITY.
		shadowOf(packages).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
	}

	protected void setOnline(boolean online) {
		// A connected Wi-Fi NetworkInfo makes the device online, and null as the active network
		// makes it offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED)
				: null);
	}

	/**
	 * What the stand-in answers to a signed GET of the path.
	 */
	protected String apiGet(String path) throws Exception {
		URL url = new URL(server.apiUrl() + path + "?auth_token=" + FSApiClient.auth_token);
		try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// as one token; an empty body makes next throw.
			return in.useDelimiter("\\A").next();
		}
	}

	/** The bytes of a file the stand-in serves, such as an upload. */
	protected byte[] served(String path) throws Exception {
		// Cuts api/v1/ out of the API base to reach the server root; for example, a base ending in
		// api/v1/ with uploads/100.png gives a URL ending in uploads/100.png.
		try (java.io.InputStream in = new URL(server.apiUrl().replace("api/v1/", path)).openStream()) {
			return in.readAllBytes();
		}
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
			// Idling the main looper first runs the callbacks that background work has posted, so
			// conditions that depend on them can become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// After each idle the condition gets one more check before the deadline fails the
			// test, and the short sleep gives other threads time between checks.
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
			// ProgressDialog extends AlertDialog, so it is excluded here, which skips loading
			// spinners and waits for the dialog that reports the outcome.
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Signs in the way the login screen does, without the screen.
	 */
	protected void logIn(String email, String password) throws Exception {
		FSApiClient.login(email, password, new LoginResponseHandler());
		// A failed login leaves getCurrentUser null, so this wait fails after ten seconds.
		waitUntil(() -> app().getCurrentUser() != null);
	}
}
