package cari.com.my;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Standalone form of the slider's imgDl. doInBackground returns null, and the image is requested
 * in onPostExecute on the UI thread. Exceptions from displayImage are swallowed.
 */
public class ImgDownload extends AsyncTask<String, Void, Bitmap> {

    DisplayImageOptions o;
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageView i;
    String p;

    public ImgDownload(String p, ImageView i, DisplayImageOptions o) {
        this.p = p;
        this.i = i;
        this.o = o;
    }
    @Override
    protected Bitmap doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        try{
            imageLoader.displayImage(p, i, o);
        }catch (Exception e){}
    }
}
