/*
 * Lists the non-hidden entries of a folder as FileExt items tagged as file or directory, starting
 * either from the Android root or from a chosen subfolder. Both entry points first record the
 * folder and its parent in the static currentDir and parentDir, which every instance shares.
 */
package kr.co.alrarix.taskit.filechooser;

import java.io.File;
import java.util.ArrayList;

public class FileChooser {

    public static String currentDir = "";
    public static String parentDir = "";

    public ArrayList getFileExtListBySub(String folder) {
        parentDir = getParentDir(folder);
        currentDir = folder;

        return getFileExtList(folder);
    }

    public ArrayList getFileExtListByRoot() {

        parentDir = "";
        currentDir = FileExt.ANDROID_ROOT_DIRECTORY;

        return getFileExtList(FileExt.ANDROID_ROOT_DIRECTORY);

    }


    protected ArrayList getFileExtList(String folder) {

        File dir = new File(folder);
        File[] fileList =  dir.listFiles();
        ArrayList list = new ArrayList();

        FileExt fileExt = null;

        try {
            // If listFiles gives null, the loop throws, the catch prints the exception and the
            // method returns null instead of a list.
            for(File file : fileList) {
                if (file.getName().charAt(0) == '.') continue;  //hidden file --> pass
                if (file.isFile()) {
                    fileExt = new FileExt(file, FileExt.TYPE_FILE);
                } else if (file.isDirectory()) {
                    fileExt = new FileExt(file, FileExt.TYPE_DIRECTORY);
                }
                list.add(fileExt);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;

    }



    protected String getParentDir(String folder) {

        String parent = "";

        // Drops the first and last split pieces and rejoins the rest with '/', so the pieces ["",
        // "a", "b", "c"] give "/a/b".
        String[] array = folder.split(FileExt.FILE_SEPARATOR);

        for (int i=1; i < array.length-1; i++) {
            parent += "/" + array[i];
        }

        return parent;
    }
}
