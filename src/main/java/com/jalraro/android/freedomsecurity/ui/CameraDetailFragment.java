/*
 * Shows a live or recorded MJPEG stream from one camera and lets the user move through recorded
 * video in time. The camera's control supplies either the live stream URL or a recorded one for a
 * Calendar. The stream runs only between onResume and onPause. Any change of time stops the
 * current reader and starts a new one on the new URL. The CustomDigitalClock holds the playback
 * time: while it is stopped the stream is live, and while it is ticking its time selects the
 * recording. The report button saves the current frame as a PNG and opens the incident report with
 * that file.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.camera.video.AsyncTaskCameraStreamReader;
import com.jalraro.android.freedomsecurity.camera.video.CameraControl;
import com.jalraro.android.freedomsecurity.camera.video.MjpegView;
import com.jalraro.android.freedomsecurity.entity.Camera;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class CameraDetailFragment extends Fragment {

	public static final String ARG_ITEM_ID = "item_id";
	public static final String CAMERA_ID = "camera_id";
	/**
	 * Minute offsets passed to the clock by the four seek buttons.
	 */
	public static final int MINUS_10_MIN = -10;
	public static final int MINUS_1_MIN = -1;
	public static final int PLUS_10_MIN = 10;
	public static final int PLUS_1_MIN = 1;
	private static final String TAG = CameraDetailFragment.class.getSimpleName();
	/**
	 * URL that startCamera streams; updateCamera replaces it whenever live/recorded mode or the
	 * time changes.
	 */
	String mCamUrl = "";
	ImageButton backwardBtn;
	CustomDigitalClock clock;
	ImageButton fastBackwardBtn;
	ImageButton fastForwardBtn;
	ImageButton forwardBtn;
	AsyncTaskCameraStreamReader mStreamReader;
	Button mSubmitBtn;
	private Camera mItem;
	private MjpegView mJpegView;

	public CameraDetailFragment() {
	}
	/**
	 * Called with a date from the picker. A date in the future is ignored, as is a call before the
	 * clock view exists. Example: a time two hours ago is set on the clock, the clock starts
	 * ticking, and the stream switches to that recording.
	 */
	public void setSelectedDate(Calendar selectedDate){
		if(selectedDate.getTimeInMillis()<=System.currentTimeMillis()){
			if(clock!=null){
				clock.setCalendar(selectedDate);
				checkClock();

			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			int id = getArguments().getInt(ARG_ITEM_ID);
			FreedomSecurityApp app = ((FreedomSecurityApp) getActivity()
					.getApplication());
			mItem = app.getCameras().get(id);
			// Playback begins in live mode, at the standard frame rate.
			mCamUrl = mItem.getControl().getCurrentVideo(CameraControl.STANDARD_FPS);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mItem != null) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					mItem.getName());
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(mItem.getLocationDescription());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Streaming is tied to the resumed state, so pausing the screen releases the reader.
		startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopCamera();

	}

	private void startCamera() {
		// Does nothing before onCreateView has found the view. A fresh reader is created each time
		// because an AsyncTask can be executed only once.
		if (mJpegView != null) {
			mStreamReader = new AsyncTaskCameraStreamReader(mJpegView);
			mStreamReader.execute(mCamUrl);
		}

	}

	private void stopCamera() {
		if (mStreamReader != null) {
			// cancel(true) interrupts the task; setCanceled and cleanup are the reader's own stop
			// steps. Clearing the reference makes a second stopCamera a no-op.
			mStreamReader.cancel(true);
			mStreamReader.setCanceled(true);
			mStreamReader.cleanup();
			mStreamReader = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_camera_detail,
				container, false);
		mJpegView = (MjpegView) rootView
				.findViewById(R.id.camera_detail_mjpeg_view);
		mSubmitBtn = (Button) rootView
				.findViewById(R.id.camera_detail_btn_report);
		mSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSnapshot();
			}
		});
		backwardBtn = (ImageButton) rootView.findViewById(R.id.camera_detail_btn_backward);
		backwardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAction(CameraActionType.CameraActionTypeBackward);
			}
		});

		fastBackwardBtn = (ImageButton) rootView.findViewById(R.id.camera_detail_btn_fast_backward);
		fastBackwardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAction(CameraActionType.CameraActionTypeFastBackward);
			}
		});
		forwardBtn = (ImageButton) rootView.findViewById(R.id.camera_detail_btn_forward);
		forwardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAction(CameraActionType.CameraActionTypeForward);
			}
		});

		fastForwardBtn = (ImageButton) rootView.findViewById(R.id.camera_detail_btn_fast_forward);
		fastForwardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAction(CameraActionType.CameraActionTypeFastForward);

			}
		});

		clock = (CustomDigitalClock)rootView.findViewById(R.id.camera_detail_txt_timer);
		clock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the clock returns to live: stop() leaves the clock stopped, so
				// updateCamera picks the live URL.
				clock.setLive();
				clock.stop();
				updateCamera();
			}
		});
		return rootView;
	}

	protected void handleAction(CameraActionType actionType) {
		switch(actionType){
		case CameraActionTypeBackward:
			actionBackward();
			break;
		case CameraActionTypeFastBackward:
			actionFastBackward();

			break;
		case CameraActionTypeForward:
			actionForward();

			break;
		case CameraActionTypeFastForward:
			actionFastForward();

			break;
		}
		// Each seek restarts the clock if it is stopped and reloads the stream at the new time.
		checkClock();
	}

	protected void actionFastForward() {
		// From live, the clock's Calendar is null, so changeTime starts from now. Adding 10
		// minutes lands in the future, the clock falls back to live, and checkClock then keeps the
		// live stream.
		clock.changeTime(PLUS_10_MIN);

	}

	protected void actionForward() {

		clock.changeTime(PLUS_1_MIN);

	}

	protected void actionFastBackward() {
		clock.changeTime(MINUS_10_MIN);
	}

	protected void actionBackward() {
		// Example from live: now minus 1 minute is in the past, so checkClock starts the clock
		// ticking from that time and updateCamera switches to the recording.
		clock.changeTime(MINUS_1_MIN);
	}

	/**
	 * start() stops again at once when the time is null or has reached now, so after this call
	 * isStopped() tells whether playback is live.
	 */
	private void checkClock(){
		if(clock != null){
			if(clock.isStopped()){
				clock.start();
			}
			updateCamera();
		}
	}

	private void updateCamera(){
		stopCamera();
		// A stopped clock means live; a running one supplies the recorded time.
		if(clock.isStopped()){
			mCamUrl = mItem.getControl().getCurrentVideo(CameraControl.STANDARD_FPS);
		}else{
			mCamUrl = mItem.getControl().getRecordedVideo(clock.getCalendar());
		}
		startCamera();
	}

	private void sendSnapshot(){
		Bitmap bmp = mJpegView.takeSnapshot();
		// Nothing happens when no frame is available.
		if(bmp!=null){
			File file = null;
			try {
				file = BitmapUtil.createImageFile();
				FileOutputStream ostream = new FileOutputStream(file);
				// PNG is lossless, so the quality argument 100 has no effect.
				bmp.compress(CompressFormat.PNG, 100, ostream);
				ostream.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A partly written file is not reported.
				file = null;
			}
			if(file!=null){
				Intent intent = new Intent(getActivity(), ReportIncidentActivity.class);
				intent.putExtra(ReportIncidentActivity.FILE_PATH, file.getAbsolutePath());
				// The camera id travels with the file so the report is tied to this camera.
				intent.putExtra(CAMERA_ID, mItem.getId());
				startActivity(intent);
			}
		}
	}
	/**
	 * Tells handleAction which of the four seek buttons was pressed.
	 */
	enum CameraActionType{
		CameraActionTypeForward,
		CameraActionTypeFastForward,
		CameraActionTypeBackward,
		CameraActionTypeFastBackward;
	}
}
