/*
 * Two-step hand-off to the camera app. onCreate fires the capture request, and onActivityResult
 * decodes the returned bitmap through read. The activity finishes in that callback either with the
 * decoded text or with a cancel.
 */
package com.dornero.ocjpad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Answers "com.dornero.ocjpad.scan": asks the camera for a picture and finishes with the text of the
 * QR code in it as SCAN_RESULT, or cancelled when there is no picture or no code.
 */
public class ScanActivity extends Activity {
    private static final int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After a recreation, such as a rotation while the camera is open,
        // the capture is already pending, and asking again would open a second camera.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requestCode is not checked. A cancel, a missing intent or a missing "data" bitmap
        // all lead to null text, which means a cancel.
        String text = resultCode == RESULT_OK && data != null ? read((Bitmap) data.getParcelableExtra("data")) : null;
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        }
        finish();
    }

    private static String read(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        // getPixels fills ARGB ints row by row with stride width, so a 200x200 picture gives 40000
        // entries.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            // A picture with no code, or a code failing its checksum or format, lands here, and
            // the caller turns null into a cancel.
            return null;
        }
    }
}
