/*
 * Shows one category of board posts as a list that loads more pages while scrolling. onCreate
 * reads the title "t" and category "c" extras, picks "c" or "m" as the host prefix from the saved
 * prefLang setting, and starts getList for page 1. getList fetches a page in the background,
 * parses it into the shared jArray field and reports "1" or "0". On "1", parseJArray appends the
 * entries to lsData and either installs the adapter and scroll listener (page 1) or refreshes the
 * list. The scroll listener raises page and starts the next getList near the end of the list,
 * until a response starting with "end" sets nomore.
 */
package cari.com.my;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListActivity extends ActionBarActivity {

    /**
     * Last request URL, rewritten by each getList run.
     */
    String vUrl;
    /**
     * Page number sent as the "data" query parameter, starting at 1.
     */
    int page;
    /**
     * Together with loading, allows one page request at a time: loading starts true and is cleared
     * only once the item count grows past the last recorded count.
     */
    int previousTotalCount = 0;
    RecyclerView rvList;
    RecyclerViewAdapter mAdapter;
    LinearLayoutManager rvLayout;
    SwipeRefreshLayout swipe;
    FloatingActionButton fab;
    protected ImageLoader imageLoader;
    boolean loading = true;
    /**
     * Set once a response starts with "end"; the scroll listener then stops requesting pages.
     */
    boolean nomore = false;
    /**
     * Carries the latest parsed response from doInBackground to parseJArray.
     */
    JSONObject jArray = null;
    /**
     * All entries of every loaded page, in load order; the adapter is built over this same list.
     */
    List<HashMap<String,String>> lsData = new ArrayList<>();
    String catId, lang;
    public static Tracker tracker;
    public static GoogleAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0090e6")));
        rvList = (RecyclerView) findViewById(R.id.rvlist);
        rvLayout = new LinearLayoutManager(this);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        fab = (FloatingActionButton) findViewById(R.id.listfab);
        swipe.setEnabled(false);
        fab.setEnabled(false);
        fab.setVisibility(View.GONE);

        try {
            analytics = GoogleAnalytics.getInstance(this);
            // Hits are dispatched every 1800 seconds; any failure while setting up analytics is
            // ignored, and the list still loads.
            analytics.setLocalDispatchPeriod(1800);

            tracker = analytics.newTracker("UA-000000-00");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        } catch (Exception e){};

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipe.setEnabled(false);
        Bundle extras = getIntent().getExtras();
        // Without extras no request is made, and catId and lang stay null.
        if (extras != null){
            getSupportActionBar().setTitle(extras.getString("t"));
            catId = extras.getString("c");
            SharedPreferences prefs = getSharedPreferences("cari.com.my", MODE_PRIVATE);
            int pLang = prefs.getInt("prefLang",0);
            // prefLang 1 selects the "c" host prefix; any other value, including the default 0,
            // selects "m".
            if (pLang == 1){
                lang = "c";
            } else {
                lang = "m";
            }
            page = 1;
            getList gL = new getList(catId,lang, page);
            gL.execute();
        }
    }
    class getList extends AsyncTask<String, Void, String> {
        String catId;
        String lang;
        int from;
        public getList(String c, String lng, int f){
            this.catId = c;
            this.lang = lng;
            this.from = f;
        }
        @Override
        protected String doInBackground(String... params) {
            String result ="";
            InputStream is = null;

            if (catId.equals("182") || catId.equals("300")){
                vUrl = "https://" + lang + "forum.board.example/app/nativesup/cat_list.php?cat=" + catId + "&data=" + from + "&encoding=utf8&type=column";
            } else {
                if (catId.equals("200")){
                    vUrl = "https://" + lang + "forum.board.example/app/nativesup/cat_list.php?cat=" + catId + "&data=" + from + "&encoding=utf8&type=colauthor";
                } else {
                    if (catId.equals("offer")) {
                        vUrl = "https://cforum.board.example/app/nativesup/cat_list_haokang.php?&data="+ from + "&encoding=utf8";
                    } else {
                        vUrl = "https://" + lang + "forum.board.example/app/nativesup/cat_list.php?cat=" + catId + "&data=" + from + "&encoding=utf8";
                    }
                }
            }


            try {
                URL url = new URL(vUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 20 seconds. If connecting fails, is stays null, and the read
                // below throws; that exception is caught and leaves result empty.
                conn.setReadTimeout(20000); /*milliseconds */
                conn.setConnectTimeout(20000); /*milliseconds */
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
            }catch(Exception e){
                Log.e("list http error", "Error in http connection "+e.toString());
            }

            //------ read from inputstream ----
            try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result=sb.toString();
            }catch(Exception e){
                Log.e("log_tag", "Error converting result "+e.toString());
            }
            //------ end read from inputstream ----

            if (result.startsWith("end")) {
                nomore = true;
                result = "0";
            }else {
                try{
                    jArray = new JSONObject(result);
                    result = "1";
                }catch(Exception e){
                    Log.e("listjson", "Error parsing data2 "+e.toString());
                    result = "0";
                }
            }

            return result;

        }
        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the main thread, so parseJArray may touch the adapter and
            // views.
            if (result.equals("1")) {

                parseJArray();
            }
        }
    }

    private void parseJArray() {
        try {

            // Every top-level key must map to an array; the entries of all the arrays go into one
            // list.
            Iterator<String> iter = jArray.keys();
            while (iter.hasNext()) {
                String jHead = iter.next();
                JSONArray jsonData = jArray.getJSONArray(jHead);
                List<HashMap<String,String>> tempData = new ArrayList<>();
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String,String>();
                        JSONObject jsObj = jsonData.getJSONObject(i);
                        // getString throws when any of the five keys is missing, so that entry
                        // alone is skipped and the rest of its array is still read.
                        map.put("p" , jsObj.getString("p"));
                        map.put("t" , jsObj.getString("t"));
                        map.put("v" , jsObj.getString("v"));
                        map.put("u" , jsObj.getString("u"));
                        map.put("c" , jsObj.getString("c"));

                        tempData.add(map);
                    }catch (Exception e){
                        Log.e("parsejarray2", e.toString() );
                    }
                }
                lsData.addAll(tempData);
            }
            try {
                // The first page creates the adapter over lsData and attaches the scroll listener
                // once; later pages only notify, since lsData was appended in place.
                if (page == 1) {
                    rvList.setHasFixedSize(false);
                    rvList.setLayoutManager(rvLayout);
                    mAdapter = new RecyclerViewAdapter(this, lsData);
                    rvList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    rvOnScroll();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }catch (Exception e){
                Log.e("adapter", e.toString());
            }

        }
        catch (Exception e) {
            Log.e("log_tag", "Error parsing data "+e.toString());
        }
    }

    private void rvOnScroll(){
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!nomore) {
                    int visibleCount = rvList.getChildCount();
                    int totalCount = rvLayout.getItemCount();
                    int firstVisibleCount = rvLayout.findFirstVisibleItemPosition();

                    // A larger item count means the previous request has delivered, so a new one
                    // may be made.
                    if (loading && (totalCount > previousTotalCount)) {
                        loading = false;
                        previousTotalCount = totalCount;
                    }

                    // Example: with 20 items, 6 on screen and first visible position 9, 20 - 6 =
                    // 14 <= 9 + 5, so page rises and the next request starts. loading then blocks
                    // repeats until the new items arrive.
                    if (!loading && (totalCount - visibleCount) <= (firstVisibleCount + 5)) {
                        loading = true;
                        page++;
                        getList gL = new getList(catId, lang, page);
                        gL.execute();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                // The up arrow closes this screen.
                finish();
                return true;
            case R.id.listmenushare:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String domauth = "https://" + (lang.equals("c") ? "cn" : "mforum") + ".board.example/portal.php?mod=list&catid=" + catId;
                sendIntent.putExtra(Intent.EXTRA_TEXT, domauth);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
        }
        // The share case has no return of its own, so it also ends here.
        return super.onOptionsItemSelected(item);

    }
}
