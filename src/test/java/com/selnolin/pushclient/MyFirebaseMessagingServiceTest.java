/*
 * Delivers push messages to MyFirebaseMessagingService through handleIntent, in the form of the
 * RECEIVE intent Firebase uses. It then checks the notification that gets posted and the
 * DeciderActivity that its tap starts. The token test starts a FirebaseApp by hand, lets one fetch
 * fail, then fakes Google Play services' binder replies so the next fetch succeeds. tearDown
 * clears FirebaseApp instances so later tests begin without one.
 */
package com.selnolin.pushclient;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.galririo.photo.jodne.wala.app.TestSupport;
import com.galririo.photo.jodne.wala.app.houseutils.DeciderActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message delivered to the service as Firebase hands it in (the RECEIVE intent), and the token fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Application app;
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs onCreate before each test.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private static Intent message(boolean withNotification) {
        // Only withNotification adds the gcm notification keys; without them the message carries
        // data only. The extras that follow stay as the message data.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (withNotification) {
            intent.putExtra("gcm.n.e", "1");
            intent.putExtra("gcm.notification.title", "Reply to your feedback");
            intent.putExtra("gcm.notification.body", "Tap to read it");
        }
        intent.putExtra("from", "1234567890");
        intent.putExtra("feedbackid", "fb-22");
        intent.putExtra("description", "My question");
        return intent;
    }

    @Test
    public void notificationMessagePostsNotificationWhoseTapOpensDecider() throws Exception {
        service.handleIntent(message(true));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification, which also shows that the data extras did not produce a second
        // one.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Reply to your feedback", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals("Tap to read it", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        // Sending the content intent stands in for a tap; the message data reaches DeciderActivity
        // as extras.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DeciderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("fb-22", opened.getStringExtra("feedbackid"));
        assertEquals("My question", opened.getStringExtra("description"));
    }

    @Test
    public void dataOnlyMessagePostsNoNotification() {
        service.handleIntent(message(false));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void fetchTokenHandsTokenOrEmptyOnFailure() {
        // The options google-services.json would give; without them there is no FirebaseApp to ask.
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef")
                .setApiKey("A" + "b".repeat(38))
                .setProjectId("photo-jodne")
                .setGcmSenderId("1234567890")
                .build());

        // No Google Play services on the device: the token task fails.
        assertEquals("", fetchToken());

        // Google Play services answers the token request (its Messenger protocol) with a registration id.
        PackageInfo gms = new PackageInfo();
        // Installed as a package so that Firebase finds Play services on the device.
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 12451000;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(app.getPackageManager()).installPackage(gms);
        Messenger playServices = new Messenger(new Handler(Looper.getMainLooper(), request -> {
            Message reply = Message.obtain();
            // arg1 is copied from the request so that the reply can be paired with it; returning
            // true marks the message as handled.
            reply.arg1 = request.arg1;
            Bundle result = new Bundle();
            result.putString("registration_id", "token-from-gms");
            reply.getData().putBundle("data", result);
            try {
                request.replyTo.send(reply);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
            return true;
        }));
        // Binding the REGISTER intent to this package reaches the Messenger above instead of a
        // real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(gms.packageName),
                new ComponentName(gms.packageName, "Register"), playServices.getBinder());
        // Firebase hands a new token to the app's messaging service through its binding.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The binding hands back the service's own binder, so a new token arrives in this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event,
                new ComponentName(app, MyFirebaseMessagingService.class), service.onBind(event));
        assertEquals("token-from-gms", fetchToken());
        // The new token reaches onNewToken, which keeps it.
        assertTrue(TestSupport.waitFor(() -> "token-from-gms".equals(
                app.getSharedPreferences("MyPrefs", 0).getString("token", null)), 5000));
    }

    private String fetchToken() {
        AtomicReference<String> token = new AtomicReference<String>();
        // The callback sets the token; null means it has not been called yet, and "" means the
        // fetch failed. The wait allows up to 10 seconds.
        service.fetchToken(token::set);
        assertTrue(TestSupport.waitFor(() -> token.get() != null, 10000));
        return token.get();
    }
}
