/*
 * Shows a mixed list of rows built from string-keyed maps: getItemViewType reads which keys a
 * row's map holds and returns a type code, onCreateViewHolder inflates the layout for that code
 * and sets up the click listener for the whole row, and onBindViewHolder fills the views and
 * attaches listeners for the header links. Clicks are routed by the text of a URL or tag to
 * ListActivity, ActMainActivity, or a page switch on the hosting NatMain context. Images are
 * handed to the shared Universal Image Loader through the small imgDl task. The data list is
 * shared with the caller, and add and remove keep the RecyclerView notified of changes to it.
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

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    /**
     * One map per row, held by reference to the caller's list; an empty map becomes a blank spacer
     * row, and the keys present decide the row type.
     */
    private List<HashMap<String, String>> mDataset;
    Context context;
    /**
     * Process-wide loader singleton; every image request in imgDl goes through it, and any
     * exception it throws there is swallowed.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Decode options: inSampleSize 16 asks BitmapFactory for 1/16 of each dimension, so a
     * 1600x1600 source would decode to 100x100.
     */
    BitmapFactory.Options opsResize;
    /**
     * View type code for ad rows, chosen so it cannot collide with the small codes 0, 1, 2, 3, 5
     * and 6 used for the other rows.
     */
    int AD = 99;
    /**
     * Shared display options for row thumbnails and big pictures; picture header rows build their
     * own options instead.
     */
    DisplayImageOptions options;

    /**
     * Inserts into the shared list first and then notifies only that position, so the RecyclerView
     * animates one row rather than rebinding everything.
     */
    public void add(int position, HashMap<String, String> item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(HashMap<String, String> item) {
        // indexOf compares maps by content, so the first row with equal keys and values is the one
        // that gets removed and notified.
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }


    /**
     * The list is kept as given, not copied, so changes the caller makes directly to it need a
     * notify call of their own to show up.
     */
    public RecyclerViewAdapter(Context ctx, List<HashMap<String, String>> myDataset) {
        mDataset = myDataset;
        context = ctx;
        opsResize = new BitmapFactory.Options();
        opsResize.inSampleSize = 16;
        opsResize.inScaled = true;

        // resetViewBeforeLoading clears a recycled ImageView so the previous row's picture is not
        // shown while the new one loads; RGB_565 uses 2 bytes per pixel instead of 4, and images
        // are cached on disk only.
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
        ImageView imgPO;
        ImageView imgVid;
        TextView tvTitle;
        TextView tvView;
        TextView tvCom;
        TextView tvHTitle;
        TextView tvMainMore;
        ImageView imgBP;
        TextView tvBP;
        AdView adView;
        TextView tvPicHead;
        ImageView imgPH;

        /**
         * Every layout inflated by this adapter goes through this one holder, so each lookup finds
         * a view only when the inflated layout has that id; other fields stay null, and
         * onBindViewHolder touches only the fields that belong to the row's type.
         */
        public ViewHolder(View vi) {
            super(vi);
            imgVid = (ImageView) vi.findViewById(R.id.imgRowMain);
            tvTitle = (TextView) vi.findViewById(R.id.tvRowMainTitle);
            tvView = (TextView) vi.findViewById(R.id.tvRowMainView);
            tvCom = (TextView) vi.findViewById(R.id.tvRowMainCom);
            tvHTitle = (TextView) vi.findViewById(R.id.tvMainHead);
            tvMainMore = (TextView) vi.findViewById(R.id.tvMainHeadMore);

            imgBP = (ImageView) vi.findViewById(R.id.imgbigpic);
            tvBP = (TextView) vi.findViewById(R.id.tvbigpic);
            adView = (AdView) vi.findViewById(R.id.listadView);

            tvPicHead = (TextView) vi.findViewById(R.id.tvPicHeadMore);
            imgPH = (ImageView) vi.findViewById(R.id.imgpichead);


        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // create a new view
        ViewHolder vh;
        View v;

        // Any positive code gets a real layout; code 0, meaning an empty map, falls to the empty
        // layout below.
        if (viewType > 0) {


            // Plain row: the listener is attached once, here, and reads its target from the view
            // tag that onBindViewHolder sets, so the same listener stays correct after the holder
            // is recycled.
            if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listmainrow, parent, false);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Holds the row's "u" value, set in onBindViewHolder; a row without "u"
                        // has a null tag, and the click is ignored.
                        String imgPath = (String) view.getTag();


                        if (imgPath != null) {


                            if (!imgPath.startsWith("http")) {

                                Intent i = new Intent(context, ListActivity.class);
                                i.putExtra("c", imgPath);
                                context.startActivity(i);
                            } else {
                                Intent i = new Intent(context, ActMainActivity.class);
                                i.putExtra("url", imgPath);
                                context.startActivity(i);
                            }


                        }
                    }
                });

            }
            else if 	(viewType == 2) {
                // Header with a "more" link; its click listener is attached in onBindViewHolder,
                // because it needs the header title of that row.
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listmainhead, parent, false);

            }
            else if 	(viewType == 5) {
                // Header with a title only and no link.
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listmainheadnomore, parent, false);

            }
            else if 	(viewType == 6) {
                // Header with a picture and a link; the image and the link are both filled in at
                // bind time.
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listpichead, parent, false);

            }


            else if (viewType == AD) {

                // Ad row layout; no listener is attached here.
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listad, parent, false);

            } else {
                // The only remaining code getItemViewType can produce is 3, for maps with a "gp"
                // key, so this branch handles big-picture rows.
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listbigpic, parent, false);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Keyed tags let one view carry both the target URL and the title, and
                        // both are set together in onBindViewHolder.
                        String imgPath = (String) view.getTag(R.string.tag_u);
                        String headtitle = (String) view.getTag(R.string.tag_t);


                        if (imgPath != null) {

                            // Category list links become ListActivity screens; for example
                            // "...?mod=list&catid=12" passes "12" as "c", with the row title as
                            // "t". Any other URL opens ActMainActivity.
                            if (imgPath.contains("mod=list&catid=")) {
                                try {

                                    Uri uri = Uri.parse(imgPath);
                                    Intent i = new Intent(context, ListActivity.class);
                                    // Uri.parse needs a URI with a query part; anything that
                                    // throws during parsing or the launch is swallowed, and the
                                    // click then does nothing.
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

            }

            vh = new ViewHolder(v);
        } else {
            // Empty map, view type 0: a spacer layout with nothing bound to it.
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listempty, parent, false);
            vh = new ViewHolder(v);

        }


        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Keys are checked in a fixed priority, and the first match wins: empty map gives 0, "AD"
        // gives 99, "gp" gives 3, "cp" gives 6, no "n" gives 1, "n" without "cu" gives 5, and "n"
        // with "cu" gives 2. For example, {n, cu, gp} yields 3, because "gp" is tested before "n".
        return  (!mDataset.get(position).isEmpty()?
                (mDataset.get(position).get("AD")!=null? AD:
                        (mDataset.get(position).get("gp")!=null? 3://big picture
                                (mDataset.get(position).get("cp")!=null? 6:
                                        (mDataset.get(position).get("n")==null? 1:

                                                (mDataset.get(position).get("cu")==null? 5: 2))))):0);



    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        // - get data from your dataset at this position
        // - replace the contents of the view with that element

        if (getItemViewType(position) > 0) {


            // The type is recomputed on each check; it matches the type the holder was created for
            // only as long as the row's map keys have not changed since creation.
            if (getItemViewType(position) == 1) {
                //if normal row
                HashMap<String, String> localhash = new HashMap<String, String>();
                localhash = mDataset.get(position);
                String vPic = localhash.get("p");
                String vCom = localhash.get("c");
                String vTitle = localhash.get("t");
                String vView = localhash.get("v");
                String vUrl = localhash.get("u");

             String imgPath=vPic;
                holder.tvTitle.setText(vTitle);
                holder.tvView.setText(vView);
                // The plain tag (no key) is what the row listener from onCreateViewHolder reads
                // back.
                holder.itemView.setTag(vUrl);
                holder.tvCom.setText(vCom);

                // A new task is started on every bind; because the options reset the view first, a
                // fast scroll shows blanks rather than stale images.
                new imgDl(imgPath, holder.imgVid, options).execute();


            }
            else if (getItemViewType(position) == 2) {
                //if header row
                HashMap<String, String> localhash = new HashMap<String, String>();
                localhash = mDataset.get(position);
                // Declared final so the anonymous listener below can capture the title and pass it
                // on as the ListActivity "t" extra.
                final String headtitle=localhash.get("n");
                String moreUrl = localhash.get("cu");

                holder.tvHTitle.setText(headtitle);
                holder.tvMainMore.setText(localhash.get("l"));
                // The link travels on the view tag, and the listener reads it back from the
                // clicked view.
                holder.tvMainMore.setTag(moreUrl);


                // The listener is replaced on each bind, so a recycled header always captures the
                // current row's title.
                holder.tvMainMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String imgPath = (String) view.getTag();


                        if (imgPath != null) {


                            // A link starting with "#" means a page inside NatMain rather than a
                            // new screen: the three characters after "#" pick the page index.
                            if (imgPath.startsWith("#")) {
                                try {


                                    // substring(1, 4) throws on a value shorter than four
                                    // characters; the catch below then drops the click.
                                    String cat = imgPath.substring(1, 4);
                                    // A code that matches none of the listed ones leaves the index
                                    // at 0.
                                    int catID=0;

                                    if (cat.equals("vid")) {
                                        catID=3;
                                    } else if (cat.equals("spo")) {
                                        catID=7;
                                    } else if (cat.equals("ent")) {
                                        catID=6;
                                    }else if (cat.equals("col")) {
                                        catID=14;
                                    }else if (cat.equals("tra")) {
                                        catID=9;
                                    }else if (cat.equals("car")) {
                                        catID=10;
                                    }else if (cat.equals("ray")) {
                                        catID=2;
                                    }else if (cat.equals("fem")) {
                                        catID=13;
                                    }


                                    ((NatMain) RecyclerViewAdapter.this.context).chgPager(catID);


                                }catch (Exception e){

                                }
                            } else if (imgPath.contains("mod=list&catid=")) {
                                // The cast of the context to NatMain, Uri parsing and the catid
                                // comparisons can all throw; every failure is caught and the click
                                // has no effect.
                                try {
                                    Uri uri = Uri.parse(imgPath);
                                    // A link with no catid value gives null here, the equals calls
                                    // below throw, and the catch drops the click.
                                    String catid = uri.getQueryParameter("catid");

                                    // The language setting decides which category ids map to pager
                                    // pages; an unset preference reads as 1.
                                    SharedPreferences prefRef = context.getSharedPreferences(
                                            "cari.com.my", 0);
                                    int prefLang = prefRef.getInt(
                                            "prefLang", 1);


                                    // With language 0, seven category ids open pages in NatMain;
                                    // every other id opens a ListActivity.
                                    if (prefLang == 0) {

                                        if (catid.equals("26") || catid.equals("70") ||
                                                catid.equals("62")

                                                || catid.equals("22")
                                                || catid.equals("76")

                                                || catid.equals("77")
                                                || catid.equals("129")) {

                                            // The starting value 1 is always overwritten, because
                                            // the surrounding test admits only the seven ids
                                            // listed below.
                                            int catID = 1;
                                            if (catid.equals("26")) {
                                                catID = 6;
                                            } else if (catid.equals("70")) {
                                                catID = 3;
                                            } else if (catid.equals("62")) {
                                                catID = 4;

                                            } else if (catid.equals("22")) {
                                                catID = 5;

                                            } else if (catid.equals("76")) {
                                                catID = 7;
                                            } else if (catid.equals("77")) {
                                                catID = 8;
                                            } else if (catid.equals("129")) {
                                                catID = 9;
                                            }
                                            ((NatMain) RecyclerViewAdapter.this.context).chgPager(catID);


                                        } else {
                                            // Ids without a pager page get their own list screen,
                                            // titled with the header text.
                                            Intent i = new Intent(context, ListActivity.class);
                                            i.putExtra("c", catid);
                                            i.putExtra("t", headtitle);
                                            context.startActivity(i);
                                        }
                                    } else {
                                        // For every language value other than 0, a different set
                                        // of six ids map to pager pages; for example "202"
                                        // switches to page 4.
                                        if (catid.equals("363")) {
                                            ((NatMain) RecyclerViewAdapter.this.context).chgPager(12);
                                        } else if (catid.equals("202")) {
                                            ((NatMain) RecyclerViewAdapter.this.context).chgPager(4);
                                        } else if (catid.equals("169")) {
                                            ((NatMain) RecyclerViewAdapter.this.context).chgPager(5);
                                        } else if (catid.equals("5")) {
                                            ((NatMain) RecyclerViewAdapter.this.context).chgPager(8);
                                        } else if (catid.equals("421")) {
                                            ((NatMain) RecyclerViewAdapter.this.context).chgPager(17);
                                        } else if (catid.equals("32")) {
                                            ((NatMain) RecyclerViewAdapter.this.context).chgPager(18);
                                        } else {
                                            Intent i = new Intent(context, ListActivity.class);
                                            i.putExtra("c", catid);
                                            i.putExtra("t", headtitle);
                                            context.startActivity(i);

                                        }

                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                // Any other link is opened as a URL in ActMainActivity.
                                Intent i = new Intent(context, ActMainActivity.class);
                                i.putExtra("url", imgPath);
                                context.startActivity(i);
                            }


                        }
                    }
                });
            }
            else if (getItemViewType(position) == 5) {
                //if header no more row
                HashMap<String, String> localhash = new HashMap<String, String>();
                localhash = mDataset.get(position);
                // The title is the only field bound for this header type.
                final String headtitle=localhash.get("n");


                holder.tvHTitle.setText(headtitle);

            }


            else if (getItemViewType(position) == 6) {
                //if picture header row
                HashMap<String, String> localhash = new HashMap<String, String>();
                localhash = mDataset.get(position);
                // "cp" must hold an image path and a link joined by "#####".
                String p = localhash.get("cp");


                String[] spr=p.split("#####");
                // These options cache in memory as well as on disk and do not reset the view
                // before loading, so the header image does not blank out when it is rebound.
                new imgDl(spr[0], holder.imgPH, new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build()).execute();



                holder.tvPicHead.setText(localhash.get("l"));
                // The link half of "cp" becomes the tag that the listener below routes.
                holder.tvPicHead.setTag(spr[1]);


                // Same routing as the header "more" link, except that the ListActivity launches
                // below do not pass a "t" title.
                holder.tvPicHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String imgPath = (String) view.getTag();


                        if (imgPath != null) {


                            if (imgPath.startsWith("#")) {
                                try {


                                    String cat = imgPath.substring(1, 4);
                                    int catID=0;

                                    if (cat.equals("vid")) {
                                        catID=3;
                                    } else if (cat.equals("spo")) {
                                        catID=7;
                                    } else if (cat.equals("ent")) {
                                        catID=6;
                                    }else if (cat.equals("col")) {
                                        catID=14;
                                    }else if (cat.equals("tra")) {
                                        catID=9;
                                    }else if (cat.equals("car")) {
                                        catID=10;
                                    }else if (cat.equals("ray")) {
                                        catID=2;
                                    }else if (cat.equals("fem")) {
                                        catID=13;
                                    }


                                    ((NatMain) RecyclerViewAdapter.this.context).chgPager(catID);


                                }catch (Exception e){

                                }
                            } else if (imgPath.contains("mod=list&catid=")) {
                                try {
                                    Uri uri = Uri.parse(imgPath);
                                    String catid = uri.getQueryParameter("catid");

                                    SharedPreferences prefRef = context.getSharedPreferences(
                                            "cari.com.my", 0);
                                    int  prefLang = prefRef.getInt(
                                            "prefLang", 1);


                                    if(prefLang==0) {

                                        if (catid.equals("26") || catid.equals("70") ||
                                                catid.equals("62")

                                                || catid.equals("22")
                                                || catid.equals("76")

                                                || catid.equals("77")
                                                || catid.equals("129")) {

                                            int catID =1;
                                            if (catid.equals("26")) {catID=6;}
                                            else if (catid.equals("70")) {catID=3;}
                                            else if (catid.equals("62")) {catID=4;

                                            }

                                            else if (catid.equals("22")) {catID=5;

                                            }
                                            else if (catid.equals("76")) {catID=7;}
                                            else if (catid.equals("77")) {catID=8;}
                                            else if (catid.equals("129")) {catID=9;}
                                            ((NatMain) RecyclerViewAdapter.this.context).chgPager(catID);


                                        }
                                        else {
                                            // Only the category id is passed; no title is sent for
                                            // picture headers.
                                            Intent i = new Intent(context, ListActivity.class);
                                            i.putExtra("c", catid);
                                            context.startActivity(i);
                                        }
                                    }
                                    else {
                                        if (catid.equals("363")) {((NatMain) RecyclerViewAdapter.this.context).chgPager(12);

                                        }
                                        else if (catid.equals("202")) {((NatMain) RecyclerViewAdapter.this.context).chgPager(4);

                                        }
                                        else if (catid.equals("169")) {((NatMain) RecyclerViewAdapter.this.context).chgPager(5);

                                        }
                                        else if (catid.equals("5")) {((NatMain) RecyclerViewAdapter.this.context).chgPager(8);

                                        }
                                        else        if (catid.equals("421")) {((NatMain) RecyclerViewAdapter.this.context).chgPager(17);

                                        }
                                        else        if (catid.equals("32")) {((NatMain) RecyclerViewAdapter.this.context).chgPager(18);

                                        }
                                        else         {
                                            Intent i = new Intent(context, ListActivity.class);
                                            i.putExtra("c", catid);

                                            context.startActivity(i);

                                        }

                                    }
                                }catch (Exception e){

                                }
                            }
                            else {
                                Intent i = new Intent(context, ActMainActivity.class);
                                i.putExtra("url", imgPath);
                                context.startActivity(i);
                            }

                        }
                    }
                });
            }

            else if (getItemViewType(position) == AD) {



                AdRequest request = new AdRequest.Builder().build();

                AdView adView = holder.adView;
                NoOpHelper.noOp();
            }


            else {


                //big picture row
                HashMap<String, String> localhash = new HashMap<String, String>();
                // Big-picture rows read their image from "gp" instead of "p".
                localhash = mDataset.get(position);
                String vPic = localhash.get("gp");
                String vUrl = localhash.get("u");
                String vTitle = localhash.get("t");

                String imgPath=vPic;
                holder.tvBP.setText(vTitle);
                // Keyed tags are used because the listener set in onCreateViewHolder reads
                // R.string.tag_u and R.string.tag_t; plain setTag would not reach it.
                holder.itemView.setTag(R.string.tag_u, vUrl);
                holder.itemView.setTag(R.string.tag_t, localhash.get("t"));


                new imgDl(imgPath, holder.imgBP, options).execute();

            }
        }
    }

    @Override
    public int getItemCount() {
        // The count covers every map, including empty spacer rows.
        return mDataset.size();
    }


    // Hands the image to the ImageLoader once the (empty) background step has finished
    class imgDl extends AsyncTask<String, Void, Bitmap> {
        /**
         * The path, target view and options are captured at construction, because execute() is
         * called without parameters.
         */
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
            // Nothing is fetched here; the null result only serves to move the work to
            // onPostExecute on the main thread.
            return null;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {

            try {

                // The loader does its own loading and caching and sets the image on the view; any
                // exception it throws is dropped, leaving the view as the options left it.
                imageLoader.displayImage(imagePath, imageView, displayOptions);


            } catch (Exception e) {

            }

        }

    }


}
