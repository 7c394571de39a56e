/*
 * Defers a Universal Image Loader display call to onPostExecute on the main thread, after a
 * background step that produces no bitmap. The path, view and options given to the constructor are
 * passed through unchanged.
 */
package cari.com.my;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImgDownload extends AsyncTask<String, Void, Bitmap> {

    DisplayImageOptions displayOptions;
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageView imageView;
    String imagePath;

    public ImgDownload(String imagePath, ImageView imageView, DisplayImageOptions displayOptions) {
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

        try{
            // Any exception from the display call is caught and ignored, leaving the view as it
            // was.
            imageLoader.displayImage(imagePath, imageView, displayOptions);
        }catch (Exception e){}
    }
}
