/*
 * Runs a back-camera barcode scan and returns the first code read. The preview surface and the
 * camera permission must both be ready before startScanning opens the camera and hands it, with
 * the surface, to the CaptureHandler. The scan can be started from four places: onResume when the
 * surface survived, surfaceCreated, the permission result, or startScanning itself after its
 * checks. onPause stops the handler and closes the camera each time, so every resume opens them
 * afresh. A scan beeps, sets RESULT_OK with the result's intent and finishes.
 */
package com.welviro.oetouch.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.barcode.BarcodeResult;
import app.barcode.BeepPlayer;
import app.barcode.CameraManager;
import app.barcode.CaptureHandler;
import com.welviro.oetouch.barcode.ViewfinderView;
import com.maumeesupply.oetouch.R;

/**
 * Scans a barcode with the back camera and returns it as a {@link BarcodeResult} with RESULT_OK.
 * Without the camera permission or a camera it finishes with RESULT_CANCELED.
 */
public class BarcodeCaptureActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, CaptureHandler.BarcodeListener {
    /**
     * This is the request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private CameraManager cameraManager;
    private CaptureHandler captureHandler;
    private BeepPlayer beepPlayer;
    private SurfaceView previewView;
    /**
     * This is true while the preview surface exists. It decides whether scanning can start now or
     * must wait for surfaceCreated.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This keeps the screen on while the camera is aiming.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_barcode_capture);

        previewView = findViewById(R.id.preview_view);
        cameraManager = new CameraManager(this);
        ViewfinderView viewfinderView = findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        captureHandler = new CaptureHandler(this);
        beepPlayer = new BeepPlayer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        // After a pause the surface may still exist and will not call surfaceCreated again, so
        // scanning starts here directly.
        if (hasSurface)
            startScanning(holder);
        else
            holder.addCallback(this);
    }

    @Override
    protected void onPause() {
        // The handler stops before the camera closes, so no capture runs on a closed camera.
        captureHandler.stop();
        cameraManager.close();
        if (!hasSurface)
            previewView.getHolder().removeCallback(this);
        super.onPause();
    }

    private void startScanning(SurfaceHolder holder) {
        // Without the permission, the request is made and scanning stops here.
        // onRequestPermissionsResult calls this method again if the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }

        if (!cameraManager.open(Camera.CameraInfo.CAMERA_FACING_BACK)) {
            // If the camera cannot be opened, the activity finishes without setting a result, so
            // the caller receives RESULT_CANCELED.
            finish();
            return;
        }

        // The viewfinder is redrawn now that the camera is open.
        findViewById(R.id.viewfinder_view).invalidate();
        captureHandler.start(cameraManager, holder);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION)
            return;

        // An empty grantResults array, which comes when the request is interrupted, is treated as
        // a denial and finishes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If the surface is not ready yet, surfaceCreated will start the scan once it is.
            if (hasSurface)
                startScanning(previewView.getHolder());
        } else {
            finish();
        }
    }

    @Override
    public void onBarcodeScanned(BarcodeResult result) {
        // The first scan beeps, returns its result and closes the activity, so only one code is
        // ever returned.
        beepPlayer.play();
        setResult(RESULT_OK, result.toIntent());
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This guard keeps a second surfaceCreated call from starting the scan twice.
        if (!hasSurface) {
            hasSurface = true;
            startScanning(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // onPause has already closed the camera, so only the flag is reset here.
        hasSurface = false;
    }
}
