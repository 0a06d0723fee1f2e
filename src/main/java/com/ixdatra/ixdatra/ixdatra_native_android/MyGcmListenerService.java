/*
 * Turns each incoming GCM push message into a single notification. sendNotification reads title
 * and message from the data bundle and targets the main screen, or the introduction slider when no
 * auth token is stored. It attaches at most one id extra, chosen by key precedence. It clears
 * earlier notifications and always reuses notification id 0 and request code 0, so only the latest
 * message remains visible.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import helper.SharedPreferencesManager;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        Log.d(TAG, "From: " + from);
        System.out.println(data.toString());
        sendNotification(data);

    }

    /**
     * Create and show a notification containing the received GCM message.
     *
     * @param data GCM message received.
     */
    private void sendNotification(Bundle data) {
        NotificationManager notificationManager =(NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes all of this app's current notifications before the new one is posted.
        notificationManager.cancelAll();
        String message = "";
        String title = "";
        if(data.containsKey("title"))
            title = data.getString("title");
        if(data.containsKey("message"))
            message = data.getString("message");
        Intent intent = new Intent(this, MainActivity.class);
        // Preferences are initialised with this service's context before the token is read; a null
        // or empty token sends the tap to the introduction slider instead.
        SharedPreferencesManager.init(this);
        if(SharedPreferencesManager.getAuthToken()==null || SharedPreferencesManager.getAuthToken().isEmpty())
            intent = new Intent(this,SliderIntroduceUs.class);
        // Only the first key found wins, in the order product, store, comment, modal, post,
        // client, discount; for example store "5" with post "9" yields only store_id 5. Every
        // value except modal goes through Integer.parseInt, so non-numeric text throws
        // NumberFormatException.
        if(data.containsKey("product"))
        intent.putExtra("product_id",Integer.parseInt(data.getString("product")));
        else if(data.containsKey("store"))
            intent.putExtra("store_id",Integer.parseInt(data.getString("store")));
        else if (data.containsKey("comment"))
            intent.putExtra("comment",Integer.parseInt(data.getString("comment")));
        else if (data.containsKey("modal"))
            intent.putExtra("modal",data.getString("modal"));
        else if (data.containsKey("post"))
            intent.putExtra("post",Integer.parseInt(data.getString("post")));
        else if (data.containsKey("client"))
            intent.putExtra("client",Integer.parseInt(data.getString("client")));
        else if (data.containsKey("discount"))
            intent.putExtra("discount_id",Integer.parseInt(data.getString("discount")));
        // If the target activity is already in the task, the activities above it are cleared so it
        // receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the latest message's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.tagmond_logo_notif)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setTicker(title);

        // Only discount and store messages play the default sound; in vibrate mode the off/on
        // pattern waits 1 s, then vibrates twice for 1 s with a 1 s pause.
        if(data.containsKey("discount") || data.containsKey("store")) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if(audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                notificationBuilder.setVibrate(new long[]{1000,1000,1000,1000,1000});
            }
            notificationBuilder.setSound(defaultSoundUri);
        }
        // The fixed id 0 replaces any earlier notification posted with that id.
        notificationManager.notify(0 , notificationBuilder.build());
    }
}
