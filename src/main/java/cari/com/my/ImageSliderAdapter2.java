/*
 * Builds image slide views with the same methods as the pager adapter but as a plain class, with
 * no tap handling. It can be created from a support fragment, inflating through its activity, or
 * from a RecyclerView holder, inflating through the item view's context. instantiateItem then
 * inflates a slide, shows the "p" image with in-memory caching and adds the view to the given
 * container.
 */
package cari.com.my;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ImageSliderAdapter2 {
    private Fragment frag;
    private List<HashMap<String,String>> vData;
    private LayoutInflater inflater = null;
    ImageLoader imageLoader;
    ImageView imgSlider;

    public ImageSliderAdapter2(Fragment fragment, List<HashMap<String,String>> data){
        Log.e("came here", "isa");
        this.imageLoader = ImageLoader.getInstance();
        this.frag = fragment;
        this.vData = data;
        inflater =(LayoutInflater)this.frag.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Here the fragment field stays null; only the inflater, loader and data are set.
     */
    public ImageSliderAdapter2(RecyclerView.ViewHolder holder, List<HashMap<String,String>> data){
        Log.e("came here", "isa333");
        this.imageLoader = ImageLoader.getInstance();
        this.vData = data;
        inflater = LayoutInflater.from(holder.itemView.getContext());
    }
    public int getCount() {
        return vData.size();
    }


    public boolean isViewFromObject(View v, Object arg1) {
        return v.equals(arg1);
    }


    public Object instantiateItem(ViewGroup container, int position){
        Log.e("came here", "isa2");

        View view = inflater.inflate(R.layout.slideimg,container,false);

        HashMap<String,String> localhash = new HashMap<String,String>();
        localhash = vData.get(position);
        String vPic = localhash.get("p");
        String vTitle = localhash.get("t");
        String vUrl = localhash.get("u");
        String imgPath = vPic;
        Log.e("vtitle",vTitle);
        imgSlider = (ImageView) view.findViewById(R.id.imgslider);
        // Unlike the pager adapter, images are kept in the memory cache, and the display call is
        // made directly rather than through a task.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();
        imageLoader.displayImage(imgPath, imgSlider,options);

        container.addView(view);
        return view;
    }

    /**
     * Removes the view passed as the key, which is the view instantiateItem returned.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
