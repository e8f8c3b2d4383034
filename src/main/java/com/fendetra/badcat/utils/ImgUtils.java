/*
 * Saves an image into the public Pictures folder as a copy named by the clock, then broadcasts a
 * media scan of that copy so the album lists it.
 */
package com.fendetra.badcat.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ImgUtils {

    /**
     * Copies a downloaded image into the public Pictures folder under a new name and asks the
     * media scanner to add the copy to the album. A null file, a failed download, saves nothing.
     * It may run off the main thread, so it shows nothing itself.
     */
    public static void updateToSystemAlbum(Context context, File file) {
        if (file == null) {
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Named by the current millisecond, so two saves in the same millisecond share a name; the
        // second copy then throws FileAlreadyExistsException and is dropped.
        File copy = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            Files.copy(file.toPath(), copy.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(copy)));
    }
}
