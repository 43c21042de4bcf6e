/*
 * Turns each incoming Firebase data message into a local notification on the "news" channel;
 * tapping it reopens MainActivity. onMessageReceived logs the payload and passes its map to
 * sendNotification, which reads the title, body and badge keys. onNewToken only logs a refreshed
 * token.
 */
package travel.itours.miyoshi;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public void onNewToken(String s) {
        Log.i("itours", "[SERVICE] Token = " + s);
    }

    /**
     * Every notification uses id 10, so a new message replaces the one still shown instead of
     * adding another.
     */
    private void sendNotification(Map<String, String> data) {
        final String title = data.get("title");
        final String body = data.get("body");
        final String badge = data.get("badge");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.push_icon);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setChannelId("news");
        // A missing or non-numeric badge leaves the number unset; the notification is still shown.
        try {
            builder.setNumber(new Integer(badge));
        } catch (NumberFormatException e) {
        }
        builder.setDefaults(Notification.DEFAULT_SOUND |
                Notification.DEFAULT_LIGHTS |
                Notification.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);

        // プッシュ通知をタップした時のインテントの設定
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking another
        // copy. The immutable PendingIntent delivers this intent unchanged.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_IMMUTABLE);
        // NotificationにPendingIntentをセット
        builder.setContentIntent(pendingIntent);

        // プッシュ通知の表示
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        notificationManagerCompat.notify(10, builder.build());
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            final Map<String, String> data = remoteMessage.getData();
            Log.i("itours", "[SERVICE]   " + data);

            sendNotification(data);
        }
    }
}
