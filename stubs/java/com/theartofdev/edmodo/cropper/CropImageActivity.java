// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper): reads the
// picked image, crops it centred to the asked aspect ratio, saves it as a JPEG in the cache and returns its Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent result = new Intent();
        try {
            Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode image " + source);
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int x = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
            int y = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
            if (x > 0 && y > 0) {
                if ((long) width * y > (long) height * x) {
                    width = Math.max(1, height * x / y);
                } else {
                    height = Math.max(1, width * y / x);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        }
        // The activity finishes without ever showing a screen. So, unlike Android-Image-Cropper's
        // activity, where backing out returns RESULT_CANCELED, a caller here only ever gets
        // RESULT_OK or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
        finish();
    }
}
