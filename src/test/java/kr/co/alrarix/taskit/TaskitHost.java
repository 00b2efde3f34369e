package kr.co.alrarix.taskit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import kr.co.alrarix.taskit.filechooser.FileChooser;
import kr.co.alrarix.taskit.services.TaskitFirebaseMessagingService;
import kr.co.alrarix.taskit.utils.StoreVersionChecker;
import kr.co.alrarix.taskit.utils.WorksPluginControl;

/**
 * Does the Android host's part for TaskitApp under Robolectric: storage is mounted, the launcher
 * starts the activity, and the WebView reports the start page as loaded.
 */
public final class TaskitHost {

    public static final String START_PAGE = "file:///android_asset/www/index.html";

    private TaskitHost() {
    }

    public static ActivityController<TaskitApp> launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static ActivityController<TaskitApp> launch(Intent intent) throws Exception {
        // Static state outlives an activity, as it does in one app process; each launch starts anew.
        Field storeVersion = StoreVersionChecker.class.getDeclaredField("storeVersion");
        storeVersion.setAccessible(true);
        storeVersion.set(null, null);
        TaskitApp.pushNotificationDatas = null;
        TaskitApp.regid = null;
        TaskitApp.taskitPath = null;
        TaskitApp.currentContext = null;
        FileChooser.currentDir = "";
        FileChooser.parentDir = "";
        WorksPluginControl.loadingView = null;
        TaskitFirebaseMessagingService.initCountReceive();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<TaskitApp> controller = Robolectric.buildActivity(TaskitApp.class, intent).setup();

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

    /**
     * Calls an action of WorksPluginControl as cordova.js does, through the WebView's prompt, and
     * returns Cordova's encoded answer ("" when none was given), e.g. "11 S01 cb1 sen".
     */
    public static String exec(Activity activity, String action, String args) {
        return prompt(activity, args, "gap:[" + openBridge(activity) + ",\"WorksPluginControl\",\"" + action + "\",\"cb1\"]");
    }

    /**
     * The encoded answers that reached the page's queue later, as cordova.js polls for them.
     */
    public static String poll(Activity activity) {
        return prompt(activity, "", "gap_poll:" + openBridge(activity));
    }

    private static String openBridge(Activity activity) {
        return prompt(activity, "", "gap_init:0");
    }

    private static String prompt(Activity activity, String message, String defaultValue) {
        WebView webView = webView(activity);
        JsPromptResult result = new JsPromptResult(answered -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, START_PAGE, message, defaultValue, result);
        return result.getStringResult();
    }
}
