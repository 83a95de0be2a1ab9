/*
 * Guesses a file's type from its leading bytes and returns a short extension name, "bin" when
 * unreadable or unmatched; an instance only holds a Context.
 */
package storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtil {
    public final Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    // The file's type by its first bytes; "bin" when none is known.
    public static String getExtension(File file) {
        byte[] head = new byte[12];
        int n;
        try (FileInputStream in = new FileInputStream(file)) {
            n = in.read(head);
        } catch (IOException e) {
            return "bin";
        }
        String hex = "";
        // read returns -1 for an empty file, so Math.max stops the loop; each byte read becomes
        // two hex digits, giving up to 24 characters.
        for (int i = 0; i < Math.max(n, 0); i++) {
            hex += String.format("%02X", head[i]);
        }
        if (hex.startsWith("89504E47")) return "png";
        if (hex.startsWith("FFD8FF")) return "jpg";
        if (hex.startsWith("47494638")) return "gif";
        if (hex.startsWith("25504446")) return "pdf";
        if (hex.startsWith("504B0304")) return "zip";
        // Offsets count hex characters, two per byte, so 16 checks bytes 8 to 11 and 8 checks
        // bytes 4 to 7; files shorter than that just fail the check.
        if (hex.startsWith("52494646") && hex.startsWith("57454250", 16)) return "webp";
        if (hex.startsWith("66747970", 8)) return "mp4";
        return "bin";
    }
}
