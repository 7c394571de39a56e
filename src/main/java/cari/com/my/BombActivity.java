package cari.com.my;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Screen opened from the drawer; its only logic is the action bar title, the drawer's own, by the
 * saved language.
 */
public class BombActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(0, 144, 230)));
        actionBar.setTitle(title(getSharedPreferences("cari.com.my", 0).getInt("prefLang", 1)));
    }

    String title(int lang) {
        return lang == 0 ? "Kongsi Laporan Anda" : "我要爆料";
    }
}
