/*
 * Shows or hides a full-screen loading view over the TaskitApp activity. handleMessage ignores the
 * message's contents and follows the static TaskitApp.bShow as it stands when the message is
 * handled, so callers set that flag before sending. The activity is held weakly so that a pending
 * message doesn't keep it alive, and a message that arrives after it is gone does nothing.
 */
package kr.co.alrarix.taskit.handlerUI;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import kr.co.alrarix.taskit.R;
import kr.co.alrarix.taskit.TaskitApp;

public class LoadingHandler extends Handler {

    private final WeakReference<TaskitApp> taskitAppWeakReference;
    private View loadingView;

    public LoadingHandler(TaskitApp taskitApp) {
        taskitAppWeakReference = new WeakReference<TaskitApp>(taskitApp);
    }

    @Override
    public void handleMessage(Message msg) {

        TaskitApp activity = taskitAppWeakReference.get();
        if(activity != null) {
            if(TaskitApp.bShow) {
                showLoadingView();
            } else {
                hideLoadingView();
            }
        }

    }

    /**
     * 메인화면 로딩창 보여주기
     */
    public void showLoadingView() {
        TaskitApp activity = taskitAppWeakReference.get();

        // The view is inflated once and reused, so hideLoadingView removes the same instance that
        // was added.
        if(loadingView == null) {
            loadingView = activity.getLayoutInflater().inflate(R.layout.loading_view, null);
        }
        activity.addContentView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 메인화면 로딩창 감추기
     */
    public void hideLoadingView() {
        TaskitApp activity = taskitAppWeakReference.get();

        ViewGroup rootView = (ViewGroup)activity.findViewById(android.R.id.content);
        rootView.removeView(loadingView);
    }
}
