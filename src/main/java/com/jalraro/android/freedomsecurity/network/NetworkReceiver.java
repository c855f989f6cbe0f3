/*
 * Handles connectivity broadcasts. When an active network is connected and the current user has a
 * stored-actions file, it starts DispatchActionsActivity for the queued actions; when offline, or
 * when there is no file, it does nothing.
 */
package com.jalraro.android.freedomsecurity.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.ui.DispatchActionsActivity;

public class NetworkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conn = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check that
        // follows.
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() ) {
            if(ActionStore.hasStoredActions(((FreedomSecurityApp)FreedomSecurityApp.getContext()).getCurrentUser())) {
            	Intent dispatchIntent = new Intent(context, DispatchActionsActivity.class);
	            // The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed
	            // to start one from here.
	            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(dispatchIntent);
            }
        }
	}

}
