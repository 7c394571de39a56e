/*
 * Feeds author entries into grid cells. Each entry is a map with short string keys, and each cell
 * shows a title, a count with an article suffix in the chosen language, and an image drawn by
 * Universal Image Loader. The list passed in is held by reference, and setGridData swaps in a new
 * one and asks the grid to redraw. Callers read an entry's link, title, category, picture and
 * summary by position through the getters, which look up the keys u, t, c, p and s.
 */
package cari.com.my;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorGridViewAdapter extends BaseAdapter {
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    String articleSuffix;
    private ArrayList<HashMap<String, String>> mGridData = new ArrayList<>();
    private int layoutResourceId;
    private Context mContext;

    public AuthorGridViewAdapter(Context context, ArrayList<HashMap<String, String>> mGridData) {
        this.mContext = context;
        this.mGridData = mGridData;
        // The suffix is chosen once, when the adapter is built. prefLang 1 gives the Chinese word,
        // and any other value, or a missing key, gives the Malay one.
        articleSuffix = context.getSharedPreferences(
                "cari.com.my", 0).getInt("prefLang", 0) == 1
                ? " 篇文章" : " Artikel";

        // One option set is shared by every cell: images are scaled exactly to the view, cached on
        // disk but not in memory, and decoded as RGB_565, which uses two bytes per pixel instead
        // of four.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true).cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * Updates grid data and refresh grid items.
     *
     * @param mGridData
     */
    public void setGridData(ArrayList<HashMap<String, String>> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    public String getUrl(int position) {
        // Each getter calls toString on the looked-up value, so an entry without that key throws
        // NullPointerException.
        return mGridData.get(position).get("u").toString();
    }

    public String getTitle(int position) {
        return mGridData.get(position).get("t").toString();
    }

    public String getCat(int position) {
        return mGridData.get(position).get("c").toString();
    }

    public String getPic(int position) {
        return mGridData.get(position).get("p").toString();
    }

    public String getSummary(int posiiton) {
        return mGridData.get(posiiton).get("s").toString();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> item = new HashMap<>();
        View v;
        ViewHolder holder;
        item = mGridData.get(position);

        // A recycled cell is reused, but a new holder is filled and all three views are set again
        // below, so content left from another position is overwritten.
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.author_grid_items, parent, false);
        } else {
            v = convertView;
        }

        holder = new ViewHolder();

        holder.txTitle = (TextView) v.findViewById(R.id.gi_title);

        holder.ivGi = (RoundedImageView) v.findViewById(R.id.gi_img);

        holder.txNum = (TextView) v.findViewById(R.id.gi_num);

        holder.txTitle.setText(item.get("t"));

        // The v value is the count. For example, "12" becomes "12 Artikel" or "12 篇文章", and a
        // missing v prints as "null".
        holder.txNum.setText(item.get("v")+articleSuffix);

        String imgPath = item.get("p");

        // Each call starts a new task. Its background step returns at once, and onPostExecute then
        // passes the path to the image loader on the main thread.
        new imgDl(imgPath, holder.ivGi, options).execute();

        // The tag holds the entry's link, so a listener can read it from the cell view.
        v.setTag(item.get("u"));

        return v;
    }

    static class ViewHolder {
        TextView txTitle;
        RoundedImageView ivGi;
        TextView txNum;
    }

    /**
     * Wraps one display request. Its off-thread step is empty, so the task only delays the loader
     * call until after that step.
     */
    class imgDl extends AsyncTask<String, Void, Bitmap> {
        String p;
        ImageView i;
        DisplayImageOptions o;

        public imgDl(String aimgPath, ImageView aiv, DisplayImageOptions aoptions) {
            p = aimgPath;
            i = aiv;
            o = aoptions;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Any exception from displayImage is swallowed, and the cell keeps whatever image it
            // had.
            try {
                imageLoader.displayImage(p, i, o);

            } catch (Exception e) {
            }
        }

    }
}
