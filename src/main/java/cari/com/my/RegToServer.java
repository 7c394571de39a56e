/*
 * Tells two servers that a user's device has signed in or out, using GET requests to
 * devicelogin.php with s=in or s=out plus the user and device ids. Each method starts its own
 * AsyncTask that calls the cn server first and then the mforum server, in order. Only the response
 * codes are logged, and any failure ends that task quietly. The URL-encoded device id sits in a
 * field shared by every task the instance starts.
 */
package cari.com.my;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RegToServer {

    /**
     * Written by each background task just before it builds its URLs, so tasks running at the same
     * time on one instance share this value.
     */
    String longChainDeviceId    = null;
    String cnBaseUrl = "https://cn.site.example/devicelogin.php?";
    String mforumBaseUrl = "https://mforum.site.example/devicelogin.php?";

    /**
     * The uid goes into the query as given, while deviceid is URL-encoded as UTF-8 first so
     * characters such as '&' or '=' cannot split the query.
     */
    protected void regDeviceToServer(final String uid, final String deviceid) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    longChainDeviceId = URLEncoder.encode(deviceid, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("regDeviceToServer", e.toString());
                }

                try {

                    // For example uid "42" and deviceid "a b" give
                    // "...devicelogin.php?s=in&u=42&d=a+b".
                    URL urlIn = new URL(cnBaseUrl + "s=in&u=" + uid + "&d=" + longChainDeviceId);

                    HttpURLConnection conn = (HttpURLConnection) urlIn.openConnection();
                    conn.setReadTimeout(30000 /* milliseconds */);
                    conn.setConnectTimeout(35000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();

                    // getResponseCode waits for the reply; the body is never read, so the status
                    // code is the only result kept.
                    int response = conn.getResponseCode();
                    Log.d("RegToServer HTTP", "The response is: " + response);
                    conn.disconnect();

                    // Runs only if the first request did not throw, because both share one try
                    // block. No request method is set here, and HttpURLConnection defaults to GET.
                    URL url1 = new URL(mforumBaseUrl + "s=in&u=" + uid + "&d=" + longChainDeviceId);
                    HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
                    conn1.setReadTimeout(30000 /* milliseconds */);
                    conn1.setConnectTimeout(35000 /* milliseconds */);
                    conn1.connect();
                    response = conn1.getResponseCode();
                    Log.d("RegToServer HTTP", "The response is: " + response);
                    conn1.disconnect();

                } catch (IOException e) {
                    Log.e("regDts", e.toString());
                }

                return null;
            }

        }.execute();
        // Logged right after execute returns, so "done" appears before either request has
        // finished.
        Log.e("regDeviceToServer", "done - " + deviceid);
    }

    /**
     * Signs the user out without naming a device: both servers get d=-1 instead of a device id.
     */
    protected void dropDeviceInServer(final String uid) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                try {

                    URL url = new URL(cnBaseUrl + "s=out&u=" + uid + "&d=-1");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(30000 /* milliseconds */);
                    conn.setConnectTimeout(35000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();

                    int response = conn.getResponseCode();
                    Log.d("RegToServer HTTP", "The response is: " + response);
                    conn.disconnect();

                    URL url1 = new URL(mforumBaseUrl + "s=out&u=" + uid + "&d=-1");
                    HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
                    conn1.setReadTimeout(30000 /* milliseconds */);
                    conn1.setConnectTimeout(35000 /* milliseconds */);
                    conn1.connect();
                    response = conn1.getResponseCode();
                    Log.d("RegToServer HTTP", "The response is: " + response);
                    conn1.disconnect();

                } catch (Exception e) {
                    Log.e("regDts", e.toString());
                }
                return null;
            }

        }.execute();
        Log.e("dropDeviceInServer", "done");
    }

    /**
     * Signs out one specific device, with the same encoding and two-server order as registration
     * but s=out.
     */
    protected void dropDeviceInServer(final String uid, final String deviceid) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                try {
                    longChainDeviceId = URLEncoder.encode(deviceid, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("drop_longchaindeviceid", e.toString());
                }

                try {

                    URL url = new URL(cnBaseUrl + "s=out&u=" + uid + "&d=" + longChainDeviceId);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(30000 /* milliseconds */);
                    conn.setConnectTimeout(35000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();

                    int response = conn.getResponseCode();
                    Log.d("RegToServer HTTP", "The response is: " + response);
                    conn.disconnect();

                    URL url1 = new URL(mforumBaseUrl + "s=out&u=" + uid + "&d=" + longChainDeviceId);
                    HttpURLConnection conn1 = (HttpURLConnection) url1.openConnection();
                    conn1.setReadTimeout(30000 /* milliseconds */);
                    conn1.setConnectTimeout(35000 /* milliseconds */);
                    conn1.connect();
                    response = conn1.getResponseCode();
                    Log.d("RegToServer HTTP", "The response is: " + response);
                    conn1.disconnect();

                } catch (Exception e) {
                    Log.e("regDts", e.toString());
                }

                return null;
            }

        }.execute();
        // As in the other methods, this logs before the background requests complete.
        Log.e("dropDeviceInServer", "done");
    }

}
