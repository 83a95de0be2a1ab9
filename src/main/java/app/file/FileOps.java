package app.file;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class FileOps {
    public static int flag;

    // Registers a saved file with the media store, so galleries and file managers list it.
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
