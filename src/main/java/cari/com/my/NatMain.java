/*
 * Builds the app's main screen: analytics setup, a navigation drawer, a tabbed ViewPager and
 * bottom buttons, all labelled in Malay when the prefLang preference is 0 and in Chinese
 * otherwise. Most drawer items, buttons and incoming intents end by starting another activity,
 * often ActMainActivity with a "url" extra. The share button instead turns the current tab index
 * into a link. onCreate also calls Gcmid.getGcmId on a time interval kept in the same preferences,
 * then hands its own launch intent to onNewIntent. onStart and onStop wrap an App Indexing view
 * between connecting and disconnecting the API client.
 */
package cari.com.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.comscore.instrumentation.InstrumentedFragmentActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Calendar;
import java.util.Date;

public class NatMain extends InstrumentedFragmentActivity {
    Fragment fragment;
    Fragment fragmentHome;
    Fragment fragmentMore;
    Fragment fragmentForum;
    public LinearLayout llbuttons, rlMainLoad;
    public ImageButton imgShare, imgSearch;
    public View toolbarBg;

    /**
     * Holds the URL picked by the most recent forum, holiday, police or search handler; each
     * handler overwrites it before using it.
     */
    public String webRoot;

    public Menu menu;
    public MenuItem nav_search, nav_bomb, nav_ads, nav_pref,
            nav_follow, nav_offer, nav_holidays, nav_police, nav_forum;
    public Button btForum, btHome;

    public NavigationView nav;

    SlidingTabLayout slideTabs;
    ViewPager viewPager;
    /**
     * Guards the getGcmId call in onCreate; it is only ever set to true here, so one instance
     * makes that call at most once.
     */
    boolean asyncRunning = false;
    /**
     * Static, so it carries the prefLang value from the latest onCreate to other code and to
     * NatMain instances; the listeners below read it when they run, not when they are created.
     */
    static int lang;
    /**
     * True for 2000 ms after a first Back press; a second press in that window exits.
     */
    boolean dbBackPressedOnce = false;

    /**
     * Static so other classes can reach them; they stay null if setup in onCreate throws before
     * they are assigned.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    // App Indexing API client
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nat_main);

        // Any failure in analytics setup is swallowed so the screen still builds, leaving tracker
        // null or only partly configured.
        try {
            analytics = GoogleAnalytics.getInstance(this);
            // The period is in seconds, so hits queued on the device are sent every 1800 s, that
            // is 30 minutes.
            analytics.setLocalDispatchPeriod(1800);
            //YOUR TRACKING ID AS PARAM
            tracker = analytics.newTracker("UA-000000-0");

            //CATCH ANY EXCEPTION TO GOOGLE ANALYTICS
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }
        catch (Exception e){
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        //set title bar
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));

        // Hamburger menu
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is both the drawer listener and the toolbar's hamburger icon, so the icon
        // animates as the drawer slides.
        drawer.setDrawerListener(toggle);
        // Matches the icon to the drawer's current open or closed state, which matters when the
        // activity is rebuilt with the drawer open.
        toggle.syncState();

        //Set Preference Language switch from pref
        SharedPreferences pref = getSharedPreferences("cari.com.my", 0);
        // A missing preference gives 1, which keeps the layout's own drawer menu and Chinese
        // labels; 0 switches to the Malay menu below.
        lang = pref.getInt("prefLang", 1);

        nav = (NavigationView) findViewById(R.id.nav_view);
        if(lang == 0){
            // The old items are cleared first so the Malay menu replaces the default one instead
            // of being added to it.
            nav.getMenu().clear();
            nav.inflateMenu(R.menu.nav_drawer_bm);
        }

        // These lookups must come after the possible inflate so they point at items of whichever
        // menu is now showing.
        menu = nav.getMenu();
        nav_search = menu.findItem(R.id.nav_search);
        nav_bomb = menu.findItem(R.id.nav_bomb);
        nav_offer = menu.findItem(R.id.nav_offer);
        nav_ads = menu.findItem(R.id.nav_ads);
        nav_pref = menu.findItem(R.id.nav_preferences);
        nav_follow = menu.findItem(R.id.nav_follow);
        nav_holidays = menu.findItem(R.id.nav_holidays);
        nav_police = menu.findItem(R.id.nav_police);
        nav_forum = menu.findItem(R.id.nav_forum);

        imgShare = (ImageButton) findViewById(R.id.imgBtnShare);
        imgSearch = (ImageButton) findViewById(R.id.imgBtnSearch);
        btHome = (Button) findViewById(R.id.btMainHome);
        btForum = (Button) findViewById(R.id.btMainForum);

        // Titles set here replace whatever text the menu resource gave; the toolbar title is set
        // the same way.
        if(lang == 0){
            nav_search.setTitle("Carian");
            nav_bomb.setTitle("Kongsi Laporan Anda");
            nav_offer.setTitle("Waktu Solat");
            nav_ads.setTitle("Pengiklanan");
            nav_pref.setTitle("Aturan");
            nav_follow.setTitle("Ikut Kami");
            nav_holidays.setTitle("Public Holiday");
            nav_police.setTitle("Direktori Balai Polis");
            nav_forum.setTitle("Forum");
            btHome.setText("Utama");
            btForum.setText("Forum");
            toolbar.setTitle("CARI");
        }else{
            nav_search.setTitle("搜索文章");
            nav_bomb.setTitle("我要爆料");
            nav_offer.setTitle("佳礼好康");
            nav_ads.setTitle("广告查询");
            nav_pref.setTitle("设定");
            nav_follow.setTitle("关注我们");
            nav_holidays.setTitle("大马公共假期");
            nav_police.setTitle("大马警局资讯");
            nav_forum.setTitle("论坛");
            btHome.setText("资讯");
            btForum.setText("论坛");
            toolbar.setTitle("佳礼网");
        }

        //* INIT VIEWPAGER & TAB *//
        viewPager = (ViewPager) findViewById(R.id.pager);

