/*
 * Pairs a Camera with the stream reader task feeding its row. The camera is fixed at construction,
 * while the task stays null until set and can be replaced at any time.
 */
package com.jalraro.android.freedomsecurity.adapter.custom;

import com.jalraro.android.freedomsecurity.camera.video.AsyncTaskCameraStreamReader;
import com.jalraro.android.freedomsecurity.entity.Camera;

/**
 * A camera row's data: the camera and the task reading its stream, if any.
 */
public class CameraAdapterItem {

	private final Camera camera;
	private AsyncTaskCameraStreamReader streamReaderTask;

	public CameraAdapterItem(Camera camera) {
		this.camera = camera;
	}

	public Camera getCamera() {
		return camera;
	}

	public AsyncTaskCameraStreamReader getStreamReaderTask() {
		return streamReaderTask;
	}

	public void setStreamReaderTask(AsyncTaskCameraStreamReader streamReaderTask) {
		this.streamReaderTask = streamReaderTask;
	}
}
