/*
 * Binds rows of string maps to layout_itemlist2 views, each with a title, a subtitle and an
 * optional remote icon, and styles them from the SETTINGS shared preferences. Icons load through
 * this adapter's own ImageLoader, so each adapter has its own memory cache and thread pool. When
 * raster is false, a row whose Read value is true gets the read background color instead of the
 * normal one.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class List2CustomAdapter extends BaseAdapter {

    public ImageLoader imageLoader;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    private String pic;
    private boolean raster;
    /**
     * context, not the activity, supplies the preferences, and its application context is handed
     * to the ImageLoader.
     */
    public List2CustomAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context context, String _pic, Boolean _raster) {
        activity = a;
        data = d;
        pic = _pic;
        raster = _raster;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context.getApplicationContext());
        _mcontext = context;

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SharedPreferences _sharedPreferences = this._mcontext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_itemlist2, null);

        LinearLayout prt = (LinearLayout) vi.findViewById(R.id.image);
        prt.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout back = (RelativeLayout) vi.findViewById(R.id.row);

        back.setBackgroundColor(UserFunctions.getColor(_sharedPreferences.getString("List2BackColor", null)));
        TextView title = (TextView) vi.findViewById(R.id.title);
        TextView subtitle = (TextView) vi.findViewById(R.id.subtitle);
        // Cleared first because the subtitle is set only when the row has a Subtitle key, and a
        // recycled view would otherwise keep the old text.
        subtitle.setText("");

        // The typeface is applied only when the file exists, the textfont name is longer than four
        // characters and read permission is granted.
        File fontFile = new File("/sdcard/Fonts/"+_sharedPreferences.getString("textfont", null));

        if(fontFile.exists()){
            if(_sharedPreferences.getString("textfont", null).length() >4){
                if(UserFunctions.readFilePermission(_mcontext)){
                    Typeface typFace = Typeface.createFromFile(fontFile);
                    title.setTypeface(typFace);
                    subtitle.setTypeface(typFace);
                }
            }
        }

        ImageView thumb_image = (ImageView) vi.findViewById(R.id.imageIcon); // thumb image

        HashMap<String, String> row = data.get(position);


        // Setting all values in listview
        if (row.containsKey("Title"))
            title.setText(row.get("Title"));
        if (row.containsKey("Subtitle"))
            subtitle.setText(row.get("Subtitle"));


        title.setTextColor(UserFunctions.getColor(_sharedPreferences.getString("List2TitlesColor", null)));
        subtitle.setTextColor(UserFunctions.getColor(_sharedPreferences.getString("List2SubTitlesColor", null)));

        GradientDrawable.Orientation go;
        if(_sharedPreferences.getString("listgradient", null).equals("1")) {
            go = GradientDrawable.Orientation.LEFT_RIGHT;
        }else{
            go = GradientDrawable.Orientation.TOP_BOTTOM;
        }

        GradientDrawable drawable = new GradientDrawable(go, new int[]{UserFunctions.getColor(_sharedPreferences.getString("List2BackColor", null)), UserFunctions.getColor(_sharedPreferences.getString("List2BackColor", null))});
        // Boolean.parseBoolean is true only for 'true', ignoring case, so any other Read value
        // keeps List2BackColor. When raster is true the Read key is ignored.
        if(row.containsKey("Read") && !raster){
            if(Boolean.parseBoolean(row.get("Read")) ) {
                drawable = new GradientDrawable(go, new int[]{UserFunctions.getColor(_sharedPreferences.getString("List2BackReadColor", null)), UserFunctions.getColor(_sharedPreferences.getString("List2BackReadColor", null))});
            }else {
                drawable = new GradientDrawable(go, new int[]{UserFunctions.getColor(_sharedPreferences.getString("List2BackColor", null)), UserFunctions.getColor(_sharedPreferences.getString("List2BackColor", null))});
            }
        }

        // List2Border is read as an int and defaults to a width of 0. The color follows the
        // six-hex-digit rule, where subtracting 2^24 forces the alpha byte to ff, so '000000'
        // becomes 0xFF000000, opaque black.
        drawable.setStroke(_sharedPreferences.getInt("List2Border", 0), Integer.parseInt(_sharedPreferences.getString("List2BorderColor", null), 16) -16777216);

        // back first gets a plain List2BackColor and is then passed to setBg with this drawable.
        UserFunctions.setBg(back, drawable);

        String iconstr = UserFunctions.getUrl(row.get("ListIcon"));

        if(iconstr != null   &&  !iconstr.equals("")){

            // A string shorter than 15 characters clears the image but leaves the view visible and
            // tinted. A longer one goes to the ImageLoader, and the view keeps its current image
            // until that load finishes.
            if(iconstr.length() < 15) {
                thumb_image.setImageDrawable(null);

            }else {
                imageLoader.DisplayImage(iconstr, thumb_image);
            }
            thumb_image.setVisibility(View.VISIBLE);
            // SRC_ATOP paints the tint over the icon's opaque pixels, recoloring it while keeping
            // its shape.
            thumb_image.setColorFilter(UserFunctions.getColor(_sharedPreferences.getString("List2IconColor", null)), PorterDuff.Mode.SRC_ATOP);

        }else{
            thumb_image.setImageDrawable(null);
            thumb_image.setVisibility(View.GONE);
        }


        return vi;
    }
    private Context _mcontext;
}