        /** Creating The Pager Adapter*/
        //get Pager Adapter
        TabPagerAdapter tpa = new TabPagerAdapter(getFragmentManager(), lang);
        // The adapter receives lang, so the tabs it supplies follow the same language choice as
        // the labels.
        viewPager.setAdapter(tpa);

        //load tabs into and call viewPager
        slideTabs = (SlidingTabLayout) findViewById(R.id.slidetabs);
        slideTabs.setMinimumWidth(180);
        slideTabs.setViewPager(viewPager);

        //* PRELOAD OTHER TABS *//
        final int total = tpa.getCount() - 1;
        // Keeps count minus 1 pages alive on each side of the current one, so every page stays in
        // memory once created. For example, with 19 pages the limit is 18 and swiping back never
        // rebuilds a page.
        viewPager.setOffscreenPageLimit(total);

        //*NAVIGATION CLICK EVENT LISTENER */
        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if (lang == 1){

                }

                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    //Perform Search Action
                    case R.id.nav_search:
                        Intent i = new Intent(NatMain.this, SearchActivity.class);
                        startActivity(i);
                        break;
                    case R.id.nav_bomb:
                        Intent i6 = new Intent(NatMain.this, BombActivity.class);
                        startActivity(i6);
                        break;
                    case R.id.nav_ads:
                        Intent i8 = new Intent(NatMain.this, AdsActivity.class);
                        startActivity(i8);
                        break;
                    case R.id.nav_offer:
                        String offerURL, subtitle;
                        // The offer item differs by language: lang 1 opens ListActivity with c set
                        // to "offer" and the Chinese title as t, while any other value opens the
                        // solat.php page in ActMainActivity.
                        if(lang == 1){
                            Intent i2 = new Intent(NatMain.this, ListActivity.class);
                            i2.putExtra("c", "offer");
                            subtitle = "佳礼好康";
                            i2.putExtra("t",subtitle);
                            startActivity(i2);
                        }else {
                            offerURL = "https://cforum.portal.example/portal/info/solat.php";
                            Intent i2 = new Intent(NatMain.this, ActMainActivity.class);
                            i2.putExtra("url", offerURL);
                            startActivity(i2);
                        }
                        break;
                    case R.id.nav_forum:
                        // lang 1 uses the cforum host and every other value the mforum host, with
                        // the same forum query.
                        webRoot = (lang == 1)? "https://cforum.portal.example/forum.php?mod=forum&mobile=2":
                                "https://mforum.portal.example/forum.php?mod=forum&mobile=2";
                        Intent i5 = new Intent(NatMain.this, ActMainActivity.class);
                        i5.putExtra("url", webRoot);
                        startActivity(i5);
                        break;
                    //Reveal Holiday list
                    case R.id.nav_holidays:
                        // For lang 1 the same page is requested with cn=yes added.
                        webRoot = (lang == 1)? "https://cforum.portal.example/portal/info/holidays.php?cn=yes":
                                "https://cforum.portal.example/portal/info/holidays.php";
                        Intent i3 = new Intent(NatMain.this, ActMainActivity.class);
                        i3.putExtra("url", webRoot);
                        startActivity(i3);
                        break;
                    case R.id.nav_police:
                        // Same pattern as the holiday page: cn=yes is added only for lang 1.
                        webRoot = (lang == 1)? "https://cforum.portal.example/portal/info/policex.php?cn=yes":
                                "https://cforum.portal.example/portal/info/policex.php";
                        Intent i4 = new Intent(NatMain.this, ActMainActivity.class);
                        i4.putExtra("url", webRoot);
                        startActivity(i4);
                        break;
                    case R.id.nav_preferences:
                        Intent i7 = new Intent(NatMain.this, CustSettings.class);
                        startActivity(i7);
                        break;
                    case R.id.nav_follow:
                        Intent i9 = new Intent(NatMain.this, FollowActivity.class);
                        startActivity(i9);
                        break;
                }

                //closing drawer on item click
                drawer.closeDrawer(GravityCompat.START);
                // Returning false leaves the clicked item unchecked in the drawer, since each item
                // opens a new screen.
                return false;
            }
        });

        rlMainLoad = (LinearLayout) findViewById(R.id.mainload);

        // BUTTON CLICK EVENT
        //bottom main buttons
        btForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same forum page as the drawer's forum item, using the same choice of
                // host.
                webRoot=(lang == 1)? "https://cforum.portal.example/forum.php?mod=forum&mobile=2":
                        "https://mforum.portal.example/forum.php?mod=forum&mobile=2";
                Intent i=new Intent(NatMain.this, ActMainActivity.class);
                i.putExtra("url",webRoot);
                startActivity(i);
            }
        });

        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the first tab of the pager.
                chgPager(0);
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webRoot=(lang == 1)? "https://cforum.portal.example/forum.php?mod=forum&mobile=2":
                        "https://mforum.portal.example/forum.php?mod=forum&mobile=2";
                Intent i=new Intent(NatMain.this, SearchActivity.class);
                startActivity(i);
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareUrl;

                Intent iShare = new Intent(Intent.ACTION_SEND);
                iShare.setType("text/plain");

                //Get the current page load by viewpager (slide tabs)
                int viewPagerCurrent = viewPager.getCurrentItem();
                //get link of the current page
                if(lang == 1){
                    // Maps the visible tab index to the site for that tab. For example, index 3
                    // shares the video site when lang is 1. Indexes past 18 for lang 1, or past 9
                    // for other values, fall to the default home link.
                    switch(viewPagerCurrent){
                        case 0:
                            shareUrl = "https://cn.portal.example";
                            break;
                        case 1:
                            shareUrl = "https://cn.portal.example";
                            break;
                        case 2:
                            shareUrl = "https://cn.portal.example";
                            break;
                        case 3:
                            shareUrl = "https://video.portal.example";
                            break;
                        case 4:
                            shareUrl = "https://focus.portal.example";
                            break;
                        case 5:
                            shareUrl = "https://news.portal.example";
                            break;
                        case 6:
                            shareUrl = "https://ent.portal.example";
                            break;
                        case 7:
                            shareUrl = "https://sports.portal.example";
                            break;
                        case 8:
                            shareUrl = "https://digitalife.portal.example";
                            break;
                        case 9:
                            shareUrl = "https://travel.portal.example";
                            break;
                        case 10:
                            shareUrl = "https://car.portal.example";
                            break;
                        case 11:
                            shareUrl = "https://jobbox.portal.example";
                            break;
                        case 12:
                            shareUrl = "https://healthylife.portal.example";
                            break;
                        case 13:
                            shareUrl = "https://female.portal.example";
                            break;
                        case 14:
                            shareUrl = "https://column.portal.example";
                            break;
                        case 15:
                            shareUrl = "https://novel.portal.example";
                            break;
                        case 16:
                            shareUrl = "https://comic.portal.example";
                            break;
                        case 17:
                            shareUrl = "https://lifestyle.portal.example";
                            break;
                        case 18:
                            shareUrl = "https://info.portal.example";
                            break;
                        default:
                            shareUrl = "https://cn.portal.example";
                    }
                }else{
                    switch(viewPagerCurrent){
                        case 0:
                            shareUrl = "https://bm.portal.example";
                            break;
                        case 1:
                            shareUrl = "https://bm.portal.example";
                            break;
                        case 2:
                            shareUrl = "https://bm.portal.example";
                            break;
                        case 3:
                            shareUrl = "https://bm.portal.example/portal.php?mod=topic&topicid=15";
                            break;
                        case 4:
                            shareUrl = "https://bm.portal.example/portal.php?mod=list&catid=62";
                            break;
                        case 5:
                            shareUrl = "https://bm.portal.example/portal.php?mod=list&catid=22";
                            break;
                        case 6:
                            shareUrl = "https://hiburan.portal.example/";
                            break;
                        case 7:
                            shareUrl = "https://bm.portal.example/portal.php?mod=topic&topicid=12";
                            break;
                        case 8:
                            shareUrl = "https://explorasa.portal.example/";
                            break;
                        case 9:
                            shareUrl = "https://bm.portal.example/portal.php?mod=topic&topicid=16";
                            break;
                        default:
                            shareUrl = "https://bm.portal.example";
                    }
                }
                // The link goes in as plain text, so any app that accepts text/plain can receive
                // it.
                iShare.putExtra(Intent.EXTRA_TEXT, shareUrl);
                // A chooser is always shown, titled with the share_via string, so the user picks
                // the target app each time.
                startActivity(Intent.createChooser(iShare, getResources().getString(R.string.share_via)));

            }
        });

        Calendar cal = Calendar.getInstance();
        Date stamp = cal.getTime();
        // Current time as epoch milliseconds, compared below with the saved regtime.
        Long now = stamp.getTime();
        //default registration time when none was saved yet
        Long lastRegTime = pref.getLong("regtime", now - 212800000L);
        // On first run the backdated default is saved, so the interval is counted from it. Worked
        // example: lastRegTime is now minus 212800000, and the test below needs now to reach
        // lastRegTime plus 272800000. So the first getGcmId call comes 60000000 ms (about 16.7 h)
        // after first launch. Each later call comes 272800000 ms (about 75.8 h) after the last
        // saved time.
        if (!pref.contains("regtime")) pref.edit().putLong("regtime", lastRegTime).commit();

        //register again once the interval since the last registration has passed, and save current time
        if(now >= (lastRegTime + 272800000L)){
            Gcmid g = new Gcmid();
            if(!asyncRunning){
                asyncRunning = true;
                g.getGcmId(this);
            }
            // The new time is saved whether or not getGcmId ran, which restarts the interval.
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("regtime", now);
            editor.commit();
        }

        // Handler CALL FROM EXTERNAL URL REFERER || LINK
        onNewIntent(getIntent());

        // Built here because onStart, which runs after onCreate, connects it at once.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Android calls this when the running activity gets a new intent, and onCreate calls it
        // for the launch intent. A data URI wins over a "url" extra, and either one is passed on
        // to ActMainActivity. If the intent has neither data nor extras, getExtras() returns null
        // and the call throws into the empty catch, so nothing opens and the main screen stays.
        try{
            String pUrl = intent.getDataString();
            //Open External URL
            if(pUrl!=null){
                Intent i=new Intent(NatMain.this, ActMainActivity.class);
                i.putExtra("url",pUrl);
                startActivity(i);
            }
            else if(intent.getExtras().getString("url") !=null) {
                // setIntent makes getIntent return this intent, which the next line reads. Tapping
                // a notification from NotificationReceiver arrives on this path.
                setIntent(intent);
                String url = this.getIntent().getExtras().getString("url");
                Intent i=new Intent(NatMain.this, ActMainActivity.class);
                i.putExtra("url",url);
                startActivity(i);
            }
        }catch(Exception e){}
    }

    //Call to change content tabs
    public void chgPager(int item){
        // Delegates to the pager, so callers such as the home button switch tabs through it.
        viewPager.setCurrentItem(item);
    }

    @Override
    public void onBackPressed() {
        // Looked up again here because onCreate keeps the drawer only in a local variable.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        //close navbar if opened
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // While the drawer is open, Back only closes it and does not count toward exiting.
            drawer.closeDrawer(GravityCompat.START);
        }
        //confirm exit by clicking twice within 2s
        else{
            if (dbBackPressedOnce) {
                super.onBackPressed();
                finish();
            }else {
                this.dbBackPressedOnce = true;
                Toast.makeText(this, lang == 1 ? "按多一次BACK以退出" : "Tekan BACK lagi untuk keluar", Toast.LENGTH_SHORT).show();
                // Clears the flag after 2000 ms, so a press after that shows the toast again
                // instead of exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dbBackPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long press on Back closes the activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A long press on Back exits at once, skipping the two-press confirmation.
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client must be connected before the view is started on it.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "NatMain Page",
                Uri.parse("https://portal.example/path"),
                Uri.parse("android-app://cari.com.my/http/portal.example/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The end call describes the same action values as the start call in onStart, so the two
        // refer to one view.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "NatMain Page",
                Uri.parse("https://portal.example/path"),
                Uri.parse("android-app://cari.com.my/http/portal.example/path")
        );
        // The view is ended before the client disconnects, since it needs the client.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

}
