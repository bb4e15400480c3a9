/*
 * Receives the intents that GcmBroadcastReceiver hands over and, in onHandleIntent, does no more
 * than release the wake lock the receiver took when it started the service. Alongside it sits a
 * blocking helper that downloads and decodes an image from a URL. A notification builder opens
 * MainActivity when tapped. It uses the downloaded image as a big picture when a bitmap comes
 * back, and otherwise posts a text notification with a "Contattaci" action.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lanbevo.citypizza.seeyoufood_printer.MainActivity;
import com.lanbevo.citypizza.seeyoufood_printer.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMNotificationIntentService extends IntentService {
    /**
     * Shared by every notification sendNotification posts.
     */
    public static final int notifyID = 9001;
    NotificationCompat.Builder builder;

    public GCMNotificationIntentService() {
        // IntentService uses this name for its worker thread, and it handles queued intents there
        // one at a time.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every intent started through startWakefulService has to reach completeWakefulIntent
        // exactly once. Otherwise the wake lock taken at broadcast time stays held.
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }



    /**
     * Blocks while it connects and reads the whole body, so it must run off the main thread.
     * Returns null on a malformed URL or any IOException, and decodeStream also yields null when
     * the body is not a decodable image, so callers must handle null.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a notification whose tap opens MainActivity with msg and postID as the extras "msg"
     * and "postid".
     */
    private void sendNotification(String msg,String imageURL,String postID) {
        Log.i("RICEVUTO",msg);
        Intent intent=new Intent(this,MainActivity.class);
        intent.putExtra("msg",msg);
        intent.putExtra("postid",postID);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.
                getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builderNotification = null;
        // Downloads synchronously, so the notification waits for the image. A null result picks
        // the text-only branch below.
        Bitmap immagine=getBitmapFromURL(imageURL);
        if (immagine!=null) {
            builderNotification = new Notification.Builder(this)
                    .setContentTitle("See You Food")
                    .setContentText(msg)
                    .setLargeIcon(immagine)
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(immagine)
                            .setSummaryText(msg))

                    .setSmallIcon(R.drawable.messaggi);
        } else {

            // Fallback when no bitmap came back: plain text plus a "Contattaci" action button.
            builderNotification = new Notification.Builder(this)
                    .setContentTitle("See You Food")
                    .setContentText(msg)
                    .addAction(R.drawable.messaggi, "Contattaci", null)

                    .setSmallIcon(R.drawable.messaggi);


        }
        // These settings apply to whichever builder was picked above. The fixed notifyID means each
        // new notification replaces the one still shown.
        builderNotification.setContentIntent(pendingIntent);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builderNotification.setDefaults(Notification.DEFAULT_ALL);
        builderNotification.setContentText(msg);
        // Tapping the notification also removes it.
        builderNotification.setAutoCancel(true);

// Will display the notification in the notification bar
        notificationManager.notify(notifyID, builderNotification.build());

    }



}
