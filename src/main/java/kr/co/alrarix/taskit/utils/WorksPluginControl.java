package kr.co.alrarix.taskit.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import kr.co.alrarix.taskit.R;
import kr.co.alrarix.taskit.TaskitApp;
import kr.co.alrarix.taskit.activity.WorksFileChooser;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Cordova bridge for the web app's native calls. Shared state lives in static fields.
 */
public class WorksPluginControl extends CordovaPlugin {

    //========================================================================================================//
    //[[ Intent < - > JavaScript Interface Specification
    //========================================================================================================//
    public static final String TYPE_OS = "A";
    public static final String TYPE_PUSH = "G";
    //========================================================================================================//


    public static CordovaWebView webView;
    static ProgressDialog dialog;
    static JSONArray param;

    public static View loadingView;
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // The web view is stored in a static field so the progress dialog's cancel button can call
        // back into the page.
        this.webView = webView;
        // The loading view is inflated once and shared by all plugin instances.
        if(loadingView == null) {
            loadingView = cordova.getActivity().getLayoutInflater().inflate(R.layout.loading_view, null);
        }

        super.initialize(cordova, webView);
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        boolean isResult = true;

        if ("consoleLog".equals(action)) {
            consoleLog(args);
        }
        else if ("createProgressBar".equals(action)) {
            createProgressBar(args);
        }
        else if ("hideProgressBar".equals(action)) {
            hideProgressBar();
        }
        else if ("setProgressTitle".equals(action)) {
            setProgressTitle(args);
        }
        else if ("openFile".equals(action)) {
            openFile(args);
        }
        else if ("getWorkplacePath".equals(action)) {
            getWorkplacePath(callbackContext);
        }
        else if("fileChooser".equals(action)) {
            fileChooser(callbackContext);
        }
        else if("getExtraKeyboardSize".equals(action)) {
            // 지원되는 액션이지만 별도 처리 없음
        }
        else if("getDeviceAppKey".equals(action)) {
            getDeviceAppKey(callbackContext);
        }
        else if("getSystemLocale".equals(action)) {
            getSystemLocale(callbackContext);
        }
        else if("setSystemLocale".equals(action)) {
            setSystemLocale(args);
        }
        else if("getPushNotificationData".equals(action)) {
            getPushNotificationData(callbackContext);
        }
        else if("handleLoadingView".equals(action)) {
            handleLoadingView(args);
        }

        else {
            // Returning false makes Cordova report the action as unknown to JavaScript. Every
            // listed action returns true, including getExtraKeyboardSize, which never calls its
            // callback.
            isResult = false;
        }

