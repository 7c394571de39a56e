/*
 * Lets the user choose the display language and whether notifications are on, and stores both in
 * the "cari.com.my" shared preferences. onCreate reads prefLang (default 0) and notiOnOff (default
 * true), uses them to title the action bar and preselect the radio buttons. The Done button writes
 * the choices back and commits them. It then passes the stored regId and the language index to
 * Gcmid.editlang on a background thread, shows a toast and closes the activity.
 */
package cari.com.my;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class CustSettings extends AppCompatActivity {
    RadioGroup radGpLang, radGpNoti;
    RadioButton radMa, radCn, radNotiYes, radNotiNo;
    Button btDone;
    boolean notiOnOff;

    SharedPreferences prefs;
    SharedPreferences.Editor editor = null;
    /**
     * Language index: 0 selects the first radio button and the "Aturan" title, and any other
     * stored value selects the second.
     */
    int selLang = 0;
    CheckBox ck830, ck1330, ck1830;
    boolean noti830=false, noti1330=false, noti1830=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_settings);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ColorDrawable clr = new ColorDrawable(Color.rgb(0,144,230));
        actionBar.setBackgroundDrawable(clr);
        // The list fragment opens the same file with the same mode and reads prefLang too, mapping
        // 1 to the "cn" host and anything else to "mforum".
        prefs = getSharedPreferences("cari.com.my", 0);
        editor = prefs.edit();
        selLang = prefs.getInt("prefLang", 0);
        if (selLang == 0) {
            actionBar.setTitle("Aturan");
        } else {
            actionBar.setTitle("设定");
        }
        notiOnOff = prefs.getBoolean("notiOnOff", true);
        radGpLang = (RadioGroup) findViewById(R.id.sradGpLang);
        radGpNoti = (RadioGroup) findViewById(R.id.sradGpNoti);
        radMa = (RadioButton) findViewById(R.id.sradioLangM);
        radCn = (RadioButton) findViewById(R.id.sradioLangC);
        radNotiYes = (RadioButton) findViewById(R.id.sradioYes);
        radNotiNo = (RadioButton) findViewById(R.id.sradioNo);
        btDone = (Button) findViewById(R.id.sbtnfinal);

        if (selLang == 0) radMa.setChecked(true);
        else radCn.setChecked(true);
        if (notiOnOff) radNotiYes.setChecked(true);
        else radNotiNo.setChecked(true);

        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = 0;
                // Only 0 or 1 is ever written here. A stored value such as 2 shows the second
                // button and is saved back as 1.
                if (radMa.isChecked()) {
                    editor.putInt("prefLang", 0);
                    i = 0;
                }else{
                    editor.putInt("prefLang", 1);
                    i = 1;
                }
                if (radNotiYes.isChecked()) { editor.putBoolean("notiOnOff", true);
                } else { editor.putBoolean("notiOnOff", false);
                }

                // commit writes synchronously, so the saved choice is stored before the task below
                // starts and before finish().
                editor.commit();
                // A final copy of the chosen index, so the anonymous task can capture it.
                final int f = i;
                // Nothing waits for this task and its null result is unused, so the toast and
                // finish() run at once.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        Gcmid g = new Gcmid();
                        // If no regId was ever stored, the empty default is still sent.
                        g.editlang(prefs.getString("regId", ""), f);
                        return null;
                    }

                }.execute();
                Toast.makeText(CustSettings.this, getResources().getString(R.string.lang_eff), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
