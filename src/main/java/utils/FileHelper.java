package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Prepares the photos the app uploads.
 */
public class FileHelper {

    private static final int JPEG_QUALITY = 80;

    /**
     * Writes the image at path as a JPEG into the cache, named prefix + its own name. A file that
     * is no image is copied as it is.
     */
    public static File prepareFile(Context context, String path, String prefix) throws IOException {
        File source = new File(path);
        File target = new File(context.getCacheDir(), prefix + source.getName());
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return target;
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        }
        return target;
    }
}
