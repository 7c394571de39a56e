/*
 * Broadcast receiver that fetches one notification from a server on each broadcast and posts it.
 * onReceive keeps the context and a PendingResult in fields, then runs the getData task. That task
 * checks the notiOnOff and prefLang preferences, downloads JSON and builds a notification from its
 * u, t and s values. Tapping the notification opens NatMain with u as the "url" extra, which
 * NatMain passes on to ActMainActivity.
 */
package cari.com.my;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends WakefulBroadcastReceiver {
    /**
     * Shared between onReceive and the background task: the context for preferences and system
     * services, the three JSON values, and the held broadcast result.
     */
    Context c;
    String jurl, jtx, jsum;
    PendingResult pending;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("notificaitonrec","onreceived");
        c = context;
        // keeps the broadcast, and the wake lock of the alarm behind it, until the fetch is done
        pending = goAsync();
        new getData().execute();
    }

    /**
     * Reads the whole stream as UTF-8, line by line, adding a newline after every line. For
     * example, a body of a\nb comes back as a\nb\n. A null stream gives the literal "error". The
     * stream is closed even if reading throws.
     */
    public static String convertinputStreamToString(InputStream ists)
            throws IOException {
        String receivedString;

        if (ists != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(ists, "UTF8"));

                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                ists.close();
            }
            receivedString = sb.toString();
        } else {
            receivedString = "error";
        }
        return receivedString;
    }

    private class getData extends AsyncTask<String, Void, Void> {
        String parsedString;

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(String... params) {
            String targetUrl;
            //fetch the latest notification data and show it
            try {
                SharedPreferences pref = c.getSharedPreferences("cari.com.my", 0);
                // With notifications turned off nothing is fetched, but finish at the end still
                // runs.
                if (pref.getBoolean("notiOnOff", true)){

                    // A missing prefLang counts as 0 here and asks for lang=m; any other value
                    // asks for lang=c.
                    if (pref.getInt("prefLang", 0) == 0){
                        targetUrl = "https://cforum.portal.example/portal/notidata/getdata.php?lang=m";
                    }else{
                        targetUrl = "https://cforum.portal.example/portal/notidata/getdata.php?lang=c";
                    }

                    URL url = new URL(targetUrl);
                    URLConnection conn = url.openConnection();
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    httpConn.setAllowUserInteraction(false);
                    httpConn.setInstanceFollowRedirects(true);
                    httpConn.setRequestMethod("GET");
                    httpConn.connect();
                    Log.e("getdata","connecting...");
                    try {
                        InputStream inputStream = httpConn.getInputStream();
                        parsedString = convertinputStreamToString(inputStream);
                    } finally {
                        httpConn.disconnect();
                    }
                    // getString throws JSONException if u, t or s is missing, which skips the
                    // notification.
                    JSONObject json = new JSONObject(parsedString);
                    jurl = json.getString("u");
                    jtx = json.getString("t");
                    jsum = json.getString("s");
                    //build noti
                    Intent intentOpen = new Intent(c, NatMain.class);
                    intentOpen.putExtra("url", jurl);
                    // One random number serves as both the request code and the notification id.
                    // Each notification therefore gets its own PendingIntent, so
                    // FLAG_UPDATE_CURRENT does not replace the url extra of one still on screen
                    // unless two ids match.
                    int notiId = new Random().nextInt();
                    PendingIntent resultIntent = PendingIntent.getActivity(c, notiId, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
                    Uri notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Notification.Builder mBuilder =
                            new Notification.Builder(c)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(jtx)         //set first line text
                                    .setSound(notiSound)
                                    .setLights(Color.BLUE, 100, 500) // Notification LED colors.
                                    .setVibrate(new long[]{0, 300}) // Vibrate: wait, vibrate
                                    .setAutoCancel(true);
                    mBuilder.setContentIntent(resultIntent);

                    Notification noti = new Notification.BigTextStyle(mBuilder)
                            .bigText(jsum).build();    //set remainder as expanded text

                    // post notification using the random id its tap intent was made with
                    nm.notify(notiId, noti);
                }

            } catch(IOException ioex) {
                Log.e("error: ",ioex.getMessage());
                // Marks the task cancelled; the method still goes on to finish below.
                this.cancel(true);
            }catch (JSONException e) {
                Log.e("make noti error", e.getMessage());
            }
            // Releases the broadcast held by goAsync. It is reached on success, when notifications
            // are off, and after either caught exception.
            pending.finish();

            return null;
        }
    }
}
