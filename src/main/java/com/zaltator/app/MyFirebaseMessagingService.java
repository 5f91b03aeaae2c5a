/*
 * Receives Firebase Cloud Messaging traffic. A data payload enqueues MyWorker through WorkManager,
 * and a notification payload is shown as a local notification that opens MainActivity2. A
 * refreshed registration token is stored in MainActivity2.fcm_tokenKey and then passed to
 * sendRegistrationToServer.
 */
package com.zaltator.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.boAt.wearables.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // A static field, so the latest token is readable anywhere in the process until the
        // process ends.
        MainActivity2.fcm_tokenKey = token;

        sendRegistrationToServer(token);
    }

    /**
     * Schedule a one-time job using WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        // The no-argument getInstance uses WorkManager's default initialisation. Each data message
        // enqueues a separate request.
        WorkManager.getInstance().beginWith(myWorkRequest).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity2.class);
        // Tapping brings an existing MainActivity2 to the top and closes activities above it
        // (CLEAR_TOP). FLAG_ONE_SHOT with request code 0 lets the PendingIntent be sent only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.appicon_new);
        // The channel ID comes from a string resource, so the builder and the channel created
        // below use the same ID.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.appicon_new)
                        .setLargeIcon(icon)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel sound is an android.resource URI built from the package name and a fixed
            // numeric resource ID. The builder keeps the default notification sound, but from
            // Android O the channel's sound is the one that plays.
            Uri sound =  Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131755009");

            notificationBuilder.setSmallIcon(R.mipmap.appicon_new);
            notificationBuilder.setSound(defaultSoundUri);

            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Alarm usage routes the channel sound through the alarm audio stream.
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();

            channel.setSound(sound,att);

            // This runs on every message. Once a channel with this ID exists, later calls do not
            // change its sound or importance.
            notificationManager.createNotificationChannel(channel);
        }else{
            notificationBuilder.setSmallIcon(R.mipmap.appicon_new);
            notificationBuilder.setSound(defaultSoundUri);
        }

        // The fixed ID 0 makes each new message replace the previous notification.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Does nothing with the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