        return isResult;
    }



    /**
     * Javascripts Console Log 를 원활하게 보기 위한 콜백 함수 (Android Studio LogCat -> Web Javascript Log)
     * @param args Javascripts Console Log
     */
    protected void consoleLog(JSONArray args) {
        try {
            Log.d("Web Javascript Log", args.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android Native ProgressBar 구현을 위해 생성될 ProgressDialog를 만들어주기 위한 콜백 함수
     * @return ProgressBar 생성여부
     */
    protected boolean createProgressBar(JSONArray args) {
        // The arguments are kept in a static field because the Runnable reads them later on the UI
        // thread.
        param = args;
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog can only be built on the UI thread, which is why this happens inside
                // runOnUiThread. A dialog still open is closed first (on the UI thread, hide runs at
                // once), so a later hide reaches the new one.
                hideProgressBar();
                dialog = new ProgressDialog(cordova.getActivity());

                try {
                    String msg = param.getString(0);
                    if ( msg != null) {
                        dialog.setMessage(msg);
                    }
                }  catch (Exception ex) {
                    //ignore...
                }

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // The negative button is labelled with Android's own "Cancel". Pressing it cancels
                // the dialog and then calls app.bindAlertCancel() in the page.
                dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cordova.getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        webView.loadUrl("javascript:app.bindAlertCancel();");
                    }
                });

                dialog.show();
            }
        });

        return true;
    }

    /**
     * 열려있는 ProgressDialog 닫기를 위한 콜백 함수
     */
    protected void hideProgressBar() {
        // Queued on the UI thread after a createProgressBar called just before, so it finds that dialog.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * 오픈 되어있는 ProgressDialog Title 변환 콜백 함수
     * @param args 변환할 ProgressDialog Message(msg)
     */
    protected void setProgressTitle(JSONArray args) {
        param = args;
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String msg = param.getString(0);
                    // The message is ignored if no dialog is open.
                    if ( msg != null && dialog != null) {
                        dialog.setMessage(msg);
                    }
                }  catch (Exception ex) {
                    //ignore...
                }
            }
        });
    }


    /**
     * 각 확장자별 파일 열어주기 위한 콜백 함수
     * @param args 로컬 디바이스 내 열어야할 Path 정보
     */
    protected void openFile(JSONArray args) {

        try {
            String filePath = args.getString(0).replace("file://", "");

            File file = new File(filePath);
            MimeTypeMap map = MimeTypeMap.getSingleton();
            // Takes the text after the last dot. With no dot, the whole path is looked up.
            String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
            String type = map.getMimeTypeFromExtension(ext);

            // For an unknown extension, Android is left to offer any app.
            if (type == null) type = "*/*";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.fromFile(file);
            intent.setDataAndType(data, type);
            cordova.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * taskit 업무 디바이스 저장경로 취득을 위한 콜백 함수
     * @param callbackContext 저장경로(String)를 전달받는 콜백
     */
    protected void getWorkplacePath(CallbackContext callbackContext) {
        callbackContext.success(TaskitApp.taskitPath);
    }


    /**
     * 파일 선택 창 생성을 위한 콜백함수
     * @param callbackContext 파일 선택 결과를 전달받을 콜백
     */
    protected void fileChooser(CallbackContext callbackContext) {
        Intent intent = new Intent(cordova.getActivity(), WorksFileChooser.class);
        TaskitApp.currentContext = callbackContext;
        // The request code 9090 must match the code checked where the result is received. The
        // result goes back through TaskitApp.currentContext.
        cordova.getActivity().startActivityForResult(intent, 9090);
    }

    /**
     * Google Push App Key 취득을 위한 콜백함수
     * @param callbackContext push Regist Id 스트링값
     */
    protected void getDeviceAppKey(CallbackContext callbackContext) {

        String appKey = null;

        if (TaskitApp.regid != null && TaskitApp.regid.length() > 0) {
            // The key is the OS code followed by the push code and the token. For example, the
            // token "abc" gives "AGabc". Without a token, null is sent.
            appKey = TYPE_OS + TYPE_PUSH + TaskitApp.regid;
        }

        callbackContext.success(appKey);
    }

    /**
     * 디바이스 현재 지역설정 취득을 위한 콜백함수 (locale)
     * @param callbackContext String type 디바이스 현재 지역설정
     */
    protected void getSystemLocale(CallbackContext callbackContext) {

        Locale systemLocale = cordova.getActivity().getResources().getConfiguration().locale;
        // Only the language code is returned, for example "ko", never the country.
        callbackContext.success(systemLocale.getLanguage());
    }

    /**
     * 디바이스 설정언어 변환을 위한 콜백함수
     * @param args String type 디바이스 변환할 설정 언어
     */
    protected void setSystemLocale(JSONArray args) {

        try {

            String lang = args.getString(0);

            Configuration config = new Configuration();
            // "en" maps to US and "zh" to China. Any other value falls back to Korean. A missing
            // argument throws and leaves the locale unchanged.
            Locale locale = Locale.KOREA;

            if ("en".equals(lang)) {
                locale = Locale.US;
            } else if ("zh".equals(lang)) {
                locale = Locale.CHINA;
            }

            config.locale = locale;
            cordova.getActivity().getResources().updateConfiguration(config,
                    cordova.getActivity().getResources().getDisplayMetrics());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 보관된 Push Notification Data를 전달하기 위한 콜백 함수
     * @param callbackContext 1. push data가 존재하지 않을 시 별도의 콜백 대응값 없이(undefined) 리턴
     *                        2. push data가 존재할 시 JSON Object 형태로 리턴
     */
    protected void getPushNotificationData(CallbackContext callbackContext) {

        JSONObject jsonObject = TaskitApp.pushNotificationDatas;

        // When there is no data, the callback is never invoked, so JavaScript receives nothing.
        if (jsonObject != null) {
            callbackContext.success(jsonObject);
        }

        // The data is cleared after the first request, so each notification is delivered at most
        // once.
        TaskitApp.pushNotificationDatas = null;

    }


    /*메인화면 로딩창 보여주기/감추기*/
    private void handleLoadingView(JSONArray args) {

        try {
            boolean bShow = args.getBoolean(0);
            // The flag must be set before the trigger, because LoadingHandler reads
            // TaskitApp.bShow when it handles the message.
            TaskitApp.bShow = bShow;
            TaskitApp.loadingThread.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
