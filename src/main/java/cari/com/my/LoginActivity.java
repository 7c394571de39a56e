/*
 * Runs a Facebook SDK login and links it to a forum account. When the SDK reports success, a Graph
 * "me" request fetches profile fields. getFacebookData packs those fields into a Bundle and starts
 * chkfb, which posts them to the forum's check endpoint. A JSON reply holding a user record stores
 * the login in the "cari.com.my" shared preferences, passes the uid to rememberLogin and opens
 * ActMainActivity. A reply of "no" or "exit" leads to a dialog that can open promptRegFb, whose
 * regfb task posts a username for registration. onActivityResult must forward to callbackManager,
 * or the login button's callback never fires.
 */
package cari.com.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the SDK login button, the callback manager that relays activity results to it, and the App
 * Indexing client used by onStart and onStop.
 */
public class LoginActivity extends Activity {

    private LoginButton loginButton;
    private CallbackManager callbackManager;
    private GoogleApiClient client;
    /**
     * Overwritten by getLogin and chkfb with each server reply they parse, from their background
     * threads.
     */
    JSONObject jLogin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before the layout is inflated, because the layout contains the
        // SDK's LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        // Created before registerCallback; onActivityResult hands each result to this same
        // instance.
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) (findViewById(R.id.btnfblogin));

        // These permissions are requested when the button starts a login. The Graph request below
        // asks only for a subset of the matching fields.
        loginButton.setReadPermissions("public_profile",
                "email",
                "user_friends",
                "user_birthday",
                "user_education_history",
                "user_about_me",
                "user_photos");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("fb user id", loginResult.getAccessToken().getUserId());
                Log.e("perm", loginResult.getAccessToken().getPermissions().toString());
                loginResult.getAccessToken().getToken();
                // The callback runs after the asynchronous request completes. When object is null
                // (for example on a request error), nothing further happens and chkfb is never
                // started.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // getFacebookData is called for its side effect of starting chkfb;
                                // the returned Bundle is only logged.
                                if (object != null) Log.e("fbData", getFacebookData(object).toString());
                            }
                        });

                Bundle parameters = new Bundle();
                // Fields the user did not grant, such as email, are simply absent from the reply.
                // getFacebookData then sends them as empty strings.
                parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location"); // Parámetros que pedimos a facebook
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.e("fb ", "cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("fb error", "err: " + error.toString());
            }
        });
        // Built once here; it is connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Copies the id and each optional profile field into a Bundle and into local strings, adds a
     * 200x150 picture URL, then starts chkfb with the seven strings in the order fn, ln, em, gd,
     * bd, loc, id.
     */
    private Bundle getFacebookData(JSONObject object) {

        Bundle bundle = new Bundle();
        // If the reply lacks "id", id stays null and string concatenation puts the text null into
        // the picture URL.
        String id = null;

        try {
            id = object.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            URL profile_pic = new URL(
                    "https://graph.facebook.com/" + id + "/picture?width=200&height=150");
            Log.i("profile_pic", profile_pic + "");
            bundle.putString("profile_pic", profile_pic.toString());

        } catch (Exception e) {
            Log.e("profilepic", e.toString());
        }

        bundle.putString("idFacebook", id);
        // The empty defaults stand in for absent fields. For example, a reply with only id and
        // first_name Ana sends fn "Ana" and empty strings for the rest, so chkfb's name becomes
        // "Ana " with a trailing space.
        String fn="",ln="",em="",gd="",bd="",loc="";
        try {
            if (object.has("first_name")) {
                bundle.putString("first_name", object.getString("first_name"));
                fn = object.getString("first_name");
            }
            if (object.has("last_name")) {
                bundle.putString("last_name", object.getString("last_name"));
                ln=object.getString("last_name");
            }
            if (object.has("email")) {
                bundle.putString("email", object.getString("email"));
                em=object.getString("email");
            }
            if (object.has("gender")) {
                bundle.putString("gender", object.getString("gender"));
                gd=object.getString("gender");
            }
            if (object.has("birthday")) {
                bundle.putString("birthday", object.getString("birthday"));
                bd=object.getString("birthday");
            }
            if (object.has("location")) {
                bundle.putString("location", object.getString("location"));
                loc=object.getString("location");
            }

            // Reached only if every read above succeeded. If any read throws, chkfb is skipped and
            // the Bundle keeps just the fields read so far.
            new chkfb().execute(fn,ln,em,gd,bd,loc,id);
        } catch (Exception e) {
            Log.e("e",e.toString());
        }
        return bundle;

    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before AppIndexApi.start uses it. onStop mirrors this by ending
        // the action before disconnecting.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Login Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://cari.com.my/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Login Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://cari.com.my/http/host/path")
        );
        // end is called while the client is still connected; disconnect follows it.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Shows a dialog built from the promptfbreg layout. OK reads etUsername and starts regfb with
     * the seven profile strings plus that name, in the order regfb indexes them. Cancel logs out
     * of the SDK session.
     */
    private void promptRegFb(final String fn,final String ln,final String em,final String gd,final String bd,final String loc,final String id){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The EditText belongs to the layout set on the dialog, so it is looked up through
                // the dialog and not the activity.
                AlertDialog adlg = (AlertDialog)dialog;

                EditText etUserName = (EditText)adlg.findViewById(R.id.etUsername);
                String inputName = etUserName.getText().toString();
                regfb regTask = new regfb();
                regTask.execute(fn,ln,em,gd,bd,loc,id,inputName);

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginManager.getInstance().logOut();
            }
        });

        AlertDialog dialog = builder.create();
        View dialogLayout = getLayoutInflater().inflate(R.layout.promptfbreg,null);
        dialog.setView(dialogLayout);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, the dialog can be left only through OK (registration) or Cancel
        // (logout).
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this hand-off, the SDK login result never reaches the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the logged-in uid where the push receiver reads it (Gcmid.fname), and registers this
     * device's push id for that user.
     */
    private void rememberLogin(String uid) {
        // Stores a one-element list whose map has key "i" set to uid. The list is serialised to
        // the private file Gcmid.fname, replacing its earlier contents.
        ArrayList<HashMap<String, String>> rec = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("i", uid);
        rec.add(map);
        try (ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(Gcmid.fname, MODE_PRIVATE))) {
            oos.writeObject(rec);
        } catch (Exception e) {
            Log.e("rememberLogin", e.toString());
        }
        // Runs even if writing the file failed. The push id comes from the shared preferences
        // under Gcmid.REG_ID, with an empty default.
        new RegToServer().regDeviceToServer(uid, getSharedPreferences("cari.com.my", 0).getString(Gcmid.REG_ID, ""));
    }

    /**
     * Takes param[0] as the username and param[1] as the password. The raw reply is returned, but
     * this class defines no onPostExecute, so the returned string goes nowhere. A successful login
     * is handled entirely inside doInBackground.
     */
    class getLogin extends AsyncTask<String,Void,String>{


        protected String doInBackground(String... param){
            String username = param[0];
            String pw = param[1];
            String result="";
            try{
                URL urlLgn = new URL("https://cn.forum.example/cari/nativesup/login/login.php");
                HttpURLConnection connLgn= (HttpURLConnection) urlLgn.openConnection();
                // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
                connLgn.setReadTimeout(10000);
                connLgn.setConnectTimeout(15000);
                connLgn.setRequestMethod("POST");
                connLgn.setDoInput(true);
                connLgn.setDoOutput(true);
                connLgn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connLgn.setRequestProperty("charset", "utf-8");
                connLgn.setRequestProperty("Accept","applicaiton/json");
                connLgn.setUseCaches (false);
                // Each value is URL-encoded as UTF-8, so a username of "a b" is sent as
                // username=a+b.
                String urlParam = "username="+URLEncoder.encode(username, "UTF-8")+"&password="+URLEncoder.encode(pw, "UTF-8");
                byte[] postD  = urlParam.getBytes(StandardCharsets.UTF_8);
                // The body must be written before getInputStream reads the reply.
                DataOutputStream dos = new DataOutputStream(connLgn.getOutputStream());
                dos.write(postD);
                dos.close();

                Log.e("connect","connect");
                connLgn.connect();

                InputStream isLgn = connLgn.getInputStream();
                try{
                    // Lines are joined without separators, so a reply spread over several lines
                    // becomes one string before it is compared or parsed.
                    BufferedReader readerLgn = new BufferedReader(new InputStreamReader(isLgn, "UTF-8"), 8);
                    StringBuilder sbLgn = new StringBuilder();
                    String lineLgn = null;
                    while ((lineLgn = readerLgn.readLine()) != null) {
                        sbLgn.append(lineLgn);
                    }
                    isLgn.close();
                    result = sbLgn.toString();
                    Log.e("httpresult", "> " + result);
                    // These plain-text replies are returned unchanged. Any other reply is parsed
                    // as JSON.
                    if(result.equals("sno") || result.equals("no") || result.equals("exit")){
                        return result;
                    }else{
                        try{
                            jLogin = new JSONObject(result);
                            // Expects {"user":[{...}]} and uses only the first element. If any of
                            // the five keys is missing, nothing is stored, and the raw reply is
                            // returned.
                            JSONArray jsonData = jLogin.getJSONArray("user");
                            JSONObject jsObj = jsonData.getJSONObject(0);
                            if (jsObj.has("uid") &&
                                    jsObj.has("username") &&
                                    jsObj.has("p") &&
                                    jsObj.has("fbimg") &&
                                    jsObj.has("discuzimg")) {
                                SharedPreferences pref = getSharedPreferences("cari.com.my", MODE_PRIVATE);
                                String domain = "mforum";
                                // A prefLang of 1 switches the host prefix of the main activity's
                                // URL to cn; any other value keeps mforum.
                                int lang = pref.getInt("prefLang", 0);
                                if(lang==1){
                                    domain = "cn";
                                }
                                //save log info
                                SharedPreferences.Editor peditLiuid = pref.edit();
                                // A non-numeric uid throws here, before commit, so no login data
                                // is saved and the catch below only logs.
                                peditLiuid.putInt("liuid",Integer.parseInt(jsObj.getString("uid")));
                                peditLiuid.putString("liusername",jsObj.getString("username"));
                                peditLiuid.putString("lipw",jsObj.getString("p"));
                                peditLiuid.putString("lifbi",jsObj.getString("fbimg"));
                                peditLiuid.putString("lidsi",jsObj.getString("discuzimg"));
                                // commit writes synchronously, so the stored login is in place
                                // before rememberLogin and the main activity run.
                                peditLiuid.commit();
                                rememberLogin(jsObj.getString("uid"));
                                //redirect to main activity
                                Intent myIntent = new Intent(LoginActivity.this,ActMainActivity.class);
                                Log.e("here","here");
                                // The URL is built by plain concatenation: username bob and p x1
                                // give a URL ending in setlogin.php?u=bob&p=x1.
                                myIntent.putExtra("url", "http://"+domain+".forum.example/cari/nativesup/login/setlogin.php?u=" + jsObj.getString("username") + "&p=" + jsObj.getString("p"));
                                startActivity(myIntent);
                                // The login screen is finished so that back does not return to it.
                                finish();
                            }

                        }catch(Exception ex){
                            Log.e("login_error","Error parsing data "+ex.toString());
                        }
                    }
                }catch (Exception ex){
                    Log.e("httpresult","Error converting result "+ex.toString());
                }

            }catch(Exception ex){
                Log.e("httpresult2","Error in http connection "+ex.toString());
            }

            return result;
        }

    }

    /**
     * Takes eight parameters in the order fn, ln, em, gd, bd, loc, id, inputName. It posts fbid,
     * fbemail, fbgender, fbname and username, and returns the server's reply text.
     */
    class regfb extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... param) {
            String fn = param[0];
            String ln = param[1];
            String em = param[2];
            String gd = param[3];
            String bd = param[4];
            String loc = param[5];
            String id = param[6];
            String inputName = param[7];
            String result="";

            try {
                URL urlRegFb = new URL("http://cn.forum.example/cari/nativesup/login/fb_register.php");
                HttpURLConnection connRegFb = (HttpURLConnection) urlRegFb.openConnection();
                connRegFb.setReadTimeout(10000);
                connRegFb.setConnectTimeout(15000);
                connRegFb.setRequestMethod("POST");
                connRegFb.setDoInput(true);
                connRegFb.setDoOutput(true);
                connRegFb.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connRegFb.setRequestProperty("charset", "utf-8");
                connRegFb.setRequestProperty("Accept", "applicaiton/json");
                connRegFb.setUseCaches(false);
                // fbname joins first and last name with a space, so Ana and Lee are sent as
                // fbname=Ana+Lee.
                String urlParam = "fbid="+URLEncoder.encode(id, "UTF-8")+"&fbemail="+URLEncoder.encode(em, "UTF-8")+"&fbgender="+URLEncoder.encode(gd, "UTF-8")
                        +"&fbname="+URLEncoder.encode(fn+" "+ln, "UTF-8")+"&username="+URLEncoder.encode(inputName, "UTF-8");
                byte[] postD = urlParam.getBytes(StandardCharsets.UTF_8);
                DataOutputStream dos = new DataOutputStream(connRegFb.getOutputStream());
                dos.write(postD);
                dos.close();
                Log.e("urlparam",urlParam);
                connRegFb.connect();
                InputStream isFbReg = connRegFb.getInputStream();
                BufferedReader readerFbReg = new BufferedReader(new InputStreamReader(isFbReg, "UTF-8"), 8);
                StringBuilder sbFbReg = new StringBuilder();
                String lineFbReg = null;
                while ((lineFbReg = readerFbReg.readLine()) != null) {
                    sbFbReg.append(lineFbReg);
                }
                isFbReg.close();
                result = sbFbReg.toString();
                Log.e("httpresultfbreg", "> " + result);
                // On "success", the SDK session is logged out before onPostExecute shows its
                // dialog.
                if(result.equals("success")){
                    LoginManager.getInstance().logOut();
                    Log.e("yes","yes");
                }else{
                    Log.e("no","no");
                }
            }catch(Exception ex){
                Log.e("regfb",ex.toString());
            }
            return result;
        }

        // The message is a dialog of this activity, so it is built on the main thread.
        protected void onPostExecute(String result){
            // Only "success" shows the dialog, whose Ok button finishes the activity. Other
            // replies, and the empty string returned after an exception, show nothing.
            Log.e("regfbresult",result);
            if(result.equals("success")){
                Resources res = getResources();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                alertDialogBuilder.setTitle("Info");
                alertDialogBuilder
                        .setMessage(res.getString(R.string.fbregsuccess))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Keeps the profile strings in fields so that onPostExecute, which runs on the main thread,
     * can pass them to promptRegFb.
     */
    class chkfb extends AsyncTask<String, Void, String> {

        String fn="",ln="",em="",gd="",bd="",loc="",id="";
        @Override
        protected String doInBackground(String... param) {
            fn = param[0];
            ln = param[1];
            em = param[2];
            gd = param[3];
            bd = param[4];
            loc = param[5];
            id = param[6];
            Log.e("email",em);
            Log.e("fb id",id);
            String result = "";
            try {
                URL urlFb = new URL("http://cn.forum.example/cari/nativesup/login/check_fb.php");
                HttpURLConnection connFb = (HttpURLConnection) urlFb.openConnection();
                connFb.setReadTimeout(10000);
                connFb.setConnectTimeout(15000);
                connFb.setRequestMethod("POST");
                connFb.setDoInput(true);
                connFb.setDoOutput(true);
                connFb.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connFb.setRequestProperty("charset", "utf-8");
                connFb.setRequestProperty("Accept", "applicaiton/json");
                connFb.setUseCaches(false);
                // fbimg carries the same 200x150 picture URL that getFacebookData logs.
                String urlParam = "fbid=" + URLEncoder.encode(id, "UTF-8") + "&email=" + URLEncoder.encode(em, "UTF-8") + "&gender=" + URLEncoder.encode(gd, "UTF-8")
                        + "&name=" + URLEncoder.encode(fn + " " + ln, "UTF-8") + "&fbimg=" + URLEncoder.encode("https://graph.facebook.com/" + id + "/picture?width=200&height=150", "UTF-8");
                byte[] postD = urlParam.getBytes(StandardCharsets.UTF_8);
                DataOutputStream dos = new DataOutputStream(connFb.getOutputStream());
                dos.write(postD);
                dos.close();
                Log.e("connect", "chfb");
                connFb.connect();
                InputStream isFbChk = connFb.getInputStream();
                try {
                    BufferedReader readerFbChk = new BufferedReader(new InputStreamReader(isFbChk, "UTF-8"), 8);
                    StringBuilder sbFbChk = new StringBuilder();
                    String lineFbChk = null;
                    while ((lineFbChk = readerFbChk.readLine()) != null) {
                        sbFbChk.append(lineFbChk);
                    }
                    isFbChk.close();
                    result = sbFbChk.toString();
                    Log.e("check fb result", "> " + result);
                    // Only "no" and "exit" are mapped to "0", which is the sole value
                    // onPostExecute reacts to. Every other reply is parsed as a user record, with
                    // the same storing and redirect as getLogin.
                    if(result.equals("no") || result.equals("exit")){
                    return "0";
                    }else{
                        Log.e("fb record found?","yes");
                        try{
                            jLogin = new JSONObject(result);
                            JSONArray jsonData = jLogin.getJSONArray("user");
                            JSONObject jsObj = jsonData.getJSONObject(0);
                            if (jsObj.has("uid") &&
                                    jsObj.has("username") &&
                                    jsObj.has("p") &&
                                    jsObj.has("fbimg") &&
                                    jsObj.has("discuzimg")) {
                                SharedPreferences pref = getSharedPreferences("cari.com.my", MODE_PRIVATE);
                                String domain = "mforum";
                                int lang = pref.getInt("prefLang", 0);
                                if(lang==1){
                                    domain = "cn";
                                }
                                //save log info
                                SharedPreferences.Editor peditLiuid = pref.edit();
                                peditLiuid.putInt("liuid",Integer.parseInt(jsObj.getString("uid")));
                                peditLiuid.putString("liusername",jsObj.getString("username"));
                                peditLiuid.putString("lipw",jsObj.getString("p"));
                                peditLiuid.putString("lifbi",jsObj.getString("fbimg"));
                                peditLiuid.putString("lidsi",jsObj.getString("discuzimg"));
                                peditLiuid.commit();
                                rememberLogin(jsObj.getString("uid"));
                                //redirect to main activity
                                Intent myIntent = new Intent(LoginActivity.this,ActMainActivity.class);
                                Log.e("here","here");
                                myIntent.putExtra("url", "http://"+domain+".forum.example/cari/nativesup/login/setlogin.php?u=" + jsObj.getString("username") + "&p=" + jsObj.getString("p"));
                                startActivity(myIntent);
                                finish();
                            }

                        }catch(Exception exx){
                            Log.e("err",exx.toString());
                        }
                    }
                } catch (Exception ex) {
                    Log.e("httpresult", "Error: " + ex.toString());
                }
            }catch(Exception exx){
                Log.e("httpresult2","Error : "+exx.toString());
            }
            return result;
        }

        protected void onPostExecute(String result){
            // When no forum record exists, asks whether the user already has a forum account. OK
            // closes the dialog with no action; Cancel opens promptRegFb with the stored profile
            // strings.
            if(result.equals("0")){
                Log.e("fb record found?","no");
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        promptRegFb(fn,ln,em,gd,bd,loc,id);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setTitle("Facebook login registration");
                dialog.setMessage("Do you have an existing Forum account?");
                // Cancel is disabled, so back cannot dismiss the question.
                dialog.setCancelable(false);
                dialog.show();

            }


        }
    }

}
