/*
 * Follows push messaging into the app. A token refresh stores the token in TaskitApp.regid, which
 * getDeviceAppKey then reports. Each message updates one notification numbered by the messages
 * received so far. Tapping it delivers the message data to the running activity, where
 * getPushNotificationData hands it to the page.
 */
package kr.co.alrarix.taskit;

import static kr.co.alrarix.taskit.TaskitHost.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import kr.co.alrarix.taskit.services.TaskitFirebaseInstanceIDService;
import kr.co.alrarix.taskit.services.TaskitFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void refreshedTokenBecomesTheDeviceAppKey() throws Exception {
        TaskitApp app = TaskitHost.launch().get();
        // The token is issued once and then kept, so this is the same token the launch stored.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, TaskitApp.regid);

        TaskitApp.regid = null;
        // regid is cleared first, so it is the refresh alone that puts the token back.
        Robolectric.buildService(TaskitFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        // The page gets the token with "AG" in front of it.
        assertTrue(exec(app, "getDeviceAppKey", "[]").endsWith(" cb1 sAG" + token));
    }

    @Test
    public void twoMessagesGiveANotificationNumbered2WhoseTapHandsTheDataToTheRunningApp() throws Exception {
        ActivityController<TaskitApp> controller = TaskitHost.launch();
        TaskitApp app = controller.get();
        TaskitFirebaseMessagingService service = Robolectric.buildService(TaskitFirebaseMessagingService.class).create().get();

        service.onMessageReceived(message("First task", "7"));
        // Both messages update the same notification, so it counts 2 and shows the second
        // message's text.
        service.onMessageReceived(message("Second task", "8"));

        Notification notification = notification(app);
        assertEquals(2, notification.number);
        assertEquals("Taskit", shadowOf(notification).getContentTitle().toString());
        assertEquals("Second task", shadowOf(notification).getContentText().toString());

        // The intent saved in the PendingIntent is the one a tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TaskitApp.class.getName(), tap.getComponent().getClassName());
        // Delivers the tap's intent to the activity that is already running, instead of launching
        // a new one.
        controller.newIntent(tap);
        String answer = exec(app, "getPushNotificationData", "[]");
        JSONObject data = new JSONObject(answer.substring(answer.indexOf('{')));
        assertEquals("Second task", data.getString("message"));
        // Every data entry arrives as an extra, not only "message".
        assertEquals("8", data.getString("taskId"));

        service.onMessageReceived(message("Third task", "9"));
        // After the app has taken the data, counting starts over, so the next message shows 1.
        assertEquals(1, notification(app).number);
    }

    private static RemoteMessage message(String text, String taskId) {
        Map<String, String> data = new HashMap<>();
        data.put("message", text);
        data.put("taskId", taskId);
        return new RemoteMessage(data);
    }

    /**
     * Fails unless exactly one notification was posted, then returns the one with id 0.
     */
    private static Notification notification(TaskitApp app) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(0);
    }
}
