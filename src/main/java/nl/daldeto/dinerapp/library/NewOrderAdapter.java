/*
 * Builds rows for new orders, where each order is a map whose name, company, zip, city, phone and
 * email values are shown as text. Rows alternate by position between a white background with black
 * text and a grey one with white text. Gradient direction, corner, border, an optional font file
 * and a font size are read from the "SETTINGS" preferences on every getView call. A changed
 * setting therefore shows up as rows are bound again.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class NewOrderAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Values are Objects turned into text with toString, so each of the six keys must be present
     * and not null.
     */
    private ArrayList<HashMap<String, Object>> data;
    private LayoutInflater inflater=null;
    private OpenOrdersAdapterCallback callback;

    public NewOrderAdapter(Activity a, ArrayList<HashMap<String, Object>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the order map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Recycled rows are reused; their background and text colors are set again below for the
        // new position.
        if(convertView==null)
            vi = inflater.inflate(R.layout.layout_neworderitem, null);

        final TextView name = (TextView)vi.findViewById(R.id.ob1);
        TextView bedrijf = (TextView)vi.findViewById(R.id.ob2);
        TextView postcode = (TextView)vi.findViewById(R.id.ob3);
        TextView stad = (TextView)vi.findViewById(R.id.ob4);
        TextView telefoon = (TextView)vi.findViewById(R.id.ob5);
        TextView email = (TextView)vi.findViewById(R.id.ob6);
        ImageView background = (ImageView)vi.findViewById(R.id.background);
        HashMap<String, Object> nieuworders = data.get(position);

        // Setting all values in listview
        name.setText(nieuworders.get("name").toString());
        bedrijf.setText(nieuworders.get("company").toString());
        postcode.setText(nieuworders.get("zip").toString());
        stad.setText(nieuworders.get("city").toString());
        telefoon.setText(nieuworders.get("phone").toString());
        email.setText(nieuworders.get("email").toString());

        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("SETTINGS",
                activity.getApplicationContext().MODE_PRIVATE);

        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        if(preferences.getString("listgradient",null).equals("1")) orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        // Grey fill for odd positions; it is replaced below for even ones.
        GradientDrawable gd = new GradientDrawable(
                orientation,
                new int[]{UserFunctions.getColor("999999"), UserFunctions.getColor("999999")});

        // Even rows get a white background with dark text
        int row = position % 2;
        // Position 0 gives 0 % 2 = 0 and a white fill, while position 3 gives 1 and keeps the grey
        // one.
        if(row==0) {
            // A new drawable is built instead of recoloring the old one, and it keeps the
            // orientation chosen above.
            gd = new GradientDrawable(
                    orientation,
                    new int[]{UserFunctions.getColor("ffffff"), UserFunctions.getColor("ffffff")});

        }

        // Corner and border are applied after the even or odd choice, so both fills get them; the
        // radius is 10 pixels.
        if(preferences.getString("listcorner",null).equals("1")) gd.setCornerRadius(10);
        // Width comes from listborder, and the color is a six digit hex string made opaque by
        // subtracting 16777216, so "000000" becomes -16777216, opaque black. Both values must
        // parse or parseInt throws.
        gd.setStroke(Integer.parseInt(preferences.getString("listborder", null)), Integer.parseInt(preferences.getString("listbordercolor",null),16)-16777216);
        UserFunctions.setBg(vi,gd);
        // White text is set first for every row and then changed for even rows, so these calls
        // must stay before the row==0 block.
        name.setTextColor(UserFunctions.getColor("FFFFFF"));
        bedrijf.setTextColor(UserFunctions.getColor("FFFFFF"));
        postcode.setTextColor(UserFunctions.getColor("FFFFFF"));
        stad.setTextColor(UserFunctions.getColor("FFFFFF"));
        telefoon.setTextColor(UserFunctions.getColor("FFFFFF"));
        email.setTextColor(UserFunctions.getColor("FFFFFF"));

        if(row==0) {
            name.setTextColor(UserFunctions.getColor("000000"));
            bedrijf.setTextColor(UserFunctions.getColor("000000"));
            postcode.setTextColor(UserFunctions.getColor("000000"));
            stad.setTextColor(UserFunctions.getColor("000000"));
            telefoon.setTextColor(UserFunctions.getColor("000000"));
            email.setTextColor(UserFunctions.getColor("000000"));
        }

        if(!preferences.getString("listrestfont",null).equals("")) {
            String fileLocation = "/sdcard/Fonts/" + preferences.getString("listrestfont", null);
            File file = new File(fileLocation);
            // The font loads only when the file exists under /sdcard/Fonts, the stored name is
            // longer than four characters and the permission check passes.
            if (file.exists() && preferences.getString("listrestfont",null).length()>4) {
                // Read permission is checked with the application context from FacebookSdk rather
                // than the one from activity.
                if(UserFunctions.readFilePermission(FacebookSdk.getApplicationContext())) {
                    Typeface newFont = Typeface.createFromFile(file);
                    name.setTypeface(newFont);
                    bedrijf.setTypeface(newFont);
                    postcode.setTypeface(newFont);
                    stad.setTypeface(newFont);
                    telefoon.setTypeface(newFont);
                    email.setTypeface(newFont);
                }
            }
        }

        // listrestfontsize must be an integer string, and values of zero or less keep the layout's
        // text size. The number goes to setTextSize, which reads it as scaled pixels.
        if(Integer.parseInt(preferences.getString("listrestfontsize",null))>0) {
            name.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize",null)));
            bedrijf.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize",null)));
            postcode.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize", null)));
            stad.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize",null)));
            telefoon.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize",null)));
            email.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize",null)));
        }

        return vi;
    }

    public void setCallback(OpenOrdersAdapterCallback callback) {
        this.callback = callback;
    }

    public interface OpenOrdersAdapterCallback{
        void showAlert(int position);
    }
}
