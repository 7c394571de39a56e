/*
 * Shows a paged list of items for one category id, fetched as JSON from a language-specific host
 * into a RecyclerView. The first load runs the first time the fragment becomes visible:
 * setUserVisibleHint starts it at once if attached, otherwise it sets doInOnAttach so onAttach
 * does it. getList fetches one page into jArray, and parseJArray appends its rows to lsData. For
 * page 1, parseJArray also builds the adapter and a scroll listener that requests later pages
 * until a body starting with "end" sets nomore. initiateFAB fetches the category tree through
 * getCategoryList, and parseCatArray turns it into a popup on the floating button. The two article
 * feeds get pull-to-refresh instead.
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

public class FragBigPicList extends Fragment {
    /**
     * jArray holds the last page parsed (section key to item array), and catArray holds the last
     * category tree parsed. Both are written by the background tasks and read on the main thread.
     */
    JSONObject jArray = null, catArray = null, jHorArray = null;

    /**
     * Rows shared with the adapter built for page 1. Each map has the keys p, t, v, u, c, cat and
     * cid, and a refresh empties the list in place.
     */
    List<HashMap<String, String>> lsData = new ArrayList<HashMap<String, String>>();
    RecyclerView rvList;
    RecyclerViewAdapter_BigPicList mAdapter;
    LinearLayoutManager rvLayout;
    MainListAdapter adapter;

    View rootView;

    protected ImageLoader imageLoader;
    String vUrl;
    SwipeRefreshLayout swipe;
    FloatingActionButton fab;
    /**
     * page is the number of the last page requested, sent as data=. loading stays true from a
     * request until the item count grows past previousTotalCount.
     */
    int page;
    boolean loading = true, isMain;
    int previousTotalCount = 0;
    /**
     * Once set by an "end" body, the scroll listener stops requesting pages until a refresh clears
     * it.
     */
    boolean nomore = false;
    String horUrl = "", catId, lang;
    ListView list;
    /**
     * loaded turns true as soon as the first request starts, not when it finishes, so a second
     * visibility change does not start another page 1.
     */
    boolean loaded = false, pauseUpdate=false;


    public FragBigPicList() {
    }
    /**
     * catId lives only in a field. If the framework recreates the fragment through the no-argument
     * constructor, onActivityCreated restores it from the saved state.
     */
    public FragBigPicList(String u) {
        catId = u;
    }

    public static FragBigPicList newInstance() {
        FragBigPicList fragment = new FragBigPicList();
        return fragment;
    }

    // Set when the fragment becomes visible before it is attached; the load then runs in onAttach
    private boolean doInOnAttach = false;
    /**
     * Runs the load deferred by setUserVisibleHint, since getActivity() is only available once
     * attached. prefLang 1 picks the "cn" host and any other value picks "mforum". On a first
     * attach the view does not exist yet, so initiateFAB is skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("onattach","runn");
        if(true == doInOnAttach) {
            if (!loaded) {
                SharedPreferences prefs = getActivity().getSharedPreferences("cari.com.my", 0);
                int selLang = prefs.getInt("prefLang", 0);
                if (selLang == 1) {
                    lang = "cn";
                } else {
                    lang = "mforum";
                }
                page = 1;
                new getList(catId, lang, page).execute();
                loaded = true;
            }
            if (getView() != null) {
                initiateFAB();
            }
            // Any exception from sending the analytics event is logged with the category id and
            // ignored, so tracking never blocks the load.
            try {
                NatMain.tracker.send(new HitBuilders.EventBuilder().setCategory("Android Main Changed").setAction("Page Changed").setLabel(catId).build());
            } catch(Exception e) {
                Log.e("fragbigTracker","failed "+catId);
            }
            // Cleared so a later re-attach does not repeat the tracking or the load.
            doInOnAttach = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(true == isVisibleToUser && getActivity() == null) {
            Log.e("setuser", "aaaa");
            doInOnAttach = true;
        }
        else {
            Log.e("setuser", "bbbb");
            // Reaching here with isVisibleToUser true means getActivity() was non-null in the
            // check above, so the preferences can be read.
            if (isVisibleToUser && !loaded) {
                SharedPreferences prefs = getActivity().getSharedPreferences("cari.com.my", 0);
                int selLang = prefs.getInt("prefLang", 0);
                if (selLang == 1) {
                    lang = "cn";
                } else {
                    lang = "mforum";
                }
                page = 1;
                new getList(catId, lang, page).execute();
                loaded = true;
            }
            // This runs on hiding as well as showing, whenever the view exists. lang is still null
            // if nothing was loaded, and initiateFAB then hides the button.
            if (getView() != null) {
                initiateFAB();
            }
            if (isVisibleToUser) {
                try {
                    NatMain.tracker.send(new HitBuilders.EventBuilder().setCategory("Android Main Changed").setAction("Page Changed").setLabel(catId).build());
                } catch (Exception e) {
                    Log.e("fragbigTracker", "failed " + catId);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared loader is initialised with a default configuration built from the container's
        // context each time a view is created.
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

        // Any exception while setting up refresh is swallowed, leaving the button and swipe layout
        // as inflated.
        try {
            if(catId!=null&&!catId.isEmpty()) {
                // Only the two article feeds get pull-to-refresh here and lose the button. For
                // other categories, parseCatArray disables swipe later.
                if(catId.equals("article_latest")||catId.equals("article_hottest")) {
                    fab.setEnabled(false);
                    fab.setVisibility(View.GONE);

                    swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Refresh waits until the first load has started, so lang is set.
                            if (loaded) {
                                // size is read before the loop because each remove(0) shrinks the
                                // list. Removing index 0 size times empties it. An empty list, as
                                // after a failed first load, is reloaded all the same.
                                int size = lsData.size();
                                if (size > 0) {
                                    for (int i = 0; i < size; i++) {
                                        lsData.remove(0);
                                    }
                                    mAdapter.notifyItemRangeRemoved(0, size);
                                }
                                // Paging state returns to first-load values. The page-1 parse then
                                // replaces the scroll listener, which counts from zero again.
                                page = 1;
                                nomore = false;
                                loading = true;
                                previousTotalCount = 0;
                                new getList(catId, lang, page).execute();
                            }
                        }
                    });
                }
            }
        }catch(Exception e) { }
    }

    /**
     * Decides from lang and catId whether the category button may appear; a listed id, or a lang
     * that is neither "cn" nor "mforum", leaves isFAB false.
     */
    public void initiateFAB() {
        boolean isFAB = false;
        if("cn".equals(lang)) {
            if (!catId.equals("202") && !catId.equals("169") && !catId.equals("202") && !catId.equals("421") && !catId.equals("32") && !catId.equals("518") && !catId.equals("521")) { isFAB = true; }
        }
        else if("mforum".equals(lang)) {
            if (!catId.equals("62") && !catId.equals("22")) { isFAB = true; }
        }
        // Taken together, the two conditions reduce to isFAB. article_latest fails the first test
        // but passes the second, and every other id passes the first. The request runs whenever
        // isFAB is true, and the button is hidden otherwise.
        if (!catId.equals("article_latest") && isFAB) {
            new getCategoryList(catId, lang).execute();
        }
        else if (!catId.equals("article_hottest") && isFAB) {
            new getCategoryList(catId, lang).execute();
        }
        else {
            fab.setEnabled(false);
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the main thread after catArray is parsed. For the two article feeds it does
     * nothing, so their button stays hidden. Other categories lose pull-to-refresh, and a click
     * builds the popup from the catArray current at that moment.
     */
    private void parseCatArray() {
        if (!catId.equals("article_latest") && !catId.equals("article_hottest")) {
            swipe.setEnabled(false);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Iterator<String> iter = catArray.keys();
                    List<LinkedHashMap<String, String>> catlist = new ArrayList<LinkedHashMap<String, String>>();
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                    String jHead;
                    // Values that are not arrays are skipped, and entries missing catid or catname
                    // are logged and skipped. Every entry goes into the one map, so catlist.get(0)
                    // holds all catid to catname pairs in insertion order. A repeated catid keeps
                    // its first position with the last name.
                    while (iter.hasNext()) {
                        jHead = iter.next();
                        JSONArray jsonData;
                        try { jsonData = catArray.getJSONArray(jHead); } catch (Exception e) { continue; }
                        List<LinkedHashMap<String, String>> tempData = new ArrayList<LinkedHashMap<String, String>>();
                        for (int i = 0; i < jsonData.length(); i++) {
                            try {
                                JSONObject jsObj = jsonData.getJSONObject(i);
                                map.put(jsObj.getString("catid"), jsObj.getString("catname"));
                                catlist.add(map);
                            } catch (Exception e) {
                                Log.e("parsejarray22222", e.toString());
                            }

                        }
                    }
                    if (!catlist.isEmpty()) {
                        PopupMenu menu = new PopupMenu(getActivity(), fab, Gravity.CENTER);
                        int itmSize = catlist.size();
                        LinkedHashMap<String, String> hsh = new LinkedHashMap<String, String>();
                        hsh = catlist.get(0);
                        Iterator hshIterator = hsh.keySet().iterator();
                        String key, value;
                        int k;
                        int i = 0;
                        while (hshIterator.hasNext()) {
                            key = (String) hshIterator.next();
                            value = hsh.get(key);
                            // Each catid must parse as an int, because it becomes the menu item
                            // id. i sets the order so items appear as inserted.
                            k = Integer.parseInt(key);
                            menu.getMenu().add(Menu.FIRST, k, i, value);
                            i++;
                        }

                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The item id is turned back into the category id string, and the
                                // title is passed on for ListActivity.
                                String menucatid = item.getItemId() + "";
                                if (!menucatid.isEmpty()) {
                                    Intent i = new Intent(getActivity(), ListActivity.class);
                                    i.putExtra("c", menucatid);
                                    i.putExtra("t", item.getTitle());
                                    startActivity(i);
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
     * Each key of jArray must hold an array of item objects, and every item becomes a map with
     * cname stored under "cat". An item missing a field is logged and skipped. A key whose value
     * is not an array throws to the outer catch, which skips the remaining keys and the adapter
     * update.
     */
    private void parseJArray() {
        try {
            Iterator<String> iter = jArray.keys();
            String jHead;
            while (iter.hasNext()) {
                jHead = iter.next();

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
                // Page 1 builds the adapter and attaches the scroll listener in place of any
                // earlier one (a refresh loads page 1 again). Later pages only notify the existing
                // adapter.
                if (page == 1) {
                    rvList.setHasFixedSize(false);
                    rvList.setLayoutManager(rvLayout);
                    mAdapter = new RecyclerViewAdapter_BigPicList(getActivity(), lsData);
                    rvList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    rvList.clearOnScrollListeners();
                    rvOnScroll();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // Stops the refresh spinner after both a first page and a later one.
                swipe.setRefreshing(false);
            } catch (Exception e) {
                Log.e("adapter", e.toString());
            }
        } catch (Exception e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }
    }

    /**
     * Example: after a request, the count grows from 20 to 40, so loading clears and
     * previousTotalCount becomes 40. Then with 5 children shown and the first visible at 30, 40 -
     * 5 = 35 <= 35, and page+1 is requested. A request that adds no rows leaves loading true, so
     * no further page is requested until the count grows.
     */
    private void rvOnScroll()
    {
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!nomore) {
                    int visibleCount = rvList.getChildCount();
                    int totalCount = rvLayout.getItemCount();
                    int firstVisibleCount = rvLayout.findFirstVisibleItemPosition();
                    if (loading && totalCount > previousTotalCount) {
                        loading = false;
                        previousTotalCount = totalCount;
                    }

                    // Load the next page when within 5 items of the end
                    if (!loading && (totalCount - visibleCount) <= (firstVisibleCount + 5)) {
                        loading = true;
                        page++;
                        new getList(catId, lang, page).execute();
                    }
                }
            }
        });
    }

    /**
     * Restores the values saved in onSaveInstanceState; any read failure is ignored and the fields
     * stay as they were.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState!=null) {
            try {
                catId = savedInstanceState.getString("catId");
                lang = savedInstanceState.getString("lang");
                page = savedInstanceState.getInt("page");
            } catch (Exception e) { }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("catId", catId);
        outState.putString("lang", lang);
        outState.putInt("page", page);
    }

    /**
     * Fetches one page, where from is the page number sent as data=. Its catId and lang are copies
     * taken at construction, so later changes to the fragment's fields do not affect a running
     * request.
     */
    class getList extends AsyncTask<String, Void, String> {
        InputStream is;
        String result,catId, lang;
        int from;

        public getList(String catId, String lang, int from) {
            this.catId = catId;
            this.lang = lang;
            this.from = from;
        }

        /**
         * The two article feeds use fixed scripts. Every other id is sent as cat= to the category
         * list script, on the host chosen by lang.
         */
        protected String doInBackground(String... params) {
            is = null;
            result = "";
            if(catId.equals("article_latest"))
                vUrl = "https://"+lang + ".cari.com.my/cari/nativesup/article_latest.php?data=" + from+"&encoding=utf8";
            else if(catId.equals("article_hottest"))
                vUrl = "https://" + lang + ".cari.com.my/cari/nativesup/panas.php?data=" + from+"&encoding=utf8";
            else
                vUrl =  "https://"+lang + ".cari.com.my/cari/nativesup/cat_list_newstyle.php?cat=" + catId + "&data=" + from+"&encoding=utf8";
            try {
                URL url = new URL(vUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 400000 ms, that is 400 seconds.
                conn.setReadTimeout(400000);
                conn.setConnectTimeout(400000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches( false );
                // Starts the query
                conn.connect();
                is = conn.getInputStream();
            } catch (Exception e) {
                Log.e("list http error", "Error in http connection " + e.toString());

            }
            try {
                // When the connection failed, is is null, so reading throws and result stays
                // empty. JSON parsing then fails as well, and nothing is parsed.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null)
                    sb.append(line + "\n");

                is.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            // A body starting with "end" marks the last page. "0" is returned so onPostExecute
            // parses nothing, as after a failed request or an unparsable body.
            if(result.startsWith("end")) {
                nomore = true;
                return "0";
            }
            // On success jArray is replaced and "1" tells onPostExecute to parse. A non-JSON body
            // leaves the previous jArray in place.
            try {
                jArray = new JSONObject(result);
                return "1";
            }catch(Exception e) {
                Log.e("listjson", "Error parsing data3 " + e.toString());
            }
            return "0";
        }
        /**
         * Runs on the main thread, where the views can be changed. Anything but "1" only stops the
         * spinner.
         */
        protected void onPostExecute(String result) {
            if(result.equals("1")) parseJArray(); else swipe.setRefreshing(false);
        }
    }
    /**
     * Fetches the subcategory list for catId. catArray keeps its old value if parsing fails, and
     * parseCatArray is then not run.
     */
    class getCategoryList extends AsyncTask<String, Void, String> {
        InputStream is;
        String result;
        String catId, lang;
        int from;

        public getCategoryList(String catId, String lang) {
            this.catId = catId;
            this.lang = lang;
        }

        protected String doInBackground(String... params) {
            is = null;
            result = "";
            // The category tree for catId, fetched from the host chosen by lang.
            vUrl = "https://"+lang+".cari.com.my/cari/nativesup/category.php?android=1&encoding=utf8&catid=" +
                    catId;
            try {
                URL url = new URL(vUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(400000);
                conn.setConnectTimeout(400000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // Starts the query
                conn.connect();
                is = conn.getInputStream();
            } catch (Exception e) {
                Log.e("catlist http error", "Error in http connection " + e.toString());
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf8"), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null)
                    sb.append(line + "\n");

                is.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.e("log_tag", "Error converting result " + e.toString());
            }
            try {
                catArray = new JSONObject(result);
                return "1";
            } catch (Exception e) {
                Log.e("listjson", "Error parsing data2 " + e.toString());
            }
            // A failed request installs no button listener.
            return "0";
        }

        /**
         * parseCatArray changes views, so it runs here on the main thread rather than in
         * doInBackground.
         */
        protected void onPostExecute(String result) {
            if(result.equals("1")) parseCatArray();
        }
    }
}
