/*
 * Starts the app's launcher activity against a freshly started API server and idles the main
 * looper. It then draws the whole window into a bitmap, saves it as a PNG and prints the visible
 * texts depth first. The API address is published as a system property before any activity is
 * built.
 */
package com.jalraro.android.freedomsecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.ApiServer;

/**
 * The start command (see README.md): runs the launcher activity against the API stand-in, writes
 * its window to target/screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(0);
		// Set before the launcher activity is built, so the address is already in place when that
		// activity starts.
		System.setProperty("api.url", server.apiUrl());
		Intent launch = FreedomSecurityApp.getContext().getPackageManager()
				.getLaunchIntentForPackage(FreedomSecurityApp.getContext().getPackageName());
		// The class name comes from the launch intent resolved through the package manager.
		// asSubclass throws if that class is not an Activity.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Runs the layout and posted work before drawing. Bitmap.createBitmap throws for a width
		// or height of 0.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window written to target/screen.png; it shows:");
		printTexts(root);
		server.stop();
	}

	private static void printTexts(View view) {
		// isShown also requires every ancestor to be visible. Buttons and edit fields are
		// TextViews too, so they are printed as well.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			// An empty text prints the hint in brackets, so a field with hint Email prints
			// [Email], and one with no hint prints [null].
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
