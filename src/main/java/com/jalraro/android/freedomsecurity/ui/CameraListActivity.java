/*
 * Lists cameras and opens the chosen one either in a side pane or in CameraDetailActivity,
 * depending on whether the layout has the camera detail container. The camera id from the list
 * callback is passed under CameraDetailFragment.ARG_ITEM_ID in both cases.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.jalraro.android.freedomsecurity.R;

public class CameraListActivity extends DrawerNavigationActivity
        implements CameraListFragment.Callbacks {

    private static final String TAG = CameraListActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_camera_list);

        // The presence of the container decides two-pane mode; the list then keeps the tapped item
        // highlighted.
        if (findViewById(R.id.camera_detail_container) != null) {
            mTwoPane = true;
            ((CameraListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.camera_list))
                    .setActivateOnItemClick(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The toolbar may be null; when present, the camera button is shown as the selected
        // section.
        if(mToolbar != null){
            mToolbar.markButtonSelected(R.id.action_camera);
        }
        return false;
    }

    @Override
    public void onItemSelected(int id) {
        if (mTwoPane) {

            Bundle arguments = new Bundle();
            arguments.putInt(CameraDetailFragment.ARG_ITEM_ID, id);
            CameraDetailFragment fragment = new CameraDetailFragment();
            fragment.setArguments(arguments);
            // Replace, rather than add, keeps a single camera detail in the pane; the outgoing
            // fragment's onPause stops its stream.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.camera_detail_container, fragment)
                    .commit();

        } else {

            Intent detailIntent = new Intent(this, CameraDetailActivity.class);
            detailIntent.putExtra(CameraDetailFragment.ARG_ITEM_ID, id);
            startActivity(detailIntent);
        }
    }
}
