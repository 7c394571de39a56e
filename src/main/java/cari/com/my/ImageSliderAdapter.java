/*
 * Supplies the image slider pages of a ViewPager, one page per map whose "p", "t" and "u" keys
 * give image path, title and link. instantiateItem inflates a page, shows the title, tags the
 * image with the link and title, and starts the image load through the nested task, which hands
 * off to the shared Universal Image Loader. A tap on the image opens ListActivity for category
 * links and ActMainActivity for any other link. The page view itself is the key object, so
 * isViewFromObject is an equality test and destroyItem removes that view.
 */
package cari.com.my;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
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

public class ImageSliderAdapter extends PagerAdapter {
    private Fragment frag;
    private List<HashMap<String,String>> vData;
    private LayoutInflater inflater = null;
    /**
     * Shared loader singleton; it must have been configured before the first display call.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageView imgSlider;
    TextView txImgName;

    public ImageSliderAdapter(Fragment fragment, List<HashMap<String,String>> data){
        this.frag = fragment;
        this.vData = data;
        // The fragment must be attached to an activity here, or getActivity returns null.
        inflater =(LayoutInflater)this.frag.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // One page per map; the list is read live, so its owner must call notifyDataSetChanged
        // after changing it.
        return vData.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object arg1) {
        return v.equals(arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        View view = inflater.inflate(R.layout.slideimg,container,false);
        HashMap<String,String> localhash = new HashMap<String,String>();
        localhash = vData.get(position);
        String vPic = localhash.get("p");
        String vTitle = localhash.get("t");
        String vUrl = localhash.get("u");
        String imgPath = vPic;

        imgSlider = (ImageView) view.findViewById(R.id.imgslider);
        // imgSlider is overwritten for every page, so the link and title travel as tags on this
        // view, and the listener reads them from its own argument.
        imgSlider.setTag(R.string.tag_u,vUrl);
        imgSlider.setTag(R.string.tag_t,vTitle);
        imgSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                String url = v.getTag(R.string.tag_u).toString();
                // Category links such as ...?mod=list&catid=12 open ListActivity with extra "c" =
                // "12" and the tagged title as "t", the two extras ListActivity reads on start.
                if (url.contains("mod=list&catid=")){
                    try {
                        Uri uri = Uri.parse(url);
                        intent = new Intent(frag.getActivity(), ListActivity.class);
                        intent.putExtra("c", uri.getQueryParameter("catid"));
                        intent.putExtra("t", v.getTag(R.string.tag_t).toString());
                        frag.getActivity().startActivity(intent);
                    } catch (Exception e){};
                }else {
                    intent = new Intent(frag.getActivity(), ActMainActivity.class);
                    intent.putExtra("url", url);
                    frag.getActivity().startActivity(intent);
                }
            }
        });

        txImgName = (TextView) view.findViewById(R.id.txslideimgname);
        txImgName.setText(vTitle);
        view.setTag(vUrl);

        BitmapFactory.Options opsResize = new BitmapFactory.Options();
        opsResize.outHeight = 160;
        opsResize.inSampleSize = 16;
        opsResize.inScaled = true;

        // Images are cached on disk only and decoded as RGB_565 at two bytes per pixel, and the
        // view is cleared before each load so no earlier bitmap shows while loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).build();

        new imgDl(imgPath,imgSlider,options).execute();
        // PagerAdapter expects instantiateItem to add the page to the container itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    class imgDl extends AsyncTask<String, Void, Bitmap> {
        DisplayImageOptions o;
        ImageView i;
        String p;
        public imgDl(String p, ImageView i, DisplayImageOptions o) {
            this.p = p;
            this.i = i;
            this.o = o;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            // No bitmap is made here; the display call in onPostExecute runs on the main thread,
            // and the loader fetches the image itself.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            try{
                imageLoader.displayImage(p, i, o);
            }catch (Exception e){}
        }
    }

}
