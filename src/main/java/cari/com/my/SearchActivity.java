/*
 * Runs a keyword search against a remote search endpoint and lists the results in a RecyclerView,
 * fetching more pages as the user scrolls. A search intent, whether it starts the screen or
 * arrives later through onNewIntent, goes to initiateSearch, which resets the paging state when
 * the query changes and starts a handleIntent task. The task POSTs the page number and query on a
 * background thread and stores the parsed reply in jArray. On the main thread, parseJArray
 * flattens every category array into lsData. Page 1 builds the adapter and adds the scroll
 * listener, while later pages only notify it. The scroll listener and the task share page,
 * previousTotalCount, loading and nomore to decide when the next page may be requested.
 */
package cari.com.my;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    RecyclerView rvList;
    TextView tvNoResult;

    protected ImageLoader imageLoader;
    /**
     * Current query; initiateSearch compares each incoming query with it to choose between
     * resetting the list and continuing the current paging.
     */
    String q = "";
    /**
     * Sent to the server as the "data" parameter, and checked in parseJArray, where page 1 means
     * the adapter must be built.
     */
    int page = 1;
    /**
     * Item count recorded when the last page arrived; the scroll listener clears loading only
     * after the count grows past it.
     */
    int previousTotalCount = 0;

    /**
     * Only nomore gets an explicit initializer; loading starts false as a field default. Once
     * nomore is set, scrolling requests no further pages until a new query resets it.
     */
    boolean loading = true, nomore = false;
    /**
     * Written by handleIntent on its background thread and read by parseJArray on the main thread;
     * each reply replaces the previous one.
     */
    JSONObject jArray = null;
    /**
     * The adapter is built over this same list, so pages are appended here and the adapter is only
     * notified.
     */
    List<HashMap<String, String>> lsData = new ArrayList<>();
    LinearLayoutManager rvLayout;
    RecyclerViewAdapter mAdapter;
    String catId;

    String lang;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black_overlay));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.search_hint));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0090e6")));

        rvList = (RecyclerView) findViewById(R.id.slist);
        rvLayout = new LinearLayoutManager(this);

        //GA Tracking service
        try {
            analytics = GoogleAnalytics.getInstance(this);
            // Hits are batched locally and dispatched every 1800 seconds.
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        } catch (Exception e) {
        }

        tvNoResult = (TextView) findViewById(R.id.noresult);
        SharedPreferences prefs = getSharedPreferences("cari.com.my", 0);
        // A saved prefLang of 1, which is also the default, selects "c"; any other value selects
        // "m". This choice later picks the host in doInBackground.
        lang = (prefs.getInt("prefLang", 1) == 1) ? "c" : "m";
        page = 1;
        // A search that starts this screen is run as one that reaches it later.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) initiateSearch(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Needed because initiateSearch reads extras from getIntent() rather than from its
        // argument; without it, a later search would reuse the old intent's category extras.
        setIntent(intent);
        initiateSearch(intent);
    }

    /**
     * search activity intent handler from searchable activity
     *
     * @param intent
     */
    private void initiateSearch(Intent intent) {
        tvNoResult.setText(R.string.searching);
        tvNoResult.setVisibility(View.VISIBLE);
        // Relies on getIntent() already being the intent being handled, which onNewIntent ensures
        // by calling setIntent first.
        Bundle extras = getIntent().getExtras();

        //parse intent recieved
        String qqq = intent.getStringExtra(SearchManager.QUERY);
        // Only a changed query resets the paging state and empties the list; a repeated query
        // keeps the current page and rows.
        if (!q.equals(qqq)) {
            //unsame query
            q = intent.getStringExtra(SearchManager.QUERY);
            page = 1;
            nomore = false;
            // Starting with loading true and a count of 0 makes the scroll listener wait until the
            // new first page adds rows.
            loading = true;
            previousTotalCount = 0;
            // The list is cleared before the task starts, so the new results never mix with the
            // previous query's rows.
            clearData();
        }

        if (extras != null) {
            //search from native cat
            catId = extras.getString("c");
            new handleIntent(catId, lang, page, q).execute();
        } else {
            //search withouth cat
            new handleIntent("0", lang, page, q).execute();
        }
    }

    /**
     * Reset list data
     */
    public void clearData() {
        // Removes the head row size times and then sends one range notification. This relies on
        // mAdapter existing whenever lsData has rows, because rows are only added in parseJArray,
        // which builds the adapter for page 1.
        int size = this.lsData.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                lsData.remove(0);
            }
            mAdapter.notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);

        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchview = (SearchView) item.getActionView();
        // Binds the SearchView to the searchable configuration of this activity's component, so a
        // submitted query is delivered as an ACTION_SEARCH intent.
        searchview.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow in the toolbar simply closes the search screen.
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    /**
     * Fetches one page of results. doInBackground returns "1" only when jArray was filled with a
     * parsed object, and "0" for the end marker, a failed request or an unparsable body.
     */
    class handleIntent extends AsyncTask<String, Void, String> {
        String catId, lang, qu;
        int from;

        public handleIntent(String catId, String lang, int from, String q) {
            this.catId = catId;
            this.lang = lang;
            this.from = from;
            this.qu = q;
        }

        @Override
        protected String doInBackground(String... args) {
            String result = "", sellang = "";
            // "c" selects the cn host; any other language value selects mforum.
            Boolean isLang = lang.equals("c");
            try {
                if (isLang) {
                    sellang = "cn";
                } else {
                    sellang = "mforum";
                }
                URL url = new URL("https://" + sellang + ".nexa.example/nexa/nativesup/search.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the read timeout and the connect timeout are 50 seconds.
                conn.setReadTimeout(50000/* milliseconds */);
                conn.setConnectTimeout(50000/* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // For example, page 2 with the query "kopi" gives
                // "data=2&encoding=utf8&name=kopi". String.valueOf turns a null query into the
                // text "null".
                String urlParameters = "data=" + from + "&encoding=utf8&name="
                        + URLEncoder.encode(String.valueOf(qu), "UTF-8");
                Log.e("url param", urlParameters);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
                writer.write(urlParameters);
                // Closing the writer flushes the request body and closes the stream before the
                // response is read.
                writer.close();
                Log.e("wr", wr.toString());
                wr.flush();

                InputStream is = conn.getInputStream();
                // The body is read line by line and a newline is added after each line, so the
                // whole reply is kept in sb before it is parsed.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                reader.close();
                is.close();
                wr.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("list http error", "Error in http connection " + e.toString());
            }

            // After a failed request, result stays "", which does not parse, so the task returns
            // "0" as it does for the end marker, and nothing is parsed.
            if (result.startsWith("end")) {
                // A reply starting with "end" means there are no further pages. The flag is set on
                // the background thread and stops all later scroll-triggered requests.
                nomore = true;
            } else {
                try {
                    jArray = new JSONObject(result);
                    return "1";
                } catch (Exception e) {
                    Log.e("listjson", "Error parsing data2 " + e.toString());
                }
            }
            return "0";
        }


        @Override
        protected void onPostExecute(String result) {
            // On "0", only the text of tvNoResult changes, not its visibility. On a first search
            // it stays visible from initiateSearch and shows "<query> - no result". After a later
            // page it stays hidden, because the first page hid it.
            if (result.equals("1")) {
                parseJArray();
                tvNoResult.setVisibility(View.GONE);
            } else {
                Log.e("no data", "no data");
                tvNoResult.setText(qu + " - "+getResources().getString(R.string.noresult));
            }
        }

    }

    /**
     * Each key in the reply names a category whose value is an array of items. Every item's string
     * fields p, t, v, u and c are copied into one map. A key whose value is not an array aborts
     * the rest of the parse through the outer catch.
     */
    private void parseJArray() {
        String jHead;
        try {

            //loop head categories
            for (Iterator<String> iter = jArray.keys(); iter.hasNext(); ) {
                jHead = iter.next();
                JSONArray jsonData = jArray.getJSONArray(jHead);
                List<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();

                //loop data from each categories
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jsObj = jsonData.getJSONObject(i);
                        map.put("p", jsObj.getString("p"));
                        map.put("t", jsObj.getString("t"));
                        map.put("v", jsObj.getString("v"));
                        map.put("u", jsObj.getString("u"));
                        map.put("c", jsObj.getString("c"));
                        tempData.add(map);
                    } catch (Exception e) {
                        Log.e("parsejarray2", e.toString());
                    }
                }//end for

                // Items are appended one category at a time, in the order the JSONObject iterates
                // its keys.
                lsData.addAll(tempData);
            }//end

            //attach list loader to listview
            try {
                // Page 1 attaches the layout manager, builds the adapter over lsData and registers
                // the scroll listener. Later pages only notify, because the adapter already holds
                // the same list.
                if (page == 1) {
                    rvList.setHasFixedSize(false);
                    rvList.setLayoutManager(rvLayout);
                    mAdapter = new RecyclerViewAdapter(SearchActivity.this, lsData);
                    rvList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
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
     * OnScroll method called when recycleview scrolled
     */
    private void rvOnScroll() {
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!nomore) {
                    int visibleItemCount = rvList.getChildCount();
                    int totalItemCount = rvLayout.getItemCount();
                    int firstVisibleItemPosition = rvLayout.findFirstVisibleItemPosition();

                    // loading clears only once the item count exceeds previousTotalCount, that is,
                    // after the requested page actually added rows. If a page adds none, loading
                    // stays true and no further request is made.
                    if (loading)
                        if (totalItemCount > previousTotalCount) {
                            loading = false;
                            previousTotalCount = totalItemCount;
                        }
                    // A request fires when the end of the list comes within 5 rows of the first
                    // visible one. For example, 20 items, 8 visible and first visible position 7
                    // gives 20 - 8 = 12 <= 12, so page increases and the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + 5)) {
                        loading = true;
                        page++;
                        new handleIntent(catId, lang, page, q).execute();
                    }
                }//end if no more
            }
        });
    }
}
