package kr.co.alrarix.taskit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import kr.co.alrarix.taskit.R;
import kr.co.alrarix.taskit.filechooser.FileAdapter;
import kr.co.alrarix.taskit.filechooser.FileChooser;
import kr.co.alrarix.taskit.filechooser.FileExt;

import org.apache.cordova.CordovaActivity;

public class WorksFileChooser extends CordovaActivity
{
    private String pathName;
    /**
     * Adapter of the listing on screen; the item listener reads it at click time, so it always
     * matches the latest list.
     */
    private FileAdapter fileAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filechooser);
        execute();
    }

    public void execute()
    {
        Toast.makeText(getApplicationContext(), FileChooser.currentDir, Toast.LENGTH_LONG).show();
        if (FileChooser.currentDir == "")
        {
            showFileList(FileExt.ANDROID_ROOT_DIRECTORY);
        } else
        {
            showFileList(FileChooser.currentDir);
        }
        showParentBtn();
        showCancelBtn();
    }

    private void showParentBtn()
    {
        ImageButton parentBtn = (ImageButton) findViewById(R.id.parentBtn);
        TextView pathNameTV = (TextView) findViewById(R.id.pathName);

        // With an empty parent folder the button is hidden and set to zero width, so it takes no
        // space beyond its margin; otherwise it is 100 by 100.
        if (FileChooser.parentDir == "" && FileChooser.parentDir.length() <= 0)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 100);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(40, 0, 0, 0);

            parentBtn.setLayoutParams(params);
            parentBtn.setVisibility(View.INVISIBLE);
        } else
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(40, 0, 0, 0);

            parentBtn.setLayoutParams(params);
            parentBtn.setVisibility(View.VISIBLE);
        }

        // The label shows the last path segment, so /a/b/Docs gives Docs; an empty currentDir
        // splits to one empty string and gives an empty label.
        String[] arrays = FileChooser.currentDir.split("/");
        String currentDir = arrays[arrays.length - 1];

        pathNameTV.setText(currentDir);
        // Each call sets a new listener, which replaces the old one.
        parentBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFileList(FileChooser.parentDir);
                showParentBtn();
            }
        });
    }

    private void showCancelBtn()
    {
        ImageButton cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Finishing without setResult gives the caller RESULT_CANCELED, which
                    // TaskitApp does not answer.
                    WorksFileChooser.this.finish();
                } catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        });
    }

    protected void showFileList(String folder)
    {
        FileChooser fileChooser = new FileChooser();
        // A fresh FileChooser is used for each listing, and it returns a raw ArrayList of FileExt
        // items.
        ArrayList list = fileChooser.getFileExtListBySub(folder);
        // A folder that cannot be listed gives null; it is shown empty.
        if (list == null)
        {
            list = new ArrayList();
        }

        ListView fileList = (ListView) findViewById(R.id.fileListView);
        // Each listing gets a new adapter, which replaces the previous one and is kept in
        // fileAdapter.
        fileAdapter = new FileAdapter(this, android.R.layout.simple_list_item_1, list);

        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            //ListView 내의 특정 항목을 선택했을 때 호출되는 callback method
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final FileExt fileExt = fileAdapter.getItem(position);
                if (fileExt.getType().equals(FileExt.TYPE_DIRECTORY))
                {
                    // Descends by appending the folder name to currentDir with a slash.
                    showFileList(FileChooser.currentDir + "/" + fileExt.getFileName());
                    showParentBtn();
                } else
                {
                    Intent intent = new Intent();

                    Bundle extras = new Bundle();
                    // The file goes in as a one-element File array, which TaskitApp reads under
                    // the key file.
                    File[] files = new File[1];
                    files[0] = fileExt.getFile();
                    extras.putSerializable("file", files);
                    extras.putString("fileName", fileExt.getFileName());
                    extras.putLong("fileSize", fileExt.getFileSize());
                    extras.putString("filePath", "file://" + fileExt.getFilePath());

                    intent.putExtras(extras);
                    WorksFileChooser.this.setResult(Activity.RESULT_OK, intent);
                    WorksFileChooser.this.finish();
                }
            }
        });
    }


	public boolean backHistory()
	{
		return false;
	}
}
