/*
 * Shows a list of string maps as rows of several layouts in a RecyclerView. getItemViewType picks
 * a row type from which keys each map holds, onCreateViewHolder inflates the matching layout and
 * attaches row-level click handlers, and onBindViewHolder fills the views and stores the target
 * URL or category in view tags that those handlers read back. Taps either switch a page of the
 * NatMain host through chgPager or start ListActivity or ActMainActivity. Images go through imgDl,
 * which hands each path to the shared ImageLoader. add and remove change the caller's list in
 * place and notify the RecyclerView so both stay in step.
 */
package cari.com.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

import app.stub2.NoOpHelper;

public class RecyclerViewAdapter_Col extends RecyclerView.Adapter<RecyclerViewAdapter_Col.ViewHolder> {

    /**
     * Process-wide Universal Image Loader instance that does the actual fetching, caching and
     * display of row images.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in the constructor with inSampleSize 16, meaning a decoder given these options keeps
     * one pixel in sixteen along each side.
     */
    BitmapFactory.Options opsResize;
    /**
     * Shared display settings for the type 1 and picture-only rows; the picture header row builds
     * its own settings instead.
     */
    DisplayImageOptions options;
    Context context;
    /**
     * View type for advert rows, returned when a map holds the key "AD"; it sits apart from the
     * small type numbers 0 to 6.
     */
    int AD =99;

    /**
     * AsyncTask wrapper around one image display: it keeps the path, target view and options, and
     * onPostExecute, which runs on the main thread, passes them to ImageLoader. The background
     * step makes no bitmap of its own.
     */
    class imgDl extends AsyncTask<String, Void, Bitmap> {

        String imagePath;
        ImageView imageView;
        DisplayImageOptions displayOptions;

