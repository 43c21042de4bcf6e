/*
 * Hosts a camera preview in a SurfaceView whose holder callbacks drive the camera's life cycle.
 * surfaceChanged picks the supported preview size whose width is closest to the target. It applies
 * that size with a 90-degree turn and records it, swapped, in realWidth and realHeight. When
 * callerId is 2, a size change is reported to WithPhotoActivity.cameraHeightSet, which resizes
 * this view and so triggers surfaceChanged again.
 */
package travel.itours.miyoshi;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the back camera's preview, turned 90 degrees for a portrait screen. The camera is opened
 * when the surface is created and released when it is destroyed; camera stays null when there is
 * no camera or it cannot be opened.
 */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Null whenever the camera is closed or failed to open; every method checks it before use.
	 */
	public Camera camera;
	/** 2 is WithPhotoActivity, which is told the preview size through cameraHeightSet. */
	public int callerId;
	/** Preview sizes are chosen by their long side closest to this; 0 uses the surface height. */
	public int targetHeight;
	/** The chosen preview size as shown on screen, so the camera's width and height swapped. */
	public int realWidth;
	public int realHeight;

	public CustomCameraView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try{
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when there is none. A RuntimeException means the camera could not be connected.
			camera = Camera.open();
		}catch(RuntimeException e){
			camera = null;
		}
		if( camera == null ){ return; }
		try{
			camera.setPreviewDisplay(holder);
		}catch(IOException e){
			// Without a display the preview cannot start, so the camera is released and camera is
			// left null.
			closeCamera();
		}
	}

	/**
	 * cameraHeightSet resizes this view, which calls this again; the size then stays the same, so
	 * it is called only when the size changes.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if( camera == null ){ return; }
		// The preview is stopped before its parameters change and restarted after them.
		camera.stopPreview();
		Camera.Parameters params = camera.getParameters();
		int target = targetHeight > 0 ? targetHeight : height;
		Camera.Size best = null;
		for( Camera.Size size : params.getSupportedPreviewSizes() ){
			// Camera sizes are landscape, so width is the long side. For example, a target of 1920
			// against 1280x720 and 1920x1080 picks 1920x1080. On a tie the earlier size is kept.
			if( best == null || Math.abs(size.width - target) < Math.abs(best.width - target) ){
				best = size;
			}
		}
		params.setPreviewSize(best.width, best.height);
		camera.setParameters(params);
		camera.setDisplayOrientation(90);
		camera.startPreview();
		// Only a changed size updates the fields and notifies the caller, which ends the resize
		// loop: the second call finds the same values.
		if( realWidth != best.height || realHeight != best.width ){
			realWidth = best.height;
			realHeight = best.width;
			if( callerId == 2 ){
				WithPhotoActivity.cameraHeightSet();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	/**
	 * A second call returns at once because camera is already null.
	 */
	public void closeCamera() {
		if( camera == null ){ return; }
		camera.stopPreview();
		camera.release();
		camera = null;
	}
}
