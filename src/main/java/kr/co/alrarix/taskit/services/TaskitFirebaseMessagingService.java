package kr.co.alrarix.taskit.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.co.alrarix.taskit.R;
import kr.co.alrarix.taskit.TaskitApp;

/**
 * Turns each received push into a notification whose tap opens TaskitApp with the push data as
 * string extras.
 */
public class TaskitFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Pushes received since TaskitApp last took a notification's data.
     */
    private static int countReceive = 0;

    public static void initCountReceive() {
        countReceive = 0;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        countReceive++;

        Intent intent = new Intent(this, TaskitApp.class);
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // One notification, updated with each push and numbered with the count.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(remoteMessage.getData().get("message"))
                .setNumber(countReceive)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, notification);
    }
}
