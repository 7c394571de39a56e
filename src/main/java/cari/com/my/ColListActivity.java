/*
 * Shows a paged list of items in one category, headed by an author name, summary and picture
 * passed in the intent. onCreate sets up analytics, fills the header, loads the picture and starts
 * getList for page 1. Each getList builds a URL from the category id, language prefix and page
 * number, downloads UTF-8 text off the main thread and stores the parsed object in jArray. On the
 * main thread, parseJArray appends the entries to lsData; the first page creates the adapter and
 * scroll listener, and later pages only notify the adapter. The scroll listener asks for the next
 * page as the user nears the end, and it stops once the server answers with end.
 */
package cari.com.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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

public class ColListActivity extends ActionBarActivity {
    String catId;
    int page;
    String vUrl,lang;
    protected ImageLoader imageLoader;
    JSONObject jArray = null;
    /**
     * This list grows with every page. The adapter is built on this same list, so appending and
     * notifying is enough to show new rows.
     */
    List<HashMap<String, String>> lsData = new ArrayList<HashMap<String, String>>();
    RecyclerViewAdapter mAdapter;
    CustRecyclerView rvList;
    LinearLayoutManager rlm, rvLayout;
    String colSumm,colAuthor,colPic;

    /**
     * Starts true, so no page is requested until the first page has raised the item count.
     */
    boolean loading = true;
    /**
     * Holds the item count at the time the last page arrived, and shows when a pending page has
     * landed.
     */
    int previousTotalCount = 0;
    /**
     * Set by a getList that received end; once it is true the scroll listener asks for nothing
     * more.
     */
    boolean nomore = false;

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_col);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0090e6")));

        rvList = (CustRecyclerView) findViewById(R.id.rvlist);

        // Any analytics setup failure is ignored. The events are batched locally and sent every
        // 1800 seconds.
        try {
            analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);

       tracker = analytics.newTracker("UA-000000-0");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }
        catch (Exception e){

        }

        Bundle extras = getIntent().getExtras();

        // Without extras no header, list or request is set up.
        if (extras != null) {
            //set title
            getSupportActionBar().setTitle(extras.getString("t"));
            //catid of the grid
            catId = extras.getString("c");
            //summary of the grid
            colSumm = extras.getString("summ");

            colPic = extras.getString("p");

            colAuthor = extras.getString("a");

            lang=this.getSharedPreferences(
                    "cari.com.my", 0).getInt("prefLang", 0)==1? "c":"m";

            //set field
            TextView tvAutName = (TextView) findViewById(R.id.tvlistColAuthor);
            TextView tvSumm = (TextView) findViewById(R.id.tvlistColSumm);
            ImageView ivAutPic = (ImageView) findViewById(R.id.ivlistColPic);

            tvAutName.setText(colAuthor);
            tvSumm.setText(colSumm);
            // The header picture is cleared before loading, unlike the grid cells.
            ImgDownload imgDl = new ImgDownload(colPic, ivAutPic,
                    new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .cacheOnDisk(true).cacheInMemory(false)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build());
            imgDl.execute();

            //start grid list
            page=1;
            // The task copies catId, lang and page when it is built, so a later page++ does not
            // change a request already started.
            new getList(catId,lang,page).execute();

            try{
                // Failures in sending this event are caught and logged, so analytics cannot stop
                // the screen.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("'More' Clicked")
                        .setAction("'More' Clicked")
                        .setLabel(catId)
                        .build());
                Log.e("tracker","fired");
            }catch (Exception e){
                Log.e("tracker","failed");
            }

        }

    }
    /**
     * Runs on the main thread each time a page arrives.
     */
    private void parseJArray() {
        List<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
        try {
            // Entries from all keys on the page are appended to lsData in key order. An entry
            // missing any of p, t, v, u or c is logged and skipped.
            Iterator<String> iter = jArray.keys();

            while (iter.hasNext()) {
                String jHead = iter.next();
                JSONArray jsonData = jArray.getJSONArray(jHead);

                tempData = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jsObj = jsonData.getJSONObject(i);
                        map.put("p",jsObj.getString("p"));
                        map.put("t",jsObj.getString("t"));
                        map.put("v",jsObj.getString("v"));
                        map.put("u",jsObj.getString("u"));
                        map.put("c",jsObj.getString("c"));

                        tempData.add(map);

                    } catch (Exception e) {
                        Log.e("parsejarray2", e.toString());
                    }

                }
                lsData.addAll(tempData);

            }
            try {
                // page is the activity's current page. If page 1 fails or answers end, no adapter
                // or listener is created and the list stays empty.
                if (page == 1) {

                    rvList.setHasFixedSize(false);

                    rlm = new LinearLayoutManager(this);
                    rvList.setLayoutManager(rlm);
                    mAdapter = new RecyclerViewAdapter(this, lsData);

                    rvList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    // The listener is added only on page 1, so it is registered once.
                    rvOnScroll();
                } else {

                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Log.e("adapter", e.toString());
                }
        } catch (Exception e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }
    }


    /**
     * After a page lands, loading turns false once the item count goes above previousTotalCount. A
     * new page is then requested when the items past the visible ones number no more than the
     * first visible position plus 5. For example, with 20 items, 6 visible and first visible 9, 20
     * - 6 = 14 <= 14, so page 2 is requested and loading stays true until the count rises above
     * 20.
     */
    private void rvOnScroll() {
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(!nomore) {
                    int visibleCount = rvList.getChildCount();
                    int totalCount = rlm.getItemCount();
                    int firstVisibleCount = rlm.findFirstVisibleItemPosition();

                    // A page that adds no items, such as a failed request, never raises the count,
                    // so loading stays true and no further page is requested.
                    if (loading) {
                        if (totalCount > previousTotalCount) {
                            loading = false;
                            previousTotalCount = totalCount;
                        }
                    }

                    if (!loading && (totalCount - visibleCount) <= (firstVisibleCount + 5)) {
                        loading = true;
                        // page is raised before the request, and the new value goes into the task.
                        page++;


                        new getList(catId,lang,page).execute();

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

        switch (id)
        {
            case android.R.id.home:
                finish();
                return true;

            // The shared text carries this screen's catId. There is no return here, so control
            // reaches the superclass call.
            case R.id.listmenushare:
                Intent iShare=new Intent(Intent.ACTION_SEND);
                iShare.setType("text/plain");
                String sLang="mforum.";
                if (lang.equals("c")){
                    sLang="cn.";
                }
                iShare.putExtra(Intent.EXTRA_TEXT,sLang+"newsportal.example/portal.php?mod=list&catid="+catId);
                startActivity(Intent.createChooser(iShare,getResources().getString(R.string.share_via)));

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches one page. Its catId and lang fields hide the activity's fields of the same names,
     * while vUrl, jArray and nomore are written on the activity from the background thread.
     */
    class getList extends AsyncTask<String, Void, String> {

        String catId;
        String lang;
        int from;

        public getList(String catId,String lang,int from) {
            super();
            this.catId = catId;
            this.lang = lang;
            this.from = from;

        }


        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            String result = "";
            String eData = "0";

            if ((catId.equals("182"))||(catId.equals("300"))){
                vUrl="https://"+lang+"forum.newsportal.example/app/nativesup/cat_list.php?cat="+catId+"&data="+from+"&encoding=utf8&type=column";
            } else if (catId.equals("200")){
                vUrl="https://"+lang+"forum.newsportal.example/app/nativesup/cat_list.php?cat="+catId+"&data="+from+"&encoding=utf8&type=colauthor";
            }
            else {
                vUrl = "https://"+lang+"forum.newsportal.example/app/nativesup/cat_list.php?cat=" + catId+"&data="+from+"&encoding=utf8";
            }


            try{

                URL url = new URL(vUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                is = conn.getInputStream();

            } catch (Exception e) {
                Log.e("list http error", "Error in http connection " + e.toString());
            }

            // If the connection failed, is is null and the reader throws; the exception is caught
            // and result stays empty.
            try {

                // Decoded as UTF-8, which matches the encoding=utf8 sent in the URL.
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(is, "utf8"), 8);

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                is.close();

                result = sb.toString();

            } // try
            catch (Exception e) {
                Log.e("log_tag",
                        "Error converting result " + e.toString());
            } // catch

            // A body starting with "end" marks the last page: it sets nomore and returns "0", so
            // nothing is parsed. A failed request or an unparsable body returns "0" as well.
            if (result.startsWith("end")) {
                nomore = true;
                eData = "0";

            } else {
                try {
                    // jArray is replaced only when parsing succeeds, and eData "1" then tells
                    // onPostExecute to parse.
                    jArray = new JSONObject(result);
                    eData = "1";
                } catch (Exception e) {
                    Log.e("listjson", "Error parsing data2 " + e.toString());
                }
            }



            return eData;
        }
        @Override
        protected void onPostExecute(String result) {

            // Only "1" leads to a parse; "0" means the list has ended or the page did not come.
            if (result.equals("1")) {
                parseJArray();
            }
        }
    }



}
