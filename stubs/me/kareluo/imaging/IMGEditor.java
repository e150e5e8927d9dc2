/*
 * Stand-in for the image editor (not served; the real one is an interactive screen): it saves the
 * image as the user would after turning it by the config's rotation and confirming.
 */
package me.kareluo.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IMGEditor {
    public static void edit(EditConfig config, File in, File out) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(in.getAbsolutePath());
        if (bitmap == null) throw new IOException("not an image: " + in);
        if (config.rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(config.rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, config.quality, os);
        }
    }
}
