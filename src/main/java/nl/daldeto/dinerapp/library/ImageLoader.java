/*
 * Loads remote images into ImageViews on a pool of five worker threads, checking a memory cache,
 * then a file cache, then the network. DisplayImage records the URL each view last asked for in
 * imageViews, a PhotosLoader fetches through getBitmap and stores the result in memoryCache, and a
 * BitmapDisplayer is posted to the handler to show it. Each stage re-checks imageViews, so a view
 * rebound to another URL is not given a stale bitmap. When a bitmap is shown, the optional
 * OnLoadedListener gets the view and its width-to-height ratio.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.daldeto.dinerapp.MapActivity;
import nl.daldeto.dinerapp.R;

public class ImageLoader {
	
    MemoryCache memoryCache=new MemoryCache();
    /**
     * Holds the latest URL requested for each view. Weak keys let views be collected, and the
     * synchronized wrapper is needed because worker threads read it while the caller writes.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executorService; 
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the loader, and
     * BitmapDisplayer runs there.
     */
    Handler handler=new Handler();
    FileCache fileCache;
    private OnLoadedListener mOnLoadedListener;
    final int stub_id=R.drawable.logo;
 

    /**
     * ratio is width over height, so a bitmap of 800x600 gives about 1.333.
     */
    public interface OnLoadedListener {
        public void onLoaded(ImageView mImage, double ratio);
    }
    
 
    public ImageLoader(Context context){
        fileCache=new FileCache(context);
        executorService = Executors.newFixedThreadPool(5);
    }

    public void setOnLoadedListener(OnLoadedListener mOnLoadedListener) {
        this.mOnLoadedListener = mOnLoadedListener;
    }
    
    public void DisplayImage(String url, ImageView imageView){
    	if(url==null||url.equals("")){ return;}
    	url=url.replace(" ","%20");
    	if(!url.contains("http")){url="http://"+url;}
    	
    	
        // Registered before the cache lookup, so any earlier pending load for this view is treated
        // as stale.
        imageViews.put(imageView, url);
        Bitmap bitmap=memoryCache.get(url);
        if(bitmap!=null) {
            imageView.setImageBitmap(bitmap);
            if(mOnLoadedListener != null){
                mOnLoadedListener.onLoaded(imageView, 1.0 *bitmap.getWidth() / (1.0 *bitmap.getHeight()));
            }
        }
        else
        {
            queuePhoto(url, imageView);
        }
    }
        
    private void queuePhoto(String url, ImageView imageView)
    {
        PhotoToLoad p=new PhotoToLoad(url, imageView);
        executorService.submit(new PhotosLoader(p));
    }
    
    /**
     * Runs on a worker thread. The download is written to the cache file and then decoded from it,
     * so network images get the same downscaling as cached ones. Any Throwable yields null, and an
     * OutOfMemoryError also empties the memory cache.
     */
    private Bitmap getBitmap(String url) 
    {
        File f=fileCache.getFile(url);
        
        //from file cache
        Bitmap b = decodeFile(f);
        if(b!=null) {
            return b;
        }
        
        //from web
        try {
            
            URL imageUrl = new URL(url);
            HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is=conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            try {
                Utils.CopyStream(is, os);
            } finally {
                // disconnect also closes the input stream
                os.close();
                conn.disconnect();
            }
            return decodeFile(f);
        } catch (Throwable ex){
           ex.printStackTrace();
           if(ex instanceof OutOfMemoryError) { memoryCache.clear();}
           return null;
       }
    }
    
    //decodes image and scales it
    private Bitmap decodeFile(File f)
    {
        // Two passes over the file: the first reads only the bounds, and the second decodes with
        // the chosen sample size. A missing file returns null without a trace, which is how
        // getBitmap detects a file-cache miss.
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1=new FileInputStream(f);
            BitmapFactory.decodeStream(stream1,null,o);
            stream1.close();
            
            //Find the correct scale value. It should be the power of 2.
            int scale=1;
            
            int imagesize= MapActivity.imagesize;
            
            int IMAGE_MAX_SIZE=350;
            
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            // Halves while both halved sides stay at least 350. For 1600x1200, 800 and 600 pass,
            // so scale becomes 2; next 600 halves to 300, below 350, so the image decodes at about
            // 800x600.
            while(true)
            {
                  if(width_tmp/2<IMAGE_MAX_SIZE || height_tmp/2<IMAGE_MAX_SIZE) { break; }
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            FileInputStream stream2=new FileInputStream(f);
            Bitmap bitmap;
            try {
                bitmap=BitmapFactory.decodeStream(stream2, null, o2);
            } finally {
                stream2.close();
            }
            
            return bitmap;
            
        } catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        	 e.printStackTrace();
		}
         return null;
    }
    
    //Task for the queue
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;
        public PhotoToLoad(String u, ImageView i){
            url=u; 
            imageView=i;
        }
    }
    
    /**
     * Checks for reuse both before and after the fetch, because the download can take long enough
     * for the view to be bound to another URL.
     */
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }
        
        @Override
        public void run() {
            try{
                if(imageViewReused(photoToLoad)) return;
                Bitmap bmp = getBitmap(photoToLoad.url);
                memoryCache.put(photoToLoad.url, bmp);
                if(imageViewReused(photoToLoad)) return;
                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
                handler.post(bd);
            }catch (Throwable th){
                th.printStackTrace();
                if(th instanceof OutOfMemoryError) { memoryCache.clear();}
            }
        }
    }
    
    /**
     * True when the view's latest URL is missing or differs from this task's URL.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad){
        String tag=imageViews.get(photoToLoad.imageView);
        if(tag==null||!tag.equals(photoToLoad.url)) return true;
        return false;
    }
    
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable{
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){ bitmap=b;photoToLoad=p; }
        /**
         * Runs on the handler thread. A null bitmap leaves the view unchanged and the listener is
         * not called.
         */
        public void run() {
            if(imageViewReused(photoToLoad)) return;
           
                if(bitmap!=null){
                    photoToLoad.imageView.setImageBitmap(bitmap);
                    double width = bitmap.getWidth();
                    double height = bitmap.getHeight();

                    double ratio = 1.0 *width / (1.0 *height);

                    if(mOnLoadedListener != null){
                        mOnLoadedListener.onLoaded(photoToLoad.imageView, ratio);
                    }
                }
         

        }
    }

    public void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }

}
