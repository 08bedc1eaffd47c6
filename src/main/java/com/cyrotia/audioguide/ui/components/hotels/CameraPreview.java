/*
 * Shows a live camera preview on this surface and wires the given preview and autofocus callbacks
 * to the camera. The camera is opened in the constructor and reopened in surfaceCreated if it is
 * missing. surfaceChanged picks the largest supported preview size that fits the surface, rotates
 * the display 90 degrees and starts preview and autofocus. surfaceDestroyed stops the preview,
 * detaches the callback, releases the camera and clears the field. A null camera makes
 * surfaceChanged and surfaceCreated return without touching the camera.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import crash.log.AppLog;

import java.io.IOException;

public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera = null;
    private SurfaceHolder surfaceHolder;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
        super(context);

        // May leave camera null when Camera.open throws; surfaceCreated retries and surfaceChanged
        // checks for it.
        this.camera = getCameraInstance();
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;

        // Register for surface lifecycle callbacks
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // The push-buffers type is deprecated and ignored on newer Android versions, where the
        // surface type is set automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Opens the default back-facing camera, logging and returning null on any exception instead of
     * throwing.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open();
        }
        catch (Exception e){
            AppLog.error("HotelInfoCameraPreview","Exception was hidden now shown.", e);
        }

        return c;
    }

    public final Camera getCamera() {
        return this.camera;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface or an open camera there is nothing to configure, so the change is
        // ignored.
        if (holder.getSurface() == null || camera == null) {
            return;
        }

        Camera.Parameters parameters = camera.getParameters();

        parameters.getSupportedPreviewSizes();

        // pick the largest preview size that fits into the surface
        Camera.Size selected = null;
        // Keeps the largest-area size no larger than the surface in both dimensions; for a
        // 1080x1920 surface with sizes 1920x1080, 1280x720 and 640x480, 1920x1080 is too wide and
        // 1280x720 beats 640x480. Equal areas keep the earlier size.
        for (Camera.Size tempSize : camera.getParameters().getSupportedPreviewSizes()) {
            if (tempSize.width <= width && tempSize.height <= height) {
                if (selected != null) {
                    int newArea = selected.width * selected.height;
                    int currentArea = tempSize.width * tempSize.height;
                    if (currentArea <= newArea) continue;
                }
                selected = tempSize;
            }
        }
        try {
            // Preview is stopped before the size is changed; a RuntimeException here is caught so
            // the preview setup below still runs.
            camera.stopPreview();
            parameters.setPreviewSize(selected.width, selected.height);
            camera.setParameters(parameters);
        }catch (RuntimeException ex){

        }
        try {
            // Rotates the displayed preview 90 degrees clockwise; autoFocus is called after
            // startPreview because focusing needs a running preview.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            AppLog.error("HotelInfoCameraPreview", "Error starting camera preview: " + e.getMessage(), e);
        }

        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            AppLog.error("HotelInfoCameraPreview", "Error starting camera preview: " + e.getMessage(), e);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Reopens the camera when the constructor failed or surfaceDestroyed released it, so a
        // recreated surface gets a camera again.
        if (camera == null) {
            camera = getCameraInstance();
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            // On failure the camera is released and the field cleared, so surfaceChanged then
            // skips setup.
            camera.release();camera = null;
            new StringBuilder("Error creating surface: ").append(exception.getMessage()) ;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Camera activeCamera;
        if (this.getCamera() != null){
            activeCamera = this.getCamera();
        }else{
            activeCamera = CameraPreview.getCameraInstance();
        }
        // Each step has its own try, so a failure in one still lets the later ones run and release
        // is still attempted.
        if (activeCamera != null){
            // try and stop all calls and release camera
            try{
                activeCamera.stopPreview();
            }catch (Exception ex){
            }
            try{
                activeCamera.setPreviewCallback(null);
            }catch (Exception ex){
            }
            try{
                activeCamera.release();
            }catch (Exception ex){
            }
        }
        // Cleared so surfaceCreated opens a new camera if the surface comes back.
        this.camera = null;
    }
}
