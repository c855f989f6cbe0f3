/*
 * ArrayAdapter that wraps each Camera in a CameraAdapterItem that holds its own
 * AsyncTaskCameraStreamReader, which feeds the row's MjpegView. getView inflates a fresh row on
 * every call and restarts the item's stream into it, tearing down any earlier reader first.
 * stopAllCameras tears down and drops every item's reader.
 */
package com.jalraro.android.freedomsecurity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.adapter.custom.CameraAdapterItem;
import com.jalraro.android.freedomsecurity.camera.video.AsyncTaskCameraStreamReader;
import com.jalraro.android.freedomsecurity.camera.video.CameraControl;
import com.jalraro.android.freedomsecurity.camera.video.MjpegView;
import com.jalraro.android.freedomsecurity.entity.Camera;
import com.jalraro.android.freedomsecurity.util.LogUtils;

import java.util.List;

public class CameraAdapter extends ArrayAdapter<CameraAdapterItem> {


	private final static String TAG = CameraAdapter.class.getSimpleName();

	public CameraAdapter(Context context) {
		super(context, R.layout.adapter_camera_row);
	}

	/**
	 * clear runs first, so a null or empty list leaves no rows; notification is off during the
	 * adds, so listeners hear one change.
	 */
	public void update(List<Camera> listElements) {
        clear();
        if (listElements == null || listElements.size() == 0) {

			return;
		}
		setNotifyOnChange(false);
		for (Camera element : listElements) {
			add(new CameraAdapterItem(element));
		}
		notifyDataSetChanged();
	}

	/**
	 * convertView is ignored and a new row is inflated each time, so a new reader never draws into
	 * a view that another row's reader still holds.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Context context = getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.adapter_camera_row, null);

		CameraAdapterItem camera = getItem(position);

		TextView nameTextView = (TextView) view.findViewById(R.id.camera_txt_name);
		TextView descriptionTextView = (TextView) view.findViewById(R.id.camera_txt_description);
		MjpegView mjpegView = (MjpegView) view.findViewById(R.id.camera_mjpeg_view);

		// cancel and clean previous stream if any
		if (camera.getStreamReaderTask() != null) {
			// Same teardown as stopAllCameras: cancel(true) also interrupts the task's thread,
			// then the reader's own flag and cleanup run.
			camera.getStreamReaderTask().cancel(true);
			camera.getStreamReaderTask().setCanceled(true);
			camera.getStreamReaderTask().cleanup();
		}
		// create new stream
		camera.setStreamReaderTask(new AsyncTaskCameraStreamReader(mjpegView));
		// The URL comes from the camera's control at STANDARD_FPS. Each bind replaces the item's
		// reader, so only the latest row built for a position streams.
		camera.getStreamReaderTask().execute(camera.getCamera().getControl().getCurrentVideo(CameraControl.STANDARD_FPS));

		nameTextView.setText(camera.getCamera().getName());
		descriptionTextView.setText(camera.getCamera().getLocationDescription());

		return view;
	}


    /**
     * Walks all positions by index. Nulling the task afterwards leaves a later getView nothing to
     * cancel before it starts a new stream.
     */
    public void stopAllCameras() {
        LogUtils.debug(TAG, "****stopAllCameras Called****");
        for (int i=0; i < getCount(); i++) {
            CameraAdapterItem cameraAdapterItem = getItem(i);
            if (cameraAdapterItem != null && cameraAdapterItem.getStreamReaderTask() != null) {
                LogUtils.debug(TAG, "****CANCEL CAMERA Called****");
                cameraAdapterItem.getStreamReaderTask().cancel(true);
                cameraAdapterItem.getStreamReaderTask().setCanceled(true);
                cameraAdapterItem.getStreamReaderTask().cleanup();
                cameraAdapterItem.setStreamReaderTask(null);
            }
        }

    }
}
