/*
 * Shows one category's article list as a paged RecyclerView and fetches the first page only when
 * the fragment first becomes visible to the user. When the fragment becomes visible, it picks a
 * language subdomain from preferences and starts getList for page 1. The task fetches JSON into
 * the shared field jArray, and onPostExecute calls parseJArray, which flattens the items into
 * lsData and refreshes the adapter. A scroll listener then asks for the next page near the end of
 * the list. The fields page, loading, nomore and previousTotalCount coordinate paging between the
 * scroll listener, pull-to-refresh and the task. Views from onViewCreated must exist before a
 * result arrives, since parseJArray touches rvList and swipe.
 */
package cari.com.my;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragBigPicList_MalayColumn extends Fragment {


    MainListAdapter adapter;
    String catId;
    /**
     * True while a page request is pending; the scroll listener clears it only once the item count
     * grows past previousTotalCount.
     */
    boolean loading = true;
    /**
     * One-based page number, sent to the server as the data parameter.
     */
    int page;
    SwipeRefreshLayout swipe;
    FloatingActionButton fab;
    LinearLayoutManager rvLayout;
    RecyclerView rvList;
    RecyclerViewAdapter_BigPicList mAdapter;
    ListView list;
    View rootView;
    String lang;
    boolean isMain;
    /**
     * Written by getList on its background thread and read by parseJArray on the main thread; each
     * top-level key holds an array of items.
     */
    JSONObject jArray = null;
    JSONObject jHorArray = null;
    /**
     * The same list instance is handed to the adapter, so it is only ever changed in place and
     * followed by a notify call.
     */
    List<HashMap<String, String>> lsData = new ArrayList<HashMap<String, String>>();
    String vUrl;
    /**
     * Item count seen when the last page arrived; a later count above it shows that the next page
     * has been added.
     */
    int previousTotalCount = 0;
    /**
     * Set once the server answers with "end"; it stops the scroll listener from asking for more
     * pages.
     */
    boolean nomore = false;
    String horUrl = "";
    /**
     * Ensures the first fetch runs only once per fragment instance, however often visibility
     * changes.
     */
    boolean loaded = false;
    boolean pauseUpdate = false;

    protected ImageLoader imageLoader;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Preference value 1 gives the "cn" subdomain and any other value gives "mforum"; that
        // subdomain is later placed into the request URL.
        if(isVisibleToUser && !loaded)
        {
            SharedPreferences prefs = getActivity().getSharedPreferences("cari.com.my",
                    Context.MODE_PRIVATE);
            int selLang = prefs.getInt("prefLang",0);
            if (selLang == 1) {
                lang= "cn";
            } else {
                lang = "mforum";
            }
            ((NatMain) getActivity()).rlMainLoad.setVisibility(View.VISIBLE);
            page = 1;
            new getList(catId, lang, page).execute();
            loaded = true;
        }

        // The pager can call this before the view exists, and initiateFAB needs swipe and fab,
        // which onViewCreated assigns.
        if(getView() != null)
        {
            initiateFAB();
        }

        if (isVisibleToUser) {
            try {

                // Any failure while sending the analytics event is caught and only logged, so a
                // tracker problem does not break the page switch.
                NatMain.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Android Main Changed")
                        .setAction("Page Changed")
                        .setLabel(catId)
                        .build());
                Log.e("fragbigtracker", "fired " + catId);
            } catch (Exception e) {
                Log.e("fragbigTracker", "failed " + catId);
            }

        }
    }

    public FragBigPicList_MalayColumn() {


    }

    /**
     * Stores the category id that chooses both the request URL and the FAB menu;
     * onSaveInstanceState saves it again under "catId".
     */
    public FragBigPicList_MalayColumn(String u) {
        this.catId = u;

    }

    public static FragBigPicList newInstance() {
        FragBigPicList fragment = new FragBigPicList();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(container.getContext()));
        rootView = inflater.inflate(R.layout.activity_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvList = (RecyclerView) view.findViewById(R.id.rvlist);
        rvLayout = new LinearLayoutManager(getActivity());
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        fab = (FloatingActionButton) view.findViewById(R.id.listfab);

        // Pull-to-refresh, left enabled for "article_latest" only, loads page 1 again.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh does nothing until a first load has been started, so catId and lang are
                // set by then.
                if (loaded) {
                    int size = lsData.size();
                    if (size > 0) {
                        // Removing index 0 size times empties the list in place, which keeps the
                        // adapter's reference to it valid.
                        for (int i = 0; i < size; i++) {
                            lsData.remove(0);
                        }
                        mAdapter.notifyItemRangeRemoved(0, size);
                    }
                    // Resetting the paging state makes the scroll listener wait for the new page 1
                    // to grow the list before it requests page 2.
                    page = 1;
                    nomore = false;
                    loading = true;
                    previousTotalCount = 0;
                    new getList(catId, lang, page).execute();
                }
            }
        });
    }

    public void initiateFAB() {

        // For every category except "article_latest", pull-to-refresh is turned off and the FAB
        // gets a menu; "article_latest" keeps refresh and gets no FAB listener here.
        if (!catId.equals("article_latest")) {
            swipe.setEnabled(false);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<LinkedHashMap<String, String>> catlist = new ArrayList<LinkedHashMap<String, String>>();
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

                    // Only category "129" adds an entry; any other category leaves catlist empty,
                    // so tapping the FAB shows nothing.
                    switch (catId) {

                        case "129":
                            map.put("999", "Penulis Kolum");
                            catlist.add(map);
                            break;
                    }


                    if (!catlist.isEmpty()) {
                        PopupMenu menu = new PopupMenu(getActivity(), fab, Gravity.CENTER);

                        // only the first map of the list is used for the menu
                        int size = catlist.size();
                        LinkedHashMap<String,String> hsh = new LinkedHashMap<String,String>();

                        hsh = catlist.get(0);

                        Iterator hshIterator = hsh.keySet().iterator();

                        // Iterating hashmap
                        int i = 0;
                        while (hshIterator.hasNext()) {

                            String key = (String) hshIterator.next();

                            // Retrieving values
                            String value = hsh.get(key);
                            // Each key becomes the menu item id and i becomes its order, so items
                            // appear in the map's insertion order; for example "999" becomes id
                            // 999 at order 0.
                            int k = Integer.parseInt(key);
                            menu.getMenu().add(Menu.FIRST, k, i, value);
                            i++;
                        }

                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Turns the item id back into a string so it can be matched
                                // against "999", which opens ColAuthorOnlyActivity with a URL
                                // under "u" and a title under "t".
                                String menucatid = item.getItemId() + "";

                                if (!menucatid.isEmpty()) {
                                    Intent i = new Intent(getActivity(), ColAuthorOnlyActivity.class);
                                    if (menucatid.equals("999")) {
                                        i.putExtra("u", "https://mforum.portal.example/portal/nativesup/m/col/cachec2.php");
                                        i.putExtra("t", "Penulis Kolum");
                                        startActivity(i);
                                    }
                                }

                                return false;
                            }
                        });

                        menu.show();

                    }
                }

            });
        }
    }

    /**
     * Each entry must have all of p, t, v, u, c, cname and cid; if one is missing, getString
     * throws and only that entry is skipped by the inner catch. Entries from all keys are appended
     * to lsData in the order the keys iterate.
     */
    private void parseJArray() {
        try {
            Iterator<String> iter = jArray.keys();
            while (iter.hasNext()) {
                String jHead = iter.next();
                JSONArray jsonData = jArray.getJSONArray(jHead); //this is array to loop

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
                        map.put("cat", jsObj.getString("cname"));
                        map.put("cid", jsObj.getString("cid"));
                        tempData.add(map);

                    } catch (Exception e) {
                        Log.e("parsejarray2", e.toString());
                    }

                }

                lsData.addAll(tempData);

            }

            try {
                // The adapter and scroll listener are attached only on the first page; a refresh
                // loads page 1 again, so the listener replaces the earlier one.
                if (page == 1) {

                    rvList.setHasFixedSize(false);
                    rvList.setLayoutManager(rvLayout);
                    mAdapter = new RecyclerViewAdapter_BigPicList(getActivity(), lsData);
                    rvList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    rvList.clearOnScrollListeners();
                    rvOnScroll();
                } else {

                    // Later pages reuse the adapter, which already holds lsData, so a notify call
                    // is enough to show the appended items.
                    mAdapter.notifyDataSetChanged();
                }

                // Stops the refresh spinner only after the adapter is updated; a failed fetch
                // stops it in onPostExecute instead.
                swipe.setRefreshing(false);
            } catch (Exception e) {
                Log.e("adapter", e.toString());
            }


        } catch (Exception e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }


    }

    /**
     * Example: with 20 items in total, 6 visible and the first visible at position 10, 20 minus 6
     * gives 14, which is at most 10 plus 5, so the next page is requested. This happens only once
     * loading has been cleared by the count rising above previousTotalCount.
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
                    if (loading) {
                        if (totalCount > previousTotalCount) {
                            loading = false;
                            previousTotalCount = totalCount;
                        }
                    }


                    if (!loading && (totalCount - visibleCount) <= (firstVisibleCount + 5)) {
                        loading = true;
                        page = page + 1;
                        new getList(catId, lang, page).execute();
                    }
                }
            }
        });

    }


    /**
     * Fetches one page in the background; from is the page number, and the result string "1" or
     * "0" tells onPostExecute whether jArray holds new data.
     */
    class getList extends AsyncTask<String, Void, String> {

        String catId;
        String lang;
        int from;


        public getList(String catId, String lang, int from) {
            this.catId = catId;
            this.lang = lang;
            this.from = from;

        }


        @Override
        protected String doInBackground(String... params) {

            InputStream is = null;
            String result = "";
            String returnMsg = "0";
            // "article_latest" uses its own endpoint with no category; any other id is passed as
            // the cat parameter. Both endpoints send the page as data.
            if (catId.equals("article_latest")) {
                vUrl = "https://" + lang + ".portal.example/portal/nativesup/article_latest.php?data=" + from + "&encoding=utf8";
            } else {
                vUrl = "https://" + lang + ".portal.example/portal/nativesup/cat_list_newstyle.php?cat=" + catId + "&data=" + from + "&encoding=utf8";
            }
            //http connect
            try {
                URL url = new URL(vUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are in milliseconds, so each is 400 seconds.
                conn.setReadTimeout(400000);
                conn.setConnectTimeout(400000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.connect();

                is = conn.getInputStream();

            } catch (Exception e) {
                Log.e("list http error", "Error in http connection " + e.toString());
            }

            //convert response to string
            try {
                // If the connection failed, is is still null and this line throws; result then
                // stays empty, the JSON parse of it fails, and "0" is returned.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }

            // A body starting with "end" marks the last page. Returning "0" makes onPostExecute
            // skip parsing, as after a failed request or an unparsable body.
            if (result.startsWith("end")) {
                // Set from the background thread; the scroll listener reads it on the main thread
                // and then stops paging.
                nomore = true;
            } else {
                //parse json data
                try {
                    // Replaces the previous page's object, so parseJArray must run before the next
                    // task finishes.
                    jArray = new JSONObject(result);
                    returnMsg = "1";
                } catch (Exception e) {
                    Log.e("listjson", "Error parsing data2 " + e.toString());
                }

            }

            return returnMsg;

        }


        @Override
        protected void onPostExecute(String result) {

            // If the activity is gone or is not a NatMain, the exception is swallowed so that the
            // rest of the result handling still runs.
            try {
                ((NatMain) getActivity()).rlMainLoad.setVisibility(View.GONE);
            } catch (Exception e) {
            }

            // On "0", nothing is parsed and the list keeps what it already shows, but the refresh
            // spinner is still stopped.
            if (result.equals("1")) {
                parseJArray();
            } else {
                swipe.setRefreshing(false);
            }


        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the values written in onSaveInstanceState; loaded is not restored, so a
        // recreated fragment fetches again once it is visible.
        if (savedInstanceState != null) {
            try {
                catId = savedInstanceState.getString("catId");
                lang = savedInstanceState.getString("lang");
                page = savedInstanceState.getInt("page");
            } catch (Exception e) {
            }
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onActivityCreated.
        outState.putString("catId", catId);//ambil category id, pass from before


        outState.putString("lang", lang);
        outState.putInt("page", page);

    }
}
