/*
 * Shows a home page built from two JSON feeds: an image slider that turns by itself, and a stack
 * of sections that each list entries. The first time the fragment becomes visible, the getList
 * task downloads the slider feed from horUrl into jHorArray and the section feed from vUrl into
 * jArray. parseJArray then turns both into lists of string maps and adds one or two RecyclerViews
 * per section to llFragMain. It also starts a Timer that turns the ViewPager every three seconds.
 * The instance is retained, so parsed data is laid out again when new views are created, and
 * touching the slider pauses the turning for about six seconds.
 */
package cari.com.my;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class FragMain extends Fragment {
    /**
     * Section feed: each key names a section and maps to an array of entry objects. It stays null
     * until getList parses a body.
     */
    JSONObject jArray = null;
    /**
     * Slider feed: each key maps to an array of objects with "p", "t" and "u" fields, and every
     * one of these is flattened into lsHorData.
     */
    JSONObject jHorArray = null;
    /**
     * Slider items in feed order; they are cleared before a re-parse so that laying the views out
     * again does not duplicate slides.
     */
    List<HashMap<String, String>> lsHorData = new ArrayList<HashMap<String, String>>();
    /**
     * parseJArray replaces this list for each section, so once parsing ends it holds only the last
     * section's rows.
     */
    List<HashMap<String, String>> lsData = new ArrayList<HashMap<String, String>>();
    /**
     * Label for a section's link row. onViewCreated sets it before parseJArray reads it.
     */
    String moreLabel;
    /**
     * True when the base URL contains "main". It selects the section feed file and lets certain
     * named sections render as a header plus a horizontal strip.
     */
    boolean isMain = false;

    MainListAdapter adapter;

    protected ImageLoader imageLoader;
    ListView list;
    ScrollView scrollView;
    LinearLayout llFragMain;
    private ViewPager mViewPager;
    /**
     * Index of the next slide the timer shows; it wraps to 0 once it reaches NUM_PAGES.
     */
    private int currentPage = 0;
    private int NUM_PAGES = 0;
    Timer swipeTimer;

    String horUrl = "";
    String vUrl = "";
    String baseUrl = "";
    /**
     * Set once a download has started, so later visibility changes only send the analytics event.
     */
    boolean loaded = false;
    /**
     * True while the user touches the slider; the timer's Runnable skips its turn while this is
     * set.
     */
    boolean pauseUpdate = false;

    View rootView;

    /**
     * Uses the no-argument constructor, so baseUrl, horUrl and vUrl stay empty strings.
     */
    public static FragMain newInstance() {
        FragMain fragment = new FragMain();
        return fragment;
    }

    public FragMain() {
    }

    /**
     * Both feed URLs are the base with a file name appended. A base containing "main" gets
     * "horcachec2.php" and "cachec5.php"; any other base gets "horcachec2.php" and "cachec2.php".
     */
    public FragMain(String url) {
        baseUrl = url;
        isMain = baseUrl.contains("main") ? true : false;
        if (isMain) {
            horUrl = baseUrl + "horcachec2.php";
            vUrl = baseUrl + "cachec5.php";
        } else {
            horUrl = baseUrl + "horcachec2.php";
            vUrl = baseUrl + "cachec2.php";
        }
    }

    /**
     * Loads lazily. The first time the pager reports this page visible, it shows the activity's
     * loading overlay and starts a single download. Every time the page becomes visible, it sends
     * a page-changed analytics event labelled with baseUrl, and a failed send is only logged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && loaded == false) {
            ((NatMain) getActivity()).rlMainLoad.setVisibility(View.VISIBLE);
            new getList().execute();
            // Set right after execute, so a second visibility hint that arrives while the download
            // runs does not start another one.
            loaded = true;
        }
        if (isVisibleToUser) {
            try {
                NatMain.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Android Main Changed")
                        .setAction("Page Changed")
                        .setLabel(baseUrl)
                        .build());
            } catch (Exception ex) {
                Log.e("Tracker", "failed");
            }
        }
    }

    /**
     * ImageLoader is a shared singleton, initialised with the default configuration for the
     * container's context. setRetainInstance keeps this instance, together with its downloaded
     * JSON, when the activity is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(container.getContext()));
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frag_main, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences pref = getActivity().getSharedPreferences("cari.com.my", Context.MODE_PRIVATE);
        // A stored language value of 1 picks the first label; any other value, including the
        // default 0, picks the second.
        moreLabel = pref.getInt("prefLang", 0) == 1 ? "更多" : "Baca Lagi";
        llFragMain = (LinearLayout) view.findViewById(R.id.llfragmain);
        mViewPager = (ViewPager) view.findViewById(R.id.slideimgpager);
        // A retained instance gets new views after rotation: data that has come is laid out again.
        if (loaded && jArray != null) {
            lsHorData.clear();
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
     * Must run on the main thread after both feeds are set and after onViewCreated has found
     * llFragMain and mViewPager, because it adds views directly. The slider pass and the section
     * pass sit in separate try blocks. A null or bad jHorArray only leaves lsHorData empty, but a
     * null jArray throws at keys(), which also skips the slider setup.
     */
    private void parseJArray() {
        try {
            Iterator<String> iter = jHorArray.keys();
            while (iter.hasNext()) {
                String jHead = iter.next();
                JSONArray jsonData = jHorArray.getJSONArray(jHead);
                // An entry missing "p", "t" or "u" is logged and dropped; the other entries in the
                // same array are kept.
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jsObj = jsonData.getJSONObject(i);
                        map.put("p", jsObj.getString("p"));
                        map.put("t", jsObj.getString("t"));
                        map.put("u", jsObj.getString("u"));
                        lsHorData.add(map);
                    } catch (Exception ex) {
                        Log.e("parsejarray", ex.toString());
                    }
                }
            }

        } catch (Exception e) {
            Log.e("log_tag", "Error parsing datae " + e.toString());
        }

        try {
            Iterator<String> iter = jArray.keys();
            while (iter.hasNext()) {
                String jHead = iter.next();
                JSONArray jsonData = jArray.getJSONArray(jHead);
                HashMap<String, String> headMap = new HashMap<String, String>();
                String jn;
                try {
                    // The first seven characters of the key are dropped to form the display name.
                    // A key shorter than that makes substring throw, and the whole key is used
                    // instead.
                    jn = jHead.substring(7);
                } catch (Exception ex) {
                    jn = jHead;
                }
                headMap.put("n", jn);
                List<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jsObj = jsonData.getJSONObject(i);
                        // The entry kind depends on the first field found, checked in the order
                        // cu, gp, cp. "cu" or "cp" puts a link and the more label into the header
                        // map, and "gp" makes a three-field item. Any other entry needs all of p,
                        // t, v, u and c, or it is dropped.
                        if (jsObj.has("cu")) {
                            headMap.put("cu", jsObj.getString("cu"));
                            headMap.put("l", moreLabel);
                        } else if (jsObj.has("gp")) {
                            map.put("gp", jsObj.getString("gp"));
                            map.put("t", jsObj.getString("t"));
                            map.put("u", jsObj.getString("u"));
                        } else if (jsObj.has("cp")) {
                            headMap.put("cp", jsObj.getString("cp"));
                            headMap.put("l", moreLabel);
                        } else {
                            map.put("p", jsObj.getString("p"));
                            map.put("t", jsObj.getString("t"));
                            map.put("v", jsObj.getString("v"));
                            map.put("u", jsObj.getString("u"));
                            map.put("c", jsObj.getString("c"));
                        }
                        // Link entries reach this line too, so each one adds an empty map as a
                        // row.
                        tempData.add(map);
                    } catch (Exception ex) {
                        Log.e("parsejarray2", ex.toString());
                    }
                }
                // The header map comes first, followed by the entries; for example, a section with
                // three entries gives a list of four rows.
                lsData = new ArrayList<HashMap<String, String>>();
                lsData.add(headMap);
                lsData.addAll(tempData);
                // On the main page, a section whose name contains one of these five strings shows
                // its header in a vertical list and its entries in a horizontal strip below it.
                // Every other section is a single vertical list with the header as its first row.
                if ((isMain) && (jn.contains("佳礼戏院") || jn.contains("资讯站") || jn.contains("Video@CARI")
                        || jn.contains("佳礼小说") || jn.contains("佳礼漫画"))) {
                    List<HashMap<String, String>> lsHeadData = new ArrayList<HashMap<String, String>>();
                    List<HashMap<String, String>> lsConData = new ArrayList<HashMap<String, String>>();
                    // These subList views are backed by the current lsData. Because the next
                    // section replaces lsData rather than clearing it, each adapter keeps its own
                    // rows.
                    lsHeadData = lsData.subList(0, 1);
                    lsConData = lsData.subList(1, lsData.size());
                    CustRecyclerView rcv = new CustRecyclerView(getActivity());
                    rcv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    rcv.setHasFixedSize(true);
                    LinearLayoutManager rLm = new LinearLayoutManager(getActivity());
                    rcv.setLayoutManager(rLm);
                    RecyclerViewAdapter mAdapter = new RecyclerViewAdapter(getActivity(), lsHeadData);
                    rcv.setAdapter(mAdapter);
                    llFragMain.addView(rcv);
                    RecyclerView rcv2 = new RecyclerView(getActivity());
                    rcv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // A grey background sets the horizontal strip apart from the header list above
                    // it.
                    rcv2.setBackgroundColor(Color.parseColor("#ECEFF1"));
                    rcv2.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    rcv2.setLayoutManager(llm);
                    HorRecyclerViewAdapter hAdapter = new HorRecyclerViewAdapter(getActivity(), lsConData);
                    rcv2.setAdapter(hAdapter);
                    llFragMain.addView(rcv2);
                } else {
                    CustRecyclerView rcv = new CustRecyclerView(getActivity());
                    rcv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    rcv.setHasFixedSize(true);
                    LinearLayoutManager rLm = new LinearLayoutManager(getActivity());
                    rcv.setLayoutManager(rLm);
                    RecyclerViewAdapter mAdapter = new RecyclerViewAdapter(getActivity(), lsData);
                    rcv.setAdapter(mAdapter);
                    llFragMain.addView(rcv);
                }
            }
            try {
                ImageSliderAdapter slideAdapter = new ImageSliderAdapter(this, lsHorData);
                mViewPager.setAdapter(slideAdapter);
                slideAdapter.notifyDataSetChanged();
                final Handler handler = new Handler();
                // Each FragMain keeps its own counters.
                NUM_PAGES = mViewPager.getAdapter().getCount();
                // Shows currentPage with a smooth scroll, then advances it. With 4 slides it shows
                // 0, 1, 2, 3; on the next tick currentPage is 4, so it resets to 0 and shows slide
                // 0.
                final Runnable Update = new Runnable() {
                    public void run() {
                        if (!pauseUpdate) {
                            if (currentPage >= NUM_PAGES) {
                                currentPage = 0;
                            }
                            mViewPager.setCurrentItem(currentPage++, true);
                        }
                    }
                };

                // The TimerTask runs on the timer's own thread, so it only posts Update to the
                // handler. That handler was created on the main thread, where the ViewPager may be
                // changed. The first turn comes after 3000 ms, then one every 3000 ms.
                swipeTimer = new Timer();
                swipeTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, 3000, 3000);
                // Each touch event sets the pause and schedules its own one-shot timer. After 5999
                // ms that timer clears the pause and moves currentPage to the page the user left,
                // so turning resumes from there. Returning false passes the event on to the
                // ViewPager, so manual swiping still works.
                mViewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        pauseUpdate = true;
                        final Timer cont = new Timer();
                        cont.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                pauseUpdate = false;
                                currentPage = mViewPager.getCurrentItem();
                                cont.cancel();
                            }
                        }, 5999);
                        return false;
                    }
                });
            } catch (Exception ex) {
                Log.e("slider", ex.toString());
            }

        } catch (Exception e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
    }

    /**
     * Restores the feed URLs when the bundle holds them, reading the keys that onSaveInstanceState
     * writes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                horUrl = savedInstanceState.getString("horurl");
                vUrl = savedInstanceState.getString("vurl");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads the slider feed and then the section feed on a background thread, storing them in
     * jHorArray and jArray. If either connection fails, it returns an error message at once and
     * skips the rest. onPostExecute ignores the returned value and parses whatever feeds are set.
     */
    class getList extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... va) {
            InputStream is = null;
            String result = "";
            //Download Horizontal Json
            try {
                URL url = new URL(horUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are in milliseconds: 400000 ms is 400 seconds to connect and 400
                // seconds for each read.
                conn.setReadTimeout(400000);
                conn.setConnectTimeout(400000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.connect();
                is = conn.getInputStream();
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection E1 " + e.toString());
                return e.toString() + "  |  " + horUrl;
            }

            String line = "";
            try {
                // The body is decoded as GBK and rebuilt line by line, with a newline appended
                // after each line.
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(is, "gbk"), 8);
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            try {
                // If reading failed, result is still empty, so the constructor throws and
                // jHorArray keeps its earlier value.
                jHorArray = new JSONObject(result);
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
            //Download Vertical Json
            try {
                URL url = new URL(vUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(400000);
                conn.setConnectTimeout(400000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.connect();
                is = conn.getInputStream();
            } catch (Exception e) {
                Log.e("log_tag", "Error in http connection " + e.toString());
                return e.toString() + "  |  " + vUrl;
            }

            line = "";
            try {
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(is, "gbk"), 8);
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            try {
                jArray = new JSONObject(result);
            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data2 " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any failure while hiding the overlay, such as the fragment no longer being attached
            // to a NatMain, is ignored so that parsing still runs.
            try {
                ((NatMain) getActivity()).rlMainLoad.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
            parseJArray();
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

    /**
     * Saves both feed URLs so that onActivityCreated can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("s", 1);
        outState.putString("horurl", horUrl);
        outState.putString("vurl", vUrl);
    }
}
