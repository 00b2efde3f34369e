package kr.co.alrarix.taskit.filechooser;

import android.os.Environment;

import java.io.File;

/**
 * One file or folder as the chooser lists it.
 */
public class FileExt {

    public static final String TYPE_FILE = "file";
    public static final String TYPE_DIRECTORY = "directory";
    /**
     * Used as the pattern that paths are split by.
     */
    public static final String FILE_SEPARATOR = "/";
    /**
     * The device's external storage root, "/storage/emulated/0" on a phone.
     */
    public static final String ANDROID_ROOT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();

    private final File file;
    private final String type;

    public FileExt(File file, String type) {
        this.file = file;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return file.getName();
    }

    public long getFileSize() {
        return file.length();
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public String getType() {
        return type;
    }
}
