package kr.co.alrarix.taskit.services;

import com.google.firebase.messaging.FirebaseMessagingService;

public class TaskitFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Pushes received since TaskitApp last took a notification's data.
     */
    private static int countReceive = 0;

    public static void initCountReceive() {
        countReceive = 0;
    }
}
