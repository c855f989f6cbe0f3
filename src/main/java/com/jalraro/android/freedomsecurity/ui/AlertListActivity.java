/*
 * Lists alerts and opens the chosen one either in a side pane or in a separate activity, depending
 * on whether the inflated layout contains the detail container. The list fragment calls back
 * through onItemSelected with the alert id, which is passed under AlertDetailFragment.ARG_ITEM_ID
 * in both cases. The options menu adds an entry that starts SendAlertActivity.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalraro.android.freedomsecurity.R;

public class AlertListActivity extends DrawerNavigationActivity  implements AlertListFragment.Callbacks {

    /**
     * True only when the inflated layout includes alert_detail_container.
     */
    private boolean mTwoPane;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_alert_list);

        // The presence of the container view decides the mode; in two-pane mode the list keeps the
        // tapped item highlighted.
        if (findViewById(R.id.alert_detail_container) != null) {
            mTwoPane = true;

            ((AlertListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.alert_list))
                    .setActivateOnItemClick(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.send_alert_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The default branch is written first, but Java still matches the case label first; any
        // other item goes to the superclass.
        switch(item.getItemId()){
        default:
            handled = super.onOptionsItemSelected(item);
            break;
            case  R.id.action_new_alert: {
                startActivity(new Intent(this, SendAlertActivity.class));
                handled = true;
                break;
            }

        }

        return handled;


    }


    @Override
    public void onItemSelected(int id) {
        if (mTwoPane) {

            // Replace, rather than add, swaps out the previous detail fragment, so only one
            // alert's detail is in the container at a time.
            Bundle arguments = new Bundle();
            arguments.putInt(AlertDetailFragment.ARG_ITEM_ID, id);
            AlertDetailFragment fragment = new AlertDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.alert_detail_container, fragment)
                    .commit();

        } else {

            Intent detailIntent = new Intent(this, AlertDetailActivity.class);
            detailIntent.putExtra(AlertDetailFragment.ARG_ITEM_ID, id);
            startActivity(detailIntent);
        }
    }
}
