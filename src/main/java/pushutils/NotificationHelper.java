/*
 * Turns a received push message into a system notification whose tap starts DeciderActivity in a
 * new task, with each data entry copied as a string extra. On Android O and later the channel is
 * created before posting, since a notification there needs one.
 */
package pushutils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galririo.photo.jodne.wala.app.R;
import com.galririo.photo.jodne.wala.app.houseutils.DeciderActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Posts a push message's notification; its tap opens DeciderActivity with the message's data as
 * extras.
 */
public class NotificationHelper {

    private static final String channelId = "push";

    public void show(Context context, RemoteMessage.Notification notification, Map<String, String> data) {
        Intent intent = new Intent(context, DeciderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each data pair becomes a string extra under the same key, read by the screen the tap
        // opens.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // Each notification gets its own id and request code, so an older one keeps its own data.
        int id = (int) System.currentTimeMillis();
        // Android 12 and later require a mutability flag; FLAG_UPDATE_CURRENT refreshes the extras
        // if a request code repeats.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not fail, so this can run for every
            // message.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.appName), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The same id serves as request code and notification id; auto-cancel removes the
        // notification once it is tapped.
        manager.notify(id, builder.build());
    }
}
