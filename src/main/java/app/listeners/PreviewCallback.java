/*
 * Camera preview callback for the ChooseDriver screen. Every frame is wrapped as a ZBar image and
 * scanned with the screen's shared scanner, and a hit hands the decoded text to the screen.
 */
package app.listeners;

import android.hardware.Camera;

import com.lordedor.jakintat.ChooseDriver;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.Symbol;

/**
 * Scans each camera preview frame for a QR code; the first code found stops the camera and is
 * looked up on the server.
 */
public class PreviewCallback implements Camera.PreviewCallback {

    public final ChooseDriver driver;

    public PreviewCallback(ChooseDriver driver) {
        this.driver = driver;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The dimensions come from the camera's current preview size, so they describe the buffer
        // that was passed in.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview frames are NV21, whose first width*height bytes are the grey (Y800) plane.
        Image image = new Image(size.width, size.height, "Y800");
        image.setData(data);
        if (driver.scanner.scanImage(image) != 0) {
            // Only the first symbol's data is kept, because the loop breaks after one pass.
            for (Symbol symbol : driver.scanner.getResults()) {
                driver.qrCode = symbol.getData();
                break;
            }
            // qrCode is set and the camera is released before the lookup task is started.
            driver.releaseCamera();
            driver.new SelectDriverTask().execute();
        }
    }
}
