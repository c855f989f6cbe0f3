/*
 * Base for screens that share a navigation drawer. Subclasses call the two-argument onCreate with
 * their layout, which must contain drawer_layout and left_drawer. The drawer lists the user's
 * properties, followed by alerts, notifications and log-out actions. Choosing a property makes it
 * current and opens the camera list; the alert and notification actions open their lists; each of
 * these finishes this screen. Log-out calls the server and, on success, resets app state and
 * returns to the login screen. An ActionBarDrawerToggle links the drawer to the action bar's home
 * button and is synced in onPostCreate and on configuration changes.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.adapter.DrawerAdapter;
import com.jalraro.android.freedomsecurity.adapter.custom.ActionItem;
import com.jalraro.android.freedomsecurity.adapter.custom.Header;
import com.jalraro.android.freedomsecurity.adapter.listener.DrawerItem;
import com.jalraro.android.freedomsecurity.entity.Property;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.network.responsehandler.LogoutResponseHandler;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DrawerNavigationActivity extends FreedomSecurityBaseActivity {

	private static final String TAG = DrawerNavigationActivity.class.getSimpleName();

	FreedomSecurityApp app;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	protected boolean mTwoPane;

	/**
	 * Subclasses use this in place of onCreate(Bundle), because the content view must be set from
	 * the layout they pass before the drawer views can be looked up.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutId) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		app = (FreedomSecurityApp) getApplication();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Add the header
		List<DrawerItem> items = new ArrayList<DrawerItem>();
		items.add(new Header(getResources().getString(R.string.properties)));

		// With no properties map, the drawer shows only the properties header and none of the
		// actions, log-out included.
		if (app.getProperties() != null) {
			// Add properties
			items.addAll(app.getProperties().values());
			// An empty-titled header separates the property rows from the action rows.
			items.add(new Header(""));

			// Add POI actions
			items.add(new ActionItem(getResources().getString(R.string.alerts),
					ActionItem.ActionItemIntent.ALERTS));
			items.add(new ActionItem(getResources().getString(R.string.notifications),
					ActionItem.ActionItemIntent.NOTIFICATIONS));
			items.add(new Header(getResources().getString(R.string.account)));
			items.add(new ActionItem(getResources().getString(R.string.log_out),
					ActionItem.ActionItemIntent.LOGOUT));
		}

		// Set the adapter for the list view
		mDrawerList.setAdapter(new DrawerAdapter(this, items));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Init the toolbar if includes bar
		if (findViewById(R.id.toolbarContainer) != null) {
			mToolbar = new Toolbar(this, R.layout.toolbar, R.id.toolbarContainer);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * The toggle consumes the app-icon taps that open or close the drawer; any other item falls
	 * through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Let the drawer toggle handle the app icon first
		return mDrawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener, IResponseListener {
		/**
		 * mProgressDialog is set only when log-out starts. The handler gets this listener in the
		 * constructor, so the log-out reply comes back to notifySuccess or notifyFail.
		 */
		ProgressDialogFragment mProgressDialog;
		LogoutResponseHandler handler = new LogoutResponseHandler();

		public DrawerItemClickListener() {
			handler.setListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Get the selected item
			DrawerItem item = (DrawerItem) parent.getAdapter().getItem(position);

			// The row kind is found by comparing the item's view type with the adapter's RowType
			// ordinals. The casts to Property and ActionItem depend on that match.
			if (item.getViewType() == DrawerAdapter.RowType.PROPERTY_ITEM.ordinal()) {
				app.setCurrentPropertyId(((Property) item).getId());
				startActivity(new Intent(app, CameraListActivity.class));
				// Finishing this screen means Back does not return to it from the opened screen.
				finish();
			} else if (item.getViewType() == DrawerAdapter.RowType.ACTION_ITEM.ordinal()) {
				ActionItem actionItem = (ActionItem) item;

				switch (actionItem.getActionIntent()) {
				case ALERTS:
					startActivity(new Intent(getApplicationContext(), AlertListActivity.class));
					finish();
					break;
				case NOTIFICATIONS:
					startActivity(new Intent(getApplicationContext(), NotificationListActivity.class));
					finish();
					break;
				// Log-out does not finish here. The screen stays open until notifySuccess moves to
				// the login screen.
				case LOGOUT:
					FSApiClient.logout(handler);
					mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_logging_out));
					mProgressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
				default:
					break;
				}
			}
			// Set the selected item as highlighted
			mDrawerList.setItemChecked(position, true);

			// Close the nav drawer
			mDrawerLayout.closeDrawer(mDrawerList);
		}

		@Override
		public void notifySuccess() {
			// App state is reset before the login screen starts, so that screen begins from the
			// reset state.
			app.reset();
			
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			
			// Go to log in screen
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
		}

		@Override
		public void notifyFail(String message) {
		}
	}
}
