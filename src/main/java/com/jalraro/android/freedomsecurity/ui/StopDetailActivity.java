/*
 * Shows one tour stop. The caller passes the stop's name, location description and image URL as
 * Intent extras, and the activity keeps them in fields and puts the name in the action bar. Its
 * fragment reads the description and the URL back from the activity to fill a text view and to
 * start loading the picture.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;

/**
 * Activity used to view the details of a tour stop
 */
public class StopDetailActivity extends FreedomSecurityBaseActivity {
    private static final String TAG = StopDetailActivity.class.getSimpleName();
    /**
     * Extra keys a caller sets on the Intent. A missing extra leaves the matching field null.
     */
    public static final String STOP_NAME = "stop_name";
    public static final String STOP_LOCATION_DESCRIPTION = "stop_location_description";
    public static final String STOP_IMAGE_URL = "stop_image_url";
    private String mName;
    private String mLocationDescription;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new PlaceholderFragment())
                .commit();
        }
        // The commit above runs after onCreate returns, so these fields are set before the
        // fragment's onCreateView reads them.
        Intent intent = getIntent();
        mName = intent.getStringExtra(STOP_NAME);
        mLocationDescription = intent.getStringExtra(STOP_LOCATION_DESCRIPTION);
        mUrl = intent.getStringExtra(STOP_IMAGE_URL);
        // The action bar title is the stop name, and a missing name extra passes null here.
        getSupportActionBar().setTitle(mName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            // Up only closes this screen.
            case android.R.id.home:
                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        TextView mDescription;
        ImageView mPicture;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_stop_detail, container, false);
            mDescription = (TextView) rootView.findViewById(R.id.stop_detail_txt_description);
            mPicture = (ImageView) rootView.findViewById(R.id.stop_detail_img_picture);
            // A null description is shown as empty text.
            mDescription.setText(((StopDetailActivity) getActivity()).mLocationDescription != null ?
                    ((StopDetailActivity) getActivity()).mLocationDescription : "");

            // Starts a worker task that loads the image at the URL into mPicture, given the view's
            // width and height at this moment.
            BitmapUtil.BitmapStreamWorkerTask task = new BitmapUtil.BitmapStreamWorkerTask(mPicture,
                    mPicture.getWidth(), mPicture.getHeight());
            task.execute(((StopDetailActivity) getActivity()).mUrl);
            return rootView;
        }
    }
}
