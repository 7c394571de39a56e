/*
 * Shows one category's entries as a vertical list that keeps loading pages as the user scrolls. On
 * first visibility it requests page 1 from a URL built from the language subdomain, catId and the
 * page number. Each getList task parses the reply into jArray, and parseJArray appends the entries
 * to lsData; on page 1 it also attaches the adapter and the scroll listener. The scroll listener
 * asks for the next page as the user nears the end, and a reply starting with "end" stops further
 * requests. Pull-to-refresh and the floating button are turned off.
 */
package cari.com.my;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class FragPureList extends Fragment {
    JSONObject jArray = null;
    JSONObject jHorArray = null;
    List<HashMap<String, String>> lsData = new ArrayList<HashMap<String, String>>();
    /**
     * Item count seen when the last page arrived; loading clears only once the adapter holds more
     * items than this.
     */
    int previousTotalCount = 0;
    /**
     * Number of the last page requested, starting at 1.
     */
    int page;
    /**
     * Set once the server replies "end"; after that the scroll listener does nothing.
     */
    boolean nomore = false;
    boolean isMain;

    MainListAdapter adapter;

    protected ImageLoader imageLoader;
    ListView list;

    String lang;
    String horUrl = "";
    String vUrl;
    String catId;
    /**
     * True while a page request is outstanding. It starts true so that no further request fires
     * until the first page has raised the item count.
     */
    boolean loading = true;
    boolean loaded = false;
    boolean pauseUpdate = false;

    RecyclerView rvList;
    RecyclerViewAdapter mAdapter;
    LinearLayoutManager rvLayout;

    FloatingActionButton fab;
    SwipeRefreshLayout swipe;

    View rootView;

    public static FragPureList newInstance() {
        FragPureList fragment = new FragPureList();
        return fragment;
    }

    public FragPureList() {
    }

    public FragPureList(String id) {
        catId = id;
    }

    /**
     * Loads page 1 only the first time the page becomes visible. Every time it becomes visible, it
     * sends an analytics event labelled with catId.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && loaded == false) {
            ((NatMain) getActivity()).rlMainLoad.setVisibility(View.VISIBLE);
            page = 1;
            new getList(catId, lang, page).execute();
            loaded = true;
        }
        if (isVisibleToUser) {
            try {
                NatMain.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Android Main Changed")
                        .setAction("Page Changed")
                        .setLabel(catId)
                        .build());
            } catch (Exception ex) {
                Log.e("purelistracker", "failed");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(container.getContext()));
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences pref = getActivity().getSharedPreferences("cari.com.my", Context.MODE_PRIVATE);
        rvList = (RecyclerView) view.findViewById(R.id.rvlist);
        rvLayout = new LinearLayoutManager(getActivity());

        // A stored value of 1 gives "cn" and any other value gives "mforum"; this becomes the
        // subdomain of the request URL.
        lang = pref.getInt("prefLang", 0) == 1 ? "cn" : "mforum";
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        fab = (FloatingActionButton) view.findViewById(R.id.listfab);
        // Both controls are switched off and the button is hidden, so paging happens only by
        // scrolling.
        swipe.setEnabled(false);
        fab.setEnabled(false);
        fab.setVisibility(View.GONE);
    }

    /**
     * Flattens the arrays under every key into lsData in key order, dropping any entry that lacks
     * one of the five fields. Page 1 builds the adapter over lsData itself. Because lsData is only
     * ever appended to, later pages need only notifyDataSetChanged.
     */
    private void parseJArray() {
        try {
            Iterator<String> iter = jArray.keys();
            while (iter.hasNext()) {
                String jHead = iter.next();
                JSONArray jsonData = jArray.getJSONArray(jHead);
                List<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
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
                    } catch (Exception ex) {
                        Log.e("parsejarray2", ex.toString());
                    }
                }
                lsData.addAll(tempData);
            }
            try {
                if (page == 1) {
                    rvList.setHasFixedSize(false);
                    rvList.setLayoutManager(rvLayout);
                    mAdapter = new RecyclerViewAdapter(getActivity(), lsData);
                    rvList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    rvOnScroll();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                Log.e("adapter", ex.toString());
            }

        } catch (Exception e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }
    }

    /**
     * Attached once, on page 1. For example, with 20 items loaded, 8 visible and the first visible
     * at 7, 20 - 8 = 12 is not above 7 + 5 = 12, so the next page is requested.
     */
    private void rvOnScroll() {
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!nomore) {
                    int visibleCount = rvList.getChildCount();
                    int totalCount = rvLayout.getItemCount();
                    int firstVisibleCount = rvLayout.findFirstVisibleItemPosition();
                    // A request counts as finished once the item count grows past
                    // previousTotalCount. If a page adds no rows, loading stays true and no
                    // further page is requested.
                    if (loading) {
                        if (totalCount > previousTotalCount) {
                            loading = false;
                            previousTotalCount = totalCount;
                        }
                    }
                    if (!loading && (totalCount - visibleCount) <= (firstVisibleCount + 5)) {
                        loading = true;
                        // The page number is advanced before the request is made, and it is saved
                        // with the instance state.
                        page++;
                        new getList(catId, lang, page).execute();
                    }
                }
            }
        });
    }

    /**
     * Restores the category, language and page number saved by onSaveInstanceState.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            try {
                catId = savedInstanceState.getString("catId");
                lang = savedInstanceState.getString("lang");
                page = savedInstanceState.getInt("page");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Captures catId, lang and the page number when it is created. It writes the fragment's vUrl,
     * nomore and jArray, and returns "1" only when the body parsed as JSON.
     */
    class getList extends AsyncTask<String, Void, String> {
        int from;
        String catId;
        String lang;

        public getList(String catId, String lang, int from) {
            this.catId = catId;
            this.lang = lang;
            this.from = from;
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            String result = "";

            //Download Json
            vUrl = "https://" + lang + ".forum.example/portal/nativesup/cat_list.php?cat=" + catId + "&data=" + from + "&encoding=utf8";
            // The page number goes in the data parameter, and encoding=utf8 matches the UTF-8
            // reader below.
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
                // After a connection failure, is stays null, so the reader throws; result then
                // stays empty and the status stays "0".
                Log.e("list http error", "Error in http connection " + e.toString());
            }

            String line = "";
            try {
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(is, "utf8"), 8);
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            String status;
            // A body starting with "end" marks the last page; status "0" makes onPostExecute skip
            // parsing, as it does after a failed request or an unparsable body.
            if (result.startsWith("end")) {
                nomore = true;
                status = "0";
            } else {
                status = "0";
                try {
                    jArray = new JSONObject(result);
                    status = "1";
                } catch (Exception e) {
                    Log.e("listjson", "Error parsing data2 " + e.toString());
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                ((NatMain) getActivity()).rlMainLoad.setVisibility(View.GONE);
            } catch (Exception ex) {

            }
            // Only a parsed body adds rows; a status of "0" leaves the list unchanged.
            if (result.equals("1")) {
                parseJArray();
            }
        }
    }

    /**
     * Saves the values that onActivityCreated restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("catId", catId);
        outState.putString("lang", lang);
        outState.putInt("page", page);
    }
}
