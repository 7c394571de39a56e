/*
 * Grid adapter that shows a title and a remote image for each item, where every item is a map read
 * by key: "t" is the title, "gp" the image path and "u" the link. It keeps the list it is given,
 * and getView stores each item's link as the view's tag for click handling. Images load through
 * the shared ImageLoader with disk caching only and RGB_565 bitmaps, which use two bytes per
 * pixel.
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

public class GridViewAdapter extends BaseAdapter {
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ArrayList<HashMap<String, String>> mGridData = new ArrayList<HashMap<String, String>>();
	private int layoutResourceId;
	private Context mContext;

	public GridViewAdapter(Context context, ArrayList<HashMap<String, String>> list){
		mContext = context;
		mGridData = list;
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Swaps in a new list and redraws, so the grid always shows the list passed last.
	 */
	public void setGridData(ArrayList<HashMap<String, String>> list) {
		this.mGridData = list;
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

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Throws if the item has no "u" entry, because toString is called on the lookup result.
	 */
	public String getUrl(int position){
		return mGridData.get(position).get("u").toString();
	}
	
	public String getTitle(int position){
		return mGridData.get(position).get("t").toString();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item = new HashMap<String, String>();
		item = mGridData.get(position);
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.grid_items, parent, false);
		}
		// The views are found again on every call; the holder is never saved on the view, whose
		// tag carries the link instead.
		ViewHolder holder = new ViewHolder();
		holder.txTitle = (TextView) v.findViewById(R.id.gi_title);
		holder.ivGi = (ImageView) v.findViewById(R.id.gi_img);
		holder.txTitle.setText(item.get("t"));
		String imgPath = item.get("gp");
		// resetViewBeforeLoading in the options clears a recycled view's old picture before the
		// new one loads.
		new imgDl(imgPath,holder.ivGi,options).execute();
		v.setTag(item.get("u"));
		return v;
	}
	
	static class ViewHolder {
		TextView txTitle;
		ImageView ivGi;
		TextView txHead;
	}
	
	class imgDl extends AsyncTask<String, Void, Bitmap>{
		ImageView i;
		String p;
		DisplayImageOptions o;
		public imgDl(String aimgPath,ImageView aiv,DisplayImageOptions aoptions) {
			this.p = aimgPath;
			this.i = aiv;
			this.o = aoptions;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			try{
				imageLoader.displayImage(p, i,o);
			}catch(Exception e){
				
			}
		}
	}

}
