/*
 * Horizontal list adapter with two kinds of row. A non-empty map becomes a slider card with title
 * "t", image "p" and link "u"; an empty map becomes a listempty placeholder. A touch listener
 * turns a short tap on a card into opening either ActMainActivity or ListActivity, chosen by the
 * card's tag. The tap start point and the image options are fields shared by all rows.
 */
package cari.com.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

public class HorRecyclerViewAdapter extends

		RecyclerView.Adapter<HorRecyclerViewAdapter.ViewHolder> {

	private List<HashMap<String, String>> mDataset;
	Context c;
	float posX, posY;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	BitmapFactory.Options opsResize;

	public void add(int position, HashMap<String, String> item) {
		mDataset.add(position, item);
		notifyItemInserted(position);
	}

	/**
	 * The item is found with equals and must be in the list: indexOf gives -1 otherwise, and
	 * remove then throws.
	 */
	public void remove(HashMap<String, String> item) {
		int position = mDataset.indexOf(item);
		mDataset.remove(position);
		notifyItemRemoved(position);
	}

	public HorRecyclerViewAdapter(List<HashMap<String, String>> myDataset) {
		mDataset = myDataset;
	}
	
	/**
	 * Taps need this constructor, because the touch listener starts activities through c.
	 */
	public HorRecyclerViewAdapter(Context ctx,
			List<HashMap<String, String>> myDataset) {
		mDataset = myDataset;
		this.c = ctx;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View v;
		ViewHolder vh;
		if (viewType > 0) {
			// sliding images
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.slidermain, parent, false);
			vh = new ViewHolder(v);
			v.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Returning true here makes this view receive the rest of the gesture,
					// including ACTION_UP.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						posX = event.getX();
						posY = event.getY();
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// treat as a click when the finger moved at most 10px on each axis
						if (((posX >= event.getX() && posX <= event.getX() + 10)
								|| (posX <= event.getX() && posX >= event.getX() - 10))
								&& ((posY >= event.getY() && posY <= event
										.getY() + 10)
								|| (posY <= event.getY() && posY >= event
										.getY() - 10))) {
							// Example: a touch down at (100, 50) and up at (106, 47) moves 6 and 3
							// px, within 10 on each axis, so it counts as a tap; an up at (115,
							// 50) does not. An untagged card ignores the tap.
							if (v.getTag()!=null) {
								String tag = v.getTag().toString();
								Intent i;
								// A tag that starts with "http" is opened as a URL; any other tag
								// goes to ListActivity as extra "c".
								if (tag.startsWith("http")) {
									i = new Intent(c, ActMainActivity.class);
									i.putExtra("url", v.getTag().toString());
								} else {
									i = new Intent(c, ListActivity.class);
									i.putExtra("c", tag);
								}

								c.startActivity(i);
							}
						}
					}
					return false;
				}
			});
		} else {
			// for handling empty channel
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.listempty, parent, false);
			vh = new ViewHolder(v);
		}

		return vh;
	}

	private boolean isAClick(float startX, float endX, float startY, float endY) {
		float differenceX = Math.abs(startX - endX);
		float differenceY = Math.abs(startY - endY);
		if (differenceX > 5 || differenceY > 5) {
			return false;
		}
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 selects the slider layout and type 0 the placeholder; onBindViewHolder fills only
		// type 1 rows.
		return !mDataset.get(position).isEmpty() ? 1 : 0;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(
			ViewHolder holder, int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element

		if (getItemViewType(position) > 0) {
			HashMap<String, String> localhash = new HashMap<String, String>();
			localhash = mDataset.get(position);
			String vPic = null, vTitle = null, vUrl = null;
			vPic = localhash.get("p");
			vTitle = localhash.get("t");
			vUrl = localhash.get("u");
			String imgPath = vPic;
			holder.tvTitle.setText(vTitle);
			// The touch listener reads this tag to choose which activity to start.
			holder.itemView.setTag(vUrl);
			imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imgPath, holder.imgMain, options);
		}

	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	// Provide a reference to the views for each data item
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvTitle;
		ImageView imgMain;

		public ViewHolder(View vi) {
			super(vi);
			imgMain = (ImageView) vi.findViewById(R.id.imgScroll);
			tvTitle = (TextView) vi.findViewById(R.id.txScroll);
			// Each new holder rebuilds these objects into the adapter's shared fields, so every
			// row binds with the options built last, and no row can bind before its own holder has
			// set them.
			opsResize = new BitmapFactory.Options();
			opsResize.inSampleSize = 16;
			opsResize.inScaled = true;
			options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.cacheOnDisk(true)
					.cacheInMemory(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			
		}
	}
}
