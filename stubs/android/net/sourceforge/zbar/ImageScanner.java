// Stand-in for ZBar's ImageScanner (a native library, not available here): QR codes are decoded
// by ZXing from the frame's luminance plane.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {

    private static final int ENABLE = 0;

    /** QR codes are the only symbology here; like ZBar's, it starts enabled. */
    private boolean qrEnabled = true;
    private List<Symbol> results = new ArrayList<>();

    /** Symbol 0 means every symbology; other settings (scan density) change nothing here. */
    public void setConfig(int symbology, int config, int value) {
        if (config == ENABLE && (symbology == 0 || symbology == Symbol.QRCODE)) {
            qrEnabled = value != 0;
        }
    }

    /** Returns the number of codes found. */
    public int scanImage(Image image) {
        results = new ArrayList<>();
        if (qrEnabled) {
            // Decodes at most one QR code per frame, where ZBar reports every code it finds, in
            // other symbologies too.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    0, 0, image.width, image.height, false);
            try {
                results.add(new Symbol(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
            }
            catch (ReaderException e) {
                // no code in this frame
            }
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }
}
