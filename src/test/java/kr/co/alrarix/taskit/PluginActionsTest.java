/*
 * Calls WorksPluginControl actions through TaskitHost.exec, the same prompt bridge the page's
 * script uses, and checks the visible effect of each. The effects covered are logging, the
 * progress dialog, viewing a file, the workplace path, the push token, the locale, push data, the
 * loading overlay and an unknown action. Each test starts from a fresh launch, whose static state
 * TaskitHost.launch resets.
 */
package kr.co.alrarix.taskit;

import static android.os.Looper.getMainLooper;
import static kr.co.alrarix.taskit.TaskitHost.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest {

    private ActivityController<TaskitApp> controller;
    private TaskitApp app;

    @Before
    public void launch() throws Exception {
        controller = TaskitHost.launch();
        app = controller.get();
    }

    @Test
    public void consoleLogWritesTheMessageUnderTheWebJavascriptTag() {
        exec(app, "consoleLog", "[\"hello from the page\"]");

        // ShadowLog keeps the log lines, so the first line under that tag must be the page's
        // message.
        assertEquals("hello from the page", ShadowLog.getLogsForTag("Web Javascript Log").get(0).msg);
    }

    @Test
    public void progressDialogOpensChangesItsMessageCancelsToThePageAndCloses() throws Exception {
        exec(app, "createProgressBar", "[\"Uploading\"]");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message comes from the action's first argument.
        assertEquals("Uploading", shadowOf(dialog).getMessage().toString());

        exec(app, "setProgressTitle", "[\"Almost done\"]");
        // setProgressTitle changes the message of the dialog already showing instead of opening
        // another.
        assertEquals("Almost done", shadowOf(dialog).getMessage().toString());

        exec(app, "hideProgressBar", "[]");
        assertFalse(dialog.isShowing());

        exec(app, "createProgressBar", "[\"Again\"]");
        dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        View cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // A visible negative button is what lets the user cancel the reopened dialog.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The cancel's effects are posted to the main looper, so it is run before checking that
        // the dialog closed and that the page was told through a javascript: URL.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("javascript:app.bindAlertCancel();", shadowOf(TaskitHost.webView(app)).getLastLoadedUrl());

        // The page's calls come on Cordova's bridge thread: a quick hide still closes the dialog.
        Thread bridge = new Thread(() -> {
            exec(app, "createProgressBar", "[\"Quick\"]");
            exec(app, "hideProgressBar", "[]");
        });
        bridge.start();
        // Joining makes both calls finish before the main looper runs what they posted, so the
        // hide runs after the create and the newest dialog ends up closed.
        bridge.join();
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openFileViewsTheFileWithTheTypeOfItsExtension() {
        exec(app, "openFile", "[\"file:///sdcard/Download/report.pdf\"]");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file:///sdcard/Download/report.pdf"), intent.getData());
        assertEquals("application/pdf", intent.getType());

        exec(app, "openFile", "[\"file:///sdcard/Download/notes.unknownext\"]");
        assertEquals("*/*", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void workplacePathIsTheDownloadsFolderSetAtStart() {
        // The expected path is built the same way here, from the app's Downloads folder under its
        // external files directory.
        String path = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        // The answer ends with the callback id, then the path after the string marker "s".
        assertTrue(exec(app, "getWorkplacePath", "[]").endsWith(" cb1 s" + path));
    }

    @Test
    public void deviceAppKeyIsNullWithoutPushToken() {
        // With no push token stored, the answer ends in "N" instead of a string.
        TaskitApp.regid = null;
        assertTrue(exec(app, "getDeviceAppKey", "[]").endsWith(" cb1 N"));
    }

    @Test
    public void systemLocaleIsSetByLanguageAndAMissingArgumentLeavesIt() {
        exec(app, "setSystemLocale", "[\"en\"]");
        assertEquals(Locale.US, app.getResources().getConfiguration().locale);
        exec(app, "setSystemLocale", "[\"zh\"]");
        assertEquals(Locale.CHINA, app.getResources().getConfiguration().locale);
        exec(app, "setSystemLocale", "[\"fr\"]");
        // "en" maps to US and "zh" to CHINA, while any other language, "fr" here, falls back to
        // KOREA, so the locale then reads back as "ko".
        assertEquals(Locale.KOREA, app.getResources().getConfiguration().locale);
        assertTrue(exec(app, "getSystemLocale", "[]").endsWith(" cb1 sko"));

        // An empty argument list changes nothing, so the locale stays "ko".
        exec(app, "setSystemLocale", "[]");
        assertTrue(exec(app, "getSystemLocale", "[]").endsWith(" cb1 sko"));
    }

    @Test
    public void pushNotificationDataIsAnsweredOnceFromTheIntentThatOpenedTheApp() throws Exception {
        // The extras of the intent that opened the app are the push data; the second call returns
        // "" because the first already took the data.
        TaskitApp opened = TaskitHost.launch(new Intent().putExtra("message", "New task")).get();

        assertTrue(exec(opened, "getPushNotificationData", "[]").endsWith(" cb1 {\"message\":\"New task\"}"));
        assertEquals("", exec(opened, "getPushNotificationData", "[]"));
    }

    @Test
    public void handleLoadingViewHidesAndShowsTheOverlay() {
        ViewGroup content = app.findViewById(android.R.id.content);

        exec(app, "handleLoadingView", "[false]");
        // The overlay change is posted to the main thread, so the looper is run before counting;
        // hiding leaves only one child and showing brings the count back to 2.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, content.getChildCount());

        exec(app, "handleLoadingView", "[true]");
        shadowOf(getMainLooper()).idle();
        assertEquals(2, content.getChildCount());
    }

    @Test
    public void unknownActionIsInvalidAndExtraKeyboardSizeIsAcceptedWithoutAnswer() {
        // An unknown action gets a failure answer for callback cb1, whereas getExtraKeyboardSize
        // is accepted but sends nothing back.
        assertTrue(exec(app, "noSuchAction", "[]").contains(" F07 cb1 "));
        assertEquals("", exec(app, "getExtraKeyboardSize", "[]"));
    }
}
