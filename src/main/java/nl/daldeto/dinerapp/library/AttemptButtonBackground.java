package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Button;

import java.io.IOException;

/**
 * Downloads the button image named in settings off the main thread and applies it as the button
 * background when done.
 */
public class AttemptButtonBackground  extends AsyncTask<Void, String, Drawable> {



    boolean failure = false;
    Button but;
    Context cont;

    public AttemptButtonBackground(Button b,Context cont)
    {
        this.but = b;
        this.cont = cont;
    }


    @Override
    protected void onPreExecute() {

    }

    /**
     * Loads the configured button image, if any.
     * */
    @Override
    protected Drawable doInBackground(Void... args) {
        Drawable imgDrawable = null;
        SharedPreferences prefs = cont.getSharedPreferences("SETTINGS",0);

        // Skips the download when the setting is empty or the literal string "null". A missing key
        // reads as empty here, so it is skipped as well.
        if(!prefs.getString("buttonimage","").equals("") && !prefs.getString("buttonimage","").equals("null"))
        {
            String url = prefs.getString("buttonimage",null);

            url = UserFunctions.getUrl(url);
            try {
                imgDrawable = UserFunctions.drawableFromUrl(url);
            }
            catch (IOException e) {
                // A failed download returns null, which leaves the current background unchanged.
                return null;
            }
        }
        return imgDrawable;
    }
    /**
     * Sets the loaded image as the button background.
     * **/
    @Override
    protected void onPostExecute(Drawable res) {

        int sdk = android.os.Build.VERSION.SDK_INT;
        if(res != null)
        {
            // Before Jelly Bean, only the older setBackgroundDrawable call is available.
            if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                but.setBackgroundDrawable(res);
            } else {
                but.setBackground(res);
            }
        }
    }

}
