/*
 * Shows the camera preview with an overlay on top and decodes preview frames with ZXing's
 * MultiFormatReader, limited to the formats in FORMATS. The camera and the preview surface may
 * become ready in either order: startCamera and surfaceCreated each start the preview only once
 * the other side is ready. Frames arrive one at a time through one-shot callbacks. A frame without
 * a code re-arms the callback, while a decoded frame goes to the ResultHandler and stops the flow
 * until getOneMoreFrame is called. stopCamera releases the camera and resets the flash flag.
 */
package com.obvera.commonutils.qrcode.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.obvera.commonutils.qrcode.ViewFinderView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Camera preview with the view finder on top that reads codes from the preview frames (decoded by
 * ZXing). Each frame is decoded until one holds a code; that code goes to the ResultHandler, and
 * the scanner then waits until getOneMoreFrame() asks for the next frame.
 */
@SuppressWarnings("deprecation")
public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /**
     * Maps ZXing's formats to this package's BarcodeFormat. Its keys also decide which formats the
     * reader tries.
     */
    private static final Map<com.google.zxing.BarcodeFormat, BarcodeFormat> FORMATS =
            new EnumMap<>(com.google.zxing.BarcodeFormat.class);

    static {
        FORMATS.put(com.google.zxing.BarcodeFormat.QR_CODE, BarcodeFormat.QRCODE);
        FORMATS.put(com.google.zxing.BarcodeFormat.EAN_13, BarcodeFormat.EAN13);
        FORMATS.put(com.google.zxing.BarcodeFormat.EAN_8, BarcodeFormat.EAN8);
        FORMATS.put(com.google.zxing.BarcodeFormat.UPC_A, BarcodeFormat.UPCA);
        FORMATS.put(com.google.zxing.BarcodeFormat.UPC_E, BarcodeFormat.UPCE);
        FORMATS.put(com.google.zxing.BarcodeFormat.CODE_128, BarcodeFormat.CODE128);
        FORMATS.put(com.google.zxing.BarcodeFormat.CODE_39, BarcodeFormat.CODE39);
    }

    private final ResultHandler resultHandler;
    private final SurfaceView preview;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private boolean surfaceReady;
    private boolean flashOn;

    public ZBarScannerView(Context context, ViewFinderView viewFinderView, ResultHandler resultHandler) {
        super(context);
        this.resultHandler = resultHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limiting the reader to the keys of FORMATS keeps it from trying formats that have no
        // matching BarcodeFormat.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(FORMATS.keySet()));
        reader.setHints(hints);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the preview, so the overlay draws on top of it.
        addView(viewFinderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the back camera and starts the preview (once the preview surface exists). */
    public void startCamera() {
        // A second call while a camera is open does nothing, so no second camera is opened.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when the device has no back-facing camera. A
            // RuntimeException, such as a busy camera, also leaves camera null.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (camera != null && surfaceReady) {
            startPreview(preview.getHolder());
        }
    }

    public void stopCamera() {
        if (camera != null) {
            // The frame callback is cleared before release so that no queued frame reaches
            // onPreviewFrame with a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        flashOn = false;
    }

    public void setFlash(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Devices without a flash return null here, and in that case flashOn keeps its old value.
        if (parameters.getSupportedFlashModes() == null) {
            return;
        }
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        flashOn = on;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /** Decodes frames again after a result. */
    public void getOneMoreFrame() {
        // A one-shot callback delivers a single frame to onPreviewFrame and then stops.
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // This arms the first one-shot callback. Without it, no frame would ever be decoded.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole preview frame is scanned, not just the view finder's square. The first
        // width*height bytes are read as the luminance plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            com.google.zxing.Result decoded = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // No new callback is armed after a result, so scanning pauses until the handler calls
            // getOneMoreFrame.
            resultHandler.handleResult(new Result(decoded.getText(), FORMATS.get(decoded.getBarcodeFormat())));
        } catch (ReaderException e) {
            // This frame held no code, so the next frame is requested.
            getOneMoreFrame();
        } finally {
            // Clears the state that decodeWithState kept, before the next frame is decoded.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Recorded so that a later startCamera knows it can start the preview.
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The camera stays open, and surfaceCreated starts the preview again when the surface
        // returns.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
