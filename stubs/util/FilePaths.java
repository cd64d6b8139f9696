// Stand-in for an outside download engine's path helper (stubs/): only the member TaskRunnable.startTask uses.
package util;

import java.io.File;

public final class FilePaths {
    public static String join(String directory, String name) {
        return new File(directory, name).getPath();
    }
}
