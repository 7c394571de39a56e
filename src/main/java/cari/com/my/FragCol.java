/*
 * A fragment page that, the first time it becomes visible, fetches three JSON documents on a
 * background thread: slider items, sectioned lists and grid items, each from a script path added
 * to a base URL. It then builds views for them on the UI thread: an auto-advancing image slider,
 * one RecyclerView per list section appended to a container, and an expandable grid whose taps
 * open one of two activities. The getList task fills jHorArray, jArray and jGridArray, then its
 * onPostExecute hides the host NatMain's loading overlay and calls parseJArray, which turns that
 * JSON into lsHorData, lsData and lsGridData. The instance is retained, so when its views are
 * recreated onViewCreated lays out the stored JSON again. The three URLs also travel through the
 * saved-state bundle.
 */
package cari.com.my;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragCol extends Fragment {
    private ViewPager mViewPager;
    protected ImageLoader imageLoader;
    String baseUrl;
    /**
     * Parsed responses written by getList on its background thread and read by parseJArray on the
     * UI thread. Each stays null until its fetch parses, and a failed fetch leaves the previous
     * value in place.
     */
    JSONObject jArray = null;
    JSONObject jHorArray = null;
    JSONObject jGridArray = null;
    String moreLabel;
    /**
     * Slider entries with keys p, t and u, flattened from every array in jHorArray.
     */
    List<HashMap<String, String>> lsHorData = new ArrayList<HashMap<String, String>>();
    /**
     * Replaced by a fresh list for each section in parseJArray, so after parsing it holds only the
     * last section's header and rows.
     */
    ArrayList<HashMap<String, String>> lsData = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> lsGridData = new ArrayList<HashMap<String, String>>();
    /**
     * Empty unless set by the one-argument constructor or restored in onActivityCreated.
     */
    String horUrl = "";
    String vUrl = "";
    String gridUrl = "";
    /**
     * True once the first fetch has started; it keeps setUserVisibleHint from starting getList
     * twice and tells onViewCreated that data may be present.
     */
    boolean loaded = false;
    /**
     * Set and cleared from the touch handler's Timer thread, and read by the slider Runnable on
     * the UI thread.
     */
    boolean pauseUpdate = false;
    public FragCol() {
    }

    /**
     * Builds all three endpoints from one base, e.g. u = "base/" gives "base/horcachec2.php",
     * "base/cachec3.php" and "base/cache_gv.php". The base is kept for the analytics label.
     */
    public FragCol(String u) {
        horUrl = u + "horcachec2.php";
        vUrl = u + "cachec3.php";
        gridUrl=u+"cache_gv.php";
        baseUrl=u;
    }

    /**
     * Uses the no-argument constructor, so all URLs start empty.
     */
    public static FragCol newInstance() {
        FragCol fragment = new FragCol();
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only on the first visible call. It casts the host to NatMain to show its overlay,
        // which onPostExecute hides again.
        if ((isVisibleToUser)&&(!loaded))  {
            ((NatMain)getActivity()).rlMainLoad.setVisibility(View.VISIBLE);
            new FragCol.getList().execute();
            loaded=true;
        }

        // Sends a page-change event labeled with baseUrl on every visible call, not just the
        // first. Any failure is only logged.
        if (isVisibleToUser){
            try {
                NatMain.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Android Main Changed")
                        .setAction("Page Changed")
                        .setLabel(baseUrl)
                        .build());
            }
            catch (Exception e){
                Log.e("colTracker","failed");
            }
        }
    }
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes, which the re-layout in
        // onViewCreated depends on.
        setRetainInstance(true);
        imageLoader = ImageLoader.getInstance();
        // Configures the shared ImageLoader with defaults from the container's context, so
        // container must be non-null here.
        imageLoader.init(ImageLoaderConfiguration.createDefault(container.getContext()));
        rootView = inflater.inflate(R.layout.fragment_frag_col, container, false);
        return rootView;
    }

    ListView list;
    LinearLayout llFragMain;
    RecyclerView mRecyclerView;
    RecyclerView hRecyclerView;
    MainListAdapter adapter;
    ScrollView scrollView;
    AuthorGridViewAdapter gvAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences appPrefs = getActivity().getSharedPreferences("cari.com.my", Context.MODE_PRIVATE);

        // A missing key reads as 0. A value of 1 picks 更多 for the section header link label; any
        // other value picks Baca Lagi.
        int prefLang = appPrefs.getInt("prefLang", 0);
        if (prefLang==1) {
            moreLabel="更多";
        }
        else {
            moreLabel="Baca Lagi";
        }
        llFragMain = (LinearLayout) view.findViewById(R.id.llfragmain);
        mViewPager = (ViewPager) view.findViewById(R.id.slideimgpager);
        // A retained instance gets new views after rotation: data that has come is laid out again.
        if (loaded && jArray != null) {
            // parseJArray appends to these two lists, so they are emptied first. lsData needs no
            // clearing because it is reassigned per section.
            lsHorData.clear();
            lsGridData.clear();
            parseJArray();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider of these views is gone; a new one starts its own timer.
        if (swipeTimer != null) swipeTimer.cancel();
    }

    /**
     * currentPage is the next slider page to show; NUM_PAGES is the page count read once in
     * parseJArray.
     */
    private int currentPage=0;
    private int NUM_PAGES=0;
    Timer swipeTimer;
    /**
     * Runs on the UI thread after getList, because it creates and attaches views. It appends to
     * lsHorData and lsGridData and adds RecyclerViews, so a second call would duplicate them; the
     * loaded flag prevents that, and new views after rotation get it again with both lists emptied.
     */
    private void parseJArray() {
        JSONArray jsonData;
        try {
            // Every key's array is flattened into lsHorData in key order. An element missing p, t
            // or u is logged and skipped. If jHorArray is null, the outer catch ends slider
            // parsing but list parsing below still runs.
            Iterator<String> iter = jHorArray.keys();
            while (iter.hasNext()) {
                String jHead = iter.next();
                jsonData = jHorArray.getJSONArray(jHead);

                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jsObj = jsonData.getJSONObject(i);
                        String p, t, u;
                        p = jsObj.getString("p");
                        t = jsObj.getString("t");
                        u = jsObj.getString("u");
                        map.put("p", p);
                        map.put("t", t);
                        map.put("u", u);
                        lsHorData.add(map);
                    } catch (Exception e) {
                        Log.e("parsejarray", e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error parsing datae " + e.toString());
        }
        try {
            String header=null;
            Iterator<String> iter = jArray.keys();
            int count = 1;
            while (iter.hasNext()) {
                String jHead = iter.next();
                jsonData = jArray.getJSONArray(jHead);
                HashMap<String, String> headMap = new HashMap<String, String>();
                String jn;
                try {
                    // The section name drops the first seven characters of the key, e.g.
                    // "abcdefgNews" gives "News". A key shorter than seven characters throws and
                    // is kept whole.
                    jn = jHead.substring(7);
                } catch (Exception e) {
                    jn = jHead;
                }
                headMap.put("n", jn);
                List<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();

                        JSONObject jsObj = jsonData.getJSONObject(i);
                        String p, t, u, gp, c, v;
                        // Each element is classified by the first field found, checked in the
                        // order cu, gp, cp. Any other element must carry all of p, t, v, u and c
                        // or it is skipped. A cu or cp element only fills headMap, with the link
                        // value and moreLabel, but its empty map is still added as a row.
                        if (jsObj.has("cu")) {
                            header = jsObj.getString("cu");
                            headMap.put("cu", header);
                            headMap.put("l",moreLabel);
                        }
                        else if (jsObj.has("gp")) {
                            gp=jsObj.getString("gp");
                            map.put("gp", gp);
                            t=jsObj.getString("t");
                            u=jsObj.getString("u");
                            map.put("t", t);
                            map.put("u", u);

                        }
                        else if (jsObj.has("cp")) {
                            header = jsObj.getString("cp");
                            headMap.put("cp", header);
                            headMap.put("l",moreLabel);
                        } else {
                            p = jsObj.getString("p");
                            t = jsObj.getString("t");
                            v = jsObj.getString("v");
                            u = jsObj.getString("u");
                            c = jsObj.getString("c");
                            map.put("p", p);
                            map.put("t", t);
                            map.put("v", v);
                            map.put("u", u);
                            map.put("c", c);
                        }
                        tempData.add(map);
                        count++;

                    } catch (Exception e) {
                        Log.e("parsejarray2", e.toString());
                    }
                }
                // Each section gets its own list with headMap first, then the rows. For example,
                // one cu element plus two items gives four entries: headMap, an empty map and the
                // two items. It also gets its own RecyclerView, appended to llFragMain in key
                // order.
                lsData = new ArrayList<HashMap<String, String>>();
                lsData.add(headMap);
                lsData.addAll(tempData);
                CustRecyclerView rcv = new CustRecyclerView(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rcv.setLayoutParams(lp);
                llFragMain.addView(rcv);
                rcv.setHasFixedSize(true);
                LinearLayoutManager rLm = new LinearLayoutManager(getActivity());
                rcv.setLayoutManager(rLm);
                RecyclerViewAdapter_Col mAdapter = new RecyclerViewAdapter_Col(getActivity(), lsData);
                rcv.setAdapter(mAdapter);

            }

            // Grid arrays are all flattened into one lsGridData, whatever their keys. A null
            // jGridArray throws here, and the outer catch then skips both the grid and the slider.
            iter=jGridArray.keys();
            while (iter.hasNext()) {
                String jHead = iter.next();
                jsonData = jGridArray.getJSONArray(jHead);
                List<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();
                try {
                    jHead.substring(0, 7);
                    jHead.substring(7);
                } catch (Exception e) {
                }
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        String p, u, v, s, c, t;
                        map = new HashMap<String, String>();
                        JSONObject jsObj = jsonData.getJSONObject(i);
                        // An element needs all six fields, including summary, stored under "s", or
                        // it is logged and left out.
                        p = jsObj.getString("p");
                        t = jsObj.getString("t");
                        u = jsObj.getString("u");
                        v = jsObj.getString("v");
                        s = jsObj.getString("summary");
                        c = jsObj.getString("c");
                        map.put("p", p);
                        map.put("t", t);
                        map.put("u", u);
                        map.put("v", v);
                        map.put("s", s);
                        map.put("c", c);
                        lsGridData.add(map);
                        count++;
                    }
                    catch (Exception e){
                        Log.e("griddata_parse",e.toString());
                    }
                }

            }
            try {
                // The grid is bound only when at least one item parsed, and it is looked up in
                // rootView, the view inflated in onCreateView.
                if (!lsGridData.isEmpty()) {
                    ExpandableGridView gv = (ExpandableGridView) rootView.findViewById(R.id.gvData);
                    gvAdapter = new AuthorGridViewAdapter(getActivity(), lsGridData);
                    gv.setAdapter(gvAdapter);
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            String u = gvAdapter.getUrl(position);
                            String t = gvAdapter.getTitle(position);
                            String summ = gvAdapter.getSummary(position);
                            String c= gvAdapter.getCat(position);
                            String p=gvAdapter.getPic(position);
                            // A null URL does nothing. A value without an http prefix is passed as
                            // a category key to ColListActivity together with title, category,
                            // picture and summary. A full URL goes to ActMainActivity to be
                            // opened.
                            if (u != null) {
                                if (!u.startsWith("http")) {
                                    Intent i = new Intent(getActivity(), ColListActivity.class);
                                    i.putExtra("c", u);
                                    i.putExtra("a", t);
                                    i.putExtra("t", c);
                                    i.putExtra("p",p);
                                    i.putExtra("summ", summ);
                                    startActivity(i);
                                } else {
                                    Intent i = new Intent(getActivity(), ActMainActivity.class);
                                    i.putExtra("url", u);

                                    startActivity(i);
                                }
                            }
                        }
                    });
                }
            }
            catch (Exception e){
                Log.e("grid adapter error >>",e.toString());
            }
            try {
            ImageSliderAdapter slideAdapter=new ImageSliderAdapter(this,lsHorData);
            mViewPager.setAdapter(slideAdapter);
                slideAdapter.notifyDataSetChanged();

                // Created here on the UI thread, since parseJArray runs from onPostExecute, so
                // posted Runnables run on the UI thread where the ViewPager may be changed.
                final Handler handler = new Handler();

                // Read once here, so the page count is fixed at setup. Each FragCol keeps its own
                // currentPage and NUM_PAGES.
                NUM_PAGES =mViewPager.getAdapter().getCount();
                final Runnable Update = new Runnable() {
                    public void run() {
                        // Advances one page per tick and wraps at the count. For example, with
                        // three pages it shows 0, 1, 2, 0 and so on. With zero pages it keeps
                        // asking for page 0.
                        if (!pauseUpdate) {
                            if (currentPage >= NUM_PAGES) {
                                currentPage = 0;
                            }
                            mViewPager.setCurrentItem(currentPage++, true);
                        }

                    }
                };

                // The Timer thread cannot touch views, so every 3000 ms, after an initial 3000 ms
                // delay, it only posts Update to the handler.
                swipeTimer = new Timer();
                swipeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, 3000, 3000);
                // touching the slider pauses auto-swiping for about six seconds
                mViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Each touch starts its own one-shot Timer, so with several touches the
                        // first timer to fire clears the pause. After 5999 ms it resumes
                        // auto-swiping from the page the user left, then stops its own thread.
                        // Returning false leaves the event to the ViewPager, so manual swiping
                        // still works.
                        pauseUpdate=true;

                        final Timer cont = new Timer();
                        cont.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                pauseUpdate=false;
                                currentPage=mViewPager.getCurrentItem();
                                cont.cancel();
                            }
                        },5999);
                        return false;
                    }
                });
            }
            catch (Exception ex){
                Log.e("slider",ex.toString());
            }

        } catch (Exception e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null instead of the saved bundle, so the superclass restores nothing from it.
        super.onCreate(null);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a recreated, not retained, instance gets a bundle. The keys match those written in
        // onSaveInstanceState, and a missing key yields null for that URL.
        if (savedInstanceState != null) {
            try {
                horUrl=savedInstanceState.getString("horurl");
                vUrl=savedInstanceState.getString("vurl");
                gridUrl=savedInstanceState.getString("gridurl");
            }catch (Exception ex){}
        }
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("s", 1);
        outState.putString("horurl",horUrl);
        outState.putString("vurl",vUrl);
        outState.putString("gridurl",gridUrl);
    }

    /**
     * Runs the three fetches one after another on a background thread. Each stage fails on its
     * own: if the connection fails, is stays null, reading throws and is logged, result stays
     * empty, and parsing an empty string throws JSONException, so that field keeps its old value.
     * The returned String is always null and is not used.
     */
    class getList extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            String result = "";
            InputStream is = null;

            try {
                URL url = new URL(horUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The slider and list fetches allow 40 s each to connect and read; the grid fetch
                // allows 20 s.
                conn.setReadTimeout(40000);
                conn.setConnectTimeout(40000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // For an error HTTP status getInputStream throws, so is stays null and the read
                // step below fails and logs.
                conn.connect();

                is = conn.getInputStream();
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }
            //convert response to string
            try {
                // The body is decoded as GBK and rebuilt line by line with newline separators; the
                // 8-char buffer only affects read chunking.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "gbk"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            //try parse the string to a JSON object
            try {
                jHorArray = new JSONObject(result);
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
            // A failed list fetch must not read the slider's stream or body again.
            is = null;
            result = "";

            try {
                URL url = new URL(vUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(40000);
                conn.setConnectTimeout(40000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.connect();

                is = conn.getInputStream();
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }
            //convert response to string
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "gbk"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            //try parse the string to a JSON object
            try {
                jArray = new JSONObject(result);
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data2 " + e.toString());
            }
            is = null;
            result = "";
            try {
                URL url = new URL(gridUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(20000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.connect();


                conn.getResponseCode();
                is = conn.getInputStream();
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
            }
            //convert response to string
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "gbk"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            //try parse the string to a JSON object
            try {
                jGridArray = new JSONObject(result);
            } catch (JSONException e) {
                Log.e("jgridarray", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Hides the overlay shown by setUserVisibleHint. A failure, such as no NatMain host at
            // this point, is ignored.
            try {
                ((NatMain)getActivity()).rlMainLoad.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            // Runs on the UI thread, which parseJArray needs because it creates and attaches
            // views, even if some of the three fields stayed null.
            parseJArray();

        }
    }
}
