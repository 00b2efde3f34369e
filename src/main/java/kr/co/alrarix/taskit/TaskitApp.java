/*
 * Main Cordova activity that sets up the web view, tracks whether the app is in front, keeps push
 * extras and the Firebase token, and offers a store update. onCreate installs TaskitWebViewClient,
 * picks a download folder, starts a BackgroundThread that fetches the store version, then loads
 * the start page and stores the launch intent's extras and the token in static fields. The thread
 * hands its result to DeviceVersionCheckHandler, which runs showUpdateDialogView on the main
 * thread to overlay a prompt when the store version is newer. Application-wide lifecycle callbacks
 * count started activities to set the shared AppStatus and rerun the version check on later
 * resumes.
 */
package kr.co.alrarix.taskit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;

import kr.co.alrarix.taskit.contant.TaskitConstant;
import kr.co.alrarix.taskit.handlerUI.LoadingThread;
import kr.co.alrarix.taskit.services.TaskitFirebaseMessagingService;
import kr.co.alrarix.taskit.utils.StoreVersionChecker;
import kr.co.alrarix.taskit.webView.TaskitWebViewClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * 앱 상태, 푸시 데이터, 업데이트 확인 등 전체적인 흐름을 제어하는 클래스 입니다.
 */
public class TaskitApp extends CordovaActivity
{

    /**
     * Shared by every instance and written only by the lifecycle callbacks; it is null until the
     * first activity start, and the status checks below treat that as not in front.
     */
    private static AppStatus mAppStatus;
    /**
     * Extras of the last intent that carried any, one string entry per key; each such intent
     * replaces the object rather than merging into it.
     */
    public static JSONObject pushNotificationDatas;
    /**
     * Absolute path of the app's external Downloads folder, or null when storage is not mounted or
     * the setup in initTaskit failed.
     */
    public static String taskitPath = null;
    /**
     * Latest non-empty Firebase token; a null or empty token leaves the previous value in place.
     */
    public static String regid;
    public static LoadingThread loadingThread;
    public static boolean bShow = false;

    private boolean isAppStore = true;
    private String storeVersion;
    private String deviceVersion;
    private boolean isInit = true;
    private BackgroundThread backgroundThread;
    private final TaskitActivityLifecycleCallbacks activityLifecycleCallbacks = new TaskitActivityLifecycleCallbacks();
    public static CallbackContext currentContext = null;

    /**
     * Built in a field initializer on the main thread, so the Handler is bound to the main looper
     * and its messages run there, where views may be touched.
     */
    private final DeviceVersionCheckHandler deviceVersionCheckHandler = new DeviceVersionCheckHandler(TaskitApp.this);

    private static class DeviceVersionCheckHandler extends Handler
    {
        /**
         * Weak so that a queued message does not keep a finished activity alive; once the activity
         * is collected, the message does nothing.
         */
        private final WeakReference<TaskitApp> taskitAppWeakReference;

        public DeviceVersionCheckHandler(TaskitApp taskitApp)
        {
            taskitAppWeakReference = new WeakReference<>(taskitApp);
        }

        @Override
        public void handleMessage(Message msg)
        {
            TaskitApp activity = taskitAppWeakReference.get();

            if (activity != null)
            {
                activity.showUpdateDialogView();
            }
        }
    }

    public enum AppStatus
    {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND
    }

    public AppStatus getAppStatus()
    {
        return mAppStatus;
    }

    public static boolean isReturnedForeground()
    {
        boolean result = false;
        try
        {
            // A null status, before any activity has started, throws here and reads as false.
            if (mAppStatus.ordinal() == AppStatus.RETURNED_TO_FOREGROUND.ordinal())
            {
                result = true;
            }
        } catch (NullPointerException e)
        {
            result = false;
        }

        return result;
    }

