/*
 * Shows a grid of column authors fetched from a URL given in the launching intent. onCreate reads
 * the title and URL extras and the language preference, then starts getList. getList downloads the
 * body as GBK text off the main thread and stores the parsed object in jGridArray. Back on the
 * main thread, parseJArray flattens the arrays under all of the object's keys into lsGridData and
 * binds it to the grid through AuthorGridViewAdapter. Tapping a cell opens ColListActivity for a
 * category id, or ActMainActivity for an http link.
 */
package cari.com.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class ColAuthorOnlyActivity extends ActionBarActivity {
    String lang;
    protected ImageLoader imageLoader;
    /**
     * jGridArray is written by the background task and read by parseJArray after the task ends. It
     * stays null if no body ever parses.
     */
    JSONObject jArray = null , jGridArray=null;
    String gridUrl="";

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    MainListAdapter adapter;
    String catId;
    boolean loading;
    RecyclerViewAdapter mAdapter;
    RecyclerView rvList;
    String vUrl;
    int previousTotalCount = 0;
    boolean nomore = false;
    List<HashMap<String, String>> lsData = new ArrayList<>();

    /**
     * Entries from every key go into this one list, and the adapter holds this same list, not a
     * copy.
     */
    ArrayList<HashMap<String, String>> lsGridData = new ArrayList<>();
    AuthorGridViewAdapter gvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_frag_col_authoronly);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0090e6")));

        Bundle extras = getIntent().getExtras();

        // Without extras no request is made and the grid stays empty.
        if (extras != null) {
            //set title
            getSupportActionBar().setTitle(extras.getString("t"));
            //url of the grid
            gridUrl = extras.getString("u");

            // lang becomes "c" when prefLang is 1 and "m" otherwise, including when the key is
            // missing. The share menu uses it to pick the host prefix.
            lang=this.getSharedPreferences(
                    "cari.com.my", 0).getInt("prefLang", 0)==1? "c":"m";

            //start grid list
            page=1;
            // Only one request is made here; this screen does no paging.
            new getList().execute();

        }

    }

    /**
     * Runs on the main thread after the download. Any failure, including a null jGridArray, is
     * logged under log_tag and leaves the grid unbound.
     */
    private void parseJArray() {
        try {
            int count = 1;

            // Keys are visited in the JSONObject's own iteration order. Entries from all keys are
            // appended to one flat list, so grouping by key is not kept.
            Iterator<String> iter = jGridArray.keys();

            while (iter.hasNext()) {
                String jHead = iter.next();
                JSONArray jsonData = jGridArray.getJSONArray(jHead);

                ArrayList<HashMap<String, String>> lSubData = new ArrayList<HashMap<String, String>>();

                HashMap<String, String> map = new HashMap<String, String>();

                try {
                    String weekday = jHead.substring(0, 7);
                    String label=jHead.substring(7);
                } catch (Exception e) {

                }

                for (int i = 0; i < jsonData.length(); i++) {
                    // An entry missing any of p, t, u, v, summary or c is logged and skipped, so
                    // the grid holds only complete maps. The server's summary field is stored
                    // under s.
                    try {
                        map = new HashMap<String, String>();

                        JSONObject jsObj = jsonData.getJSONObject(i);

                        map.put("p", jsObj.getString("p"));

                        String t = jsObj.getString("t");
                        map.put("t", t);

                        String a = jsObj.getString("u");
                        map.put("u", a);

                        map.put("v", jsObj.getString("v"));

                        map.put("s", jsObj.getString("summary"));
                        map.put("c", jsObj.getString("c"));

                        lsGridData.add(map);

                        count++;
                    } catch (Exception e) {
                        Log.e("griddata_parse", e.toString());
                    }

                }
            }
            try {
                // An empty result leaves the grid with no adapter and no click listener.
                if (!lsGridData.isEmpty()) {
                    ExpandableGridView gv = (ExpandableGridView) findViewById(R.id.gvData);
                    gvAdapter = new AuthorGridViewAdapter(this, lsGridData);
                    gv.setAdapter(gvAdapter);
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Values are read back by position from the adapter, which holds the
                            // same list that was bound.
                            String u = gvAdapter.getUrl(position);
                            String t = gvAdapter.getTitle(position);
                            String summ = gvAdapter.getSummary(position);
                            String c = gvAdapter.getCat(position);
                            String p = gvAdapter.getPic(position);

                            if (u != null) {
                                // A link without an http prefix is taken as a category id. It is
                                // passed to ColListActivity as c, with the entry's t as the author
                                // a and the entry's c as the title t. For example, u "200" opens
                                // the column list for category 200.
                                if (!u.startsWith("http")) {
                                    Intent i = new Intent(ColAuthorOnlyActivity.this,
                                            ColListActivity.class);
                                    i.putExtra("c", u);
                                    i.putExtra("a", t);
                                    i.putExtra("t", c);
                                    i.putExtra("p", p);
                                    i.putExtra("summ", summ);
                                    startActivity(i);
                                } else {
                                    // Full links open in ActMainActivity under the url extra.
                                    Intent i = new Intent(ColAuthorOnlyActivity.this, ActMainActivity.class);
                                    i.putExtra("url", u);
                                    startActivity(i);
                                }
                            }
                        }
                    });
                }
            }
            catch (Exception e) {
                Log.e("grid adapter error >>", e.toString());
            }


            } catch (Exception e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }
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

            // Shares a fixed listing link with the prefix cn. for Chinese and mforum. otherwise.
            // There is no return here, so control leaves the switch and reaches the superclass
            // call.
            case R.id.listmenushare:
                Intent iShare=new Intent(Intent.ACTION_SEND);
                iShare.setType("text/plain");
                String sLang="mforum.";
                if (lang.equals("c")){
                    sLang="cn.";
                }
                iShare.putExtra(Intent.EXTRA_TEXT,"https://"+sLang+"newsportal.example/portal.php?mod=list&catid=135");
                startActivity(Intent.createChooser(iShare,getResources().getString(R.string.share_via)));

        }

        return super.onOptionsItemSelected(item);
    }

    int page;

    /**
     * Downloads the grid body. It always returns null and onPostExecute ignores that value; the
     * result travels through jGridArray instead.
     */
    class getList extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            InputStream is = null;
            String result = "";

            try {

                URL url = new URL(gridUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 20-second limits apply to connecting and to each read.
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.connect();

                //Getting the response code
                int response = conn.getResponseCode();

                is = conn.getInputStream();

            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }

            // If the connection failed, is stays null and the reader throws here; the exception is
            // caught and result stays empty.
            try {

                // The body is decoded as GBK through an 8-character buffer. A newline is appended
                // after each line as the text is rebuilt.
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(is, "gbk"), 8);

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
            try {
                // An empty or malformed body fails here and leaves jGridArray at its earlier
                // value, which is null on the first run.
                jGridArray = new JSONObject(result);
            } catch (JSONException e){
                Log.e("jgridarray",e.toString());

            }

            return null;
        }
        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread, so parseJArray can touch the grid views.
            parseJArray();

           }

    }



}
