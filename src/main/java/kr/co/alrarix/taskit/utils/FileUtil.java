/*
 * Maps file names to icon drawables by extension, and formats byte counts with 1024-based units
 * for display.
 */
package kr.co.alrarix.taskit.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.co.alrarix.taskit.R;

public class FileUtil {

    /**
     * Keys are regular expressions matched against the whole extension, whatever its case.
     */
    public static Map extMap = new HashMap();

    static {
        extMap.put("jpg|png|gif|jpeg", R.drawable.file_img);
        extMap.put("pdf", R.drawable.file_pdf);
        extMap.put("doc|docx", R.drawable.file_docx);
        extMap.put("pptx|ppt", R.drawable.file_pptx);
        extMap.put("xls|xlsx", R.drawable.file_xlxs);
        extMap.put("hwp", R.drawable.file_hwp);
        extMap.put("mp3|wav", R.drawable.file_audio);
        extMap.put("avi|mp4|mpg|mpeg", R.drawable.file_mov);
        extMap.put("lnk", R.drawable.file_link);
        extMap.put("txt", R.drawable.file_txt);
        extMap.put("zip", R.drawable.file_zip);
    }

    public static int getFileImageByExt(String fileName) {

        int image = R.drawable.file_etc;

        // The text after the last dot is the extension, and a name with no dot is taken whole, so
        // "README" falls back to file_etc.
        String[] arrays = fileName.split("\\.");
        String ext = arrays[arrays.length - 1];

        Iterator extI = extMap.keySet().iterator();
        String key = null;

        while (extI.hasNext()) {
            key = (String)extI.next();
            // (?i) ignores case and matches() needs the whole extension to fit, so "PDF" hits
            // "pdf" and "pdfx" hits nothing. No extension fits two keys, so the map's iteration
            // order doesn't change the result.
            if (ext.matches("(?i)" + key)) {
                image = (Integer)extMap.get(key);
                break;
            }
        }

        return image;
    }


    public static String convertFileSize(long fileSize) {

        int index = 0;

        String[] fileType = {"bytes", "KB", "MB", "GB", "TB"};

        // Integer division truncates and the loop runs only while the value is strictly above
        // 1024, so 1536 gives "1KB" and 1024 stays "1024bytes".
        while (fileSize > 1024) {
            fileSize = fileSize / 1024;
            index++;
        }

        return fileSize + fileType[index];

    }
}