        public imgDl(String imagePath, ImageView imageView, DisplayImageOptions displayOptions){
            this.imagePath = imagePath;
            this.imageView = imageView;
            this.displayOptions = displayOptions;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                imageLoader.displayImage(imagePath, imageView, displayOptions);
            }catch (Exception e){

            }
        }
    }

    /**
     * List held by reference as passed to the constructor, so changes made by the caller show up
     * on the next layout pass; each map's keys decide its row type.
     */
    private List<HashMap<String, String>> mDataset;

    /**
     * One holder class serves every layout, so only the fields whose ids exist in the inflated
     * layout are non-null and each bind branch touches just its own fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imgVid;
        TextView tvTitle;
        TextView tvView;
        TextView tvCom;
        TextView tvHTitle;
        TextView tvMainMore;
        ImageView imgPO;
        AdView adView;
        TextView tvPicHead;
        ImageView imgPH;
        TextView tvColName;


        public ViewHolder(View vi){
            super(vi);
            imgVid = (ImageView) vi.findViewById(R.id.imgRowMain);
            tvTitle = (TextView) vi.findViewById(R.id.tvRowMainTitle);
            tvView = (TextView) vi.findViewById(R.id.tvRowMainView);
            tvCom = (TextView) vi.findViewById(R.id.tvRowMainCom);
            tvHTitle = (TextView) vi.findViewById(R.id.tvMainHead);
            tvMainMore = (TextView) vi.findViewById(R.id.tvMainHeadMore);
            imgPO = (ImageView) vi.findViewById(R.id.imgpiconly);
            adView = (AdView) vi.findViewById(R.id.listadView);
            tvPicHead = (TextView) vi.findViewById(R.id.tvPicHeadMore);
            imgPH = (ImageView) vi.findViewById(R.id.imgpichead);
            tvColName = (TextView)  vi.findViewById(R.id.tvRowColName);
        }

    }

    /**
     * The list is kept as given, not copied.
     */
    public RecyclerViewAdapter_Col(Context ctx, List<HashMap<String, String>> oasrray){
        mDataset = oasrray;
        context = ctx;
        opsResize = new BitmapFactory.Options();

        opsResize.inSampleSize = 16;
        opsResize.inScaled = true;
        // resetViewBeforeLoading clears a recycled ImageView before its new image arrives so the
        // old row's picture does not flash; images are cached on disk only and decoded as RGB_565,
        // which takes two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * position must lie between 0 and the list size inclusive, or List.add throws; the notify call
     * tells the RecyclerView to animate just that one row.
     */
    public void add(int position, HashMap<String, String> item){
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(HashMap<String, String> item){
        // HashMap.equals compares contents, so the first map with equal entries is removed even if
        // it is a different object; a map not in the list leaves everything unchanged.
        int position = mDataset.indexOf(item);
        if (position < 0) {
            return;
        }
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public RecyclerViewAdapter_Col.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View v;
        ViewHolder vh;

        // Covers type 0, the empty-map placeholder row.
        if (viewType <= 0){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listempty, parent, false);
            vh = new ViewHolder(v);

        }else if (viewType == 1){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listcolrow, parent, false);

            // Category rows carry their target in the plain view tag set during bind: a value not
            // starting with "http" is passed to ListActivity as category "c", and anything else
            // opens ActMainActivity with that URL.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    if (url != null) {
                        if (!url.startsWith("http")) {
                            Intent i = new Intent(context, ListActivity.class);
                            i.putExtra("c", url);
                            context.startActivity(i);
                        } else {
                            Intent i = new Intent(context, ActMainActivity.class);
                            i.putExtra("url", url);
                            context.startActivity(i);
                        }
                    }
                }
            });

            vh = new ViewHolder(v);
        }else if (viewType == 2){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listmainhead, parent, false);
            vh = new ViewHolder(v);
        }else if (viewType == 5){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listmainheadnomore, parent, false);
            vh = new ViewHolder(v);
        }else if (viewType == 6){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listpichead, parent, false);
            vh = new ViewHolder(v);
        }else if (viewType == AD){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listad, parent, false);
            vh = new ViewHolder(v);
        }else{
            // Fallback layout for type 3 (maps with "gp") and for any other unlisted type.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listpiconly, parent, false);


            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses keyed tags set in the final bind branch: tag_u is the target URL and
                    // tag_t the category title.
                    String url = (String) v.getTag(R.string.tag_u);
                    String headtitle = (String) v.getTag(R.string.tag_t);
                    if (url != null) {
                        // List URLs open ListActivity with the catid query value and title, so
                        // "...mod=list&catid=12" gives "c" = "12"; a parse failure is swallowed
                        // and the tap does nothing.
                        if (url.contains("mod=list&catid=")){
                            try{
                                Uri uri = Uri.parse(url);
                                Intent i = new Intent(context, ListActivity.class);
                                i.putExtra("c",uri.getQueryParameter("catid"));
                                i.putExtra("t",headtitle);

                                context.startActivity(i);

                            }catch (Exception e){

                            }
                        } else {
                            Intent i = new Intent(context, ActMainActivity.class);
                            i.putExtra("url", url);
                            context.startActivity(i);
                        }
                    }
                }
            });

            vh = new ViewHolder(v);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position){
        // Checks keys in a fixed order: an empty map gives 0, then "AD" gives AD (99), "gp" gives
        // 3, "cp" gives 6, no "n" gives 1, "n" without "cu" gives 5, and "n" with "cu" gives 2.
        // For example, a map holding "n" and "cu" but also "gp" is type 3, because "gp" is checked
        // first.
        return (!mDataset.get(position).isEmpty()) ? (mDataset.get(position).get("AD")!=null ) ? AD: (mDataset.get(position).get("gp")!=null ) ? 3 : (mDataset.get(position).get("cp")!=null )? 6 : (mDataset.get(position).get("n")==null) ? 1 : (mDataset.get(position).get("cu")==null) ? 5 : 2  : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){

        // Type 0 rows are left blank, since the placeholder layout has nothing to fill.
        if (getItemViewType(position) > 0){
            if (getItemViewType(position) == 1){
                HashMap<String, String> localhash = new HashMap<String, String>();
                localhash = mDataset.get(position);

                String vPic = localhash.get("p");
                String vCom = localhash.get("c");
                String title = localhash.get("t");
                String vView = localhash.get("v");
                String vUrl = localhash.get("u");
                // The title is expected to hold the separator "\n\n -": "Topic\n\n -Column" gives
                // "Topic" for the title view and "Column" for the column name. With no separator
                // the array has one element and reading index 1 throws.
                String[] strseparate = title.split("\n\n -");

                String imgPath = vPic;

                holder.tvTitle.setText(strseparate[0]);
                holder.tvColName.setText(strseparate[1]);
                holder.tvView.setText(vView);
                // The URL or category id is stored on the row view so the click handler from
                // onCreateViewHolder can read it.
                holder.itemView.setTag(vUrl); //catid
                holder.tvCom.setText(vCom);

               new imgDl(imgPath, holder.imgVid, options).execute();

            }else if (getItemViewType(position) == 2){
                HashMap<String, String> lh = new HashMap<String, String>();
                lh = mDataset.get(position);
                final String headtitle = lh.get("n");
                String moreUrl = lh.get("cu");

                holder.tvHTitle.setText(headtitle);
                holder.tvMainMore.setText(lh.get("l"));
                // A new listener is attached on every bind, replacing the one from the row this
                // holder showed before.
                holder.tvMainMore.setTag(moreUrl);
                holder.tvMainMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = (String) v.getTag();
                        if (url != null) {
                            // A "#" tag names a NatMain page by the three letters after it:
                            // "#video" gives "vid" and page 2, "#collection" gives "col" and page
                            // 11. An unknown name leaves page 0. A tag shorter than four
                            // characters, or a context that is not NatMain, throws, and the catch
                            // ignores it.
                            if (url.startsWith("#")){
                                try {
                                    int sIndex = 0;
                                    String s = url.substring(1, 4);
                                    if (s.equals("vid"))
                                        sIndex = 2;
                                    else if (s.equals("spo"))
                                        sIndex = 6;
                                    else if (s.equals("ent"))
                                        sIndex = 5;
                                    else if (s.equals("col"))
                                        sIndex = 11;
                                    else if (s.equals("tra"))
                                        sIndex = 7;
                                    else if (s.equals("car"))
                                        sIndex = 8;
                                    else if (s.equals("gue"))
                                        sIndex = 12;
                                    else if (s.equals("vip"))
                                        sIndex = 13;
                                    else if (s.equals("fem"))
                                        sIndex = 10;
                                    ((NatMain)context).chgPager(sIndex);
                                } catch (Exception e) {

                                }

                            } else if (url.contains("mod=list&catid=")){
                                try{
                                    String catid = Uri.parse(url).getQueryParameter("catid");

                                    // The language setting defaults to 1 when unset. Only language
                                    // 0 maps certain category ids to NatMain pages (for example
                                    // "26" goes to 3 and "70" to 2). Every other id, and every id
                                    // under other languages, opens ListActivity with the id and
                                    // header title.
                                    SharedPreferences prefs = context.getSharedPreferences("cari.com.my",0);
                                    int lang = prefs.getInt("prefLang", 1);
                                    if (lang == 0) {
                                        if (catid.equals("26") || catid.equals("70") || catid.equals("76") || catid.equals("73") || catid.equals("77")) {
                                            int sIndex = 1;
                                            if (catid.equals("26"))
                                                sIndex = 3;
                                            else if (catid.equals("70"))
                                                sIndex = 2;
                                            else if (catid.equals("76"))
                                                sIndex = 4;
                                            else if (catid.equals("73"))
                                                sIndex = 5;
                                            else if (catid.equals("77"))
                                                sIndex = 6;

                                            ((NatMain) context).chgPager(sIndex);
                                        } else {
                                            Intent i = new Intent(context, ListActivity.class);
                                            i.putExtra("c", catid);
                                            i.putExtra("t", headtitle);
                                            context.startActivity(i);

                                        }
                                    }else{
                                        Intent i = new Intent(context, ListActivity.class);
                                        i.putExtra("c", catid);
                                        i.putExtra("t", headtitle);
                                        context.startActivity(i);
                                    }
                                }catch (Exception e){

                                }
                            } else {
                                Intent i = new Intent(context, ActMainActivity.class);
                                i.putExtra("url", url);
                                context.startActivity(i);
                            }
                        }
                    }
                });

            }else if (getItemViewType(position) == 5){
                HashMap<String, String> lh = new HashMap<String, String>();
                lh = mDataset.get(position);
                String headtitle = lh.get("n");

                holder.tvHTitle.setText(headtitle);

            }else if (getItemViewType(position) == 6){
                HashMap<String, String> lh = new HashMap<String, String>();
                lh = mDataset.get(position);

                String p = lh.get("cp");
                // "cp" holds picture and link joined by "#####": "pic#####target" gives spr[0] =
                // "pic" for the header image and spr[1] = "target" for the tap.
                String[] spr = p.split("#####"); //[0]pic [1]url

                // Unlike the shared options, these cache in memory too and do not reset the view
                // before loading.
                new imgDl(spr[0], holder.imgPH, new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build()).execute();

                holder.tvPicHead.setText(lh.get("l"));
                holder.tvPicHead.setTag(spr[1]);
                holder.tvPicHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = (String) v.getTag();
                        if (url != null) {
                            // Same page routing as the header row, except that "ray" also leads to
                            // page 2.
                            if (url.startsWith("#")){
                                try {
                                    int sIndex = 0;
                                    String s = url.substring(1, 4);
                                    if (s.equals("vid"))
                                        sIndex = 2;
                                    else if (s.equals("spo"))
                                        sIndex = 6;
                                    else if (s.equals("ent"))
                                        sIndex = 5;
                                    else if (s.equals("col"))
                                        sIndex = 11;
                                    else if (s.equals("tra"))
                                        sIndex = 7;
                                    else if (s.equals("car"))
                                        sIndex = 8;
                                    else if (s.equals("gue"))
                                        sIndex = 12;
                                    else if (s.equals("vip"))
                                        sIndex = 13;
                                    else if (s.equals("ray"))
                                        sIndex = 2;
                                    else if (s.equals("fem"))
                                        sIndex = 10;
                                    ((NatMain)context).chgPager(sIndex);
                                } catch (Exception e) {

                                }

                            } else if (url.contains("mod=list&catid=")){
                                try{
                                    String catid = Uri.parse(url).getQueryParameter("catid");

                                    SharedPreferences prefs = context.getSharedPreferences("cari.com.my",0);
                                    int lang = prefs.getInt("prefLang", 1);
                                    // Here catid "70" is not among the ids mapped to pages, so
                                    // under language 0 it opens ListActivity. These ListActivity
                                    // intents carry no "t" title.
                                    if (lang == 0) {
                                        if (catid.equals("26") || catid.equals("76") || catid.equals("73") || catid.equals("77")) {
                                            int sIndex = 1;
                                            if (catid.equals("26"))
                                                sIndex = 3;
                                            else if (catid.equals("76"))
                                                sIndex = 4;
                                            else if (catid.equals("73"))
                                                sIndex = 5;
                                            else if (catid.equals("77"))
                                                sIndex = 6;

                                            ((NatMain) context).chgPager(sIndex);
                                        } else {
                                            Intent i = new Intent(context, ListActivity.class);
                                            i.putExtra("c", catid);
                                            context.startActivity(i);

                                        }
                                    }else{
                                        Intent i = new Intent(context, ListActivity.class);
                                        i.putExtra("c", catid);
                                        context.startActivity(i);
                                    }
                                }catch (Exception e){

                                }
                            } else {
                                Intent i = new Intent(context, ActMainActivity.class);
                                i.putExtra("url", url);
                                context.startActivity(i);
                            }
                        }
                    }
                });
            }else if (getItemViewType(position) == AD) {
                new AdRequest.Builder().build();
                AdView adView = holder.adView;
                NoOpHelper.noOp();
            }else{
                // Branch for type 3 picture-only rows and any other unlisted positive type: "gp"
                // is the image, and "u" and "t" become the keyed tags read by the fallback click
                // handler.
                HashMap<String, String> localhash = new HashMap<String, String>();
                localhash = mDataset.get(position);

                String vPic = localhash.get("gp");
                String vUrl = localhash.get("u");

                String imgPath = vPic;

                holder.itemView.setTag(R.string.tag_u,vUrl); //catid
                holder.itemView.setTag(R.string.tag_t,localhash.get("t")); //cat title

                new imgDl(imgPath, holder.imgPO, options).execute();
            }
        }

    }

    @Override
    public int getItemCount(){
        return mDataset.size();
    }

}