    public static boolean isForeground()
    {
        boolean result = false;
        try
        {
            if (mAppStatus.ordinal() == AppStatus.FOREGROUND.ordinal())
            {
                result = true;
            }
        } catch (NullPointerException e)
        {
            result = false;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		super.init();

        getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        initTaskit();
        loadUrl(launchUrl);
        setPushNotificationData(getIntent());
        setRegisterId(FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * Registered on the Application, so it sees every activity of the process, not only this one.
     */
    public class TaskitActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {
        /**
         * Count of started and not yet stopped activities. Example: launch gives 1 and
         * RETURNED_TO_FOREGROUND; a second activity starting before the first stops gives 2 and
         * FOREGROUND; dropping back to 1 leaves FOREGROUND; reaching 0 gives BACKGROUND.
         */
        private int running = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            if (++running == 1)
            {
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            } else if (running > 1)
            {
                mAppStatus = AppStatus.FOREGROUND;
            }
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            // Skips the first resume, because initTaskit has already started the check. Later
            // resumes start the check on a new thread, as the network may not be used on the main
            // thread.
            if (isInit)
            {
                isInit = false;
            } else
            {
                backgroundThread = new BackgroundThread();
                backgroundThread.start();
            }
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            // Takes the update overlay off whenever any activity pauses; the check on the next
            // resume may add it again.
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            rootView.removeView(alertDialogView);
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            if (--running == 0)
            {
                mAppStatus = AppStatus.BACKGROUND;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
        }
    }

    /**
     * Needs appView, which init() in onCreate creates. The engine is cast to SystemWebViewEngine,
     * so any other engine type fails here.
     */
    protected void initTaskit()
    {
        SystemWebViewEngine systemWebViewEngine = (SystemWebViewEngine) appView.getEngine();
        WebViewClient taskitWebViewClient = new TaskitWebViewClient(systemWebViewEngine);
        WebView webView = (WebView) systemWebViewEngine.getView();
        webView.setWebViewClient(taskitWebViewClient);

        try
        {
            String sdCardStatus = Environment.getExternalStorageState();

            // Any failure in this block, such as a null folder, ends in the catch with taskitPath
            // left null.
            if (sdCardStatus.equals(Environment.MEDIA_MOUNTED))
            {
                File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (!folder.exists())
                {
                    folder.setReadable(true);
                    folder.mkdir();
                }

                taskitPath = folder.getAbsolutePath();
            }
        } catch (Exception e)
        {
            taskitPath = null;
            Log.d("initTaskit", "Fail");
        }

        // First version check; the isInit flag makes the first resume skip a second one.
        backgroundThread = new BackgroundThread();
        backgroundThread.start();

        loadingThread = new LoadingThread(this);
        TaskitApp.bShow = true;
        loadingThread.start();

    }

    private void setRegisterId(String registerId)
    {
        if (registerId != null && registerId.length() > 0)
        {
            regid = registerId;
        }
    }

    /**
     * Writes storeVersion and deviceVersion on its own thread, and showUpdateDialogView reads them
     * after the message. The message goes out only when both are set, so a blank store version or
     * missing package info ends the run with no prompt.
     */
    public class BackgroundThread extends Thread
    {
        @Override
        public void run()
        {
            boolean checkVersion = false;

            storeVersion = StoreVersionChecker.getStoreVersion(getPackageName(), isAppStore);

            if (!StringUtil.isBlank(storeVersion))
            {
                try
                {
                    deviceVersion = (getPackageManager().getPackageInfo(getPackageName(), 0)).versionName;
                    checkVersion = true;
                } catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                    checkVersion = false;
                }
            }

            if (checkVersion)
            {
                deviceVersionCheckHandler.sendMessage(deviceVersionCheckHandler.obtainMessage());
            }
        }
    }

    /**
     * The overlay last added by showUpdateDialogView; it is removed on pause or by the cancel
     * button.
     */
    private View alertDialogView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 0)
        {

        } else if (requestCode == 9090)
        {
            // Only RESULT_OK is reported; any other result leaves currentContext unanswered here.
            if (resultCode == RESULT_OK)
            {
                try
                {
                    Bundle extras = data.getExtras();

                    JSONObject jObj = new JSONObject();
                    // The value under file, a File array from WorksFileChooser, becomes the only
                    // element of arrFile.
                    JSONArray arrFile = new JSONArray(Arrays.asList(new Serializable[]{extras.getSerializable("file")}));
                    jObj.put("file", arrFile);
                    jObj.put("fileName", extras.getString("fileName"));
                    jObj.put("fileSize", extras.getLong("fileSize"));
                    jObj.put("filePath", extras.getString("filePath"));

                    currentContext.success(jObj);
                } catch (Exception ex)
                {
                    // A failure while building the result, such as null data, is reported through
                    // error with the exception message.
                    currentContext.error(ex.getMessage());
                }
            }
        }
        // Called for every request code so that Cordova can still route results to its plugins.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The back key asks before closing: Yes finishes the activity, and No, with a null
        // listener, only dismisses the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            AlertDialog.Builder exitAlert = new AlertDialog.Builder(this);
            exitAlert.setTitle(getString(R.string.exit));
            exitAlert.setMessage(getString(R.string.exit_message));
            exitAlert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });

            exitAlert.setNegativeButton(getString(R.string.no), null);
            exitAlert.show();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy()
    {
        // A recreated activity registers its own callbacks.
        getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent currentIntent)
    {
        // The extras are stored before the base handling; an intent with no extras keeps the
        // previous data.
        setPushNotificationData(currentIntent);
        super.onNewIntent(currentIntent);
    }

    public static boolean isRunningActivity()
    {
        return isReturnedForeground() || isForeground();
    }

    /**
     * Copies every extra as a string. getStringExtra gives null for non-String extras, and
     * JSONObject.put with a null value drops the key, so such extras are left out. A JSONException
     * stops the copy, but the partial object is still stored.
     */
    private void setPushNotificationData(Intent intent)
    {
        if (intent.getExtras() != null)
        {
            JSONObject jsonObj = new JSONObject();
            Iterator<String> keys = intent.getExtras().keySet().iterator();
            try
            {
                while (keys.hasNext())
                {
                    String key = keys.next();
                    jsonObj.put(key, intent.getStringExtra(key));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            TaskitApp.pushNotificationDatas = jsonObj;
            TaskitFirebaseMessagingService.initCountReceive();
        }
    }

    /**
     * Compares the dot-separated parts as numbers, so store "1.10" is newer than device "1.9". A
     * missing part, or one that is not a number, counts as 0.
     */
    private static boolean isNewerVersion(String storeVersion, String deviceVersion)
    {
        // Example: store 2.0 and device 1.9.9 give 2 > 1 at the first part, so the result is true;
        // 1.2 and 1.2.0 match at every part once padded with 0, so the result is false.
        String[] store = storeVersion.split("\\.");
        String[] device = deviceVersion.split("\\.");

        for (int i = 0; i < Math.max(store.length, device.length); i++)
        {
            int order = Long.compare(versionPart(store, i), versionPart(device, i));
            if (order != 0)
            {
                return order > 0;
            }
        }
        return false;
    }

    private static long versionPart(String[] parts, int index)
    {
        if (index >= parts.length)
        {
            return 0;
        }
        try
        {
            // Example: in 1.0-beta the second part, 0-beta, fails to parse and counts as 0.
            return Long.parseLong(parts[index].trim());
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * 업데이트 여부를 Alert으로 알려주는 기능
     */
    private void showUpdateDialogView()
    {
        // Runs on the main thread through the handler; an equal or older store version shows
        // nothing.
        if (isNewerVersion(storeVersion, deviceVersion))
        {
            // Each newer result inflates a fresh overlay, and addContentView lays it over the
            // whole content area.
            alertDialogView = getLayoutInflater().inflate(R.layout.update_alert_view, null);

            Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            alertDialogView.startAnimation(fadeInAnim);

            addContentView(alertDialogView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            // Looked up on the activity after the overlay is added, so the ids resolve to its
            // buttons.
            Button cancelButton = (Button) findViewById(R.id.updateCancelButton);
            Button confirmButton = (Button) findViewById(R.id.updateConfirmButton);

            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);

                    Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    alertDialogView.startAnimation(fadeOutAnim);

                    rootView.removeView(alertDialogView);
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String storeURL;
                    // isAppStore chooses between the store page for this package name and the
                    // fixed download address.
                    if (isAppStore)
                    {
                        storeURL = TaskitConstant.APPSTORE_URL + getPackageName();
                    } else {
                        storeURL = "http://app-download.example";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeURL));
                    // The overlay stays up after the store is opened.
                    startActivity(intent);
                }
            });
        }
    }

}
