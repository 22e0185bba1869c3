package co.belrabex.hypersnapsdk.helpers;

import java.io.File;

/** File names and sizes. */
public final class FileHelper {
    private FileHelper() {
    }

    /** "FD_1.mp4" gives "FD_1"; a name without a dot is kept whole. */
    public static String getNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The file's size, or 0 when there is no such file. */
    public static long getFileSizeInBytes(String path) {
        if (path == null) return 0;
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
