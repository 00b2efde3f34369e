/*
 * Stand-in for Firebase's FirebaseInstanceIdService, which is not served here: a plain Service
 * whose onTokenRefresh the push service's part (a run or a test) calls.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
