package kr.co.alrarix.taskit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import kr.co.alrarix.taskit.filechooser.FileChooser;
import kr.co.alrarix.taskit.utils.WorksPluginControl;

/**
 * Does the Android host's part for TaskitApp under Robolectric: storage is mounted, the launcher
 * starts the activity, and the WebView reports the start page as loaded.
 */
public final class TaskitHost {

    private TaskitHost() {
    }

    public static ActivityController<TaskitApp> launch() throws InterruptedException {
        // Static state outlives an activity, as it does in one app process; each launch starts anew.
        TaskitApp.pushNotificationDatas = null;
        TaskitApp.regid = null;
        TaskitApp.taskitPath = null;
        TaskitApp.currentContext = null;
        FileChooser.currentDir = "";
        FileChooser.parentDir = "";
        WorksPluginControl.loadingView = null;

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<TaskitApp> controller = Robolectric.buildActivity(TaskitApp.class, launcher).setup();

        WebView webView = webView(controller.get());
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);

        TaskitApp.loadingThread.join();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * Cordova's WebView, which CordovaActivity gives the id 100.
     */
    public static WebView webView(Activity activity) {
        return activity.findViewById(100);
    }
}
