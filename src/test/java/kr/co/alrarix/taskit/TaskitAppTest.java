/*
 * Checks TaskitApp's own behaviour: it loads the start page through TaskitWebViewClient under a
 * loading overlay, asks before the back key exits, and keeps static foreground and running flags
 * in step with the activities' lifecycles.
 */
package kr.co.alrarix.taskit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.alrarix.taskit.activity.WorksFileChooser;

import kr.co.alrarix.taskit.webView.TaskitWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class TaskitAppTest {

    @Test
    public void launchLoadsTheStartPageThroughTaskitClientUnderTheLoadingOverlay() throws Exception {
        TaskitApp app = TaskitHost.launch().get();
        WebView webView = TaskitHost.webView(app);

        assertEquals(TaskitHost.START_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof TaskitWebViewClient);
        ViewGroup content = app.findViewById(android.R.id.content);
        // Two children: Cordova's view, then the overlay, whose first child is the progress
        // spinner.
        assertEquals(2, content.getChildCount());
        assertTrue(((ViewGroup) content.getChildAt(1)).getChildAt(0) instanceof ProgressBar);
    }

    @Test
    public void backKeyAsksBeforeExitingYesFinishesNoStays() throws Exception {
        TaskitApp app = TaskitHost.launch().get();

        // A back press is sent as a key down followed by a key up.
        AlertDialog prompt = pressBack(app);
        assertEquals(app.getString(R.string.exit_message), shadowOf(prompt).getMessage().toString());
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        // The negative button only closes the prompt; the app keeps running.
        assertFalse(app.isFinishing());

        click(pressBack(app), AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.isFinishing());
    }

    @Test
    public void appStatusFollowsTheStartedActivities() throws Exception {
        ActivityController<TaskitApp> app = TaskitHost.launch();
        assertTrue(TaskitApp.isReturnedForeground());

        ActivityController<WorksFileChooser> chooser = Robolectric.buildActivity(WorksFileChooser.class).setup();
        app.pause().stop();
        // With the chooser still started, stopping TaskitApp keeps both flags true.
        assertTrue(TaskitApp.isForeground());
        assertTrue(TaskitApp.isRunningActivity());

        chooser.pause().stop();
        // Once the chooser stops too, no activity counts as running.
        assertFalse(TaskitApp.isRunningActivity());
    }

    private static AlertDialog pressBack(TaskitApp app) {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's work is posted to the main looper, so it is run before checking the result.
        shadowOf(getMainLooper()).idle();
    }
}
