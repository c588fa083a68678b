/*
 * Receives Firebase Cloud Messaging events. A message with a notification payload is passed, with
 * its data map, to NotificationHelper for display. Each new registration token is written to
 * private shared preferences. fetchToken asks Firebase for the current token and delivers it to a
 * callback.
 */
package com.selnolin.pushclient;

import android.content.Intent;

import androidx.annotation.NonNull;

import pushutils.NotificationHelper;
import pushutils.TokenCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(RemoteMessage.Notification notification, Map<String, String> notificationData) {
        new NotificationHelper().show(this, notification, notificationData);
        return;
    }

    @Override
    public void handleIntent(@NonNull Intent intent) {
        super.handleIntent(intent);

    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        // Data-only messages with no notification part are received but show nothing.
        if (message.getNotification() != null) {
            showNotification(message.getNotification(), message.getData());
        }
    }

    @Override
    public void onMessageSent(@NonNull String messageId) {
        super.onMessageSent(messageId);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        saveToken(token);
    }

    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception sendException) {
        super.onSendError(msgId, sendException);
    }

    /**
     * Asynchronous: the callback runs when the token task completes, and it gets an empty string
     * instead of an error if the task failed.
     */
    public void fetchToken(TokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    callback.onToken("");
                    return;
                }

                callback.onToken(task.getResult());
            }
        });
    }

    public void saveToken(String token) {
        // Stored under the key token in the MyPrefs file. apply writes in the background and
        // overwrites any earlier token.
        getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().putString("token", token).apply();
    }

}
