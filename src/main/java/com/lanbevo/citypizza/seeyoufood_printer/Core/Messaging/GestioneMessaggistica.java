/*
 * Receives Firebase Cloud Messaging messages. A message with only a data payload is just logged.
 * For one with a notification payload, it starts NotificaRicevutaActivity, passing the body, the
 * title and two optional colour strings read from the data payload. A message titled NEWORDER is
 * dropped while the main activity's hasPrinterFeedback flag is set. Beside this sit a helper that
 * posts a big-picture notification and a blocking helper that downloads a bitmap.
 */
package com.lanbevo.citypizza.seeyoufood_printer.Core.Messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.AlarmClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanbevo.citypizza.seeyoufood_printer.MainActivity;
import com.lanbevo.citypizza.seeyoufood_printer.R;
import com.lanbevo.citypizza.seeyoufood_printer.Utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GestioneMessaggistica extends FirebaseMessagingService {



    Bitmap bitmap;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getFrom names the sender or topic the message came through.
        Log.d("CITYPIZZA MESSAGGING", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {


            Log.d("CITYPIZZA MESSAGGING", "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Read here so the NEWORDER check below can use it.
            String msgTitle = remoteMessage.getNotification().getTitle();
            Map<String, String> mappa=remoteMessage.getData();
            // Wrapping the data map lets keys() walk every data key. Only bgcolor and textcolor
            // are kept, and each stays empty when its key is absent.
            JSONObject obj=new JSONObject(mappa);
            Iterator<String> iter=obj.keys();
            Log.d("GINGU","QUANTI:"+iter.toString());
            String bgcolor="";
            String textcolor="";
            while (iter.hasNext()) {
                String key=iter.next();
                Log.d("GINGU DATA",key);
                // getString throws JSONException on a bad value. It is swallowed, so that colour
                // simply stays empty.
                try {
                    if (key.equals("bgcolor")) {
                        bgcolor=obj.getString(key);
                    }else   if (key.equals("textcolor")) {
                        textcolor=obj.getString(key);
                    }
                } catch (Exception e) {

                }



            }
            Log.d("CITYPIZZA MESSAGGING", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Only the pair of flag set and title NEWORDER returns early. Any other title, or
            // NEWORDER with the flag clear, still opens the activity.
            if ((Utility.mem().ma.hasPrinterFeedback) && ("NEWORDER".equals(msgTitle))) {
                return;
            }

            // Open the activity with the right context
            Intent i = new Intent(GestioneMessaggistica.this, NotificaRicevutaActivity.class);
            // Starting an activity from a Service context, not an Activity, requires
            // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The body travels under AlarmClock.EXTRA_MESSAGE, so the receiving activity must read
            // that same key.
            i.putExtra(AlarmClock.EXTRA_MESSAGE, remoteMessage.getNotification().getBody());
            i.putExtra("TITLE", msgTitle);
            i.putExtra("TEXTCOLOR", textcolor);
            i.putExtra("BGCOLOR", bgcolor);


            startActivity(i);

        }
    }

    private void sendNotification(String title, String messageBody) {

    }


    /**
     * Posts a big-picture notification titled with the message body. Tapping it opens
     * MainActivity, and CLEAR_TOP drops any activities above an existing instance. The fixed id 0
     * makes each call replace the previous notification.
     */
    private void sendNotification(String messageBody, Bitmap image) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT);

        // Default notification sound, set explicitly on the builder.
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)

                .setLargeIcon(image)
                .setSmallIcon(R.drawable.messaggi).setContentTitle(messageBody)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true).setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }


    /**
     * Blocking download like the one in GCMNotificationIntentService. Because it catches every
     * Exception, runtime errors also turn into a null return.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called when FCM issues a new registration token. It logs the event but not the token itself.
     */
    @Override
    public void onNewToken(String token) {
        Log.v("CityPizza MSG:", "Refreshed token received");
    }
}
