/*
 * Wraps java.io.File to create a file, create a directory tree, or test whether a path exists,
 * reporting results as booleans.
 */
package app.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    public static boolean createFile(String filename) {
        boolean successful = false;
        try {
            File f = new File(filename);
            // createNewFile gives false when the file already exists; an IOException is logged
            // through DebugLog and also gives false.
            successful = f.createNewFile();
        } catch (IOException e) {
            DebugLog.logError("FileUtil", e);
        }
        return successful;
    }

    public static boolean createDir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            return f.mkdirs();
        }
        // An existing path counts as success even when it is a regular file.
        return true;

    }

    public static boolean exists(String filename) {
        return new File(filename).exists();
    }

}
