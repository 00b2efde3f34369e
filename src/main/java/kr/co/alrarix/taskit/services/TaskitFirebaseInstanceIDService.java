/*
 * On each FCM token refresh, fetches the current instance ID token, logs it and stores it in the
 * static TaskitApp.regid, which getDeviceAppKey prefixes with the OS and push type codes.
 */
package kr.co.alrarix.taskit.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import kr.co.alrarix.taskit.TaskitApp;

public class TaskitFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "TaskitFCM";

    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        //Update InstanceID token to TaskitApp.
        TaskitApp.regid = refreshedToken;
    }
}
