package media;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Tells a file's type from its first bytes. */
public final class FileTypeDetector {
    public final Context context;

    public FileTypeDetector(Context context) {
        this.context = context;
    }

    /** The extension, without the dot, of the type that the file's first bytes show; "bin" if none. */
    public static String detectExtension(File file) throws IOException {
        byte[] head = new byte[12];
        int read;
        try (FileInputStream in = new FileInputStream(file)) {
            // One read() may return fewer than 12 bytes, or -1 for an empty file. The read checks
            // below keep such short reads from matching.
            read = in.read(head);
        }
        // Checks run in this order, and the first match wins.
        if (read >= 8 && startsWith(head, 0x89, 'P', 'N', 'G')) return "png";
        if (read >= 3 && startsWith(head, 0xFF, 0xD8, 0xFF)) return "jpg";
        if (read >= 4 && startsWith(head, 'G', 'I', 'F', '8')) return "gif";
        if (read >= 12 && startsWith(head, 'R', 'I', 'F', 'F') && head[8] == 'W' && head[9] == 'E'
                && head[10] == 'B' && head[11] == 'P') return "webp";
        if (read >= 2 && startsWith(head, 'B', 'M')) return "bmp";
        if (read >= 4 && startsWith(head, '%', 'P', 'D', 'F')) return "pdf";
        // Any zip-based format also starts with PK\3\4.
        if (read >= 4 && startsWith(head, 'P', 'K', 3, 4)) return "zip";
        // ISO media files carry "ftyp" at offset 4, so all of them report mp4.
        if (read >= 12 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') return "mp4";
        if (read >= 3 && startsWith(head, 'I', 'D', '3')) return "mp3";
        return "bin";
    }

    private static boolean startsWith(byte[] bytes, int... expected) {
        for (int i = 0; i < expected.length; i++) {
            // & 0xFF makes the signed byte comparable with values such as 0x89.
            if ((bytes[i] & 0xFF) != expected[i]) {
                return false;
            }
        }
        return true;
    }
}
