/*
 * Renders each FileExt in the list as one row of the fileitem layout. A file row shows its name,
 * its size in brackets and an icon chosen from its extension. A directory row shows its name, no
 * size and the folder drawable. FileUtil supplies the size text and the icon.
 */
package kr.co.alrarix.taskit.filechooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.alrarix.taskit.R;
import kr.co.alrarix.taskit.utils.FileUtil;

public class FileAdapter extends ArrayAdapter<FileExt> {

    /**
     * This is the same list handed to the superclass, and rows are read from it by position.
     */
    private ArrayList<FileExt> fileExt;

    public FileAdapter(Context context, int textViewResourceId, ArrayList<FileExt> fileExt) {
        super(context, textViewResourceId, fileExt);
        this.fileExt = fileExt;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A row scrolled off screen comes back as convertView and is refilled, so only a fresh row
        // inflates the layout.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.fileitem, null);
        }

        FileExt item = fileExt.get(position);
        if (item != null) {
            TextView fileName = (TextView) v.findViewById(R.id.filename);
            TextView fileSize = (TextView) v.findViewById(R.id.filesize);
            ImageView fileImage = (ImageView) v.findViewById(R.id.fileimage);

            if (fileName != null) {
                fileName.setText(item.getFileName());
                // A directory sets an empty size so that a recycled row doesn't keep the size of
                // the file it showed before.
                if (item.getType().equals(FileExt.TYPE_DIRECTORY)) {
                    fileSize.setText("");
                } else {
                    fileSize.setText("(" + FileUtil.convertFileSize(item.getFileSize()) + ")");
                }
            }

            if (fileImage != null) {
                if (item.getType().equals(FileExt.TYPE_DIRECTORY)) {
                    fileImage.setBackgroundResource(R.drawable.file_folder);
                } else {
                    fileImage.setBackgroundResource(FileUtil.getFileImageByExt(item.getFileName()));
                }
            }

        }

        return v;
    }

}
