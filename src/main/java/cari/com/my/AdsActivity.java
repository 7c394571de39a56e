/*
 * Shows the ads screen: it loads its layout, gives the action bar an up arrow and a blue
 * background, and titles it in Malay or Chinese from the saved language preference.
 */
package cari.com.my;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class AdsActivity extends AppCompatActivity {
    int lang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ColorDrawable clr = new ColorDrawable(Color.rgb(0,144,230));
        actionBar.setBackgroundDrawable(clr);

        // A missing prefLang defaults to 1 here, so the Chinese title shows until a 0 is saved,
        // while the other screens default to 0.
        lang=getSharedPreferences(
                "cari.com.my", 0).getInt("prefLang", 1);

        if (lang == 0) {
            actionBar.setTitle("Pengiklanan");
        }
        else {
            actionBar.setTitle("广告查询");
        }
    }
}
