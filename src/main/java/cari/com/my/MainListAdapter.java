/*
 * Renders a list of string maps as rows in a fragment's list. A map with key "n" becomes a header
 * row showing that text. Any other map becomes an item row showing "t", "v" and "c", tagged with
 * "u", with an image loaded from "p". getView inflates a new view on every call and starts one
 * download task per item row.
 */
package cari.com.my;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class MainListAdapter extends BaseAdapter implements ListAdapter {

    /**
     * The inflater comes from this fragment's activity in the constructor, so the fragment must
     * already be attached when the adapter is built.
     */
    private Fragment activity;
    private List<HashMap<String,String>> vData=null;
    private LayoutInflater inflater=null;

    public MainListAdapter(Fragment fragment,List<HashMap<String,String>> hasmData){
        activity = fragment;
        // The list is held by reference, so getCount and getView always read its current contents.
        vData = hasmData;
        inflater = (LayoutInflater)activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return vData.size();
    }

    @Override
    public Object getItem(int position) {
        return vData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = null;
        // The "n" key alone decides the layout. A map carrying "n" is drawn as a header even if it
        // also has item keys.
        if(vData.get(position).get("n")==null) {
            vi = inflater.inflate(R.layout.listmainrow, null);
            HashMap<String, String> hUAdapter = new HashMap<String, String>();
            hUAdapter = vData.get(position);
            String vPic = hUAdapter.get("p");
            String vCom = hUAdapter.get("c");
            String vTitle = hUAdapter.get("t");
            String vView = hUAdapter.get("v");
            String vUrl = hUAdapter.get("u");

            ImageView imgVid = (ImageView) vi.findViewById(R.id.imgRowMain);
            TextView tvTitle = (TextView) vi.findViewById(R.id.tvRowMainTitle);
            TextView tvView = (TextView) vi.findViewById(R.id.tvRowMainView);
            TextView tvCom = (TextView) vi.findViewById(R.id.tvRowMainCom);
            tvTitle.setText(vTitle);
            tvView.setText(vView);
            tvCom.setText(vCom);
            String imgPath = vPic;
            new DownloadImageTask(imgVid).execute(imgPath);
            // The tag exposes the row's "u" value to whoever holds the row view.
            vi.setTag(vUrl);
        }else{
            vi = inflater.inflate(R.layout.listmainhead, null);
            HashMap<String, String> hUAdapter = new HashMap<String, String>();
            hUAdapter = vData.get(position);
            String headtitle = hUAdapter.get("n");
            TextView tvTitle = (TextView)vi.findViewById(R.id.tvMainHead);
            tvTitle.setText(headtitle);
        }

        return vi;
    }

    /**
     * Fetches and decodes one image on a worker thread, then sets it on the given ImageView on the
     * main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            // Stays null when opening or decoding fails, and setImageBitmap(null) then leaves the
            // view without an image.
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
