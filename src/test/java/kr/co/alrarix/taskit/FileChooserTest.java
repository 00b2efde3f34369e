/*
 * Drives the file chooser end to end under Robolectric. Before each test, three files are written
 * under the external storage root and TaskitApp is launched. The page's "fileChooser" action then
 * starts WorksFileChooser for a result, and the test builds that activity itself, clicks through
 * its list and hands the result back to TaskitApp. Finally it polls the Cordova bridge for the
 * answer the page would get. The second test covers a folder deleted after it was listed, and the
 * cancel button.
 */
package kr.co.alrarix.taskit;

import static kr.co.alrarix.taskit.TaskitHost.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.alrarix.taskit.activity.WorksFileChooser;
import kr.co.alrarix.taskit.filechooser.FileExt;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

    /**
     * A freshly launched TaskitApp for each test, with its static state reset by
     * TaskitHost.launch.
     */
    private TaskitApp app;
    private File report;

    @Before
    public void makeFilesAndLaunch() throws Exception {
        // The files must exist before the chooser opens, since it lists the folder when it starts;
        // the sizes 1536 and 10 are checked later as the reported and displayed sizes.
        File root = new File(FileExt.ANDROID_ROOT_DIRECTORY);
        report = write(new File(root, "Docs/report.pdf"), 1536);
        write(new File(root, "photo.JPG"), 10);
        // The dot file is written only so that the listing can be shown to leave it out.
        write(new File(root, ".hidden"), 1);
        app = TaskitHost.launch().get();
    }

    @Test
    public void chooserListsEntersGoesUpAndAnswersThePageWithThePickedFile() throws Exception {
        // The action gives no immediate answer, so exec returns ""; the picked file reaches the
        // page later, through poll.
        assertEquals("", exec(app, "fileChooser", "[]"));
        IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(9090, request.requestCode);
        // Robolectric records the started activity without running it, so the chooser is built
        // here from the very intent TaskitApp sent.
        WorksFileChooser chooser = Robolectric.buildActivity(WorksFileChooser.class, request.intent).setup().get();
        ListView list = chooser.findViewById(R.id.fileListView);

        // Names are compared sorted, so the chooser's own order doesn't matter; ".hidden" being
        // absent shows that dot files are left out.
        assertEquals(Arrays.asList("Docs", "photo.JPG"), names(list));
        // Passing a null convertView makes the adapter build a fresh row for the entry.
        View photo = list.getAdapter().getView(names(list).indexOf("photo.JPG"), null, list);
        ImageView icon = photo.findViewById(R.id.fileimage);
        assertEquals(R.drawable.file_img, shadowOf(icon.getBackground()).getCreatedFromResId());
        // A 10-byte file shows its size as "(10bytes)", in parentheses with no space before the
        // unit.
        assertEquals("(10bytes)", ((TextView) photo.findViewById(R.id.filesize)).getText().toString());

        // Clicking a folder replaces the list with its contents, and the path label shows the
        // folder relative to the storage root.
        click(list, "Docs");
        assertEquals(Collections.singletonList("report.pdf"), names(list));
        assertEquals("Docs", ((TextView) chooser.findViewById(R.id.pathName)).getText().toString());
        chooser.findViewById(R.id.parentBtn).performClick();
        assertEquals(Arrays.asList("Docs", "photo.JPG"), names(list));

        click(list, "Docs");
        click(list, "report.pdf");
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result code and intent to TaskitApp, as the system would when the
        // chooser finishes.
        shadowOf(app).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        String answer = TaskitHost.poll(app);
        // The answer carries Cordova's encoding before the JSON object, so everything up to the
        // first '{' is cut off.
        JSONObject picked = new JSONObject(answer.substring(answer.indexOf('{')));
        assertEquals("report.pdf", picked.getString("fileName"));
        assertEquals(1536, picked.getLong("fileSize"));
        assertEquals("file://" + report.getAbsolutePath(), picked.getString("filePath"));
        assertEquals(report.getAbsolutePath(), picked.getJSONArray("file").getJSONArray(0).getString(0));
    }

    @Test
    public void aFolderThatCannotBeListedShowsEmptyAndCancelClosesTheChooserWithoutAnswer() {
        // The folder exists while the chooser lists the root, so it is listed; it is deleted
        // before the click, so entering it finds nothing to list.
        File gone = new File(FileExt.ANDROID_ROOT_DIRECTORY, "Gone");
        gone.mkdirs();
        exec(app, "fileChooser", "[]");
        WorksFileChooser chooser = Robolectric.buildActivity(WorksFileChooser.class,
                shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        ListView list = chooser.findViewById(R.id.fileListView);
        gone.delete();
        click(list, "Gone");
        // An unlistable folder leaves an empty list instead of failing.
        assertEquals(0, list.getAdapter().getCount());

        chooser.findViewById(R.id.cancelBtn).performClick();

        assertTrue(chooser.isFinishing());
        // Cancel sends no result the page can see, so the poll comes back "".
        assertEquals("", TaskitHost.poll(app));
    }

    /**
     * Creates the missing parent folders, fills the file with size zero bytes and returns it, so
     * the caller can keep the path.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Reads each entry's name from the adapter and sorts a copy, so assertions don't depend on
     * listing order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileExt) list.getAdapter().getItem(i)).getFileName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Clicks the first entry with that name, passing a null view with the position as both
     * position and id; an absent name fails with that name instead of doing nothing.
     */
    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileExt) list.getAdapter().getItem(i)).getFileName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
