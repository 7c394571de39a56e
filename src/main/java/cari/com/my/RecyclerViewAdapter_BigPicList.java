/*
 * Shows a list in which each non-empty map becomes one big-picture card with a title, a view count
 * and a category label; an empty map becomes a blank spacer. Clicking the card routes its URL to
 * ListActivity for category list links or to ActMainActivity otherwise, and clicking the category
 * label opens that category's list. Images go through the shared Universal Image Loader via the
 * imgDl task, and the data list is shared with the caller, kept in step by add and remove.
 */
package cari.com.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

public class RecyclerViewAdapter_BigPicList extends RecyclerView.Adapter<RecyclerViewAdapter_BigPicList.ViewHolder> {
    private List<HashMap<String, String>> mDataset;
    Context context;
    ImageLoader imageLoader = ImageLoader.getInstance();
    BitmapFactory.Options opsResize;
    int AD = 99;
    DisplayImageOptions options;

    /**
     * Inserts and then notifies only that position, so just the new card is animated.
     */
    public void add(int position, HashMap<String, String> item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(HashMap<String, String> item) {
        // indexOf matches by map content, so the first equal map is removed and that position is
        // notified.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * The list reference is kept rather than copied, so outside edits need their own notify call.
     */
    public RecyclerViewAdapter_BigPicList(Context ctx, List<HashMap<String, String>> myDataset) {
        mDataset = myDataset;
        context = ctx;
        opsResize = new BitmapFactory.Options();
        opsResize.inSampleSize = 16;
        opsResize.inScaled = true;

        // Options shared by all cards: the previous image is cleared on reuse, images are cached
        // on disk only, and RGB_565 keeps each pixel at 2 bytes.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvCat;
        TextView tvView;
        ImageView imgBP;
        TextView tvBP;

        /**
         * Both the card layout and the empty layout use this holder; in the empty layout the
         * lookups find nothing and the fields stay null, which is harmless because empty rows are
         * never bound.
         */
        public ViewHolder(View vi) {
            super(vi);

            imgBP = (ImageView) vi.findViewById(R.id.imgbigpic);
            tvCat = (TextView) vi.findViewById(R.id.tvcat);
            tvBP = (TextView) vi.findViewById(R.id.tvbigpic);
            tvView = (TextView) vi.findViewById(R.id.tvRowView);

        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerViewAdapter_BigPicList.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        // create a new view
        ViewHolder vh;
        View v;

        // Only codes 1 and 0 occur, so every non-empty row gets the card layout and its row click
        // listener.
        if (viewType > 0) {

                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listbigpic_with_view, parent, false);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Both tags are set in onBindViewHolder; a card without "u" has a null
                        // URL, and the click is ignored.
                        String imgPath = (String) view.getTag(R.string.tag_u);
                        String headtitle = (String) view.getTag(R.string.tag_t);


                        if (imgPath != null) {

                            // For example "...?mod=list&catid=12" opens ListActivity with "c" set
                            // to "12" and the card title as "t"; any exception during parsing or
                            // the launch drops the click.
                            if (imgPath.contains("mod=list&catid=")) {
                                try {

                                    Uri uri = Uri.parse(imgPath);
                                    Intent i = new Intent(context, ListActivity.class);
                                    i.putExtra("c", uri.getQueryParameter("catid"));
                                    i.putExtra("t", headtitle);
                                    context.startActivity(i);
                                } catch (Exception e) {

                                }
                            } else {
                                Intent i = new Intent(context, ActMainActivity.class);
                                i.putExtra("url", imgPath);
                                context.startActivity(i);
                            }


                        }
                    }
                });



            vh = new ViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listempty, parent, false);
            vh = new ViewHolder(v);

        }


        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-empty map is a card (1), and an empty map is a spacer (0).
        return  (!mDataset.get(position).isEmpty()?1:0);



    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // - get data from your dataset at this position
        // - replace the contents of the view with that element

        if (getItemViewType(position) > 0) {


                //if normal row
                HashMap<String, String> localhash = new HashMap<String, String>();
                localhash = mDataset.get(position);
                String vPic = localhash.get("p");
                String vUrl = localhash.get("u");
                String vTitle = localhash.get("t");
                String vView = localhash.get("v");
                // Final so that the category click listener below can capture the label and id.
                final String vCat = localhash.get("cat");
                final String vCid=localhash.get("cid");


                String imgPath = vPic;
                holder.tvView.setText(vView);
                holder.tvCat.setText(vCat);
                holder.tvBP.setText(vTitle);

                holder.tvCat.setTag(vCid);

                // Set on every bind, so a recycled card always opens the category of its current
                // row, using the captured values.
                holder.tvCat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, ListActivity.class);
                        i.putExtra("c", vCid);
                        i.putExtra("t", vCat);
                        context.startActivity(i);
                    }
                });

                // The row click listener from onCreateViewHolder reads these two keyed tags.
                holder.itemView.setTag(R.string.tag_u, vUrl);
                holder.itemView.setTag(R.string.tag_t, localhash.get("t"));


                // A new image task runs on every bind, and with the reset option a recycled card
                // shows blank until its own picture arrives.
                new imgDl(imgPath, holder.imgBP, options).execute();

        }
    }

    @Override
    public int getItemCount() {
        // Spacer rows are included in the count.
        return mDataset.size();
    }


    // Hands the image to the ImageLoader once the (empty) background step has finished
    class imgDl extends AsyncTask<String, Void, Bitmap> {
        String imagePath;
        ImageView imageView;

        DisplayImageOptions displayOptions;


        public imgDl(String imagePath, ImageView imageView, DisplayImageOptions displayOptions) {
            this.imagePath = imagePath;
            this.imageView = imageView;
            this.displayOptions = displayOptions;


        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // No work is done off the main thread; the null result simply leads to onPostExecute.
            return null;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {

            try {

                // Runs on the main thread; the loader fetches, caches and sets the image, and any
                // exception it throws is swallowed.
                imageLoader.displayImage(imagePath, imageView, displayOptions);


            } catch (Exception e) {

            }

        }

    }


}
